/*
 * Drives a wallet top-up as a chain of asynchronous calls, each started from the previous one's
 * success callback. The Recharger button validates the form, the fee reply fills a recap dialog,
 * PAYER opens a six-digit PIN dialog, a correct PIN triggers the limit check, and a passing check
 * starts the debit. Status requests are then repeated through a main-thread Handler until the
 * state is final, and that state is reported and picks the success or cancel screen. The fields
 * mtTotal, dialog, handler, pollRunnable and compteur carry state between steps, so
 * rechargerWallet must run before getStatus or confirmerPaiement.
 */
package com.welberix.bnixfree;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.andrognito.pinlockview.IndicatorDots;
import com.andrognito.pinlockview.PinLockListener;
import com.andrognito.pinlockview.PinLockView;
import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.activities.MainActivity;
import com.welberix.bnixfree.models.RechargeItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wallet top-up by mobile money (item "1" of RechargementActivityFragment, sub-service 90): number
 * and amount (07 numbers also need the operator's authorisation code), fees, recap, PIN, limit
 * check, then init_cashin_pay.php and a 15 s status poll until the operator answers.
 */
public class RechargementMobileMoneyFragment extends Fragment {

    /**
     * Bound in onCreateView; the recap, the debit request and the success screen all read the
     * number and amount straight from these views, so their text must not change between the fee
     * request and the final report.
     */
    public EditText etMobile, etMontant, etCode;
    public TextView tv_solde, tv_syntaxe;
    public Button btRecharger;
    /**
     * Created on the main looper only when a debit starts successfully; it is null until then,
     * which is why onDestroyView checks it.
     */
    public Handler handler;
    /**
     * Calls getStatus with the purchase reference from the start reply; it is posted again after
     * each pending answer.
     */
    public Runnable pollRunnable;
    /**
     * Progress dialog opened when the debit starts; every path that ends the start, poll or report
     * chain dismisses it, while pending answers leave it open.
     */
    public ProgressDialog dialog;

    public RechargeItem item;
    public AlertDialog alertDialog;
    public AlertDialog alertDialogPaie;
    /**
     * Number of pending answers already re-polled; it is reset to 0 for each debit and capped at 6
     * in getStatus.
     */
    public int compteur;
    /**
     * Total including fees, taken from the fee reply; it also goes to the PIN dialog for the limit
     * check and is read again by confirmerPaiement for the success screen.
     */
    public String mtTotal;

    /**
     * Host activity, cast in onAttach; the back button uses its fragment manager.
     */
    public FragmentActivity myContext;

    @Override
    public void onAttach(Context activity) {
        // The cast assumes the host is a FragmentActivity; any other host throws
        // ClassCastException here.
        myContext = (FragmentActivity) activity;
        super.onAttach(activity);
    }

    /**
     * Used by the framework when it recreates the fragment; item is then null and ssId falls back
     * to the saved arguments.
     */
    public RechargementMobileMoneyFragment() {}

    public RechargementMobileMoneyFragment(RechargeItem item) {
        this.item = item;
        if (item != null) {
            Bundle args = new Bundle();
            // Only ss_id is kept in the arguments, because the framework restores arguments but
            // not constructor fields when it recreates the fragment.
            args.putString("ss_id", item.ss_id);
            setArguments(args);
        }
    }

    /**
     * Returns the sub-service id from item when it is set, otherwise from the arguments; it is
     * null when neither exists, and that null then goes into the fee and debit parameters.
     */
    private String ssId() {
        if (item != null) {
            return item.ss_id;
        }
        return getArguments() != null ? getArguments().getString("ss_id") : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rechargement_mobile_money, container, false);

        ImageButton ibBack = view.findViewById(R.id.ibBack);
        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops this fragment at once, returning to the screen below it on the back stack.
                myContext.getSupportFragmentManager().popBackStackImmediate();
            }
        });
        tv_solde = view.findViewById(R.id.tv_solde);
        etMobile = view.findViewById(R.id.etMobile);
        etCode = view.findViewById(R.id.etCode);
        tv_syntaxe = view.findViewById(R.id.tv_syntaxe);
        etMontant = view.findViewById(R.id.etMontant);
        btRecharger = view.findViewById(R.id.btRecharger);

        btRecharger.setOnClickListener(mEventListener);
        // The balance is read from Utils.user_data once, when the view is created, and is not
        // refreshed while this screen stays open.
        tv_solde.setText("Solde : " + Utils.user_data.client_solde + " FCFA");

        // 07 numbers pay only with the authorisation code the operator sends after #144*19#
        etMobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit, so the code field appears as soon as the text starts with 07
                // and hides again if the prefix changes; a hidden code is neither validated nor
                // sent.
                if (s.toString().startsWith("07")) {
                    etCode.setVisibility(View.VISIBLE);
                    tv_syntaxe.setVisibility(View.VISIBLE);
                    tv_syntaxe.setText("Veuillez composer #144*19# puis taper 2 et suivez la demarche puis entrez le code recu dans le champ Code autorisation");
                } else {
                    etCode.setVisibility(View.GONE);
                    tv_syntaxe.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        if (handler != null) {
            handler.removeCallbacks(pollRunnable);
        }
        super.onDestroyView();
    }

    public View.OnClickListener mEventListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.btRecharger) {
                List<EditText> listfield = new ArrayList<EditText>();
                listfield.add(etMobile);
                listfield.add(etMontant);
                // The authorisation code is required only while its field is visible, that is, for
                // numbers starting with 07.
                if (etCode.getVisibility() == View.VISIBLE) {
                    listfield.add(etCode);
                }
                if (Utils.isformValid(listfield)) {
                    long montant = Long.parseLong(etMontant.getText().toString());
                    // For example, 150 is below the floor and 1003 fails the multiple-of-5 test,
                    // while 1005 passes and goes to the fee request as the raw field text.
                    if (montant < 200 || montant > 1000000 || montant % 5 != 0) {
                        etMontant.setError("Le montant du rechargement doit etre compris entre 200 et 1 000 000 FCFA et multiple de 5");
                    } else {
                        frais_service(etMontant.getText().toString());
                    }
                }
            }
        }
    };

    /**
     * Asks the fees of the amount, then shows the recap; PAYER asks the PIN.
     */
    private void frais_service(String montant) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("mt", montant);
        params.put("ss_svces", ssId());
        params.put("id_client", Utils.user_data.client_id);
        Log.i("RechargementMobileMoney", "param frais: " + params);
        // The shared progress dialog of MainActivity is reached through the activity or the
        // context, whichever is present; both callbacks dismiss it the same way before acting on
        // the reply.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).progressDialog.show();
        } else if (getContext() != null) {
            ((MainActivity) getContext()).progressDialog.show();
        }
        Utils.api_call(getContext(), "https://fees-api.example/ws_v2/BFree/GetFeesDev", 1, params, new Utils.ResponseCallback() {
            @Override
            public void OnError(String reponse) {
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).progressDialog.dismiss();
                } else if (getContext() != null) {
                    ((MainActivity) getContext()).progressDialog.dismiss();
                }
                Toast.makeText(getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
            }

            @Override
            public void OnSuccess(String reponse) {
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).progressDialog.dismiss();
                } else if (getContext() != null) {
                    ((MainActivity) getContext()).progressDialog.dismiss();
                }
                try {
                    Log.i("RechargementMobileMoney", "result frais: " + reponse);
                    JSONObject rep = new JSONObject(reponse);
                    // On a true status, mtht, mtttc and frais from data drive the recap, and mtttc
                    // is also kept in mtTotal for the final screen; a false status shows the
                    // server message and the flow stops there.
                    if (rep.getBoolean("status")) {
                        String mt = rep.getJSONObject("data").getString("mtht");
                        mtTotal = rep.getJSONObject("data").getString("mtttc");
                        String frais = rep.getJSONObject("data").getString("frais");
                        showRecap(mt, mtTotal, frais);
                    } else {
                        Toast.makeText(getContext(), rep.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The parameters shadow the fields; the same three strings travel on to the PIN dialog
     * unchanged.
     */
    private void showRecap(final String mt, final String mtTotal, final String frais) {
        View dialogLayout = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_recharg_bfree, null);
        TextView tv_nomRec = dialogLayout.findViewById(R.id.tv_nomRec_R);
        TextView tv_numRec = dialogLayout.findViewById(R.id.tv_numRec_R);
        TextView tv_resultMtTotal = dialogLayout.findViewById(R.id.tv_resultMtTotal_R);
        TextView tv_resultFrais = dialogLayout.findViewById(R.id.tv_resultFrais_R);
        TextView tv_recap_mt = dialogLayout.findViewById(R.id.tv_recap_mt);
        TextView btn_refuser = dialogLayout.findViewById(R.id.btn_refuser_R);
        TextView btn_payer = dialogLayout.findViewById(R.id.btn_Recap_payer_R);

        tv_nomRec.setText(Utils.user_data.client_name + " " + Utils.user_data.client_prenom);
        // The recap shows the number as typed, which is the same text later sent as the number to
        // debit.
        tv_numRec.setText(etMobile.getText().toString());
        tv_resultFrais.setText(frais);
        tv_recap_mt.setText(mt);
        tv_resultMtTotal.setText(mtTotal);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setView(dialogLayout);
        alertDialog = builder.create();
        alertDialog.setCancelable(true);
        alertDialog.show();

        btn_payer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The recap closes before the PIN dialog opens, so only one dialog is shown at a
                // time; REFUSER just closes it and ends the flow.
                alertDialog.dismiss();
                showPinDialog(mt, mtTotal, frais);
            }
        });
        btn_refuser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * The PIN is checked against the stored one, then the total against the user's limit.
     */
    private void showPinDialog(final String mt, final String mtTotal, final String frais) {
        View dialogLayout = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_pin, null);
        IndicatorDots indicatorDots = dialogLayout.findViewById(R.id.indicator_dotsD);
        final PinLockView pinLockView = dialogLayout.findViewById(R.id.pin_lock_viewD);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setView(dialogLayout);
        alertDialogPaie = builder.create();
        alertDialogPaie.setCancelable(true);
        alertDialogPaie.show();
        pinLockView.attachIndicatorDots(indicatorDots);
        // Six digits are expected, and onComplete fires once the sixth one is entered.
        pinLockView.setPinLength(6);
        pinLockView.setPinLockListener(new PinLockListener() {
            @Override
            public void onComplete(String pin) {
                // The view is cleared before the check, so after a wrong PIN the user can type
                // again in the same dialog, which stays open.
                pinLockView.resetPinLockView();
                // The PIN is compared with the value from Utils.getUser_mdp; no request is sent on
                // a mismatch.
                if (!pin.equals(Utils.getUser_mdp())) {
                    Toast.makeText(getContext(), "Le PIN est incorrect", Toast.LENGTH_LONG).show();
                    return;
                }
                alertDialogPaie.dismiss();
                Map<String, String> params = new HashMap<String, String>();
                // The limit is checked for the user's own contact and the fee-inclusive total, not
                // for the number being charged.
                params.put("mobile", Utils.user_data.client_contact);
                params.put("montant", mtTotal);
                Log.i("param", "verifPlafond: " + params);
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).progressDialog.show();
                } else if (getContext() != null) {
                    ((MainActivity) getContext()).progressDialog.show();
                }
                Utils.api_call(getContext(), "https://backend-api.example/v4-003/plafondVerif.php", 1, params, new Utils.ResponseCallback() {
                    @Override
                    public void OnError(String reponse) {
                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).progressDialog.dismiss();
                        } else if (getContext() != null) {
                            ((MainActivity) getContext()).progressDialog.dismiss();
                        }
                        Toast.makeText(getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void OnSuccess(String reponse) {
                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).progressDialog.dismiss();
                        } else if (getContext() != null) {
                            ((MainActivity) getContext()).progressDialog.dismiss();
                        }
                        try {
                            Log.i("RechargementMobileMoney", "result verifPlafond: " + reponse);
                            JSONObject res = new JSONObject(reponse);
                            // This reply uses statut and msg instead of status and message; only a
                            // true statut starts the debit, which receives the amount without fees
                            // and the fees separately.
                            if (res.getBoolean("statut")) {
                                rechargerWallet(mt, frais);
                            } else {
                                Toast.makeText(getContext(), res.getString("msg"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            Toast.makeText(getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onEmpty() {
            }

            @Override
            public void onPinChange(int pinLength, String intermediatePin) {
            }
        });
    }

    /**
     * Starts the mobile-money debit; the user confirms it on his phone while the status is polled.
     */
    public void rechargerWallet(String montant, String frais) {
        // Builds the debit request, with the amount without fees and the fees sent as separate
        // values.
        Map<String, String> params = new HashMap<String, String>();
        params.put("transaction_montant", montant);
        params.put("transaction_frais", frais);
        params.put("trans_code", "R");
        params.put("sous_service_id", ssId());
        params.put("id_client", Utils.user_data.client_id);
        params.put("trans_sens", "C");
        params.put("trans_commentaire", "MOMO");
        params.put("trans_details", montant);
        params.put("url", "https://backend-api.example/v4-003/success.php");
        // The number to debit is read from the field again here, not taken from the recap.
        params.put("mobile", etMobile.getText().toString());
        // auth_code is sent only for 07 numbers, matching the validation in the click listener.
        if (etCode.getVisibility() == View.VISIBLE) {
            params.put("auth_code", etCode.getText().toString());
        }
        Log.i("Rechargement", "param rechargement: " + params);
        // Opened before the call and left open through the whole polling loop; OnError and a false
        // status close it at once.
        dialog = ProgressDialog.show(getContext(), "Processus de paiement en cours",
                "Veuillez suivre les instructions sur votre téléphone, ce ne sera pas long", true);
        Utils.api_call(getContext(), "https://backend-api.example/v4-003/init_cashin_pay.php", 1, params, new Utils.ResponseCallback() {
            @Override
            public void OnError(String reponse) {
                dialog.dismiss();
                Toast.makeText(getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
            }

            @Override
            public void OnSuccess(String reponse) {
                try {
                    Log.i("Rechargement", "result rechargement: " + reponse);
                    // status, code and purchaseinfo are read inside the data object; a missing
                    // data object or key falls into the JSONException branch.
                    JSONObject data = new JSONObject(reponse).getJSONObject("data");
                    if (data.getBoolean("status")) {
                        final String purchaseinfo = data.getString("purchaseinfo");
                        // compteur is reset and a new handler and runnable are built for each
                        // debit, so any polling state from an earlier attempt is replaced.
                        compteur = 0;
                        handler = new Handler(Looper.getMainLooper());
                        pollRunnable = new Runnable() {
                            @Override
                            public void run() {
                                getStatus(purchaseinfo);
                            }
                        };
                        // A code of "0" polls at once, and any other code waits 15000 ms before
                        // the first poll.
                        if (data.getString("code").equals("0")) {
                            getStatus(purchaseinfo);
                        } else {
                            handler.postDelayed(pollRunnable, 15000);
                        }
                    } else {
                        dialog.dismiss();
                        Toast.makeText(getContext(), data.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    dialog.dismiss();
                    Toast.makeText(getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Asks the state of the debit; while it is pending (code -200) it asks again every 15 s, six
     * times at most, then reports the final state to success.php.
     */
    public void getStatus(final String purchaseinfo) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("ref", purchaseinfo);
        Utils.api_call(getContext(), "https://backend-api.example/v4-003/get_status_pay.php", 1, params, new Utils.ResponseCallback() {
            @Override
            public void OnError(String reponse) {
                dialog.dismiss();
                Toast.makeText(getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
            }

            @Override
            public void OnSuccess(String reponse) {
                try {
                    Log.i("RechargementMobileMoney", "result status: " + reponse);
                    JSONObject res = new JSONObject(reponse);
                    // Two reply shapes are handled: success 1 with a data object, or error 1 with
                    // the message PENDING STATUS; anything else ends the flow as a failure.
                    if (res.getInt("success") == 1) {
                        JSONObject data = res.getJSONObject("data");
                        // Trace: six pending answers raise compteur from 0 to 6, each followed by
                        // a 15 s wait; a seventh pending answer arrives with compteur at 6, skips
                        // this branch and is reported with code -200, which confirmerPaiement
                        // treats as failed, so at most seven status requests are made.
                        if (data.getInt("code") == -200 && compteur < 6) {
                            compteur++;
                            handler.postDelayed(pollRunnable, 15000);
                            return;
                        }
                        // From here the state is final or the poll limit has been reached; the
                        // operator's message is shown and the data fields are forwarded to the
                        // report call.
                        Toast.makeText(getContext(), data.getString("message"), Toast.LENGTH_LONG).show();
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("purchaseinfo", data.getString("orderId"));
                        params.put("reference", data.getString("transactionID"));
                        params.put("status", data.getString("code"));
                        params.put("contact", data.getString("mobile"));
                        params.put("provider", data.getString("operator"));
                        params.put("montant", data.getString("montant"));
                        // The code is passed separately as well, so the result screen can be
                        // chosen after the report reply without reading params again.
                        confirmerPaiement(params, data.getString("code"));
                    } else if (res.optInt("error") == 1 && res.optString("message").equals("PENDING STATUS") && compteur < 6) {
                        // The error-shaped pending answer shares the same counter and cap, but
                        // once compteur reaches 6 it falls through to the failure branch without
                        // any report.
                        compteur++;
                        handler.postDelayed(pollRunnable, 15000);
                    } else {
                        dialog.dismiss();
                        Toast.makeText(getContext(), "Paiement échoué reessayez ou contactez le support si le probème persiste", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    dialog.dismiss();
                    Toast.makeText(getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Records the final state of the debit; code "0" is a paid top-up, any other a failed one.
     */
    private void confirmerPaiement(Map<String, String> params, final String status) {
        Log.i("Rechargement", "param rechargement: " + params);
        Utils.api_call(getContext(), "https://backend-api.example/v4-003/success.php", 1, params, new Utils.ResponseCallback() {
            @Override
            public void OnError(String reponse) {
                dialog.dismiss();
                Toast.makeText(getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
            }

            @Override
            public void OnSuccess(String reponse) {
                // The progress dialog is closed first, so it is gone whether the report succeeds,
                // fails or cannot be parsed.
                dialog.dismiss();
                try {
                    Log.i("Rechargement", "result rechargement: " + reponse);
                    JSONObject res = new JSONObject(reponse);
                    if (res.getInt("success") == 1) {
                        // Even with success 1, only status "0" leads to the success screen; every
                        // other code, including a -200 left after the last poll, opens
                        // CancelFragment with the server's msg.
                        if (status.equals("0")) {
                            SuccessSimpleActivityFragment fragmentToSwitch = new SuccessSimpleActivityFragment();
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("isService", true);
                            bundle.putString("service", "Rechargement");
                            bundle.putString("moyen_paiement", etMobile.getText().toString());
                            bundle.putString("montant", etMontant.getText().toString());
                            // montant is the amount as typed, while mtTotal is the fee-inclusive
                            // total stored from the fee reply.
                            bundle.putString("mtTotal", mtTotal);
                            bundle.putString("devise", "XOF");
                            bundle.putString("type_paiement", "PayGate");
                            fragmentToSwitch.setArguments(bundle);
                            // The screen is switched through the context cast to MainActivity, so
                            // this works only while the fragment is attached to that activity.
                            Utils.switchFragmentWithAnimation(R.id.target_container, fragmentToSwitch, (MainActivity) getContext(), "SuccessActivityFragment", Utils.AnimationType.SLIDE_LEFT);
                        } else {
                            CancelFragment fragmentToSwitch = new CancelFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("msg", res.getString("msg"));
                            fragmentToSwitch.setArguments(bundle);
                            Utils.switchFragmentWithAnimation(R.id.target_container, fragmentToSwitch, (MainActivity) getContext(), "CancelFragment", Utils.AnimationType.SLIDE_LEFT);
                        }
                    } else {
                        // A report that comes back without success 1 shows the generic failure
                        // text, and no screen switch happens.
                        Toast.makeText(getContext(), "Paiement échoué reessayez ou contactez le support si le probème persiste", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}

/*
 * Runs a payment for the current sub-service: the user enters an amount and a customer number, and
 * the code asks the server for fees, shows a recap, checks the balance, gets a token, asks for a
 * 6-digit PIN, posts a transfer and then posts a deposit. Each step starts only from the success
 * callback of the step before, so the order is rechargerCard, then the recap's confirm button,
 * then the token call, then the PIN dialog, then the transfer, then postDepot. State passes
 * between steps through the fields token, alertDialog and alertDialogPaie, and through the static
 * Utils values sous_service, user_data and actu_solde. Before each network call the host
 * MainActivity's shared progressDialog is shown, and every outcome branch dismisses it. The flow
 * ends by replacing this fragment with a success or cancel fragment.
 */
package com.welberix.bnixfree;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.andrognito.pinlockview.IndicatorDots;
import com.andrognito.pinlockview.PinLockListener;
import com.andrognito.pinlockview.PinLockView;
import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.activities.MainActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Views are bound in onCreateView, and every network step runs in nested Utils.api_call callbacks
 * that rely on the fields below keeping their values between calls.
 */
public class BmiFragment extends Fragment {
    public Button bt_payer_bmi;
    public EditText ed_montant_bmi, ed_numClt;
    /**
     * num comes from the "num" argument and prefills the customer-number field; token is written
     * by the token response and later passed to postDepot.
     */
    public String num, token;
    public CheckBox chk_fav;
    public ImageButton ibBack;
    /**
     * Set in onAttach and used by the back button to reach the support fragment manager.
     */
    public FragmentActivity myContext;
    /**
     * alertDialog holds the fee recap dialog and alertDialogPaie holds the PIN dialog, so that
     * callbacks running later can dismiss them.
     */
    public AlertDialog alertDialog,alertDialogPaie;
    List<String> phoneNumbers = new ArrayList<>();
    @Override
    public void onAttach(Context context) {
        // The cast requires the host to be a FragmentActivity, otherwise a ClassCastException is
        // thrown here; elsewhere the host is also cast to MainActivity.
        myContext = (FragmentActivity) context;
        super.onAttach(context);
    }

    /**
     * One listener serves both the pay button and the back button, and picks the action from the
     * clicked view's id; both views are registered in onCreateView.
     */
    public View.OnClickListener mEventListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bt_payer_bmi:
                    // The amount text is sent exactly as typed, along with the sub-service id held
                    // in Utils, and the fee response decides whether the flow goes on.
                    rechargerCard(ed_montant_bmi.getText().toString(), Utils.sous_service.Id_sous_service);
                    break;
                case R.id.ibBack:
                    // Pops the back stack synchronously, returning to the previous fragment entry
                    // if there is one.
                    myContext.getSupportFragmentManager().popBackStackImmediate();
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_bmi, container, false);
        bt_payer_bmi = view.findViewById(R.id.bt_payer_bmi);
        ed_montant_bmi = view.findViewById(R.id.ed_montant_bmi);
        ed_numClt = view.findViewById(R.id.ed_numClt);
        chk_fav = view.findViewById(R.id.chk_fav);
        ibBack = view.findViewById(R.id.ibBack);

        // Of the arguments, only "num" reaches the UI, through the setText call at the end of this
        // method.
        if (getArguments() != null) {
            num = getArguments().getString("num");
            String nom = getArguments().getString("nom");
            String ss = getArguments().getString("ss");
        }
        bt_payer_bmi.setOnClickListener(mEventListener);
        ibBack.setOnClickListener(mEventListener);

        // Every click on the checkbox opens the save-favourite dialog; the box is forced to
        // checked only after a save.
        chk_fav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // Not cancelable, so only the send button or the cancel image can close it.
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.dialog_fav);

                final EditText nom_fav = (EditText) dialog.findViewById(R.id.et_NomFav);
                final EditText num_fav = (EditText) dialog.findViewById(R.id.et_NumFav);
                // The number is copied from the customer field at the moment of the click and the
                // field is disabled, so the favourite always stores the number currently in the
                // form; only the name can be edited.
                num_fav.setText(ed_numClt.getText().toString());
                nom_fav.setHint("Nom du favoris");
                num_fav.setEnabled(false);

                Button btn_sending = (Button) dialog.findViewById(R.id.btnEnvoyer);
                btn_sending.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Saves the favourite under the sub-service label, together with the typed
                        // name, the copied number and the logged-in client id.
                        Utils.setFavoris2(getContext(), Utils.sous_service.Lib_sous_service, nom_fav.getText().toString(), num_fav.getText().toString(), Utils.user_data.client_id);
                        chk_fav.setChecked(true);
                        dialog.dismiss();
                    }
                });
                ImageView cancel = (ImageView) dialog.findViewById(R.id.btn_cnl);
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });

        // Runs after the listeners are set up; if no arguments were given, num is null and the
        // field shows empty text.
        ed_numClt.setText(num);
        return view;
    }

    /**
     * First step of the payment: posts the amount, the sub-service id and the client id to the fee
     * endpoint, then builds the recap dialog from the response.
     */
    public void rechargerCard(final String montant, final String service) {
        try {
            final HashMap<String, String> param = new HashMap<>();
            param.put("mt", montant);
            param.put("ss_svces", service);
            param.put("id_client", Utils.user_data.client_id);
            Log.i("RechargementFragment", "rechargerCard: " + param);

            // This show/dismiss pattern recurs before and after every call: it tries getActivity()
            // first and falls back to getContext(), and both are cast to MainActivity to reach its
            // shared progressDialog.
            if (getActivity() != null) {
                ((MainActivity) getActivity()).progressDialog.show();
            } else if (getContext() != null) {
                ((MainActivity) getContext()).progressDialog.show();
            }
            // A successful fee response carries a boolean "status" and a "data" object with the
            // strings mtht, mtttc and frais; when status is false it carries "message" instead.
            Utils.api_call(getContext(), "https://transport.payments.example/ws_v2/BFree/GetFeesDev", 1, param, new Utils.ResponseCallback() {
                @Override
                public void OnSuccess(String response) {
                    try {
                        Log.i("RechargementFragment", "result rechargerCard: " + response);
                        JSONObject obj = new JSONObject(response);
                        // The progress indicator is dismissed before the recap is built, because
                        // the recap waits for user input.
                        if (obj.getBoolean("status")) {
                            if (getActivity() != null) {
                                ((MainActivity) getActivity()).progressDialog.dismiss();
                            } else if (getContext() != null) {
                                ((MainActivity) getContext()).progressDialog.dismiss();
                            }
                            // The three values are used as the server sends them and are never
                            // added up here; for example, mtht "1000", frais "50" and mtttc "1050"
                            // show as amount 1000, fees 50 and total 1050, and the balance check
                            // later uses 1050.
                            String amount = obj.getJSONObject("data").getString("mtht");
                            String mtTotal = obj.getJSONObject("data").getString("mtttc");
                            String frais = obj.getJSONObject("data").getString("frais");
                            // Charger la mise en page personnalisée pour la boîte de dialogue
                            LayoutInflater inflater = LayoutInflater.from(getActivity());
                            // Inflated with a null parent because the AlertDialog takes the view
                            // through setView.
                            View dialogView = inflater.inflate(R.layout.dialog_recap_assur, null);
                            // Initialiser les vues dans la boîte de dialogue
                            TextView tv_recapNumP = dialogView.findViewById(R.id.tv_recapNumP);
                            TextView tv_nomRecapPrdt = dialogView.findViewById(R.id.tv_nomRecapPrdt);
                            TextView tv_nomRecapQtce = dialogView.findViewById(R.id.tv_nomRecapQtce);
                            TextView tv_recapMt = dialogView.findViewById(R.id.tv_recapMt);
                            TextView tv_nomRec = dialogView.findViewById(R.id.tv_nomRec);
                            TextView tv_numRec = dialogView.findViewById(R.id.tv_numRec);
                            TextView text1 = dialogView.findViewById(R.id.tv_text1);
                            TextView text2 = dialogView.findViewById(R.id.tv_text2);
                            TextView text3 = dialogView.findViewById(R.id.tv_text3);
                            TextView tv_resultFrais = dialogView.findViewById(R.id.tv_resultFrais);
                            TextView tv_resultMtTotal = dialogView.findViewById(R.id.tv_resultMtTotal);
                            Button btn_confirmerTransfert = dialogView.findViewById(R.id.btn_Recap_payer);
                            Button btn_annulerTransfert = dialogView.findViewById(R.id.btn_refuser);
                            LinearLayout ln_code_retrait = dialogView.findViewById(R.id.ln_code);

                            // Créer la boîte de dialogue avec la mise en page personnalisée
                            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                            builder.setView(dialogView);

                            // The recap layout is shared: here the first label becomes "Client:",
                            // the button reads "PAYER", and the code, product and quantity rows
                            // are hidden.
                            text1.setText("Client:");
                            btn_confirmerTransfert.setText("PAYER");
                            ln_code_retrait.setVisibility(View.GONE);
                            text2.setVisibility(View.GONE);
                            tv_nomRecapPrdt.setVisibility(View.GONE);
                            text3.setVisibility(View.GONE);
                            tv_nomRecapQtce.setVisibility(View.GONE);
                            // Définir les valeurs pour l'affichage du récapitulatif
                            tv_recapNumP.setText(ed_numClt.getText().toString());
                            tv_recapMt.setText(amount);
                            tv_nomRec.setText(Utils.user_data.client_name + " " + Utils.user_data.client_prenom);
                            tv_numRec.setText(Utils.user_data.client_contact);
                            tv_resultFrais.setText(frais);
                            tv_resultMtTotal.setText(String.valueOf(mtTotal));
                            // Afficher la boîte de dialogue
                            alertDialog = builder.create();
                            alertDialog.setCancelable(true);
                            alertDialog.show();
                            btn_confirmerTransfert.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View radio) {
                                    // Both strings must be whole numbers for parseInt; with a
                                    // balance of "2000" and a total of "1050" the flow continues,
                                    // while "1000" against "1050" only shows the
                                    // insufficient-balance toast and sends nothing.
                                    if (Integer.parseInt(Utils.actu_solde) >= Integer.parseInt(mtTotal)) {
                                        HashMap<String, String> uni_param = new HashMap<>();
                                        // The token request carries only the canal parameter.
                                        uni_param.put("canal", "B.Free");
                                        if (getActivity() != null) {
                                            ((MainActivity) getActivity()).progressDialog.show();
                                        } else if (getContext() != null) {
                                            ((MainActivity) getContext()).progressDialog.show();
                                        }
                                        // Second call: on status true it stores the token and
                                        // opens the PIN dialog; on status false it shows the
                                        // server's "message".
                                        Utils.api_call(getContext(), "https://taxe.payments.example/index.php/ws_v2/BmiCI/getToken", 1, uni_param, new Utils.ResponseCallback() {
                                            @Override
                                            public void OnSuccess(String response) {
                                                try {
                                                    Log.i("BMIFragment", "getToken: " + response);
                                                    JSONObject obj = new JSONObject(response);
                                                    if (obj.getBoolean("status")) {
                                                        token = obj.getString("token");
                                                        // The amount is read again from the field when the
                                                        // token arrives; this value goes to postDepot, while
                                                        // the transfer sends mtTotal.
                                                        String montant = ed_montant_bmi.getText().toString();

                                                        AlertDialog.Builder builder1 = new AlertDialog.Builder(getContext());
                                                        LayoutInflater inflater = LayoutInflater.from(getActivity());
                                                        View dialogView = inflater.inflate(R.layout.dialog_pin, null);

                                                        IndicatorDots indicatorDots = (IndicatorDots) dialogView.findViewById(R.id.indicator_dotsD);
                                                        PinLockView pinLockView = (PinLockView) dialogView.findViewById(R.id.pin_lock_viewD);

                                                        // The view is set on the created dialog before it is
                                                        // shown, and the dialog is kept in alertDialogPaie
                                                        // so the transfer callback can close it.
                                                        alertDialogPaie = builder1.create();
                                                        alertDialogPaie.setView(dialogView);
                                                        alertDialogPaie.setCancelable(true);
                                                        alertDialogPaie.show();

                                                        // With the pin length set to 6, onComplete fires
                                                        // once six digits have been entered, and the dots
                                                        // track progress.
                                                        pinLockView.attachIndicatorDots(indicatorDots);
                                                        pinLockView.setPinLength(6);
                                                        pinLockView.setPinLockListener(new PinLockListener() {
                                                            @Override
                                                            public void onComplete(String pin) {
                                                                // The view is reset before the check, so it is
                                                                // cleared and ready for another try whether or not
                                                                // the PIN matches.
                                                                pinLockView.resetPinLockView();
                                                                try {
                                                                    // The entered PIN is compared with the value from
                                                                    // Utils.getUser_mdp(); on a mismatch only a toast
                                                                    // appears and the PIN dialog stays open for another
                                                                    // attempt.
                                                                    if (pin.equals(Utils.getUser_mdp())) {
                                                                        if (getActivity() != null) {
                                                                            ((MainActivity) getActivity()).progressDialog.show();
                                                                        } else if (getContext() != null) {
                                                                            ((MainActivity) getContext()).progressDialog.show();
                                                                        }
                                                                        // The transfer sends the total including fees, the
                                                                        // fees, the sub-service id, the fixed type codes "C"
                                                                        // and "F", the supplier contact from the sub-service
                                                                        // as receiver, the customer number as details, and
                                                                        // the sender's contact.
                                                                        HashMap<String, String> transactionMap = new HashMap<String, String>();
                                                                        transactionMap.put("transaction_montant", mtTotal);
                                                                        transactionMap.put("transaction_frais", frais);
                                                                        transactionMap.put("sous_service_id", Utils.sous_service.Id_sous_service);
                                                                        transactionMap.put("trans_type", "C");
                                                                        transactionMap.put("id_client", Utils.user_data.client_id);
                                                                        transactionMap.put("trans_type_recepteur", "F");
                                                                        transactionMap.put("client_contact_recepteur", Utils.sous_service.Frs_contact);
                                                                        transactionMap.put("trans_dss_id", "");
                                                                        transactionMap.put("trans_details", ed_numClt.getText().toString());
                                                                        transactionMap.put("client_contact", Utils.user_data.client_contact);
                                                                        if (getActivity() != null) {
                                                                            ((MainActivity) getActivity()).progressDialog.show();
                                                                        } else if (getContext() != null) {
                                                                            ((MainActivity) getContext()).progressDialog.show();
                                                                        }
                                                                        // Third call: whatever the response body, the PIN
                                                                        // dialog is closed first; on a network error it
                                                                        // stays open and only the progress indicator is
                                                                        // dismissed.
                                                                        Utils.api_call(getContext(), "https://internal.payments.example/v4-003/transfert.php", 1, transactionMap, new Utils.ResponseCallback() {
                                                                            @Override
                                                                            public void OnSuccess(String response) {
                                                                                try {
                                                                                    // On vérifie le statut de la requête
                                                                                    alertDialogPaie.dismiss();
                                                                                    Log.e("TranspRech", "resultPaiement: " + response);
                                                                                    JSONObject objetJSON = new JSONObject(response);
                                                                                    // This endpoint reports an integer "success" and a
                                                                                    // "msg" field, unlike the boolean "status" and
                                                                                    // "message" of the other calls.
                                                                                    if (objetJSON.getInt("success") == 1) {
                                                                                        if (getActivity() != null) {
                                                                                            ((MainActivity) getActivity()).progressDialog.dismiss();
                                                                                        } else if (getContext() != null) {
                                                                                            ((MainActivity) getContext()).progressDialog.dismiss();
                                                                                        }
                                                                                            // The deposit is posted only after the transfer
                                                                                            // reports success; it receives the token, the
                                                                                            // re-read amount, the customer number, the total and
                                                                                            // the fees.
                                                                                            postDepot(token,montant,ed_numClt.getText().toString(),mtTotal,frais);
                                                                                    } else {
                                                                                        // A rejected transfer shows the server's message and
                                                                                        // ends the flow, with no deposit posted.
                                                                                        Toast.makeText(getContext(), objetJSON.getString("msg"), Toast.LENGTH_LONG).show();
                                                                                        if (getActivity() != null) {
                                                                                            ((MainActivity) getActivity()).progressDialog.dismiss();
                                                                                        } else if (getContext() != null) {
                                                                                            ((MainActivity) getContext()).progressDialog.dismiss();
                                                                                        }
                                                                                    }
                                                                                } catch (JSONException e) {
                                                                                    // Le string ne peut être converti en objet JSON
                                                                                    Toast.makeText(getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
                                                                                    e.printStackTrace();
                                                                                    if (getActivity() != null) {
                                                                                        ((MainActivity) getActivity()).progressDialog.dismiss();
                                                                                    } else if (getContext() != null) {
                                                                                        ((MainActivity) getContext()).progressDialog.dismiss();
                                                                                    }
                                                                                }
                                                                            }

                                                                            @Override
                                                                            public void OnError(String error) {
                                                                                if (getActivity() != null) {
                                                                                    ((MainActivity) getActivity()).progressDialog.dismiss();
                                                                                } else if (getContext() != null) {
                                                                                    ((MainActivity) getContext()).progressDialog.dismiss();
                                                                                }
                                                                            }
                                                                        });
                                                                    } else {
                                                                        Toast.makeText(getContext(),
                                                                                "Le PIN est incorrect",
                                                                                Toast.LENGTH_LONG).show();
                                                                    }
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                }
                                                            }

                                                            // Partial and changed PIN input need no handling;
                                                            // only a full six-digit entry triggers onComplete.
                                                            @Override
                                                            public void onEmpty() {

                                                            }

                                                            @Override
                                                            public void onPinChange() {

                                                            }
                                                        });
                                                        // Dismisses the progress indicator from the token
                                                        // call once the PIN dialog is on screen.
                                                        if (getActivity() != null) {
                                                            ((MainActivity) getActivity()).progressDialog.dismiss();
                                                        } else if (getContext() != null) {
                                                            ((MainActivity) getContext()).progressDialog.dismiss();
                                                        }
                                                    } else {
                                                        if (getActivity() != null) {
                                                            ((MainActivity) getActivity()).progressDialog.dismiss();
                                                        } else if (getContext() != null) {
                                                            ((MainActivity) getContext()).progressDialog.dismiss();
                                                        }
                                                        // A refused token stops the flow with the server's
                                                        // message and opens no PIN dialog.
                                                        Toast.makeText(getContext(), obj.getString("message"), Toast.LENGTH_LONG).show();
                                                    }
                                                } catch (JSONException e) {
                                                    // An unparseable token response shows a generic
                                                    // connection error and clears the progress
                                                    // indicator.
                                                    Toast.makeText(getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
                                                    e.printStackTrace();
                                                    if (getActivity() != null) {
                                                        ((MainActivity) getActivity()).progressDialog.dismiss();
                                                    } else if (getContext() != null) {
                                                        ((MainActivity) getContext()).progressDialog.dismiss();
                                                    }
                                                }
                                            }

                                            @Override
                                            public void OnError(String error) {
                                                if (getActivity() != null) {
                                                    ((MainActivity) getActivity()).progressDialog.dismiss();
                                                } else if (getContext() != null) {
                                                    ((MainActivity) getContext()).progressDialog.dismiss();
                                                }
                                            }
                                        });
                                    } else {
                                        // Reached when the balance is lower than the total; no
                                        // request is made.
                                        Toast.makeText(getContext(), "Votre solde est insuffisant", Toast.LENGTH_LONG).show();
                                    }
                                    // The recap closes after a confirm click in both branches, so
                                    // it is gone before the token response arrives.
                                    alertDialog.dismiss();
                                }
                            });
                            // Cancelling only closes the recap; no further request is sent.
                            btn_annulerTransfert.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View radio) {
                                    alertDialog.dismiss();
                                }
                            });
                        } else {
                            // The fee call returned status false: the indicator is cleared and the
                            // server's message is shown, and no recap is built.
                            if (getActivity() != null) {
                                ((MainActivity) getActivity()).progressDialog.dismiss();
                            } else if (getContext() != null) {
                                ((MainActivity) getContext()).progressDialog.dismiss();
                            }
                            Toast.makeText(getContext(), obj.getString("message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        // A fee response that is not valid JSON, or that lacks the expected keys,
                        // shows a generic connection error.
                        Toast.makeText(getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).progressDialog.dismiss();
                        } else if (getContext() != null) {
                            ((MainActivity) getContext()).progressDialog.dismiss();
                        }
                    }
                }

                @Override
                public void OnError(String error) {
                    // A failed fee call only clears the progress indicator; no message is shown.
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).progressDialog.dismiss();
                    } else if (getContext() != null) {
                        ((MainActivity) getContext()).progressDialog.dismiss();
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Final step, called only from a successful transfer: posts the token, amount and customer
     * number, then replaces this fragment with a success or cancel screen.
     */
    public void postDepot(final String token, final String montant, final String client,final String mtTotal, final String frais) {
        try {
            final HashMap<String, String> param = new HashMap<>();
            param.put("token", token);
            param.put("montant", montant);
            param.put("client", client);

            if (getActivity() != null) {
                ((MainActivity) getActivity()).progressDialog.show();
            } else if (getContext() != null) {
                ((MainActivity) getContext()).progressDialog.show();
            }
            Utils.api_call(getContext(), "https://taxe.payments.example/index.php/ws_v2/BmiCI/postDepot", 1, param, new Utils.ResponseCallback() {
                @Override
                public void OnSuccess(String response) {
                    try {
                        Log.i("BMIFragment", "result postDepot : " + response);
                        JSONObject obj = new JSONObject(response);
                        // On status true, the success screen receives the service label, amounts,
                        // currency, payment contact and operation details through its arguments.
                        if (obj.getBoolean("status")) {

                            Fragment fragment = new SuccessActivityFragment();
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("isService", true);
                            bundle.putString("service", Utils.sous_service.Lib_sous_service);
                            bundle.putString("montant", montant);
                            bundle.putString("moyen_paiement", Utils.user_data.client_contact);
                            // The currency passed to the success screen is always the fixed code
                            // "XOF".
                            bundle.putString("devise", "XOF");
                            bundle.putString("type_operation", "Dépot BMI CI");
                            bundle.putString("valeur_operation", "Numéro de clent: " + client);
                            bundle.putString("mtTotal", mtTotal);
                            bundle.putString("frais", frais);
                            alertDialog.dismiss();
                            fragment.setArguments(bundle);
                            // The host from getContext() is cast to MainActivity, and the success
                            // fragment is switched into R.id.target_container with a slide-left
                            // animation under the tag "SuccessActivityFragment".
                            Utils.switchFragmentWithAnimation(R.id.target_container, fragment, (MainActivity) getContext(), "SuccessActivityFragment", Utils.AnimationType.SLIDE_LEFT);
                            if (getActivity() != null) {
                                ((MainActivity) getActivity()).progressDialog.dismiss();
                            } else if (getContext() != null) {
                                ((MainActivity) getContext()).progressDialog.dismiss();
                            }
                        } else {
                            // A refused deposit shows the server's message both as a toast and,
                            // through the "msg" argument, on the CancelFragment that replaces this
                            // screen.
                            Toast.makeText(getContext(), obj.getString("message"), Toast.LENGTH_LONG).show();
                            if (getActivity() != null) {
                                ((MainActivity) getActivity()).progressDialog.dismiss();
                            } else if (getContext() != null) {
                                ((MainActivity) getContext()).progressDialog.dismiss();
                            }

                            Fragment fragment = new CancelFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("msg", obj.getString("message"));
                            alertDialog.dismiss();
                            fragment.setArguments(bundle);
                            Utils.switchFragmentWithAnimation(R.id.target_container, fragment, (MainActivity) getContext(), "CancelFragment", Utils.AnimationType.SLIDE_LEFT);
                        }
                    } catch (JSONException e) {
                        // A deposit response that is not valid JSON shows a connection error and
                        // clears the indicator, and the fragment stays in place.
                        Toast.makeText(getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).progressDialog.dismiss();
                        } else if (getContext() != null) {
                            ((MainActivity) getContext()).progressDialog.dismiss();
                        }
                    }
                }

                @Override
                public void OnError(String error) {
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).progressDialog.dismiss();
                    } else if (getContext() != null) {
                        ((MainActivity) getContext()).progressDialog.dismiss();
                    }
                    // This error path is reached only after the transfer call reported success,
                    // which is why the message sends the user to customer service; the getContext
                    // check keeps the toast from running once the fragment is detached.
                    if (getContext() != null) {
                        Toast.makeText(getContext(), "Erreur de connexion : le paiement n'a pas pu etre enregistre, veuillez contacter le service client", Toast.LENGTH_LONG).show();
                    }
                }
            });
        } catch (Exception e) {
        }
    }
}

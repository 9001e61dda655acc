/*
 * Pays a fixed passport stamp amount of 40000 XOF plus the sub-service fee from
 * Utils.sous_service, then records the resulting ticket. A click on the pay button opens a recap
 * dialog, and its Payer button opens a six-digit PIN dialog. A PIN matching Utils.getUser_mdp()
 * sends the transfer request. Only a transfer answer with success == 1 leads to setTicket, whose
 * answer replaces this screen with SuccessActivityFragment or CancelFragment. The two dialogs are
 * held in fields so later callbacks can close them, and every network step shows and hides
 * MainActivity's progress dialog.
 */
package com.welberix.bnixfree;

import static com.welberix.bnixfree.Util.Utils.api_call;
import static com.welberix.bnixfree.Util.Utils.switchFragmentWithAnimation;
import static com.welberix.bnixfree.Util.Utils.user_data;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.andrognito.pinlockview.IndicatorDots;
import com.andrognito.pinlockview.PinLockListener;
import com.andrognito.pinlockview.PinLockView;
import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.Util.Utils.AnimationType;
import com.welberix.bnixfree.activities.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

public class PasseportFragment extends Fragment {
    public Button bt_payer_pass;
    public TextView tv_message;
    /**
     * Base amount kept as text: it is parsed with Double.parseDouble wherever a total is needed
     * and is sent unchanged to setTicket.
     */
    final String montant = "40000";

    public ImageButton ibBack;

    /**
     * alertDialog holds the recap dialog and alertDialogPaie holds the PIN dialog; each click
     * creates a new instance, so callbacks dismiss whichever was created last.
     */
    public AlertDialog alertDialog, alertDialogPaie;

    /**
     * One listener serves both the pay button and the back button, dispatching on the clicked
     * view's id.
     */
    public View.OnClickListener mEventListener = new View.OnClickListener(){

        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.bt_payer_pass:
                    // Reuses the recap layout with the product and quantity rows hidden; the
                    // number, beneficiary and mobile rows all show the client's own contact and
                    // name.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    View view1 = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_recap_assur,null);
                    TextView tv_recapNumP = view1.findViewById(R.id.tv_recapNumP);
                    TextView tv_nomRecapPrdt = view1.findViewById(R.id.tv_nomRecapPrdt);
                    TextView tv_nomRecapQtce = view1.findViewById(R.id.tv_nomRecapQtce);
                    TextView tv_recapMt = view1.findViewById(R.id.tv_recapMt);
                    TextView tv_nomRec = view1.findViewById(R.id.tv_nomRec);
                    TextView tv_numRec = view1.findViewById(R.id.tv_numRec);
                    TextView tv_text1 = view1.findViewById(R.id.tv_text1);
                    TextView tv_text2 = view1.findViewById(R.id.tv_text2);
                    TextView tv_text3 = view1.findViewById(R.id.tv_text3);
                    TextView tv_resultFrais = view1.findViewById(R.id.tv_resultFrais);
                    TextView tv_resultMtTotal = view1.findViewById(R.id.tv_resultMtTotal);
                    Button btn_Recap_payer = view1.findViewById(R.id.btn_Recap_payer);
                    builder.setView(view1);

                    tv_text1.setText("Mobile:");
                    btn_Recap_payer.setText("Payer");
                    tv_text2.setVisibility(View.GONE);
                    tv_nomRecapPrdt.setVisibility(View.GONE);
                    tv_text3.setVisibility(View.GONE);
                    tv_nomRecapQtce.setVisibility(View.GONE);
                    tv_recapNumP.setText(Utils.user_data.client_contact);
                    tv_recapMt.setText(montant);
                    tv_nomRec.setText(user_data.client_name + " " + user_data.client_prenom);
                    tv_numRec.setText(user_data.client_contact);
                    // Taux_sous_service is shown as the fee and must parse as a number. A null
                    // value throws NullPointerException, and any other non-numeric text throws
                    // NumberFormatException on the next line; neither is caught in this handler.
                    tv_resultFrais.setText(Utils.sous_service.Taux_sous_service);
                    // String.valueOf on a double keeps a decimal part: with a fee of "500" the
                    // total reads "40500.0".
                    tv_resultMtTotal.setText(String.valueOf(Double.parseDouble(montant) + Double.parseDouble(Utils.sous_service.Taux_sous_service)));
                    alertDialog = builder.create();
                    alertDialog.setCancelable(true);
                    alertDialog.show();

                    btn_Recap_payer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                            View view2 = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_pin,null);
                            IndicatorDots indicatorDotsD = view2.findViewById(R.id.indicator_dotsD);
                            PinLockView pinLockViewD = view2.findViewById(R.id.pin_lock_viewD);
                            builder.setView(view2);
                            alertDialogPaie = builder.create();
                            alertDialogPaie.setCancelable(true);
                            alertDialogPaie.show();

                            // PinLockView calls onComplete once six digits have been entered.
                            pinLockViewD.attachIndicatorDots(indicatorDotsD);
                            pinLockViewD.setPinLength(6);
                            pinLockViewD.setPinLockListener(new PinLockListener() {
                                @Override
                                public void onComplete(String pin) {
                                    // The pad is cleared before the check, so after a wrong PIN it
                                    // is empty and ready for another attempt while the PIN dialog
                                    // stays open.
                                    pinLockViewD.resetPinLockView();
                                    try {
                                        // The PIN is compared as a plain string with
                                        // Utils.getUser_mdp(); no request is made unless the two
                                        // match.
                                        if(pin.equals(Utils.getUser_mdp())) {
                                            if (getActivity() != null) {
                                                ((MainActivity) getActivity()).progressDialog.show();
                                            } else if (getContext() != null) {
                                                ((MainActivity) getContext()).progressDialog.show();
                                            }
                                            // transaction_montant is the fee-inclusive total
                                            // (40500.0 with a fee of 500), and transaction_frais
                                            // repeats the fee alone. The receiver is the supplier
                                            // contact from sous_service with type F, and the
                                            // sender is the client with type C.
                                            HashMap<String, String> params = new HashMap<>();
                                            params.put("transaction_montant", String.valueOf(Double.parseDouble(montant) + Double.parseDouble(Utils.sous_service.Taux_sous_service)));
                                            params.put("transaction_frais", Utils.sous_service.Taux_sous_service);
                                            params.put("sous_service_id", Utils.sous_service.Id_sous_service);
                                            params.put("trans_type", "C");
                                            params.put("id_client", user_data.client_id);
                                            // The literal text "null" is sent for id_caisse and
                                            // ent_id, not an absent value.
                                            params.put("id_caisse", "null");
                                            params.put("trans_type_recepteur", "F");
                                            params.put("client_contact_recepteur", Utils.sous_service.Frs_contact);
                                            params.put("trans_dss_id", "");
                                            params.put("trans_details", "");
                                            params.put("ent_id", "null");
                                            params.put("client_contact", user_data.client_contact);

                                            if (getActivity() != null) {
                                                ((MainActivity) getActivity()).progressDialog.show();
                                            } else if (getContext() != null) {
                                                ((MainActivity) getContext()).progressDialog.show();
                                            }

                                            api_call(getContext(), "https://internal.payments.example/v4-003/transfert.php", 1, params, new Utils.ResponseCallback() {
                                                @Override
                                                public void OnError(String error) {
                                                    // A transfer failure only hides the progress dialog;
                                                    // the PIN dialog stays open and no message is shown.
                                                    if (getActivity() != null) {
                                                        ((MainActivity) getActivity()).progressDialog.dismiss();
                                                    } else if (getContext() != null) {
                                                        ((MainActivity) getContext()).progressDialog.dismiss();
                                                    }
                                                }

                                                @Override
                                                public void OnSuccess(String resultPaiement) {
                                                    try {
                                                        // The PIN dialog is closed before parsing, so it
                                                        // disappears whatever the server answered.
                                                        alertDialogPaie.dismiss();
                                                        Log.e("PassprtFragment", "resultPaiement: " + resultPaiement);
                                                        JSONObject JsonResult = new JSONObject(resultPaiement);
                                                        int success = JsonResult.getInt("success");
                                                        // Any value other than 1 counts as a refusal and the
                                                        // server's msg is toasted. A missing success or msg
                                                        // throws JSONException and ends in the catch below.
                                                        if (success == 1) {
                                                            if (getActivity() != null) {
                                                                ((MainActivity) getActivity()).progressDialog.dismiss();
                                                            } else if (getContext() != null) {
                                                                ((MainActivity) getContext()).progressDialog.dismiss();
                                                            }
                                                            String ref_transaction = JsonResult.getString("data");
                                                            String mobile = user_data.client_contact;
                                                            String montant_set = montant;
                                                            // Passes the base amount without the fee; setTicket
                                                            // adds the fee back only for the success screen's
                                                            // total.
                                                            setTicket(ref_transaction, mobile, montant_set);
                                                        } else {
                                                            Toast.makeText(getContext(), JsonResult.getString("msg"), Toast.LENGTH_LONG).show();
                                                            if (getActivity() != null) {
                                                                ((MainActivity) getActivity()).progressDialog.dismiss();
                                                            } else if (getContext() != null) {
                                                                ((MainActivity) getContext()).progressDialog.dismiss();
                                                            }
                                                        }
                                                    } catch (JSONException e) {
                                                        Toast.makeText(getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
                                                        e.printStackTrace();
                                                        if (getActivity() != null) {
                                                            ((MainActivity) getActivity()).progressDialog.dismiss();
                                                        } else if (getContext() != null) {
                                                            ((MainActivity) getContext()).progressDialog.dismiss();
                                                        }
                                                    }
                                                }
                                            });
                                        }else {
                                            Toast.makeText(getContext(), "Le PIN est incorrect", Toast.LENGTH_LONG).show();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onEmpty() {

                                }

                                @Override
                                public void onPinChange() {

                                }
                            });

                            // Closes the recap dialog once the PIN dialog is showing, so only the
                            // PIN pad remains.
                            alertDialog.dismiss();
                        }
                    });
                    break;
                case R.id.ibBack:
                    myContext.getSupportFragmentManager().popBackStackImmediate();
                    break;
            }
        }
    };

    // Registers the passport stamp ticket once the payment went through
    private void setTicket(final String refTransaction, final String mobile, final String montant) {

        try {
            // The ticket carries the transfer reference taken from the transfer response's data
            // field, the client's mobile, the base amount and a fixed channel label.
            HashMap<String, String> paramsetTicket = new HashMap<>();
            paramsetTicket.put("ref_transaction", refTransaction);
            paramsetTicket.put("mobile", mobile);
            paramsetTicket.put("montant", montant);
            paramsetTicket.put("canal", "BNI FREE");

            Log.i("Passeport", "paramsetTicket : " + paramsetTicket);

            if (getActivity() != null) {
                ((MainActivity) getActivity()).progressDialog.show();
            } else if (getContext() != null) {
                ((MainActivity) getContext()).progressDialog.show();
            }

            // This request runs only after the transfer returned success == 1. On OnError the
            // progress dialog is hidden, an error toast is shown and the screen stays as it is.
            api_call(getContext(), "https://taxe.payments.example/ws/Passport/setTicket", 1, paramsetTicket, new Utils.ResponseCallback() {
                @Override
                public void OnError(String error) {
                    Toast.makeText(getContext(), "Erreur de connexion : le paiement n'a pas pu etre enregistre, veuillez contacter le service client", Toast.LENGTH_LONG).show();
                    if(getActivity()!=null){
                        ((MainActivity) getActivity()).progressDialog.dismiss();
                    }else if(getContext()!=null){
                        ((MainActivity) getContext()).progressDialog.dismiss();
                    }
                }

                @Override
                public void OnSuccess(String result) {
                    try {
                        Log.i("PasseportFragment", "result setTicket : " + result);

                        JSONObject jsonObject = new JSONObject(result);
                        // A false status routes to CancelFragment with the server's msg; a missing
                        // status throws JSONException.
                        boolean status = jsonObject.getBoolean("status");

                        if (status) {
                            //Creating fragment
                            Fragment fragment = new SuccessActivityFragment();

                            Bundle bundle = new Bundle();
                            // These keys are the arguments handed to SuccessActivityFragment.
                            // mtTotal recomputes montant plus fee, so 40000 and 500 give
                            // "40500.0".
                            bundle.putBoolean("isService", true);
                            bundle.putString("service", Utils.sous_service.Lib_sous_service);
                            bundle.putString("montant", montant);
                            bundle.putString("mtTotal", String.valueOf(Double.parseDouble(montant) + Double.parseDouble(Utils.sous_service.Taux_sous_service)));
                            bundle.putString("moyen_paiement", user_data.client_contact);
                            bundle.putString("devise", "XOF");
                            bundle.putString("type_operation", "Timbre de passport");
                            // get("code") throws JSONException when code is absent. A success
                            // without a code therefore ends in the catch, with a connection-error
                            // toast and no change of screen.
                            bundle.putString("valeur_operation", "code: " + jsonObject.get("code"));

                            // Dismisses the recap dialog again; it was already closed when the PIN
                            // dialog opened.
                            alertDialog.dismiss();
                            fragment.setArguments(bundle);
                            // Replaces the content of target_container and casts getContext() to
                            // MainActivity, so the fragment must still be attached to a
                            // MainActivity here.
                            switchFragmentWithAnimation(R.id.target_container, fragment, (MainActivity) getContext(), "SuccessActivityFragment", AnimationType.SLIDE_LEFT);
                            if (getActivity() != null) {
                                ((MainActivity) getActivity()).progressDialog.dismiss();
                            } else if (getContext() != null) {
                                ((MainActivity) getContext()).progressDialog.dismiss();
                            }
                        } else {
                            Toast.makeText(getContext(), jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                            if(getActivity()!=null){
                                ((MainActivity) getActivity()).progressDialog.dismiss();
                            }else if(getContext()!=null){
                                ((MainActivity) getContext()).progressDialog.dismiss();
                            }

                            // The refusal message is both toasted and passed to CancelFragment
                            // under the msg key.
                            Fragment fragment = new CancelFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("msg", jsonObject.getString("msg"));

                            alertDialog.dismiss();
                            fragment.setArguments(bundle);

                            switchFragmentWithAnimation(R.id.target_container, fragment, (MainActivity) (getContext()), "CancelFragment", AnimationType.SLIDE_LEFT);
                        }

                    } catch (JSONException e) {
                        Toast.makeText(getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).progressDialog.dismiss();
                        } else if (getContext() != null) {
                            ((MainActivity) getContext()).progressDialog.dismiss();
                        }
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Host activity stored by onAttach and used only by the ibBack case.
     */
    public FragmentActivity myContext;


    @Override
    public void onAttach(@NonNull Context context) {
        // Throws ClassCastException if the host is not a FragmentActivity.
        myContext = (FragmentActivity) context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_passeport, container, false);

        bt_payer_pass = view.findViewById(R.id.bt_payer_pass);
        ibBack = view.findViewById(R.id.ibBack);
        tv_message = view.findViewById(R.id.tv_message);

        // Both buttons share mEventListener, which tells them apart by id.
        ibBack.setOnClickListener(mEventListener);
        bt_payer_pass.setOnClickListener(mEventListener);

        // Names the account the stamp is paid for, the same contact used as payer and beneficiary
        // in the recap.
        tv_message.setText("Pour le compte de : " + user_data.client_contact);
        return view;

    }

}

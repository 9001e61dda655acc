/*
 * Runs a screen that looks up an insurance policy, gets a fee quote for it and pays it from the
 * user's balance. One button works in two modes, chosen by its own label: in verify mode it sends
 * the three policy inputs for lookup and reveals the returned details; in pay mode it asks for a
 * fee quote on the shown amount. The quote opens a recap dialog, whose pay button checks the
 * balance and opens a six-digit PIN dialog. A matching PIN sends the transfer, and the reference
 * it returns is passed to setTransactionStd, which records the payment and ends on a success or
 * cancel fragment. Every network step goes through Utils.api_call and shows or dismisses the host
 * MainActivity's progress dialog, and values pass between steps through the on-screen views and
 * the alertDialog fields rather than a model object.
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
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.andrognito.pinlockview.IndicatorDots;
import com.andrognito.pinlockview.PinLockListener;
import com.andrognito.pinlockview.PinLockView;
import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.activities.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

public class AmsaFragment extends Fragment {
    /**
     * View references are filled once in onCreateView and read again by the later steps, so the
     * inputs and labels act as the screen's shared state.
     */
    public ImageButton im_serach_assur, ib_back;
    public Button bt_payer_assur;
    public AutoCompleteTextView ed_numPoliceGen, ed_numAvenant, ed_codePolice;
    /**
     * Not read anywhere in this class.
     */
    private ArrayList<String> num_t = new ArrayList<>();
    /**
     * alertDialog holds the recap dialog from showRecapAssuranceStd and alertDialogPaie holds the
     * PIN dialog from alertDialogRecharge; the network callbacks later dismiss them through these
     * fields.
     */
    public AlertDialog alertDialog, alertDialogPaie;
    /**
     * Set in onAttach before any view exists; the back button pops the back stack through it.
     */
    public FragmentActivity myContext;
    public TextView tv_nom_assu, tv_msg_assur, tv_dateEcheance, tv_dateEffet, tv_nom_prod, tv_mt_assur, tv_id_assur, tv_dateSouscrip, tv_title_assur;
    /**
     * Static, so the value is shared by every instance and survives between them; it is
     * overwritten only when the fragment is given arguments.
     */
    public static String num;
    public LinearLayout ln_nom_assur, ln_nomPrdt_assur, ln_mont_assur, ln_dateEcheance, ln_dateSous, ln_dateEffet;
    public CheckBox chk_fav;

    @Override
    public void onAttach(@NonNull Context context) {
        // The cast requires the host to be a FragmentActivity; otherwise attaching throws
        // ClassCastException.
        myContext = (FragmentActivity) context;
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View main_view = inflater.inflate(R.layout.fragment_amsa, container, false);
        bt_payer_assur = main_view.findViewById(R.id.bt_payer_assur);
        ed_numPoliceGen = main_view.findViewById(R.id.ed_numPoliceGen);
        ed_codePolice = main_view.findViewById(R.id.ed_codePolice);
        ed_numAvenant = main_view.findViewById(R.id.ed_numAvenant);
        tv_nom_assu = main_view.findViewById(R.id.tv_nom_assu);
        tv_dateEffet = main_view.findViewById(R.id.tv_dateEffet);
        tv_dateSouscrip = main_view.findViewById(R.id.tv_dateSouscrip);
        tv_nom_prod = main_view.findViewById(R.id.tv_nom_prod);
        tv_mt_assur = main_view.findViewById(R.id.tv_mt_assur);
        tv_msg_assur = main_view.findViewById(R.id.tv_msg_assur);
        tv_id_assur = main_view.findViewById(R.id.tv_id_assur);
        tv_dateEcheance = main_view.findViewById(R.id.tv_dateEcheance);
        im_serach_assur = main_view.findViewById(R.id.im_serach_assur);
        ib_back = main_view.findViewById(R.id.ib_back);
        ln_nom_assur = main_view.findViewById(R.id.ln_nom_assur);
        ln_nomPrdt_assur = main_view.findViewById(R.id.ln_nomPrdt_assur);
        ln_mont_assur = main_view.findViewById(R.id.ln_mont_assur);
        ln_dateEcheance = main_view.findViewById(R.id.ln_dateEcheance);
        ln_dateSous = main_view.findViewById(R.id.ln_dateSous);
        ln_dateEffet = main_view.findViewById(R.id.ln_dateEffet);
        tv_title_assur = main_view.findViewById(R.id.tv_title_assur);
        chk_fav = main_view.findViewById(R.id.chk_fav);

        // Arguments carry a prefilled policy number under "num", used below to fill and lock the
        // first input.
        if (getArguments() != null) {
            Bundle bData = getArguments();
            num = bData.getString("num");
            String nom_fav = bData.getString("nom");
            String id_fav = bData.getString("ss");
        }
        // Every detail row and the favourite checkbox start hidden and are revealed only after a
        // successful lookup, so the user cannot add a favourite before the policy is verified.
        ln_nom_assur.setVisibility(View.GONE);
        ln_nomPrdt_assur.setVisibility(View.GONE);
        ln_mont_assur.setVisibility(View.GONE);
        ln_dateEcheance.setVisibility(View.GONE);
        ln_dateSous.setVisibility(View.GONE);
        ln_dateEffet.setVisibility(View.GONE);
        chk_fav.setVisibility(View.GONE);

        // The title comes from the currently selected sub-service held in Utils, which also
        // supplies the service id used in the fee and transfer requests.
        tv_title_assur.setText(Utils.sous_service.Lib_sous_service);
        // This label is the mode flag that mEventListener compares against; a change here must
        // also be made at that comparison and where the label becomes "Payer".
        bt_payer_assur.setText("Vérifier");

        // The checkbox listener set here is replaced by the one at the end of this method, so taps
        // on it open the favourite dialog instead.
        chk_fav.setOnClickListener(mEventListener);
        bt_payer_assur.setOnClickListener(mEventListener);
        im_serach_assur.setOnClickListener(mEventListener);
        ib_back.setOnClickListener(mEventListener);
        // When a number was passed in, the first input is filled and locked, so the lookup always
        // uses that number.
        if (!num.equals("")) {
            ed_numPoliceGen.setText(num);
            ed_numPoliceGen.setEnabled(false);
        }

        // Opens a dialog that saves the current policy number as a favourite under a name the user
        // types; the number field is filled and locked so only the name can be edited.
        chk_fav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final FragmentActivity c = getActivity();
                String num = ed_numPoliceGen.getText().toString();
                final Dialog dialog = new Dialog(c);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // Not cancelable, so it closes only through the send button or the close icon.
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.dialog_fav);
                final EditText et_NomFav = (EditText) dialog.findViewById(R.id.et_NomFav);
                final EditText et_numFav = (EditText) dialog.findViewById(R.id.et_NumFav);
                et_numFav.setText(num);
                et_NomFav.setHint("Nom du favoris");
                et_numFav.setEnabled(false);

                Button btnEnvoyer = (Button) dialog.findViewById(R.id.btnEnvoyer);
                btnEnvoyer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Saves the favourite for the current sub-service label and client id,
                        // then ticks the box to show the number is saved.
                        Utils.setFavoris2(getContext(), Utils.sous_service.Lib_sous_service, et_NomFav.getText().toString(), et_numFav.getText().toString(), Utils.user_data.client_id);
                        chk_fav.setChecked(true);
                        dialog.dismiss();
                    }
                });
                ImageView imageButtonCl = (ImageView) dialog.findViewById(R.id.btn_cnl);
                imageButtonCl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });

        return main_view;
    }

    /**
     * Shared click handler for the action button and the back button; the action button's branch
     * is chosen by its current label, not by a separate state field.
     */
    public View.OnClickListener mEventListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int i = view.getId();
            if (i == R.id.bt_payer_assur) {
                // The button first checks the policy, then pays once the details are shown
                if (bt_payer_assur.getText().equals("Vérifier")) {
                    ArrayList<EditText> forms = new ArrayList<EditText>();
                    forms.add(ed_numPoliceGen);
                    forms.add(ed_numAvenant);
                    forms.add(ed_codePolice);
                    // Utils.isformValid decides whether all three inputs are acceptable; when it
                    // fails, nothing is sent and no progress dialog is shown.
                    if (Utils.isformValid(forms)) {
                        String num_police = ed_numPoliceGen.getText().toString();
                        String id_service = Utils.sous_service.Id_sous_service;
                        String code = ed_codePolice.getText().toString();
                        String avenant = ed_numAvenant.getText().toString();
                        // The lookup sends the policy number, the avenant number and the code
                        // under the keys the service reads; id_service above is not added to this
                        // map.
                        HashMap<String, String> map = new HashMap<>();
                        map.put("police", num_police);
                        map.put("num_avenant", avenant);
                        map.put("code", code);

                        // The progress dialog belongs to the host, so the cast to MainActivity is
                        // what reaches it; getContext() is tried only when getActivity() returns
                        // null.
                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).progressDialog.show();
                        } else if (getContext() != null) {
                            ((MainActivity) getContext()).progressDialog.show();
                        }

                        // Each OnSuccess and OnError branch below dismisses the progress dialog,
                        // so a new path added here must also dismiss it or the spinner stays up.
                        Utils.api_call(getContext(), "https://insurance.payapi.example/ws_v2/AmsaInsurance/getprime", 1, map, new Utils.ResponseCallback() {
                            @Override
                            public void OnSuccess(String result) {
                                try {
                                    Log.i("AssuranceDet", "AssuranceDetResult: " + result);
                                    JSONObject jsonObject = new JSONObject(result);
                                    // A false status leaves the details hidden and the button in
                                    // verify mode, so the user can correct the inputs and try
                                    // again after the toast.
                                    if (jsonObject.getBoolean("status")) {
                                        if (getActivity() != null) {
                                            ((MainActivity) getActivity()).progressDialog.dismiss();
                                        } else if (getContext() != null) {
                                            ((MainActivity) getContext()).progressDialog.dismiss();
                                        }
                                        // Each getString throws JSONException if its key is
                                        // missing, which lands in the catch below and shows the
                                        // connection error toast.
                                        JSONObject assuranceData = jsonObject.getJSONObject("data");

                                        tv_msg_assur.setVisibility(View.GONE);
                                        ln_nom_assur.setVisibility(View.VISIBLE);
                                        ln_nomPrdt_assur.setVisibility(View.VISIBLE);
                                        ln_mont_assur.setVisibility(View.VISIBLE);
                                        ln_dateEcheance.setVisibility(View.VISIBLE);
                                        ln_dateSous.setVisibility(View.VISIBLE);
                                        ln_dateEffet.setVisibility(View.VISIBLE);
                                        chk_fav.setVisibility(View.VISIBLE);
                                        // Locking the inputs keeps the shown details tied to the
                                        // policy that is paid, since the recap and the transfer
                                        // read these same inputs again later.
                                        ed_numPoliceGen.setEnabled(false);
                                        ed_numAvenant.setEnabled(false);
                                        ed_codePolice.setEnabled(false);
                                        tv_nom_assu.setText(assuranceData.getString("abo_nom"));
                                        tv_nom_prod.setText(assuranceData.getString("produit_assurance"));
                                        tv_dateEcheance.setText(assuranceData.getString("date_echeance"));
                                        // The amount is kept only in this label; the pay branch
                                        // reads it back from here as the amount to quote.
                                        tv_mt_assur.setText(assuranceData.getString("montant_regler"));
                                        tv_id_assur.setText(assuranceData.getString("id_abonne"));
                                        tv_dateSouscrip.setText(assuranceData.getString("abo_date_create"));
                                        tv_dateEffet.setText(assuranceData.getString("date_effet"));
                                        // Switches the button to pay mode, so the next tap takes
                                        // the fee-quote branch.
                                        bt_payer_assur.setText("Payer");

                                    } else {
                                        if (getActivity() != null) {
                                            ((MainActivity) getActivity()).progressDialog.dismiss();
                                        } else if (getContext() != null) {
                                            ((MainActivity) getContext()).progressDialog.dismiss();
                                        }
                                        Toast.makeText(getContext(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                                    }
                                } catch (
                                        JSONException e) {
                                    // Malformed or incomplete responses end here, showing a
                                    // generic connection error and clearing the progress dialog.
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
                    }
                } else {
                    // Pay mode: the amount is the text the lookup wrote into tv_mt_assur, for
                    // example "15000" if montant_regler was "15000".
                    String mt = tv_mt_assur.getText().toString();

                    String id_service = Utils.sous_service.Id_sous_service;

                    try {
                        // The fee quote takes the amount, the sub-service id and the client id.
                        HashMap<String, String> params = new HashMap<>();
                        params.put("mt", mt);
                        params.put("ss_svces", id_service);
                        params.put("id_client", Utils.user_data.client_id);
                        Log.i("RechargementFragment", "rechargerCard: " + params);

                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).progressDialog.show();
                        } else if (getContext() != null) {
                            ((MainActivity) getContext()).progressDialog.show();
                        }

                        // The quote response's data must hold mtht, mtttc, frais and sessionId;
                        // all four go to the recap dialog.
                        Utils.api_call(getContext(), "https://transport.payapi.example/ws_v2/BFree/GetFeesDev", 1, params, new Utils.ResponseCallback() {
                            @Override
                            public void OnSuccess(String result) {
                                try {
                                    Log.i("RechargementFragment", "result rechargerCard: " + result);
                                    JSONObject jsonObject = new JSONObject(result);
                                    // As in the lookup, a false status shows the server message
                                    // and leaves the screen in pay mode.
                                    if (jsonObject.getBoolean("status")) {
                                        if (getActivity() != null) {
                                            ((MainActivity) getActivity()).progressDialog.dismiss();
                                        } else if (getContext() != null) {
                                            ((MainActivity) getContext()).progressDialog.dismiss();
                                        }

                                        // mtht is shown as the base amount, mtttc as the total
                                        // checked against the balance, and sessionId is carried
                                        // unchanged to the transfer request.
                                        showRecapAssuranceStd(getContext(), jsonObject.getJSONObject("data").getString("mtht"), jsonObject.getJSONObject("data").getString("mtttc"), jsonObject.getJSONObject("data").getString("frais"), jsonObject.getJSONObject("data").getString("sessionId"));
                                    } else {
                                        if (getActivity() != null) {
                                            ((MainActivity) getActivity()).progressDialog.dismiss();
                                        } else if (getContext() != null) {
                                            ((MainActivity) getContext()).progressDialog.dismiss();
                                        }
                                        Toast.makeText(getContext(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                                    }
                                } catch (
                                        JSONException e) {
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


                    } catch (Exception e) {
                    }
                }

            } else if (i == R.id.ib_back) {
                // Pops this fragment off the back stack at once, returning to the previous screen.
                myContext.getSupportFragmentManager().popBackStackImmediate();

            }
        }
    };

    /**
     * Records a completed transfer with the insurer, sending the policy, payer name and phone, the
     * channel, the transfer reference and the sub-service id. mt, ttc and frais are not sent; they
     * only fill the success screen's bundle. On a true status it opens SuccessActivityFragment; on
     * a false status it shows the message and opens CancelFragment with that message; on a failed
     * request it warns that the payment could not be recorded.
     */
    public final void setTransactionStd(String police, String num_payeur, String mobile_payeur, String reference, String id_assurance, String mt, String ttc, String frais) {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("police", police);
            params.put("payeur", num_payeur);
            params.put("mobile_payeur", mobile_payeur);
            // The channel is a fixed label, the same for every payment sent from this screen.
            params.put("canal", "B.Free");
            params.put("reference", reference);
            params.put("idassurance", id_assurance);
            Log.i("param", "paramsetTransactionStd: " + params);

            if (getActivity() != null) {
                ((MainActivity) getActivity()).progressDialog.show();
            } else if (getContext() != null) {
                ((MainActivity) getContext()).progressDialog.show();
            }

            Utils.api_call(getContext(), "https://insurance.payapi.example/ws_v2/AmsaInsurance/setTransaction", 1, params, new Utils.ResponseCallback() {
                @Override
                public void OnSuccess(String result) {
                    try {
                        Log.i("SotraFragment", "result setsetCardTopup: " + result);
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.getBoolean("status")) {
                            // The success screen gets the amounts, currency and the locked policy
                            // number through its bundle; the policy number is read from the input,
                            // which stays locked after verification.
                            SuccessActivityFragment details = new SuccessActivityFragment();
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("isService", true);
                            bundle.putString("service", Utils.sous_service.Lib_sous_service);
                            bundle.putString("montant", mt);
                            bundle.putString("moyen_paiement", Utils.user_data.client_contact);
                            bundle.putString("devise", "XOF");
                            bundle.putString("type_operation", "Paiement de police Amsa");
                            bundle.putString("valeur_operation", ed_numPoliceGen.getText().toString());
                            bundle.putString("mtTotal", ttc);
                            bundle.putString("frais", frais);
                            // alertDialog here is the recap dialog from showRecapAssuranceStd,
                            // which must have been created first or this call would throw on a
                            // null field.
                            alertDialog.dismiss();

                            details.setArguments(bundle);
                            // Switching fragments needs the context to be the MainActivity host,
                            // as the cast requires.
                            Utils.switchFragmentWithAnimation(R.id.target_container, details,
                                    (MainActivity) getContext(), "SuccessActivityFragment", Utils.AnimationType.SLIDE_LEFT);
                            if (getActivity() != null) {
                                ((MainActivity) getActivity()).progressDialog.dismiss();
                            } else if (getContext() != null) {
                                ((MainActivity) getContext()).progressDialog.dismiss();
                            }
                        } else {
                            Toast.makeText(getContext(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                            if (getActivity() != null) {
                                ((MainActivity) getActivity()).progressDialog.dismiss();
                            } else if (getContext() != null) {
                                ((MainActivity) getContext()).progressDialog.dismiss();
                            }
                            // A refused record still leads to a result screen, with the server
                            // message passed as "msg".
                            CancelFragment alert = new CancelFragment();
                            Bundle args = new Bundle();
                            args.putString("msg", jsonObject.getString("message"));
                            alertDialog.dismiss();
                            alert.setArguments(args);
                            Utils.switchFragmentWithAnimation(R.id.target_container, alert,
                                    (MainActivity) getContext(),
                                    "CancelFragment", Utils.AnimationType.SLIDE_LEFT);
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

                @Override
                public void OnError(String error) {
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).progressDialog.dismiss();
                    } else if (getContext() != null) {
                        ((MainActivity) getContext()).progressDialog.dismiss();
                    }
                    // This toast is guarded by a null check on the context, so it is skipped if
                    // the fragment is already detached.
                    if (getContext() != null) {
                        Toast.makeText(getContext(), "Erreur de connexion : le paiement n'a pas pu etre enregistre, veuillez contacter le service client", Toast.LENGTH_LONG).show();
                    }
                }
            });


        } catch (Exception e) {
        }
    }


    /**
     * Builds and shows the recap dialog from the locked inputs, the lookup labels, the user's
     * profile and the quoted amounts, and stores it in alertDialog. Its pay button compares the
     * balance with the quoted total and either opens the PIN dialog or shows an
     * insufficient-balance toast; the dialog is dismissed in both cases. The refuse button only
     * dismisses it.
     */
    public final void showRecapAssuranceStd(Context context, String mt, String mtTotal, String frais, String sessionId) {
        LayoutInflater factory = LayoutInflater.from(getActivity());
        final View view = factory.inflate(R.layout.dialog_recap_assur, null);
        // Several view ids and local names differ here (tv_recapNumP receives the policy number),
        // so edit the layout by id, not by variable name.
        TextView tv_recapNomPdvt = view.findViewById(R.id.tv_recapNumP);
        TextView tv_recapNomPrdt = view.findViewById(R.id.tv_nomRecapPrdt);
        TextView tv_nomRecapQtce = view.findViewById(R.id.tv_nomRecapQtce);
        TextView tv_text3 = view.findViewById(R.id.tv_text3);
        TextView tv_resultFrais = view.findViewById(R.id.tv_resultFrais);
        TextView tv_resultMtTotal = view.findViewById(R.id.tv_resultMtTotal);
        TextView tv_recapMt = view.findViewById(R.id.tv_recapMt);
        TextView tv_nomRec = view.findViewById(R.id.tv_nomRec);
        TextView tv_numRec = view.findViewById(R.id.tv_numRec);
        TextView tv_lbl_num_avenant = view.findViewById(R.id.tv_lbl_num_avenant);
        TextView tv_num_avenant = view.findViewById(R.id.tv_num_avenant);
        Button btn_payer = view.findViewById(R.id.btn_Recap_payer);
        Button btn_refuser = view.findViewById(R.id.btn_refuser);
        TextView tv_recapCode = view.findViewById(R.id.tv_recapCode);
        LinearLayout ln_code = view.findViewById(R.id.ln_code);

        tv_lbl_num_avenant.setVisibility(View.VISIBLE);
        tv_num_avenant.setVisibility(View.VISIBLE);
        btn_payer.setText("PAYER");
        tv_text3.setText("Nom et prénoms:");
        tv_recapNomPdvt.setText(ed_numPoliceGen.getText());
        tv_recapNomPrdt.setText(tv_nom_prod.getText());
        // Only the base amount gets the currency suffix; the fee and total are shown as received.
        tv_recapMt.setText(mt + " F CFA");
        tv_resultFrais.setText(frais);
        tv_nomRecapQtce.setText(tv_nom_assu.getText().toString());
        tv_recapCode.setText(ed_codePolice.getText().toString());
        tv_num_avenant.setText(ed_numAvenant.getText().toString());
        // The payer shown is the signed-in user, built from Utils.user_data.
        tv_nomRec.setText(Utils.user_data.client_name + " " + Utils.user_data.client_prenom);
        tv_numRec.setText(Utils.user_data.client_contact);
        tv_resultMtTotal.setText(String.valueOf(mtTotal));
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setView(view);
        // Stored in the field so setTransactionStd can dismiss it after the payment is recorded.
        alertDialog = alertDialogBuilder.create();
        alertDialog.setCancelable(true);
        alertDialog.show();
        btn_payer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both values must parse as whole numbers. For example, a balance of "5000" and a
                // total of "5100" gives 5000 < 5100, so the toast is shown and no PIN dialog
                // opens; with a balance of "6000" the PIN dialog opens.
                if (Integer.parseInt(Utils.actu_solde) >= Integer.parseInt(mtTotal)) {
                    alertDialogRecharge(getContext(), mt, mtTotal, frais, sessionId);
                } else {
                    Toast.makeText(getContext(), "Votre solde est insuffisant", Toast.LENGTH_LONG).show();
                }
                // Runs in both branches, so the recap always closes once PAYER is tapped.
                alertDialog.dismiss();
            }
        });
        btn_refuser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Shows a PIN pad in alertDialogPaie and, once six digits are entered and match the stored
     * user PIN, sends the transfer with the quoted total, fee and sessionId. A success of 1 yields
     * the transfer reference, which is handed with the policy and payer details to
     * setTransactionStd; any other value shows the server's msg. The PIN dialog is dismissed as
     * soon as any response arrives.
     */
    private void alertDialogRecharge(Context context, String mt, String mtTotal, String frais, String sessionId) {
        LayoutInflater factory = LayoutInflater.from(getActivity());
        final View view = factory.inflate(R.layout.dialog_pin, null);
        IndicatorDots indicatorDots = view.findViewById(R.id.indicator_dotsD);
        PinLockView pinLockView = view.findViewById(R.id.pin_lock_viewD);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setView(view);
        alertDialogPaie = alertDialogBuilder.create();
        alertDialogPaie.setCancelable(true);
        alertDialogPaie.show();
        pinLockView.attachIndicatorDots(indicatorDots);
        // onComplete fires only once six digits have been entered.
        pinLockView.setPinLength(6);
        pinLockView.setPinLockListener(new PinLockListener() {
            @Override
            public void onComplete(String pin) {
                // The pad is cleared before the check, so after a wrong PIN the dialog stays open
                // with an empty pad for another try.
                pinLockView.resetPinLockView();
                try {
                    // The entered PIN is compared as a string with the value from
                    // Utils.getUser_mdp; no request is sent unless they match exactly.
                    if (pin.equals(Utils.getUser_mdp())) {

                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).progressDialog.show();
                        } else if (getContext() != null) {
                            ((MainActivity) getContext()).progressDialog.show();
                        }
                        // The transfer sends the total including fees as transaction_montant and
                        // the fee separately; the receiver contact comes from the selected
                        // sub-service.
                        HashMap<String, String> params = new HashMap<>();
                        params.put("transaction_montant", mtTotal);
                        params.put("transaction_frais", frais);
                        params.put("sous_service_id", Utils.sous_service.Id_sous_service);
                        params.put("trans_type", "C");
                        params.put("id_client", Utils.user_data.client_id);
                        params.put("trans_type_recepteur", "F");
                        params.put("client_contact_recepteur", Utils.sous_service.Frs_contact);
                        params.put("trans_dss_id", "");
                        // The locked policy number is sent as the transfer details.
                        params.put("trans_details", ed_numPoliceGen.getText().toString());
                        // The sessionId from the fee quote ties this transfer to that quote.
                        params.put("sessionId", sessionId);
                        params.put("client_contact", Utils.user_data.client_contact);

                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).progressDialog.show();
                        } else if (getContext() != null) {
                            ((MainActivity) getContext()).progressDialog.show();
                        }

                        Utils.api_call(getContext(), "https://internal.payapi.example/v4-003/transfert.php", 1, params, new Utils.ResponseCallback() {
                            @Override
                            public void OnSuccess(String result) {
                                try {
                                    // Dismissed before parsing, so the PIN pad closes whatever the
                                    // response contains.
                                    alertDialogPaie.dismiss();
                                    Log.e("TranspRech", "resultPaiement: " + result);
                                    JSONObject jsonObject = new JSONObject(result);
                                    // This service reports its result as an integer "success" and
                                    // a "msg" text, unlike the "status" and "message" keys of the
                                    // other services here.
                                    int success = jsonObject.getInt("success");
                                    if (success == 1) {
                                        // On success, "data" holds the transfer reference that
                                        // setTransactionStd sends to the insurer.
                                        String reference = jsonObject.getString("data");
                                        if (getActivity() != null) {
                                            ((MainActivity) getActivity()).progressDialog.dismiss();
                                        } else if (getContext() != null) {
                                            ((MainActivity) getContext()).progressDialog.dismiss();
                                        }
                                        String police = ed_numPoliceGen.getText().toString();
                                        String num_payeur = Utils.user_data.client_name + " " + Utils.user_data.client_prenom;
                                        String mobile_payeur = Utils.user_data.client_contact;
                                        String id_assurance = Utils.sous_service.Id_sous_service;

                                        // The amount, total and fee go on only to fill the success
                                        // screen; setTransactionStd opens its own progress dialog
                                        // for the second request.
                                        setTransactionStd(police, num_payeur, mobile_payeur, reference, id_assurance, mt, mtTotal, frais);
                                    } else {
                                        Toast.makeText(getContext(), jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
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
                        // A mismatched PIN only shows a toast; the cleared pad stays open for
                        // another try.
                        Toast.makeText(getContext(), "Le PIN est incorrect", Toast.LENGTH_LONG).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Clearing the pad and changing digits need no action; only a complete PIN is handled.
            @Override
            public void onEmpty() {

            }

            @Override
            public void onPinChange() {

            }
        });

    }
}

/*
 * Lets a user look up and pay bills for one of two providers selected by the static ss value, then
 * carries the payment through a chain of network calls. A lookup validates the contract number,
 * fetches an access token, requests the consultation, and consultationSuccess fills the invoice
 * list and the amount field. Paying runs in this order: a fee quote from fetchFraisGet, the recap
 * dialog, a six-digit PIN dialog, and a transfer call whose returned reference goes to
 * payerFacture. payerFacture authenticates again, posts the bill payment, then switches to a
 * success or cancel screen. Static fields ss, num, refFact, numfact and message carry state
 * between these steps, and every network step shows the host activity's progress dialog and
 * dismisses it on each exit path.
 */
package com.welberix.bnixfree;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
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
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.andrognito.pinlockview.IndicatorDots;
import com.andrognito.pinlockview.PinLockListener;
import com.andrognito.pinlockview.PinLockView;
import com.welberix.bnixfree.Util.ClickListener;
import com.welberix.bnixfree.Util.RecyclerTouchListener;
import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.activities.MainActivity;
import com.welberix.bnixfree.adapter.InfosCieSodeAdapter;
import com.welberix.bnixfree.models.MtFactCIESODECI;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * View references and the lookup result are public fields, so the click handlers and the nested
 * network callbacks read and write them directly. The static fields outlive any single instance
 * and are shared by every instance of this fragment.
 */
public class CieSodeciFragment extends Fragment {

    /**
     * Shows the invoices returned by the consultation. Its adapter is created anew in
     * consultationSuccess each time a lookup succeeds.
     */
    public RecyclerView rv_mt_facture;
    public Button bt_payer_facture;
    public ImageButton im_serach_fct;
    public EditText ed_mtFacture;
    public AutoCompleteTextView ed_numCardFct;
    public ImageButton ibBack;
    /**
     * Invoice rows of the latest successful consultation, replaced on every lookup. The row-tap
     * handler indexes into it by adapter position, so it must be the same list the current adapter
     * was built from.
     */
    public ArrayList<MtFactCIESODECI> ListMtCieSode;
    /**
     * Contract number passed in through the arguments. When it is non-empty, onCreateView prefills
     * the search field with it and starts a lookup at once.
     */
    public static String num;
    /**
     * Provider key read from the arguments. The search validation, the choice of lookup method and
     * the payment endpoints all branch on whether it equals "CIE" or "SODECI".
     */
    public static String ss;
    /**
     * Invoice number sent as ref_facture with the bill payment and shown in the recap. It holds a
     * number only when exactly one invoice is returned or selected, and is set empty otherwise.
     */
    public static String refFact;
    public static String provider;
    /**
     * Number of the last invoice read in the consultation loop. It fills refFact when the list has
     * exactly one entry.
     */
    public static String numfact;
    /**
     * Operation label chosen from ss in onCreateView and handed to the success screen as
     * type_operation.
     */
    public static String message;
    public TextView tv_msg_fct ,tv_numFact,tv_msg_list,tv_nbreFacture,tv_soldeFct,tv_title_transfert;
    /**
     * alertDialog is the recap dialog and alertDialogPaie is the PIN dialog. Both are kept as
     * fields so the later network callbacks can dismiss them.
     */
    public AlertDialog alertDialog,alertDialogPaie;
    /**
     * Built in onCreateView with the pattern ddMMyyyy HHmmss. It gives a 15-character stamp that
     * the transfer callback slices into its date and time parts.
     */
    public SimpleDateFormat dateFormatter2;
    public CheckBox chk_fav,chk_mt;
    /**
     * Recreated with each new invoice list. The touch handler calls notifyItemChanged on it and
     * uses its item count as the loop bound over ListMtCieSode.
     */
    public InfosCieSodeAdapter infosCieSodeAdapter;
    /**
     * Host activity captured in onAttach. The back button uses its fragment manager to pop the
     * back stack.
     */
    public FragmentActivity myContext;
    /**
     * Hidden until a lookup succeeds; consultationSuccess then shows it together with the pay
     * button and the favorite checkbox.
     */
    public CardView android_card_view_example;


    public CieSodeciFragment() {
        // Required empty public constructor
    }

    /**
     * The context is cast to FragmentActivity, so attaching to a host that is not a
     * FragmentActivity throws ClassCastException.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        myContext = (FragmentActivity) context;
        super.onAttach(context);

    }

    //Event Handler
    public View.OnClickListener mEventListener = new View.OnClickListener() {
        // Shared by the back button, the search button and the pay button, and dispatches on the
        // view id. onCreateView registers it on all three.
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ibBack:
                    // popBackStackImmediate performs the pop synchronously, so the previous screen
                    // is restored before this handler returns.
                    myContext.getSupportFragmentManager().popBackStackImmediate();
                    break;
                case R.id.im_serach_fct:
                    // hide the keyboard
                    View view = getActivity().getCurrentFocus();
                    // The keyboard is hidden only when some view has focus, because the window
                    // token is taken from that focused view.
                    if (view != null) {
                        Log.i("CieSodeciFragment", "hide du keyboard");
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    // The checks run in this order so each failure shows one message. A value that
                    // passes all of them is exactly 9 digits for "SODECI", or 9 or 12 digits for
                    // "CIE". For "CIE", 8 digits fails the minimum, 13 fails the maximum, 10 or 11
                    // fail the middle range, and 9 or 12 go through.
                    if (ed_numCardFct.getText().toString().isEmpty()) {
                        ed_numCardFct.setError("Ce champ ne doit pas etre vide");
                    } else if (!ed_numCardFct.getText().toString().matches("[0-9]*")) {
                        ed_numCardFct.setError("Ce champ ne doit contenir que des chiffres");

                    } else if (ss.equals("SODECI") && ed_numCardFct.getText().toString().length() != 9) {
                        ed_numCardFct.setError("Votre numero de facture SODECI doit être de 9 chiffres");
                    } else if (ss.equals("CIE") && ed_numCardFct.getText().toString().length() > 12) {
                        ed_numCardFct.setError("Votre numero de facture CIE doit être de 12 chiffres");
                    } else if (ss.equals("CIE") && ed_numCardFct.getText().toString().length() < 9) {
                        ed_numCardFct.setError("Votre numero de facture CIE doit être de 9 chiffres");
                    } else if (ss.equals("CIE") && ed_numCardFct.getText().toString().length() < 12 && ed_numCardFct.getText().toString().length() >= 10) {
                        ed_numCardFct.setError("Votre numero de facture CIE doit être de 12 chiffres");
                    } else {
                        // A nine-digit "CIE" number is padded with three zeros, so 123456789
                        // becomes 123456789000. The padded text is written back into the field, so
                        // every later read of the field sees the 12-digit form: the lookup, the
                        // recap, the transfer details, the success screen and the favorite.
                        if (ss.equals("CIE") && ed_numCardFct.getText().toString().length() == 9) {
                            ed_numCardFct.setText(String.format("%s000", ed_numCardFct.getText().toString()));
                        }
                        // The field is read again after padding, so the "CIE" lookup always
                        // receives 12 digits.
                        if (ss.equals("CIE")) {
                            getFactureCie(ed_numCardFct.getText().toString());
                        } else if (ss.equals("SODECI")) {
                            getFactureSodeci(ed_numCardFct.getText().toString());
                        }
                    }
                    break;
                case R.id.bt_payer_facture:
                    // Only the exact texts "" and "0" are rejected. Any other content is passed on
                    // as the amount string without being parsed here.
                    if (ed_mtFacture.getText().toString().equals("") || ed_mtFacture.getText().toString().equals("0")) {
                        ed_mtFacture.setError("Veuillez entrer le montant svp");
                    } else {
                        // The fee quote is requested for the entered amount and the current
                        // sub-service id. The rest of the payment flow starts from its response.
                        fetchFraisGet(ed_mtFacture.getText().toString(),Utils.sous_service.Id_sous_service);
                    }
                    break;
            }
        }
    };

    /**
     * Asks the fee endpoint for the fees on an amount. When status is true it opens the recap with
     * the returned pre-tax amount, total, fee and sessionId; a false status shows the server
     * message instead. The sessionId obtained here passes unchanged through the PIN step into both
     * the transfer request and the bill payment request.
     */
    private void fetchFraisGet(String montant, String idSousService) {
        try {
            // The form sends the amount, the sub-service id and the client id from the shared user
            // data.
            HashMap<String, String> params = new HashMap<>();
            params.put("mt", montant);
            params.put("ss_svces", idSousService);
            params.put("id_client", Utils.user_data.client_id);
            Log.i("RechargementFragment", "rechargerCard: " + params);
            // This progress dialog pattern repeats throughout. The host is cast to MainActivity,
            // through getActivity when attached and otherwise through getContext. Every callback
            // branch below repeats it to dismiss the dialog, so a new exit path must do the same
            // or the dialog stays on screen.
            if (getActivity() != null) {
                ((MainActivity) getActivity()).progressDialog.show();
            } else if (getContext() != null) {
                ((MainActivity) getContext()).progressDialog.show();
            }
            // The response is handled in the callback. A JSON parse failure shows a generic
            // connection toast and dismisses the progress dialog.
            Utils.api_call(getContext(), "https://service-frais.example/ws_v2/BFree/GetFeesDev", 1, params,
                    new Utils.ResponseCallback() {
                        @Override
                        public void OnSuccess(String response) {
                            try {
                                Log.i("RechargementFragment", "result rechargerCard: " + response);
                                JSONObject resultset = new JSONObject(response);
                                // On status true the progress dialog is closed and four fields of
                                // data are read. A missing field throws JSONException and ends in
                                // the catch below with the connection toast.
                                if (resultset.getBoolean("status")) {
                                    if (getActivity() != null) {
                                        ((MainActivity) getActivity()).progressDialog.dismiss();
                                    } else if (getContext() != null) {
                                        ((MainActivity) getContext()).progressDialog.dismiss();
                                    }
                                    // Arguments map as montant = data.mtht, mtTotal = data.mtttc
                                    // and frais = data.frais, then sessionId. For example, mtht
                                    // 10000, frais 100 and mtttc 10100 show 10000 as the amount,
                                    // 100 as the fee and 10100 as the total.
                                    showRecapPaiement(getContext(),
                                            resultset.getJSONObject("data").getString("mtht"),
                                            resultset.getJSONObject("data").getString("mtttc"),
                                            resultset.getJSONObject("data").getString("frais"),
                                            resultset.getJSONObject("data").getString("sessionId"));
                                } else {
                                    if (getActivity() != null) {
                                        ((MainActivity) getActivity()).progressDialog.dismiss();
                                    } else if (getContext() != null) {
                                        ((MainActivity) getContext()).progressDialog.dismiss();
                                    }
                                    // A false status shows the server message and leaves the user
                                    // on this screen to change the amount.
                                    Toast.makeText(getContext(), resultset.getString("message"), Toast.LENGTH_LONG).show();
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
                            // On a transport error only the progress dialog is closed; no message
                            // is shown.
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
     * Fills and shows the recap dialog, reusing the dialog_recap_assur layout by relabelling its
     * fields and hiding rows this flow does not fill. Confirming checks the balances and opens the
     * PIN dialog; either button closes the recap.
     */
    private void showRecapPaiement(Context context, String montant, String mtTotal, String frais, String sessionId) {
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_recap_assur, null);
        TextView tv_recapNumP = (TextView) dialogView.findViewById(R.id.tv_recapNumP);
        TextView tv_nomRecapPrdt = (TextView) dialogView.findViewById(R.id.tv_nomRecapPrdt);
        TextView tv_nomRecapQtce = (TextView) dialogView.findViewById(R.id.tv_nomRecapQtce);
        TextView tv_recapMt = (TextView) dialogView.findViewById(R.id.tv_recapMt);
        TextView tv_nomRec = (TextView) dialogView.findViewById(R.id.tv_nomRec);
        TextView tv_numRec = (TextView) dialogView.findViewById(R.id.tv_numRec);
        TextView tv_text1 = (TextView) dialogView.findViewById(R.id.tv_text1);
        TextView tv_text2 = (TextView) dialogView.findViewById(R.id.tv_text2);
        TextView tv_text3 = (TextView) dialogView.findViewById(R.id.tv_text3);
        TextView tv_resultFrais = (TextView) dialogView.findViewById(R.id.tv_resultFrais);
        TextView tv_resultMtTotal = (TextView) dialogView.findViewById(R.id.tv_resultMtTotal);
        Button btn_Recap_payer = (Button) dialogView.findViewById(R.id.btn_Recap_payer);
        Button btn_refuser = (Button) dialogView.findViewById(R.id.btn_refuser);
        LinearLayout ln_code = (LinearLayout) dialogView.findViewById(R.id.ln_code);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(dialogView);
        tv_text1.setText("N reference:");
        tv_text2.setText("N de facture:");
        btn_Recap_payer.setText("PAYER");
        // The third label, the quantity field and the code row are hidden because nothing in this
        // flow fills them.
        tv_text3.setVisibility(View.GONE);
        tv_nomRecapQtce.setVisibility(View.GONE);
        ln_code.setVisibility(View.GONE);
        // The reference row shows the searched contract number, which is already padded to 12
        // digits for "CIE".
        tv_recapNumP.setText(ed_numCardFct.getText().toString());
        // tv_nbreFacture must hold an integer string, written by consultationSuccess from
        // nombreFacture; otherwise parseInt throws NumberFormatException. Because &&
        // short-circuits, refFact is compared only when that count is negative. In every other
        // case refFact is shown as is, which is empty when several invoices or none are selected.
        if (Integer.parseInt(tv_nbreFacture.getText().toString()) < 0 && refFact.equals("")) {
            tv_nomRecapPrdt.setText("");
        } else {
            tv_nomRecapPrdt.setText(refFact);
        }
        tv_recapMt.setText(montant);
        // The payer name and contact come from the shared user data, not from the bill.
        tv_nomRec.setText(Utils.user_data.client_name + " " + Utils.user_data.client_prenom);
        tv_numRec.setText(Utils.user_data.client_contact);
        tv_resultFrais.setText(frais);
        tv_resultMtTotal.setText(mtTotal);
        // Kept in alertDialog so the button handlers and the later payment callbacks can dismiss
        // it.
        alertDialog = builder.create();
        alertDialog.setCancelable(true);
        alertDialog.show();
        btn_Recap_payer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both balance strings and mtTotal must parse as integers. Payment is refused only
                // when the total exceeds both the main balance and the bonus balance. For example,
                // main 5000, bonus 20000 and total 10100 proceed to the PIN step because the bonus
                // alone covers the total.
                if (Integer.parseInt(Utils.actu_solde) < Integer.parseInt(mtTotal)
                        && Integer.parseInt(Utils.actu_solde_bonus) < Integer.parseInt(mtTotal)) {
                    Toast.makeText(getContext(), "Votre solde est insuffisant", Toast.LENGTH_LONG).show();
                } else {
                    showPinDialog(getContext(), montant, mtTotal, frais, sessionId);
                }
                // The recap closes in both branches, so after a refusal the user starts again from
                // the pay button.
                alertDialog.dismiss();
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
     * Shows a six-digit PIN pad. A matching PIN posts the transfer for the total and fee, and a
     * successful transfer hands its returned reference to payerFacture. A wrong PIN keeps the
     * dialog open with a toast so the user can retry.
     */
    private void showPinDialog(Context context, String montant, String mtTotal, String frais, String sessionId) {
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_pin, null);
        IndicatorDots indicatorDots = (IndicatorDots) dialogView.findViewById(R.id.indicator_dotsD);
        final PinLockView pinLockView = (PinLockView) dialogView.findViewById(R.id.pin_lock_viewD);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(dialogView);
        alertDialogPaie = builder.create();
        alertDialogPaie.setCancelable(true);
        alertDialogPaie.show();
        pinLockView.attachIndicatorDots(indicatorDots);
        // onComplete fires once six digits have been entered.
        pinLockView.setPinLength(6);
        pinLockView.setPinLockListener(new PinLockListener() {
            @Override
            public void onComplete(String pin) {
                // The pad is cleared before the check, so a wrong entry leaves an empty pad ready
                // for another try.
                pinLockView.resetPinLockView();
                try {
                    // The entered pin is compared with the value returned by Utils.getUser_mdp.
                    // Any exception in this block is only printed.
                    if (pin.equals(Utils.getUser_mdp())) {
                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).progressDialog.show();
                        } else if (getContext() != null) {
                            ((MainActivity) getContext()).progressDialog.show();
                        }
                        // The transfer carries mtTotal as transaction_montant and frais
                        // separately. In the earlier example it sends 10100 and 100, while the
                        // bill payment later sends 10000. The receiver contact is the
                        // sub-service's Frs_contact.
                        HashMap<String, String> params = new HashMap<>();
                        params.put("transaction_montant", mtTotal);
                        params.put("transaction_frais", frais);
                        params.put("sous_service_id", Utils.sous_service.Id_sous_service);
                        // trans_type and trans_type_recepteur are fixed literals for this flow,
                        // and trans_dss_id is sent empty.
                        params.put("trans_type", "C");
                        params.put("id_client", Utils.user_data.client_id);
                        params.put("trans_type_recepteur", "F");
                        params.put("client_contact_recepteur", Utils.sous_service.Frs_contact);
                        params.put("trans_dss_id", "");
                        // trans_details is the contract number from the search field, so the
                        // transfer record names the bill being paid.
                        params.put("trans_details", ed_numCardFct.getText().toString());
                        params.put("sessionId", sessionId);
                        params.put("client_contact", Utils.user_data.client_contact);
                        Log.i("CieSodeciFragment", "refFact: " + refFact);
                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).progressDialog.show();
                        } else if (getContext() != null) {
                            ((MainActivity) getContext()).progressDialog.show();
                        }
                        Utils.api_call(getContext(), "https://service-transferts.example/v4-003/transfert.php", 1,
                                params, new Utils.ResponseCallback() {
                                    @Override
                                    public void OnSuccess(String response) {
                                        try {
                                            // The PIN dialog is closed as soon as any response
                                            // arrives, before the response is parsed.
                                            alertDialogPaie.dismiss();
                                            Log.i("CieSodeciFragment", "resultPaiement: " + response);
                                            JSONObject resultset = new JSONObject(response);
                                            // success must be the integer 1. Any other value shows
                                            // the server's msg field and stops the flow with the
                                            // progress dialog closed.
                                            if (resultset.getInt("success") == 1) {
                                                // The returned value is not kept, but getString
                                                // still throws JSONException when data is missing,
                                                // which sends the flow to the catch below.
                                                resultset.getString("data");
                                                // The stamp is 15 characters: eight for the date, a
                                                // space at index 8, then six for the time. That is
                                                // why the log slices 0 to 8 and 9 to 15.
                                                String dateReglt = dateFormatter2.format(new Date());
                                                Log.i("CieSodeciFragment", "gateReglt: " + dateReglt);
                                                Log.i("CieSodeciFragment", "date:" + dateReglt.substring(0, 8)
                                                        + " heure:" + dateReglt.substring(9, 15));
                                                Log.i("CieSodeciFragment", "reference: " + resultset.getString("data"));
                                                // The transfer's data string becomes the reference
                                                // sent to the provider as ref_Bfree. montant, the
                                                // pre-fee amount, is what gets paid on the bill;
                                                // mtTotal and frais only travel on to the success
                                                // screen.
                                                payerFacture(ed_numCardFct.getText().toString(), montant, refFact,
                                                        resultset.getString("data"), mtTotal, frais, sessionId);
                                            } else {
                                                Toast.makeText(getContext(), resultset.getString("msg"), Toast.LENGTH_LONG).show();
                                                if (getActivity() != null) {
                                                    ((MainActivity) getActivity()).progressDialog.dismiss();
                                                } else if (getContext() != null) {
                                                    ((MainActivity) getContext()).progressDialog.dismiss();
                                                }
                                            }
                                        } catch (JSONException e) {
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
                        // A wrong PIN leaves the dialog open with the cleared pad.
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
    }

    /**
     * Gets an access token from the provider chosen by ss, then posts the payment with the
     * contract, invoice reference, amount, sessionId and transfer reference. A true status opens
     * SuccessActivityFragment with a summary bundle, and a false one shows the message and opens
     * CancelFragment. A parse error shows a toast and closes the progress dialog; a transport
     * error only closes the progress dialog.
     */
    private void payerFacture(String refContrat, String montant, String refFacture, String reference,
            String mtTotal, String frais, String sessionId) {
        try {
            // The token request sends no form fields.
            HashMap<String, String> authParams = new HashMap<>();
            if (getActivity() != null) {
                ((MainActivity) getActivity()).progressDialog.show();
            } else if (getContext() != null) {
                ((MainActivity) getContext()).progressDialog.show();
            }
            // The authenticate path is built by inserting ss, so ss must still hold the provider
            // key when this runs.
            Utils.api_call(getContext(), "https://service-factures.example/ws_v2/" + ss + "/authenticate", 1, authParams,
                    new Utils.ResponseCallback() {
                        @Override
                        public void OnSuccess(String response) {
                            try {
                                Log.i("CieSodeci", "resultset getFacture: " + response);
                                JSONObject resultset = new JSONObject(response);
                                if (resultset.getBoolean("status")) {
                                    // A fresh token is requested for every payment instead of
                                    // reusing the one from the lookup.
                                    String token = resultset.getJSONObject("data").getString("access_token");
                                    HashMap<String, String> params = new HashMap<>();
                                    params.put("ref_contrat", refContrat);
                                    params.put("ref_facture", refFacture);
                                    params.put("sessionId", sessionId);
                                    params.put("token", token);
                                    params.put("amount", montant);
                                    params.put("ref_Bfree", reference);
                                    Log.i("CieSodeciFragment", "param paid: " + params);
                                    if (getActivity() != null) {
                                        ((MainActivity) getActivity()).progressDialog.show();
                                    } else if (getContext() != null) {
                                        ((MainActivity) getContext()).progressDialog.show();
                                    }
                                    // The payment endpoint is picked from ss only after the token
                                    // arrives.
                                    String url_paiement = "";
                                    if (ss.equals("CIE")) {
                                        url_paiement = "https://service-factures.example/ws_v2/CIE/paiement";
                                    } else if (ss.equals("SODECI")) {
                                        url_paiement = "https://service-factures.example/ws_v2/SODECI/paiement";
                                    }
                                    Utils.api_call(getContext(), url_paiement, 1, params, new Utils.ResponseCallback() {
                                        @Override
                                        public void OnSuccess(String result) {
                                            try {
                                                Log.i("CieSodeciFragment", "resultsetCIE: " + result);
                                                JSONObject resultPaiement = new JSONObject(result);
                                                if (resultPaiement.getBoolean("status")) {
                                                    // The success screen receives montant, mtTotal and
                                                    // frais separately. The currency is fixed to XOF and
                                                    // the payer contact is shown as the payment means.
                                                    Fragment success = new SuccessActivityFragment();
                                                    Bundle bundle = new Bundle();
                                                    bundle.putBoolean("isService", true);
                                                    bundle.putString("service", Utils.sous_service.Lib_sous_service);
                                                    bundle.putString("montant", montant);
                                                    bundle.putString("moyen_paiement", Utils.user_data.client_contact);
                                                    bundle.putString("devise", "XOF");
                                                    bundle.putString("type_operation", message);
                                                    // valeur_operation is read from the search field,
                                                    // which holds the same contract number that was
                                                    // paid.
                                                    bundle.putString("valeur_operation", ed_numCardFct.getText().toString());
                                                    bundle.putString("mtTotal", mtTotal);
                                                    bundle.putString("frais", frais);
                                                    // alertDialog here is the recap dialog field.
                                                    alertDialog.dismiss();
                                                    success.setArguments(bundle);
                                                    // getContext must be the MainActivity host for this
                                                    // cast. The success fragment is switched into
                                                    // target_container under the tag
                                                    // SuccessActivityFragment with the SLIDE_LEFT
                                                    // animation.
                                                    Utils.switchFragmentWithAnimation(R.id.target_container, success,
                                                            (MainActivity) getContext(), "SuccessActivityFragment",
                                                            Utils.AnimationType.SLIDE_LEFT);
                                                    if (getActivity() != null) {
                                                        ((MainActivity) getActivity()).progressDialog.dismiss();
                                                    } else if (getContext() != null) {
                                                        ((MainActivity) getContext()).progressDialog.dismiss();
                                                    }
                                                } else {
                                                    // A refused payment shows its message twice: as a
                                                    // toast, and on the cancel screen through the msg
                                                    // argument.
                                                    Toast.makeText(getContext(), resultPaiement.getString("message"), Toast.LENGTH_LONG).show();
                                                    if (getActivity() != null) {
                                                        ((MainActivity) getActivity()).progressDialog.dismiss();
                                                    } else if (getContext() != null) {
                                                        ((MainActivity) getContext()).progressDialog.dismiss();
                                                    }
                                                    Fragment cancel = new CancelFragment();
                                                    Bundle bundle = new Bundle();
                                                    bundle.putString("msg", resultPaiement.getString("message"));
                                                    alertDialog.dismiss();
                                                    cancel.setArguments(bundle);
                                                    Utils.switchFragmentWithAnimation(R.id.target_container, cancel,
                                                            (MainActivity) getContext(), "CancelFragment",
                                                            Utils.AnimationType.SLIDE_LEFT);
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
                                    Toast.makeText(getContext(), resultset.getString("message"), Toast.LENGTH_LONG).show();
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
        } catch (Exception e) {
            // Exceptions raised while setting up the call, such as a failed cast of the host to
            // MainActivity, close the progress dialog and show a generic failure toast.
            e.printStackTrace();
            if (getActivity() != null) {
                ((MainActivity) getActivity()).progressDialog.dismiss();
            } else if (getContext() != null) {
                ((MainActivity) getContext()).progressDialog.dismiss();
            }
            Toast.makeText(getContext(), "Le paiement de la facture n'a pas pu être effectué", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Looks up the bills for a contract number in two calls. An authenticate request with no form
     * fields returns an access_token, which is sent with ref_contrat to the consultation endpoint,
     * and consultationSuccess parses the result. A false status or a parse failure at the token
     * step shows a toast, and a transport error at either step only closes the progress dialog.
     */
    public final void getFactureCie(String refCie) {
        try {
            String url_facture = "https://service-factures.example/ws_v2/CIE/authenticate";
            HashMap<String,String> params = new HashMap<>();
            if (getActivity() != null) {
                ((MainActivity) getActivity()).progressDialog.show();
            } else if (getContext() != null) {
                ((MainActivity) getContext()).progressDialog.show();
            }
            Utils.api_call(getContext(), url_facture, 1, params, new Utils.ResponseCallback() {
                @Override
                public void OnSuccess(String response) {
                    try {
                        Log.i("CieSodeci", "resultset getFacture: " + response);
                        JSONObject resultset = new JSONObject(response);
                        if (resultset.getBoolean("status")) {
                            // data.access_token is required; if it is absent, getString throws and
                            // the catch shows the connection toast.
                            String token = resultset.getJSONObject("data").getString("access_token");
                            String url_consult = "https://service-factures.example/ws_v2/CIE/consultation";
                            HashMap<String, String> params = new HashMap<>();
                            params.put("token", token);
                            // The contract number is sent as ref_contrat. The search path
                            // validates and pads it first; the automatic lookup from onCreateView
                            // does not.
                            params.put("ref_contrat", refCie);
                            Log.i("CieSodeci", "param: " + params);
                            if (getActivity() != null) {
                                ((MainActivity) getActivity()).progressDialog.show();
                            } else if (getContext() != null) {
                                ((MainActivity) getContext()).progressDialog.show();
                            }
                            Utils.api_call(getContext(), url_consult, 1, params,
                                    new Utils.ResponseCallback() {
                                        @Override
                                        public void OnSuccess(String response) {
                                            // consultationSuccess is responsible for parsing the
                                            // consultation body and closing the progress dialog on
                                            // every path.
                                            consultationSuccess(response, refCie);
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
                        } else { // If an error occured trying to get authentication
                            Toast.makeText(getContext(), resultset.getString("message"), Toast.LENGTH_LONG).show();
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
        } catch (Exception e) {
            if (getActivity() != null) {
                ((MainActivity) getActivity()).progressDialog.show();
            } else if (getContext() != null) {
                ((MainActivity) getContext()).progressDialog.show();
            }
        }
    }

    /**
     * Runs the same two-step token-then-consultation lookup as getFactureCie against the "SODECI"
     * endpoints. Both methods share consultationSuccess, so both consultation responses are parsed
     * with the same keys.
     */
    public final void getFactureSodeci(String refSodeci) {
        try {
            String url_facture = "https://service-factures.example/ws_v2/SODECI/authenticate";
            HashMap<String, String> params = new HashMap<>();
            if (getActivity() != null) {
                ((MainActivity) getActivity()).progressDialog.show();
            } else if (getContext() != null) {
                ((MainActivity) getContext()).progressDialog.show();
            }
            Utils.api_call(getContext(), url_facture, 1, params, new Utils.ResponseCallback() {
                @Override
                public void OnSuccess(String response) {
                    try {
                        Log.i("CieSodeci", "resultset getFacture: " + response);
                        JSONObject resultset = new JSONObject(response);
                        if (resultset.getBoolean("status")) {
                            // The token from data.access_token is sent with ref_contrat to the
                            // consultation call.
                            String token = resultset.getJSONObject("data").getString("access_token");
                            String url_consult = "https://service-factures.example/ws_v2/SODECI/consultation";
                            HashMap<String, String> params = new HashMap<>();
                            params.put("token", token);
                            params.put("ref_contrat", refSodeci);
                            Log.i("CieSodeci", "param: " + params);
                            if (getActivity() != null) {
                                ((MainActivity) getActivity()).progressDialog.show();
                            } else if (getContext() != null) {
                                ((MainActivity) getContext()).progressDialog.show();
                            }
                            Utils.api_call(getContext(), url_consult, 1, params,
                                    new Utils.ResponseCallback() {
                                        @Override
                                        public void OnSuccess(String response) {
                                            // The raw consultation body goes to the same parser
                                            // the other provider uses.
                                            consultationSuccess(response, refSodeci);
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
                        } else { // If an error occured trying to get authentication
                            Toast.makeText(getContext(), resultset.getString("message"), Toast.LENGTH_LONG).show();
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
        } catch (Exception e) {
            if (getActivity() != null) {
                ((MainActivity) getActivity()).progressDialog.show();
            } else if (getContext() != null) {
                ((MainActivity) getContext()).progressDialog.show();
            }
        }
    }


    /**
     * Parses a consultation response and switches the screen from search mode to payment mode.
     * With a true status it shows a notice, writes the total and the invoice count, and decides
     * whether the amount field is editable. It then either enters advance-payment mode for zero
     * invoices or builds the invoice list; a false status toasts the server message. The progress
     * dialog is closed on every path, including parse failures.
     */
    private void consultationSuccess(String response, String refCieSodeci) {
        try {
            Log.i("CieSodeci", "resultset getFacture: " + response);
            JSONObject resultset = new JSONObject(response);
            if (resultset.getBoolean("status")) {

                // A notice that cannot be dismissed by tapping outside tells the user that
                // invoices can be unticked for a partial payment or a choice of invoices. It is
                // shown before the fields below are filled.
                androidx.appcompat.app.AlertDialog.Builder builderNotif = new androidx.appcompat.app.AlertDialog.Builder(getContext());
                builderNotif.setTitle("Important");
                builderNotif.setMessage("Vous pouvez décocher les factures pour paiement partiel ou choix de facture");
                builderNotif.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builderNotif.setCancelable(false);
                // Afficher la boîte de dialogue
                builderNotif.show();

                // data.montantTotal and data.nombreFacture are read as strings. The recap later
                // parses nombreFacture as an integer.
                String montantTotal = resultset.getJSONObject("data").getString("montantTotal");
                String nombreFacture = resultset.getJSONObject("data").getString("nombreFacture");
                // A new list replaces the previous lookup's rows, so earlier selections are
                // discarded.
                ListMtCieSode = new ArrayList<>();
                tv_numFact.setText(refCieSodeci);
                tv_soldeFct.setText(montantTotal);
                tv_nbreFacture.setText(nombreFacture);
                // A total containing a minus sign leaves the amount editable. Any other total is
                // copied into the field and locked; for example "25000" shows 25000 and stays
                // read-only until the row-tap handler changes it.
                if (montantTotal.contains("-")) {
                    ed_mtFacture.setVisibility(View.VISIBLE);
                    ed_mtFacture.setEnabled(true);
                } else {
                    ed_mtFacture.setVisibility(View.VISIBLE);
                    ed_mtFacture.setEnabled(false);
                    ed_mtFacture.setText(montantTotal);
                }
                // Zero invoices switch to advance payment: the search field is hidden and the
                // message explains the situation. The amount is set to "0" and made editable, and
                // the pay button rejects "0" until the user types another value. refFact is
                // emptied so no invoice is referenced.
                if (nombreFacture.equals("0")) {
                    tv_msg_list.setVisibility(View.GONE);
                    ed_numCardFct.setVisibility(View.GONE);
                    tv_msg_fct.setText("Vous n'avez pas de factures, mais vous pouvez payer en avance.");
                    ed_mtFacture.setVisibility(View.VISIBLE);
                    chk_fav.setVisibility(View.VISIBLE);
                    android_card_view_example.setVisibility(View.VISIBLE);
                    bt_payer_facture.setVisibility(View.VISIBLE);
                    ed_mtFacture.setEnabled(true);
                    ed_mtFacture.setText("0");
                    refFact="";
                } else {
                    // data.listeDesFactures must be present, and each entry must carry all seven
                    // keys read below, because getString throws JSONException on a missing key.
                    JSONArray data = resultset.getJSONObject("data").getJSONArray("listeDesFactures");
                    for (int i = 0; i < data.length(); i++) {
                        String typ_fac, num_fac, montant_total, solde_fact, montant_penalite, date_limit, signe;
                        JSONObject facture = data.getJSONObject(i);
                        typ_fac = facture.getString("tyP_FAC");
                        num_fac = facture.getString("nuM_FAC");
                        solde_fact = facture.getString("soldE_FACTURE");
                        montant_penalite = facture.getString("montanT_PENALITE");
                        montant_total = facture.getString("montanT_TOTAL");
                        date_limit = facture.getString("datE_LIMIT");
                        signe = facture.getString("signe");
                        // numfact is overwritten on each pass and ends holding the number of the
                        // last invoice in the array.
                        numfact = num_fac;
                        Log.i("CieSodeci", "tag: " + signe.equals("+"));
                        MtFactCIESODECI cieSodeci;
                        // Each row keeps signe separately from its amounts; the row-tap handler
                        // prepends it to montant_total when summing.
                        cieSodeci = new MtFactCIESODECI(typ_fac, num_fac, montant_total, solde_fact,
                                montant_penalite, date_limit, signe);
                        ListMtCieSode.add(cieSodeci);


                    }
                    // With exactly one invoice, its number becomes refFact. With several, refFact
                    // stays empty until the user's taps leave exactly one row selected.
                    if (data.length() == 1) {
                        refFact = numfact;
                    } else {
                        refFact = "";
                    }
                    // The adapter is rebuilt around the new list, so positions reported by the
                    // touch handler line up with ListMtCieSode.
                    infosCieSodeAdapter = new InfosCieSodeAdapter(ListMtCieSode);
                    rv_mt_facture.setAdapter(infosCieSodeAdapter);
                    rv_mt_facture.setVisibility(View.VISIBLE);
                    bt_payer_facture.setVisibility(View.VISIBLE);
                    tv_msg_list.setVisibility(View.VISIBLE);
                    chk_fav.setVisibility(View.VISIBLE);
                    tv_msg_fct.setVisibility(View.GONE);
                    // Hiding the search field ends search mode. The contract number stays in its
                    // text, and later steps read it from there.
                    ed_numCardFct.setVisibility(View.GONE);
                    android_card_view_example.setVisibility(View.VISIBLE);
                }
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).progressDialog.dismiss();
                } else if (getContext() != null) {
                    ((MainActivity) getContext()).progressDialog.dismiss();
                }
            } else { // If the consultation returned an error
                // getInt throws if data or codeTraitement is absent, which sends the flow to the
                // catch and its connection toast. Otherwise the server message is shown.
                int codeTraitement = resultset.getJSONObject("data").getInt("codeTraitement");
                if (codeTraitement==12){
                    Toast.makeText(getContext(), resultset.getString("message"), Toast.LENGTH_LONG).show();
                }else {
                    Toast.makeText(getContext(), resultset.getString("message"), Toast.LENGTH_LONG).show();
                }

                if (getActivity() != null) {
                    ((MainActivity) getActivity()).progressDialog.dismiss();
                } else if (getContext() != null) {
                    ((MainActivity) getContext()).progressDialog.dismiss();
                }
            }
        } catch (JSONException e) {
            // Any missing key or malformed body ends here with a generic toast and the progress
            // dialog closed.
            Toast.makeText(getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
            e.printStackTrace();
            if (getActivity() != null) {
                ((MainActivity) getActivity()).progressDialog.dismiss();
            } else if (getContext() != null) {
                ((MainActivity) getContext()).progressDialog.dismiss();
            }
        }
    }

    /**
     * Binds the views and reads num and ss from the arguments, then sets the title and operation
     * label for the provider. It either starts a lookup right away when a number was passed, or
     * hides the payment widgets until a search succeeds. It then sets up the invoice list's tap
     * handling, which recomputes the amount from the selected rows, and the favorite checkbox
     * dialog.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_cie_sodeci, container, false);

        rv_mt_facture = (RecyclerView) view.findViewById(R.id.rv_mt_facture);
        bt_payer_facture = (Button) view.findViewById(R.id.bt_payer_facture);
        ed_numCardFct = (AutoCompleteTextView) view.findViewById(R.id.ed_numCardFct);
        ed_mtFacture = (EditText) view.findViewById(R.id.ed_mtFacture);
        im_serach_fct = (ImageButton) view.findViewById(R.id.im_serach_fct);
        ibBack = (ImageButton) view.findViewById(R.id.ibBack);
        tv_msg_fct = (TextView) view.findViewById(R.id.tv_msg_fct);
        tv_numFact = (TextView) view.findViewById(R.id.tv_numFact);
        tv_msg_list = (TextView) view.findViewById(R.id.tv_msg_list);
        tv_title_transfert = (TextView) view.findViewById(R.id.tv_title_transfert);
        LinearLayout ln_nomF = (LinearLayout) view.findViewById(R.id.ln_nomF);
        TextView tv_nom_detF = (TextView) view.findViewById(R.id.tv_nom_detF);
        tv_nbreFacture = (TextView) view.findViewById(R.id.tv_nbreFacture);
        tv_soldeFct = (TextView) view.findViewById(R.id.tv_soldeFct);
        tv_msg_fct = (TextView) view.findViewById(R.id.tv_msg_fct);
        TextView tv_operat = (TextView) view.findViewById(R.id.tv_operat);
        TextView tv_idC = (TextView) view.findViewById(R.id.tv_idC);
        chk_fav = (CheckBox) view.findViewById(R.id.chk_fav);
        chk_mt = (CheckBox) view.findViewById(R.id.chk_mt);
        android_card_view_example = (CardView) view.findViewById(R.id.android_card_view_example);

        // One shared listener serves the back, pay and search buttons.
        ibBack.setOnClickListener(mEventListener);
        bt_payer_facture.setOnClickListener(mEventListener);
        im_serach_fct.setOnClickListener(mEventListener);

        // num and ss are static, so without arguments the values left by an earlier instance are
        // used. equals is called on both below, so neither may be null.
        if (getArguments() != null) {
            num = getArguments().getString("num");
            getArguments().getString("nom");
            ss = getArguments().getString("ss");


        }
        // The title shows the raw ss value.
        tv_title_transfert.setText(ss);
        // provider and message are set only for the two known keys. message later labels the
        // operation on the success screen.
        if (ss.equals("CIE")) {
            provider = "1";
            message = "Paiement facture CIE";
        } else if (ss.equals("SODECI")) {
            provider = "2";
            message = "Paiement facture SODECI";
        }


        // A non-empty num skips manual search. It is put into the field and the matching lookup
        // starts immediately, without the length checks and padding the search button applies.
        if (!num.equals("")) {
            ed_numCardFct.setText(num);
            if (ss.equals("CIE")) {
                //premier appel api CIE
                getFactureCie(ed_numCardFct.getText().toString());
            } else if (ss.equals("SODECI")) {
                //premier appel api SODECI
                getFactureSodeci(ed_numCardFct.getText().toString());
            }
        } else {
            // With no number, the amount field, pay button, favorite box, list message and card
            // stay hidden until a lookup succeeds. tv_msg_fct ends up visible because its last
            // visibility call is VISIBLE.
            ed_mtFacture.setVisibility(View.GONE);
            bt_payer_facture.setVisibility(View.GONE);
            chk_fav.setVisibility(View.GONE);
            tv_msg_fct.setVisibility(View.GONE);
            tv_msg_list.setVisibility(View.GONE);
            android_card_view_example.setVisibility(View.GONE);
            tv_msg_fct.setVisibility(View.VISIBLE);
        }


        // The amount starts locked; consultationSuccess and the row-tap handler decide when it
        // becomes editable.
        ed_mtFacture.setEnabled(false);
        final Locale local = Locale.FRANCE;
        // Fixed to Locale.FRANCE so the stamp sliced in the transfer callback is always formatted
        // with the same locale.
        dateFormatter2 = new SimpleDateFormat("ddMMyyyy HHmmss", local);
        SimpleDateFormat dateFormatter = new SimpleDateFormat("HHmm");
        chk_mt.setVisibility(View.GONE);

        // Vertical list layout with default change animations, so notifyItemChanged animates a
        // toggled row.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        rv_mt_facture.setLayoutManager(layoutManager);
        rv_mt_facture.setItemAnimator(new DefaultItemAnimator());
        // Row taps toggle invoice selection and recompute the amount to pay. Long presses do
        // nothing.
        rv_mt_facture.addOnItemTouchListener(new RecyclerTouchListener(getContext(), rv_mt_facture, new ClickListener() {
            @Override
            public void onClick(View view, final int position) {

                MtFactCIESODECI tempItem = ListMtCieSode.get(position);
                // Rows whose signe is "-" ignore taps entirely, so they keep whatever selection
                // state they were created with.
                if (!tempItem.signe.equals("-")) {
                    if (!tempItem.isSelected) {
                        tempItem.isSelected = true;
                    } else {
                        tempItem.isSelected = false;
                    }
                    // Only the tapped row is redrawn to show its new selection state.
                    infosCieSodeAdapter.notifyItemChanged(position);

                    // The total is a long, so sums beyond the int range still fit.
                    long total = 0;
                    int itemCpte = 0;
                    for (int i = 0; i < infosCieSodeAdapter.getItemCount(); i++) {
                        MtFactCIESODECI item = ListMtCieSode.get(i);
                        if (item.isSelected) {
                            // signe is prepended to the amount text and the result is parsed; "+"
                            // and "15000" give +15000. Selecting rows of 15000 and 8000 gives a
                            // total of 23000 and itemCpte 2. montant_total must be plain digits or
                            // parseLong throws NumberFormatException.
                            total += Long.parseLong(item.signe + item.montant_total);
                            itemCpte++;
                        }
                    }
                    // The amount field always mirrors the sum, showing 0 when nothing is selected.
                    ed_mtFacture.setText(String.valueOf(total));
                    Log.i("CieSodeci", "itemCpte: " + itemCpte);
                    // With one row selected, refFact takes the tapped row's num_fac and the amount
                    // is locked to the computed total.
                    if (itemCpte == 1) {
                        refFact = tempItem.num_fac;
                        ed_mtFacture.setEnabled(false);
                    } else if (itemCpte == 0) {
                        refFact = "";
                        ed_mtFacture.setEnabled(true);
                    } else {
                        refFact = "";
                        ed_mtFacture.setEnabled(false);
                    }
                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        // Clicking the favorite box opens a dialog to name the current contract number and save it
        // as a favorite.
        chk_fav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity mContext = getActivity();
                // This local num is the current field text, possibly padded, not the static num.
                String num = ed_numCardFct.getText().toString();
                final Dialog dialog = new Dialog(mContext);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // The dialog cannot be dismissed with the back button or an outside tap; only the
                // send and cancel controls close it.
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.dialog_fav);

                final EditText et_NomFav = (EditText) dialog.findViewById(R.id.et_NomFav);
                final EditText et_NumFav = (EditText) dialog.findViewById(R.id.et_NumFav);
                et_NumFav.setText(num);
                et_NomFav.setHint("Nom du favoris");
                // The number field is locked, so the favorite always stores the searched number
                // and only its name is typed.
                et_NumFav.setEnabled(false);

                Button btnEnvoyer = (Button) dialog.findViewById(R.id.btnEnvoyer);
                btnEnvoyer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Saves the favorite under the sub-service label with the typed name, the
                        // number and the client id, then ticks the box and closes the dialog.
                        Utils.setFavoris2(getContext(), Utils.sous_service.Lib_sous_service, et_NomFav.getText().toString(),
                                et_NumFav.getText().toString(), Utils.user_data.client_id);
                        chk_fav.setChecked(true);
                        dialog.dismiss();
                    }
                });

                // The cancel icon closes the dialog without calling setFavoris2.
                ImageView btn_cnl = (ImageView) dialog.findViewById(R.id.btn_cnl);
                btn_cnl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        });

        return view;
    }

}

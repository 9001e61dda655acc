/*
 * Lets a user look up and pay a CNAM contribution for a social security number through a chain of
 * asynchronous calls made with Utils.api_call. When the view is created, getAuth stores a session
 * token in Utils.CnamToken. The search button then fetches an individual or family amount with
 * that token, and the pay button fetches fees and shows a recap dialog. Confirming the recap asks
 * for a six-digit PIN and posts a transfer transaction; only after that succeeds does
 * setPayementCnam record the payment and open a success or cancel screen. Every request shows the
 * host MainActivity's progressDialog, and each callback branch dismisses it.
 */
package com.welberix.bnixfree;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.andrognito.pinlockview.IndicatorDots;
import com.andrognito.pinlockview.PinLockListener;
import com.andrognito.pinlockview.PinLockView;
import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.activities.MainActivity;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The form widgets and the selected contribution type are kept as fields so the network callbacks,
 * which run later, can read and update them. Those callbacks also read shared user and service
 * data from Utils.
 */
public class CnamFragment extends Fragment {

    private static final String TAG = "CnamFragment";

    /**
     * Holds the amount returned by the fee lookup. It stays hidden until a lookup succeeds, and
     * its text is later parsed as an integer for the multiple-of-1000 check.
     */
    public EditText ed_mtCnam;
    /**
     * The social security number. Its text is sent as "police" to the fee lookups and the payment,
     * shown in the recap, put in trans_details and offered as the favourite's number.
     */
    public AutoCompleteTextView ed_numSecu;
    public RadioGroup rg_cnam;
    ArrayList<String> arraylistNum = new ArrayList<>();
    public Button bt_payer_cnam;
    public CheckBox chk_fav;
    public ImageButton ibBack,im_serach_cnam;
    /**
     * num is the number passed in the arguments to prefill the form. rbvalue is the code sent to
     * the services ("I" or "F"), and rbText is the label shown in the recap.
     */
    public String num ,rbvalue ,rbText;
    public FragmentActivity myContext;
    public RadioButton rb_indiv,rb_Famille;
    public TextView tv_msg_cnam,tv_title_cnam;
    /**
     * alertDialog is the fee recap and alertDialogPaie is the PIN entry dialog. Both are fields so
     * nested callbacks can dismiss them after the methods that created them have returned.
     */
    public AlertDialog alertDialogPaie,alertDialog;
    public CnamFragment() {
    }


    /**
     * One click handler shared by the back, pay and search buttons, dispatched on the clicked
     * view's id.
     */
    public View.OnClickListener mEventListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ibBack:
                    // Pops this fragment immediately from the host activity's back stack,
                    // returning to the previous screen.
                    myContext.getSupportFragmentManager().popBackStackImmediate();
                    break;
                case R.id.bt_payer_cnam:
                    // The number must have at least 12 characters before fees are requested. The
                    // amount sent is the text a successful fee lookup wrote into ed_mtCnam,
                    // because the pay button stays hidden until then.
                    if (ed_numSecu.length() >= 12) {
                        rechargerCard(ed_mtCnam.getText().toString(), Utils.sous_service.Id_sous_service);
                    } else {
                        ed_numSecu.setError("Ce champ doit comporté 14 caractères");
                        Toast.makeText(getContext(), "Le numero de sécurité sociale doit comporté 14 caractères", Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.im_serach_cnam:
                    // rbvalue always holds "I" or "F": onCreateView sets "I" before any click can
                    // happen, and the radio listener only assigns those two codes. The token is
                    // whatever Utils.CnamToken holds when the button is pressed, so a search
                    // started before getAuth returns uses the earlier value.
                    if (rbvalue.equals("I")) {
                        getPersonalFees(Utils.user_data.client_contact, Utils.CnamToken, ed_numSecu.getText().toString());
                    } else {
                        getFamillyFees(Utils.user_data.client_contact, Utils.CnamToken, ed_numSecu.getText().toString());
                    }

                    break;
            }
        }
    };


    /**
     * Authenticates the user against the insurance service and stores the returned token in
     * Utils.CnamToken, which every later CNAM call sends as "auth". onCreateView passes the SHA1
     * of the user's password as mpin. On a false status the server's "msg" text is shown and the
     * token is left unchanged.
     */
    public final void getAuth(String mobile, String mpin) {

        try {
            HashMap<String, String> paramCnam = new HashMap<>();
            paramCnam.put("mobile", mobile);
            paramCnam.put("mpin", mpin);


            // Only the parameter names are logged, so the mobile number and the hashed PIN values
            // do not appear in the log.
            Log.i(TAG, "paramCnam: " + paramCnam.keySet());

            // The progress dialog belongs to the host activity. getActivity is tried first and
            // getContext is the fallback, and both casts expect the host to be MainActivity. When
            // both are null, nothing is shown.
            if (getActivity() != null)
                ((MainActivity) getActivity()).progressDialog.show();
            else if (getContext() != null)
                ((MainActivity) getContext()).progressDialog.show();

            // OnSuccess receives the raw response body, which must parse as a JSON object carrying
            // a boolean "status" and, when true, a "token" string.
            Utils.api_call(getContext(), "https://insurance.api.example/ws_v2/CnamInsurance/auth", 1, paramCnam, new Utils.ResponseCallback() {
                @SuppressLint("WrongViewCast")
                @Override
                public void OnSuccess(String result) {

                    try {
                        Log.i(TAG, "resultsetRecharge received");
                        JSONObject obj = new JSONObject(result);
                        // getBoolean throws JSONException when "status" is missing or not a
                        // boolean. That lands in the catch below, which shows the connection error
                        // toast.
                        Boolean status = obj.getBoolean("status");
                        if (status) {
                            Utils.CnamToken = obj.getString("token");
                            Log.i(TAG, "CnamToken received");
                            if (getActivity() != null)
                                ((MainActivity) getActivity()).progressDialog.dismiss();
                            else if (getContext() != null)
                                ((MainActivity) getContext()).progressDialog.dismiss();
                        } else {
                            if (getActivity() != null)
                                ((MainActivity) getActivity()).progressDialog.dismiss();
                            else if (getContext() != null)
                                ((MainActivity) getContext()).progressDialog.dismiss();
                            // The progress dialog is dismissed before the toast so the server's
                            // reason is visible rather than hidden behind the spinner.
                            Toast.makeText(getContext(), obj.getString("msg"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        // Any malformed response ends here, including a true status without a
                        // token: a generic connection error toast is shown and the progress dialog
                        // is dismissed.
                        Toast.makeText(getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                        if (getActivity() != null)
                            ((MainActivity) getActivity()).progressDialog.dismiss();
                        else if (getContext() != null)
                            ((MainActivity) getContext()).progressDialog.dismiss();
                    }
                }

                @Override
                public void OnError(String errorMessage) {
                    if (getActivity() != null)
                        ((MainActivity) getActivity()).progressDialog.dismiss();
                    else if (getContext() != null)
                        ((MainActivity) getContext()).progressDialog.dismiss();
                }
            });

        } catch (Exception ex) {

        }
    }

    /**
     * Looks up the individual contribution for the number passed in police. On success the integer
     * "amount" is written into ed_mtCnam and the form is locked: the number field and both radio
     * buttons are disabled, and the amount, favourite box and pay button become visible. Locking
     * keeps the number and type used for payment equal to the ones that were priced.
     */
    private void getPersonalFees(String mobile, String authToken, String police) {

        try {
            HashMap<String, String> param = new HashMap<>();
            param.put("mobile", mobile);
            param.put("auth", authToken);
            param.put("police", police);


            Log.i(TAG, "param getPersonalFees: " + param.keySet());

            if (getActivity() != null)
                ((MainActivity) getActivity()).progressDialog.show();
            else if (getContext() != null)
                ((MainActivity) getContext()).progressDialog.show();

            Utils.api_call(getContext(), "https://insurance.api.example/ws_v2/CnamInsurance/getPersonalFees", 1, param, new Utils.ResponseCallback() {
                @SuppressLint("WrongViewCast")
                @Override
                public void OnSuccess(String result) {

                    try {
                        Log.i(TAG, "resultsetRecharge: " + result);
                        JSONObject obj = new JSONObject(result);
                        Boolean status = obj.getBoolean("status");
                        if (status) {
                            // getInt also converts a numeric string, so "12000" becomes 12000. A
                            // missing or non-numeric value throws and is handled by the catch
                            // below.
                            int montNet = obj.getInt("amount");
                            ed_mtCnam.setText(String.valueOf(montNet));
                            ed_mtCnam.setVisibility(View.VISIBLE);
                            chk_fav.setVisibility(View.VISIBLE);
                            ed_numSecu.setEnabled(false);
                            rb_indiv.setEnabled(false);
                            rb_Famille.setEnabled(false);
                            tv_msg_cnam.setVisibility(View.GONE);
                            bt_payer_cnam.setVisibility(View.VISIBLE);
                            Log.i(TAG, "CnamToken present: " + (Utils.CnamToken != null));
                            if (getActivity() != null)
                                ((MainActivity) getActivity()).progressDialog.dismiss();
                            else if (getContext() != null)
                                ((MainActivity) getContext()).progressDialog.dismiss();
                        } else {
                            if (getActivity() != null)
                                ((MainActivity) getActivity()).progressDialog.dismiss();
                            else if (getContext() != null)
                                ((MainActivity) getContext()).progressDialog.dismiss();
                            // On this endpoint the failure text is read from "message". If that
                            // key is absent, getString throws and the catch shows the connection
                            // error instead.
                            Toast.makeText(getContext(), obj.getString("message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        Toast.makeText(getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                        if (getActivity() != null)
                            ((MainActivity) getActivity()).progressDialog.dismiss();
                        else if (getContext() != null)
                            ((MainActivity) getContext()).progressDialog.dismiss();
                    }
                }

                @Override
                public void OnError(String errorMessage) {
                    if (getActivity() != null)
                        ((MainActivity) getActivity()).progressDialog.dismiss();
                    else if (getContext() != null)
                        ((MainActivity) getContext()).progressDialog.dismiss();
                }
            });

        } catch (Exception ex) {

        }
    }

    /**
     * Follows the same flow as getPersonalFees against the family endpoint, and is chosen by the
     * search button when rbvalue is "F". On success it fills and locks the form the same way. On a
     * false status it reads the error text from "msg".
     */
    private void getFamillyFees(String mobile, String authToken, String police) {

        try {
            HashMap<String, String> param = new HashMap<>();
            param.put("mobile", mobile);
            param.put("auth", authToken);
            param.put("police", police);


            Log.i(TAG, "param getPersonalFees: " + param.keySet());

            if (getActivity() != null)
                ((MainActivity) getActivity()).progressDialog.show();
            else if (getContext() != null)
                ((MainActivity) getContext()).progressDialog.show();

            Utils.api_call(getContext(), "https://insurance.api.example/ws_v2/CnamInsurance/getFamillyFees", 1, param, new Utils.ResponseCallback() {
                @SuppressLint("WrongViewCast")
                @Override
                public void OnSuccess(String result) {

                    try {
                        Log.i(TAG, "resultsetRecharge: " + result);
                        JSONObject obj = new JSONObject(result);
                        Boolean status = obj.getBoolean("status");
                        if (status) {
                            int montNet = obj.getInt("amount");
                            ed_mtCnam.setText(String.valueOf(montNet));
                            ed_mtCnam.setVisibility(View.VISIBLE);
                            chk_fav.setVisibility(View.VISIBLE);
                            ed_numSecu.setEnabled(false);
                            rb_indiv.setEnabled(false);
                            rb_Famille.setEnabled(false);
                            tv_msg_cnam.setVisibility(View.GONE);
                            bt_payer_cnam.setVisibility(View.VISIBLE);
                            Log.i(TAG, "CnamToken present: " + (Utils.CnamToken != null));
                            if (getActivity() != null)
                                ((MainActivity) getActivity()).progressDialog.dismiss();
                            else if (getContext() != null)
                                ((MainActivity) getContext()).progressDialog.dismiss();
                        } else {
                            if (getActivity() != null)
                                ((MainActivity) getActivity()).progressDialog.dismiss();
                            else if (getContext() != null)
                                ((MainActivity) getContext()).progressDialog.dismiss();
                            Toast.makeText(getContext(), obj.getString("msg"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        Toast.makeText(getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                        if (getActivity() != null)
                            ((MainActivity) getActivity()).progressDialog.dismiss();
                        else if (getContext() != null)
                            ((MainActivity) getContext()).progressDialog.dismiss();
                    }
                }

                @Override
                public void OnError(String errorMessage) {
                    if (getActivity() != null)
                        ((MainActivity) getActivity()).progressDialog.dismiss();
                    else if (getContext() != null)
                        ((MainActivity) getContext()).progressDialog.dismiss();
                }
            });

        } catch (Exception ex) {

        }
    }

    /**
     * Asks the fee service what paying amount mt under sub-service ss_svces will cost this client,
     * then shows a recap dialog. The recap's PAYER button runs the balance and amount checks, the
     * PIN dialog, the transfer transaction and finally setPayementCnam, so this method is the
     * entry point of the whole payment path.
     */
    private void rechargerCard(String mt, String ss_svces) {

        try {
            HashMap<String, String> param = new HashMap<>();
            param.put("mt", mt);
            param.put("ss_svces", ss_svces);
            param.put("id_client", Utils.user_data.client_id);

            Log.i("RechargementFragment", "rechargerCard: " + param);

            if (getActivity() != null)
                ((MainActivity) getActivity()).progressDialog.show();
            else if (getContext() != null)
                ((MainActivity) getContext()).progressDialog.show();

            Utils.api_call(getContext(), "https://transport.api.example/ws_v2/BFree/GetFeesDev", 1, param, new Utils.ResponseCallback() {
                @SuppressLint("WrongViewCast")
                @Override
                public void OnSuccess(String result) {

                    try {
                        Log.i("RechargementFragment", "result rechargerCard: " + result);
                        JSONObject obj = new JSONObject(result);
                        Boolean status = obj.getBoolean("status");
                        // The progress dialog is dismissed before the recap is built, so the
                        // spinner does not cover the dialog shown below.
                        if (status) {

                            if (getActivity() != null)
                                ((MainActivity) getActivity()).progressDialog.dismiss();
                            else if (getContext() != null)
                                ((MainActivity) getContext()).progressDialog.dismiss();

                            android.app.AlertDialog.Builder dialogBuilder;
                            final Context cont = getContext();
                            // Three strings from "data" drive the rest of the flow. mt, read from
                            // "mtht", is compared with the balances and later sent as the CNAM
                            // amount. mtTotal, from "mtttc", and frais are sent in the transfer.
                            // Any missing key throws and falls into the catch below.
                            final String mt = obj.getJSONObject("data").getString("mtht");
                            String mtTotal = obj.getJSONObject("data").getString("mtttc");
                            String frais = obj.getJSONObject("data").getString("frais");
                            // The layout is inflated with a null parent because it is handed to
                            // the dialog builder, which attaches it to the dialog window itself.
                            View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_recap_assur, null);
                            final TextView tv_recapNumP = (TextView) dialogView.findViewById(R.id.tv_recapNumP);
                            final TextView tv_nomRecapPrdt = (TextView) dialogView.findViewById(R.id.tv_nomRecapPrdt);
                            final TextView tv_nomRecapQtce = (TextView) dialogView.findViewById(R.id.tv_nomRecapQtce);
                            final TextView tv_recapMt = (TextView) dialogView.findViewById(R.id.tv_recapMt);
                            final TextView tv_nomRec = (TextView) dialogView.findViewById(R.id.tv_nomRec);
                            final TextView tv_numRec = (TextView) dialogView.findViewById(R.id.tv_numRec);
                            final TextView tv_text1 = (TextView) dialogView.findViewById(R.id.tv_text1);
                            final TextView tv_text2 = (TextView) dialogView.findViewById(R.id.tv_text2);
                            final TextView tv_text3 = (TextView) dialogView.findViewById(R.id.tv_text3);
                            TextView tv_resultFrais = (TextView) dialogView.findViewById(R.id.tv_resultFrais);
                            TextView tv_resultMtTotal = (TextView) dialogView.findViewById(R.id.tv_resultMtTotal);
                            Button btn_Recap_payer = (Button) dialogView.findViewById(R.id.btn_Recap_payer);
                            final Button btn_refuser = (Button) dialogView.findViewById(R.id.btn_refuser);
                            final LinearLayout ln_code = (LinearLayout) dialogView.findViewById(R.id.ln_code);
                            dialogBuilder = new android.app.AlertDialog.Builder(cont);
                            dialogBuilder.setView(dialogView);

                            // The labels and button text are set in code rather than taken from
                            // the layout. ln_code is hidden so that section does not appear in
                            // this recap.
                            tv_text1.setText("Mobile:");
                            tv_text2.setText("Nº de sécurité sociale:");
                            tv_text3.setText("Type de paiement:");
                            btn_Recap_payer.setText("PAYER");
                            ln_code.setVisibility(View.GONE);
                            tv_recapNumP.setText(Utils.user_data.client_contact);
                            tv_nomRecapPrdt.setText(ed_numSecu.getText().toString());
                            // rbText is the label kept by the radio listener, so the recap shows
                            // "Individuel" or "Famille" to match the rbvalue later sent as
                            // payment_type.
                            tv_nomRecapQtce.setText(rbText);
                            tv_recapMt.setText(mt);
                            tv_nomRec.setText(Utils.user_data.client_name + " " + Utils.user_data.client_prenom);
                            tv_numRec.setText(Utils.user_data.client_contact);
                            tv_resultFrais.setText(frais);
                            tv_resultMtTotal.setText(mtTotal);

                            alertDialog = dialogBuilder.create();
                            alertDialog.setCancelable(true);
                            alertDialog.show();

                            btn_Recap_payer.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    Context context = getContext();

                                    // Payment is refused only when both the main balance and the
                                    // bonus balance are below mt; if either one covers it, the
                                    // flow continues. Example: balance 3000, bonus 6000, mt 5000.
                                    // Then 3000 < 5000 holds but 6000 < 5000 does not, so the
                                    // check passes.
                                    if (Integer.parseInt(Utils.actu_solde) < Integer.parseInt(mt) && (Integer.parseInt(Utils.actu_solde_bonus) < Integer.parseInt(mt))) {

                                        Toast.makeText(getContext(), "Votre solde est insuffisant", Toast.LENGTH_LONG).show();
                                    } else if (Integer.parseInt(ed_mtCnam.getText().toString()) % 1000 == 0) {

                                        final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
                                        final View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_pin, null);

                                        final IndicatorDots indicatorDots = dialogView.findViewById(R.id.indicator_dotsD);
                                        final PinLockView pin_lock_view = dialogView.findViewById(R.id.pin_lock_viewD);

                                        // alertDialogPaie is stored in a field so the transaction
                                        // callback, which runs after this click handler returns,
                                        // can close it.
                                        alertDialogPaie = builder.setView(dialogView).create();
                                        alertDialogPaie.setCancelable(true);
                                        alertDialogPaie.show();

                                        pin_lock_view.attachIndicatorDots(indicatorDots);
                                        // onComplete fires once six digits are entered. The view
                                        // is reset first, so a wrong PIN can be retried in the
                                        // same dialog without clearing it by hand.
                                        pin_lock_view.setPinLength(6);
                                        pin_lock_view.setPinLockListener(new PinLockListener() {
                                            @Override
                                            public void onComplete(String pin) {
                                                Log.d("Utils", "lock code entered");
                                                pin_lock_view.resetPinLockView();
                                                try {
                                                    // The PIN is compared directly with
                                                    // Utils.getUser_mdp(), the same value whose SHA1
                                                    // hash getAuth sends. On a mismatch only a toast is
                                                    // shown, and the dialog stays open for another try.
                                                    if (pin.equals(Utils.getUser_mdp())) {

                                                        if (getActivity() != null)
                                                            ((MainActivity) getActivity()).progressDialog.show();
                                                        else if (getContext() != null)
                                                            ((MainActivity) getContext()).progressDialog.show();

                                                        // Builds the transfer request: mtTotal and frais are
                                                        // sent as the amount and fee, the receiver is the
                                                        // sub-service's Frs_contact, and the security number
                                                        // travels in trans_details. The "C", "F" and empty
                                                        // values are sent exactly as written.
                                                        HashMap<String, String> transaction = new HashMap<>();

                                                        transaction.put("transaction_montant", mtTotal);
                                                        transaction.put("transaction_frais", frais);
                                                        transaction.put("sous_service_id", Utils.sous_service.Id_sous_service);
                                                        transaction.put("trans_type", "C");
                                                        transaction.put("id_client", Utils.user_data.client_id);
                                                        transaction.put("trans_type_recepteur", "F");
                                                        transaction.put("client_contact_recepteur", Utils.sous_service.Frs_contact);
                                                        transaction.put("trans_dss_id", "");
                                                        transaction.put("trans_details", ed_numSecu.getText().toString());
                                                        transaction.put("client_contact", Utils.user_data.client_contact);

                                                        if (getActivity() != null)
                                                            ((MainActivity) getActivity()).progressDialog.show();
                                                        else if (getContext() != null)
                                                            ((MainActivity) getContext()).progressDialog.show();

                                                        // This transfer must succeed before the CNAM payment
                                                        // is recorded. Its "data" value becomes the
                                                        // reference_id passed to setPayementCnam.
                                                        Utils.api_call(getContext(), "https://internal.api.example/v4-003/transfert.php", 1, transaction, new Utils.ResponseCallback() {
                                                            @SuppressLint("WrongViewCast")
                                                            @Override
                                                            public void OnSuccess(String result) {

                                                                try {

                                                                    // Closes the PIN dialog as soon as any parseable
                                                                    // callback arrives, before the response is examined.
                                                                    alertDialogPaie.dismiss();

                                                                    Log.e("TranspRech", "result Cnam: " + result);
                                                                    JSONObject obj = new JSONObject(result);
                                                                    // Success here is the integer "success" equal to 1,
                                                                    // not the boolean "status" used by the CNAM
                                                                    // endpoints. Any other value shows the server's
                                                                    // "msg".
                                                                    int success = obj.getInt("success");
                                                                    if (success == 1) {

                                                                        String value = obj.getString("data");

                                                                        if (getActivity() != null)
                                                                            ((MainActivity) getActivity()).progressDialog.dismiss();
                                                                        else if (getContext() != null)
                                                                            ((MainActivity) getContext()).progressDialog.dismiss();

                                                                        // mt (from "mtht") is sent as the CNAM amount and
                                                                        // rbvalue as the payment type. mtTotal and frais are
                                                                        // passed along only so the success screen can
                                                                        // display them.
                                                                        setPayementCnam(Utils.user_data.client_contact, Utils.CnamToken, mt, rbvalue, value, ed_numSecu.getText().toString(),mtTotal,frais);

                                                                    } else {
                                                                        Toast.makeText(getContext(), obj.getString("msg"), Toast.LENGTH_LONG).show();
                                                                        if (getActivity() != null)
                                                                            ((MainActivity) getActivity()).progressDialog.dismiss();
                                                                        else if (getContext() != null)
                                                                            ((MainActivity) getContext()).progressDialog.dismiss();
                                                                    }
                                                                } catch (JSONException e) {
                                                                    Toast.makeText(getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
                                                                    e.printStackTrace();
                                                                    if (getActivity() != null)
                                                                        ((MainActivity) getActivity()).progressDialog.dismiss();
                                                                    else if (getContext() != null)
                                                                        ((MainActivity) getContext()).progressDialog.dismiss();
                                                                }
                                                            }

                                                            @Override
                                                            public void OnError(String errorMessage) {
                                                                // On a transport error only the progress dialog is
                                                                // dismissed. The PIN dialog stays open and no
                                                                // message is shown.
                                                                if (getActivity() != null)
                                                                    ((MainActivity) getActivity()).progressDialog.dismiss();
                                                                else if (getContext() != null)
                                                                    ((MainActivity) getContext()).progressDialog.dismiss();
                                                            }
                                                        });
                                                    } else {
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

                                    } else {
                                        ed_mtCnam.setError("Entrer un montant multiple de 1000 svp");
                                    }

                                    // Runs after whichever branch above ran, so the recap closes
                                    // on every press of PAYER. That includes a failed balance or
                                    // amount check, after which the user must start again from the
                                    // pay button.
                                    alertDialog.dismiss();

                                }
                            });

                            btn_refuser.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Refusing only closes the recap. The form stays filled and
                                    // locked, so the main pay button can request fees again.
                                    alertDialog.dismiss();
                                }
                            });

                        } else {
                            if (getActivity() != null)
                                ((MainActivity) getActivity()).progressDialog.dismiss();
                            else if (getContext() != null)
                                ((MainActivity) getContext()).progressDialog.dismiss();
                            Toast.makeText(getContext(), obj.getString("message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        Toast.makeText(getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                        if (getActivity() != null)
                            ((MainActivity) getActivity()).progressDialog.dismiss();
                        else if (getContext() != null)
                            ((MainActivity) getContext()).progressDialog.dismiss();
                    }
                }

                @Override
                public void OnError(String errorMessage) {
                    if (getActivity() != null)
                        ((MainActivity) getActivity()).progressDialog.dismiss();
                    else if (getContext() != null)
                        ((MainActivity) getContext()).progressDialog.dismiss();
                }
            });

        } catch (Exception ex) {

        }
    }

    /**
     * Records a completed transfer with the CNAM service. referenceId links the record to the
     * transaction returned by the transfer call, and the currency is always sent as "XOF". A true
     * status opens SuccessActivityFragment with the details in a Bundle. A false status shows the
     * server message and opens CancelFragment with that message under "msg". Both switch
     * R.id.target_container with a slide-left animation.
     */
    public final void setPayementCnam(String mobile, String authToken, String amount, String paymentType, String referenceId, String police, String mtTotal, String frais) {

        try {
            HashMap<String, String> param = new HashMap<>();
            param.put("mobile", mobile);
            param.put("auth", authToken);
            param.put("amount", amount);
            param.put("payment_type", paymentType);
            param.put("reference_id", referenceId);
            param.put("police", police);
            param.put("currency", "XOF");

            Log.i("param", "paramPayementCnam: " + param.keySet());

            if (getActivity() != null)
                ((MainActivity) getActivity()).progressDialog.show();
            else if (getContext() != null)
                ((MainActivity) getContext()).progressDialog.show();

            Utils.api_call(getContext(), "https://insurance.api.example/ws_v2/CnamInsurance/setPayment", 1, param, new Utils.ResponseCallback() {
                @SuppressLint("WrongViewCast")
                @Override
                public void OnSuccess(String result) {

                    try {
                        Log.i(TAG, "result setPayementCnam: " + result);
                        JSONObject obj = new JSONObject(result);
                        Boolean status = obj.getBoolean("status");
                        if (status) {
                            // These Bundle keys carry the receipt details. montant holds the mt
                            // value, while mtTotal and frais are passed separately.
                            Fragment secondFragment = new SuccessActivityFragment();

                            Bundle args = new Bundle();
                            args.putBoolean("isService", true);
                            args.putString("service", Utils.sous_service.Lib_sous_service);
                            args.putString("montant", amount);
                            args.putString("moyen_paiement", Utils.user_data.client_contact);
                            args.putString("devise", "XOF");
                            args.putString("type_operation", "Paiement cotisation CNAM");
                            args.putString("valeur_operation", ed_numSecu.getText().toString());
                            args.putString("mtTotal", mtTotal);
                            args.putString("frais", frais);

                            // alertDialog was already dismissed after PAYER. Dialog.dismiss does
                            // nothing for a dialog that is not showing.
                            alertDialog.dismiss();
                            secondFragment.setArguments(args);
                            // The cast of getContext expects the fragment to still be attached to
                            // the host MainActivity when the response arrives.
                            Utils.switchFragmentWithAnimation(R.id.target_container, secondFragment, ((MainActivity) getContext()), "SuccessActivityFragment", Utils.AnimationType.SLIDE_LEFT);
                            if (getActivity() != null)
                                ((MainActivity) getActivity()).progressDialog.dismiss();
                            else if (getContext() != null)
                                ((MainActivity) getContext()).progressDialog.dismiss();
                        } else {
                            Toast.makeText(getContext(), obj.getString("message"), Toast.LENGTH_LONG).show();
                            Fragment secondFragment = new CancelFragment();

                            if (getActivity() != null)
                                ((MainActivity) getActivity()).progressDialog.dismiss();
                            else if (getContext() != null)
                                ((MainActivity) getContext()).progressDialog.dismiss();

                            Bundle args = new Bundle();
                            args.putString("msg", obj.getString("message"));
                            alertDialog.dismiss();
                            secondFragment.setArguments(args);
                            Utils.switchFragmentWithAnimation(R.id.target_container, secondFragment, ((MainActivity) getContext()), "CancelFragment", Utils.AnimationType.SLIDE_LEFT);

                        }
                    } catch (JSONException e) {
                        Toast.makeText(getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
                        e.printStackTrace();

                        if (getActivity() != null)
                            ((MainActivity) getActivity()).progressDialog.dismiss();
                        else if (getContext() != null)
                            ((MainActivity) getContext()).progressDialog.dismiss();
                    }
                }

                @Override
                public void OnError(String errorMessage) {
                    if (getActivity() != null)
                        ((MainActivity) getActivity()).progressDialog.dismiss();
                    else if (getContext() != null)
                        ((MainActivity) getContext()).progressDialog.dismiss();
                    // Unlike the other OnError handlers, this one warns the user, because this
                    // request only runs after the transfer call has already reported success.
                    if (getContext() != null)
                        Toast.makeText(getContext(), "Erreur de connexion : le paiement n'a pas pu etre enregistre, veuillez contacter le service client", Toast.LENGTH_LONG).show();
                }
            });

        } catch (Exception ex) {

        }
    }

    /**
     * Keeps the host as a FragmentActivity so the back button can use its fragment manager. A host
     * of any other type makes this cast throw.
     */
    @Override
    public final void onAttach(Context context) {
        myContext = (FragmentActivity) context;
        super.onAttach(context);
    }


    @SuppressLint("WrongViewCast")
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedItemState) {
        // The view is not attached to container here, because the fragment manager adds the
        // returned view itself.
        View rootView = inflater.inflate(R.layout.fragment_cnam, container, false);

        ibBack = (ImageButton) rootView.findViewById(R.id.ibBack);
        rb_indiv = (RadioButton) rootView.findViewById(R.id.rb_indiv);
        rb_Famille = (RadioButton) rootView.findViewById(R.id.rb_Famille);

        ed_mtCnam = (EditText) rootView.findViewById(R.id.ed_mtCnam);
        ed_numSecu = (AutoCompleteTextView) rootView.findViewById(R.id.ed_numSecu);
        rg_cnam = (RadioGroup) rootView.findViewById(R.id.rg_cnam);
        bt_payer_cnam = (Button) rootView.findViewById(R.id.bt_payer_cnam);
        chk_fav = (CheckBox) rootView.findViewById(R.id.chk_fav);
        im_serach_cnam = (ImageButton) rootView.findViewById(R.id.im_serach_cnam);

        tv_msg_cnam = (TextView) rootView.findViewById(R.id.tv_msg_cnam);
        tv_title_cnam = (TextView) rootView.findViewById(R.id.tv_title_cnam);


        // chk_fav also gets the shared listener here, but the assignment further down replaces it.
        ibBack.setOnClickListener(mEventListener);
        bt_payer_cnam.setOnClickListener(mEventListener);
        chk_fav.setOnClickListener(mEventListener);
        im_serach_cnam.setOnClickListener(mEventListener);

        // Only "num" is used from the arguments. When it is present and non-empty, it prefills and
        // locks the number field further down.
        if (getArguments() != null) {
            Bundle args = getArguments();
            num = args.getString("num");
            String nom = args.getString("nom");
            String ss = args.getString("ss");
        }


        // Starts in individual mode with rbvalue and rbText set to match. The radio listener fires
        // only on a change, so a search before any change still needs a type.
        rb_indiv.setChecked(true);

        rbvalue = "I";
        rbText = "Individuel";

        // The amount, favourite and pay controls stay hidden until a fee lookup succeeds and
        // reveals them.
        bt_payer_cnam.setVisibility(View.GONE);
        ed_mtCnam.setVisibility(View.GONE);
        chk_fav.setVisibility(View.GONE);

        tv_title_cnam.setText(Utils.sous_service.Lib_sous_service);


        rg_cnam.setOnCheckedChangeListener(
                new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // findViewById returns null when checkedId is -1, which RadioGroup reports
                        // when the selection is cleared; the null test skips that case. Within
                        // each branch, the text read from the button is overwritten at once, so
                        // only "I" or "F" reaches the services.
                        RadioButton rb = (RadioButton) group.findViewById(checkedId);
                        if (null != rb) {
                            if (checkedId == R.id.rb_indiv) {
                                rbvalue = rb.getText().toString();
                                rbvalue = "I";
                                rbText = "Individuel";
                            }
                            if (checkedId == R.id.rb_Famille) {
                                rbvalue = rb.getText().toString();
                                rbvalue = "F";
                                rbText = "Famille";
                            }
                        }
                    }
                });

        try {
            // Authentication starts as soon as the view is built, using the SHA1 hash of the
            // password. Both checked exceptions come from hashing; if one occurs, getAuth is never
            // called and Utils.CnamToken keeps its earlier value.
            getAuth(Utils.user_data.client_contact, Utils.SHA1(Utils.getUser_mdp()));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


        // A number passed in the arguments is shown and locked, so the lookup and payment use that
        // number. A missing or empty value leaves the field editable.
        if (num != null && !num.equals("")) {
            ed_numSecu.setText(num);
            ed_numSecu.setEnabled(false);
        }


        // Replaces the shared listener set earlier on chk_fav, since a view keeps only one click
        // listener. This one opens a dialog to name the current number and save it as a favourite.
        chk_fav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final android.app.Dialog d = new android.app.Dialog(getActivity());
                d.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // The dialog is not cancelable, so it closes only through its send button or its
                // cancel image.
                d.setCancelable(false);
                d.setContentView(R.layout.dialog_fav);

                ImageView btn_cnl;
                btn_cnl = d.findViewById(R.id.btn_cnl);
                final EditText et_NomFav = d.findViewById(R.id.et_NomFav);
                final EditText et_NumFav = d.findViewById(R.id.et_NumFav);
                Button btnEnvoyer = d.findViewById(R.id.btnEnvoyer);

                et_NumFav.setText(ed_numSecu.getText().toString());
                et_NomFav.setHint("Nom du favoris");
                // The favourite's number is copied from the form and locked, so the saved value
                // always matches the number shown in ed_numSecu.
                et_NumFav.setEnabled(false);

                btnEnvoyer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Saves the favourite under the sub-service label, the user-chosen name
                        // and the number for the current client. The box is then checked and the
                        // dialog closed.
                        Utils.setFavoris2(getContext(), Utils.sous_service.Lib_sous_service, et_NomFav.getText().toString(), et_NumFav.getText().toString(), Utils.user_data.client_id);
                        chk_fav.setChecked(true);

                        d.dismiss();
                    }
                });

                btn_cnl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        d.dismiss();
                    }
                });


                d.show();
            }
        });


        return rootView;
    }
}

/*
 * Confirms a transfer to a recipient passed in the "page" argument as "name,number". It shows the
 * recipient and lets the user type an amount and a comment, then asks the server for the fees on
 * that amount. When the fees come back it opens a recap dialog, and the recap's pay button checks
 * the cached balance and opens a six-digit PIN dialog. On a matching PIN it posts the transfer and
 * swaps in a success or a cancel fragment. The two dialogs are kept in fields so the network
 * callbacks can close them later, and the host activity's progress dialog is shown before each
 * request and dismissed as the replies are handled.
 */
package com.welberix.bnixfree;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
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

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * The fragment relies on shared state in Utils (user data, the current sub-service, the balance
 * and the stored PIN), which must be filled before it is shown.
 */
public class ConfPaieVisaFragment extends Fragment {
    public TextView tv_mum1, tv_nomV, tv_num2, tv_initial;
    public EditText ed_mt_visa, et_comment;
    public Button bt_payVisa;
    public FragmentActivity myContext;
    /**
     * num and name are split from the "page" argument in onCreateView. num is both the recipient
     * number sent with the transfer and the value compared against the user's own contact.
     */
    public String num, name;
    /**
     * alertDialog holds the recap dialog and alertDialogPaie holds the PIN dialog. Both are
     * assigned only when their dialog is shown, so the callbacks that dismiss them depend on
     * showRecapVisa having run first.
     */
    public AlertDialog alertDialogPaie, alertDialog;
    public ImageButton ibBack;

    @Override
    public void onAttach(Context context) {
        // Kept so the back button can pop the back stack. The cast throws ClassCastException if
        // the host is not a FragmentActivity.
        myContext = (FragmentActivity) context;

        super.onAttach(context);
    }


    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_conf_paie_visa, container, false);
        // The arguments must carry a "page" string. Without it, args or nbr is null and this
        // method throws.
        Bundle args = getArguments();
        String nbr = args.getString("page");

        // The split uses the last comma, so a name that contains commas stays whole: "Ana Bo,9876"
        // gives name "Ana Bo" and num "9876". A value with no comma makes lastIndexOf return -1,
        // and substring(0, -1) throws.
        name = nbr.substring(0, nbr.lastIndexOf(","));
        num = nbr.substring(nbr.lastIndexOf(",") + 1);
        tv_mum1 = (TextView) view.findViewById(R.id.tv_mum1);
        tv_nomV = (TextView) view.findViewById(R.id.tv_nomV);
        tv_num2 = (TextView) view.findViewById(R.id.tv_num2);
        ed_mt_visa = (EditText) view.findViewById(R.id.ed_mt_visa);
        et_comment = (EditText) view.findViewById(R.id.et_comment);
        tv_initial = (TextView) view.findViewById(R.id.tv_initial);
        bt_payVisa = (Button) view.findViewById(R.id.bt_payVisa);
        ibBack = (ImageButton) view.findViewById(R.id.ibBack);
        Utils.derniersCaractères(num, 4);

        // Both labels show a fixed prefix followed by what Utils.derniersCaractères returns for
        // num with 4, rather than the full number.
        tv_mum1.setText("Alias / PAN ...." + Utils.derniersCaractères(num, 4));
        tv_num2.setText("Mobile ...." + Utils.derniersCaractères(num, 4));

            tv_nomV.setText(name);
        Log.i("ConfPaieVisa", "num: " + num);

        // The initials are the first letter of the first one or two space-separated words: "Ana Bo
        // Li" gives "AB" and "Ana" gives "A". An empty first or second word, from an empty name or
        // a double space, makes charAt(0) throw.
        String[] words = name.split(" ");
        if (words.length == 1) {
            char initial1Char = words[0].charAt(0);
            Log.i("Favoris", "initial1Char: "+initial1Char);
            String initial = ""+initial1Char;

            tv_initial.setText(initial);

        } else {
            String word1 = words[0];
            String word2 = words[1];

            char initial1Char = word1.charAt(0);
            char initial2Char = word2.charAt(0);
            String initial = "" + initial1Char + initial2Char;
            tv_initial.setText(initial);

        }

        // The listener keeps the pay button label in step with the amount field.
        ed_mt_visa.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The label is rebuilt on every change from the field's current text, so typing
                // "500" gives "Montant à transférer XOF 500", and clearing the field leaves the
                // prefix alone.
                bt_payVisa.setText("Montant à transférer XOF " + ed_mt_visa.getText());

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // A single listener serves both buttons and branches on the view id.
        bt_payVisa.setOnClickListener(mEventListener);
        ibBack.setOnClickListener(mEventListener);

        return view;
    }

    /**
     * Clicks are dispatched by view id. The pay button validates the amount and the recipient
     * before requesting fees, and the back button removes this fragment.
     */
    public View.OnClickListener mEventListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            int id = view.getId();

            switch (id) {

                case R.id.bt_payVisa:

                    // Only the exact strings "" and "0" are rejected here. Inputs such as "00"
                    // pass and are left to the server's fee check.
                    if (!ed_mt_visa.getText().toString().equals("")  && !ed_mt_visa.getText().toString().equals("0")) {
                        // This blocks a transfer to the signed-in user's own contact number,
                        // compared as exact strings.
                        if (num.equals(Utils.user_data.client_contact)) {
                            Toast.makeText(getContext(), "Impossible de faire un transfert sur ce numéro", Toast.LENGTH_LONG).show();
                        } else {
                            // The raw amount text and the current sub-service id are passed on to
                            // the fee request.
                            rechargerCard(ed_mt_visa.getText().toString(), Utils.sous_service.Id_sous_service);
                        }
                    } else {
                        ed_mt_visa.setError("Entrer un montant svp");
                    }

                    break;

                case R.id.ibBack:
                    // popBackStackImmediate runs the pop synchronously, so this fragment is gone
                    // before the click handler returns.
                    myContext.getSupportFragmentManager().popBackStackImmediate();
                    break;
            }
        }
    };

    // Fetches the fees for the amount, then shows the recap dialog
    private void rechargerCard(String montant, String idSousService) {
        try {
            HashMap<String, String> param = new HashMap<>();
            param.put("mt", montant);
            param.put("ss_svces", idSousService);
            // Together with the amount and the sub-service id, the client id from the shared user
            // data identifies whose fees are computed.
            param.put("id_client", Utils.user_data.client_id);
            Log.i("RechargementFragment", "rechargerCard: " + param);
            // The progress dialog lives on MainActivity. The activity is tried first and
            // getContext is only a fallback, and both are cast to MainActivity.
            if(getActivity() != null){
                ((MainActivity)getActivity()).progressDialog.show();
            }else if(getContext() != null){
                ((MainActivity)getContext()).progressDialog.show();
            }
            // The reply is handled asynchronously in the callback, and each of its branches
            // dismisses the progress dialog.
            Utils.api_call(getContext(), "https://transport.payments.example/ws_v2/BFree/GetFeesDev", 1, param, new Utils.ResponseCallback() {
                @Override
                public void OnSuccess(String response) {
                    try{
                        Log.i("RechargementFragment", "result rechargerCard: " + response);
                        JSONObject json = new JSONObject(response);
                        // When status is true the fee data is present: data.mtht becomes the
                        // amount due, data.mtttc the total and data.frais the fees shown in the
                        // recap.
                        if (json.getBoolean("status")) {
                            if(getActivity() != null){
                                ((MainActivity)getActivity()).progressDialog.dismiss();
                            }else if(getContext() != null){
                                ((MainActivity)getContext()).progressDialog.dismiss();
                            }
                            showRecapVisa(getContext(), json.getJSONObject("data").getString("mtht"),
                                    json.getJSONObject("data").getString("mtttc"),
                                    json.getJSONObject("data").getString("frais"));
                        } else {
                            if(getActivity() != null){
                                ((MainActivity)getActivity()).progressDialog.dismiss();
                            }else if(getContext() != null){
                                ((MainActivity)getContext()).progressDialog.dismiss();
                            }
                            // When status is false the server's message is shown and no recap
                            // opens.
                            Toast.makeText(getContext(), json.getString("message"), Toast.LENGTH_LONG).show();
                        }
                    }catch (JSONException e){
                        Toast.makeText(getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                        if(getActivity() != null){
                            ((MainActivity)getActivity()).progressDialog.dismiss();
                        }else if(getContext() != null){
                            ((MainActivity)getContext()).progressDialog.dismiss();
                        }
                    }
                }

                @Override
                public void OnError(String error) {
                    if(getActivity() != null){
                        ((MainActivity)getActivity()).progressDialog.dismiss();
                    }else if(getContext() != null){
                        ((MainActivity)getContext()).progressDialog.dismiss();
                    }
                }
            });
        } catch (Exception e) {
        }
    }


    /**
     * Builds the recap from the fee figures and shows it as a cancelable dialog stored in
     * alertDialog. Its pay button starts the balance check and the PIN step, and its refuse button
     * just closes it.
     */
    public void showRecapVisa(Context context, String mtDu, String mtTotal, String frais) {
        LayoutInflater factory = LayoutInflater.from(this.getActivity());
        // The recap reuses the dialog_recap_assur layout, so the product, quantity, code and two
        // text rows it does not need are hidden below.
        final View dialogView = factory.inflate(R.layout.dialog_recap_assur, null);

        TextView tv_recapNumP = (TextView) dialogView.findViewById(R.id.tv_recapNumP);
        LinearLayout ln_code = (LinearLayout) dialogView.findViewById(R.id.ln_code);
        TextView tv_nomRecapPrdt = (TextView) dialogView.findViewById(R.id.tv_nomRecapPrdt);
        TextView tv_nomRecapQtce = (TextView) dialogView.findViewById(R.id.tv_nomRecapQtce);
        TextView tv_resultFrais = (TextView) dialogView.findViewById(R.id.tv_resultFrais);
        TextView tv_resultMtTotal = (TextView) dialogView.findViewById(R.id.tv_resultMtTotal);
        TextView tv_recapMt = (TextView) dialogView.findViewById(R.id.tv_recapMt);
        TextView tv_nomRec = (TextView) dialogView.findViewById(R.id.tv_nomRec);
        TextView tv_numRec = (TextView) dialogView.findViewById(R.id.tv_numRec);
        TextView tv_text1 = (TextView) dialogView.findViewById(R.id.tv_text1);
        TextView tv_text2 = (TextView) dialogView.findViewById(R.id.tv_text2);
        TextView tv_text3 = (TextView) dialogView.findViewById(R.id.tv_text3);
        TextView tv_text = (TextView) dialogView.findViewById(R.id.textView);

        Button btn_Recap_payer = (Button) dialogView.findViewById(R.id.btn_Recap_payer);
        Button btn_refuser = (Button) dialogView.findViewById(R.id.btn_refuser);

        tv_text2.setVisibility(View.GONE);
        tv_nomRecapPrdt.setVisibility(View.GONE);
        tv_nomRecapQtce.setVisibility(View.GONE);
        tv_nomRecapPrdt.setVisibility(View.GONE);
        tv_text3.setVisibility(View.GONE);
        ln_code.setVisibility(View.GONE);

        // The visible rows show the recipient number, the amount due, the fees, the total, and the
        // sender's full name and contact from the shared user data.
        tv_recapNumP.setText(num);
        tv_text1.setText("Numéro du destinataire");
        tv_text.setText("Confirmation de transfert");
        tv_recapMt.setText(mtDu + " F CFA");
        tv_resultFrais.setText(frais);
        tv_nomRec.setText(Utils.user_data.client_name + " " + Utils.user_data.client_prenom);
        tv_numRec.setText(Utils.user_data.client_contact);
        tv_resultMtTotal.setText(mtTotal);


        // Build alertdialog with the selected dialog layout
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(dialogView);
        // Show dialog
        alertDialog = builder.create();
        alertDialog.setCancelable(true);
        alertDialog.show();


        btn_Recap_payer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The cached balance and the total are both parsed as ints, and the transfer
                // continues only if the balance covers the total. For example, a balance of 5000
                // against a total of 5100 shows the insufficient-funds toast. A value such as
                // "5100.50" makes parseInt throw NumberFormatException.
                if (Integer.parseInt(Utils.actu_solde) >= Integer.parseInt(mtTotal)) {
                    Context ctxt = getContext();
                    // val1 and val2 carry the fee-inclusive total and the fee into the nested
                    // callbacks, where they are sent as the transaction amount and fee.
                    String val1 = mtTotal;
                    String val2 = frais;
                    LayoutInflater factory = LayoutInflater.from(getActivity());
                    final View dialogView = factory.inflate(R.layout.dialog_pin, null);

                    IndicatorDots indicatorDots = (IndicatorDots) dialogView.findViewById(R.id.indicator_dotsD);
                    PinLockView pin_lock_view = (PinLockView) dialogView.findViewById(R.id.pin_lock_viewD);

                    // Build alertdialog with the selected dialog layout
                    AlertDialog.Builder builder = new AlertDialog.Builder(ctxt);
                    builder.setView(dialogView);
                    // Show dialog
                    alertDialogPaie = builder.create();
                    alertDialogPaie.setCancelable(true);
                    alertDialogPaie.show();
                    pin_lock_view.attachIndicatorDots(indicatorDots);
                    // onComplete fires once six digits have been entered.
                    pin_lock_view.setPinLength(6);

                    pin_lock_view.setPinLockListener(new PinLockListener() {
                        @Override
                        public void onComplete(String pin) {
                            Log.i("ConfPaieFragment", "lock code entered");
                            // The entry is cleared right away, so a retry starts from empty
                            // whichever way the check goes.
                            pin_lock_view.resetPinLockView();

                            try {
                                // The PIN is compared as a string with the stored user PIN, and
                                // only an exact match builds and sends the transfer.
                                if (pin.equals(Utils.getUser_mdp())) {
                                    if(getActivity() != null){
                                        ((MainActivity)getActivity()).progressDialog.show();
                                    }else if(getContext() != null){
                                        ((MainActivity)getContext()).progressDialog.show();
                                    }
                                    HashMap<String, String> param = new HashMap<>();
                                    param.put("transaction_montant", val1);
                                    param.put("transaction_frais", val2);
                                    param.put("sous_service_id", Utils.sous_service.Id_sous_service);
                                    // The sender and receiver types are both "C". The receiver is
                                    // identified by num, which is also sent as the transaction
                                    // details, and the comment field is sent as typed.
                                    param.put("trans_type", "C");
                                    param.put("id_client", Utils.user_data.client_id);
                                    param.put("trans_type_recepteur", "C");
                                    param.put("client_contact_recepteur", num);
                                    param.put("trans_dss_id", "");
                                    param.put("trans_details", num);
                                    param.put("trans_commentaire", et_comment.getText().toString());
                                    param.put("client_contact", Utils.user_data.client_contact);
                                    Log.i("ConfPaieFragment", "param ConfPaieFragment: " + param);

                                    if(getActivity() != null){
                                        ((MainActivity)getActivity()).progressDialog.show();
                                    }else if(getContext() != null){
                                        ((MainActivity)getContext()).progressDialog.show();
                                    }
                                    // The transfer reply is judged by an integer "success" field
                                    // and a "msg" field, not by the "status" boolean used for
                                    // fees.
                                    Utils.api_call(getContext(), "https://internal.payments.example/v4-003/transfert.php", 1, param, new Utils.ResponseCallback() {
                                        @Override
                                        public void OnSuccess(String response) {
                                            try{
                                                // The PIN dialog closes as soon as any reply
                                                // arrives, before it is parsed.
                                                alertDialogPaie.dismiss();
                                                Log.i("ConfpaieFragment", "resultPaiement: " +response);
                                                JSONObject json = new JSONObject(response);
                                                // A success value of 1 opens the success screen with
                                                // the operation details. Any other value shows the
                                                // server's msg and opens the cancel screen with the
                                                // same message.
                                                if (json.getInt("success") == 1) {
                                                    Fragment fragment = new SuccessActivityFragment();
                                                    Bundle args = new Bundle();
                                                    boolean isService = true;
                                                    args.putBoolean("isService", isService);
                                                    args.putString("service", Utils.sous_service.Lib_sous_service);
                                                    // The amount is re-read from the field when the
                                                    // reply arrives, while mtTotal and frais carry the
                                                    // total and fee from the recap.
                                                    args.putString("montant", ed_mt_visa.getText().toString());
                                                    args.putString("moyen_paiement", Utils.user_data.client_contact);
                                                    args.putString("devise", "XOF");
                                                    args.putString("type_operation", "Transfert B.Free");;
                                                    args.putString("valeur_operation", "Numéro: " + num);
                                                    args.putString("mtTotal", val1);
                                                    args.putString("frais", val2);

                                                    alertDialog.dismiss();

                                                    fragment.setArguments(args);
                                                    // The host is cast from getContext to MainActivity,
                                                    // and the result fragment replaces the contents of
                                                    // target_container with a slide-left animation.
                                                    Utils.switchFragmentWithAnimation(R.id.target_container,
                                                            fragment, (MainActivity) ConfPaieVisaFragment.this.getContext(),
                                                            "SuccessActivityFragment", Utils.AnimationType.SLIDE_LEFT);
                                                    if(getActivity() != null){
                                                        ((MainActivity)getActivity()).progressDialog.dismiss();
                                                    }else if(getContext() != null){
                                                        ((MainActivity)getContext()).progressDialog.dismiss();
                                                    }
                                                } else {
                                                    Toast.makeText(getContext(), json.getString("msg"), Toast.LENGTH_LONG).show();
                                                    if(getActivity() != null){
                                                        ((MainActivity)getActivity()).progressDialog.dismiss();
                                                    }else if(getContext() != null){
                                                        ((MainActivity)getContext()).progressDialog.dismiss();
                                                    }

                                                    Fragment fragment = new CancelFragment();
                                                    Bundle args = new Bundle();
                                                    args.putString("msg", json.getString("msg"));
                                                    alertDialog.dismiss();
                                                    fragment.setArguments(args);
                                                    Utils.switchFragmentWithAnimation(R.id.target_container,
                                                            fragment, (MainActivity) ConfPaieVisaFragment.this.getContext(),
                                                            "CancelFragment", Utils.AnimationType.SLIDE_LEFT);
                                                }
                                            }catch (JSONException e){
                                                e.printStackTrace();
                                                if(getActivity() != null){
                                                    ((MainActivity)getActivity()).progressDialog.dismiss();
                                                }else if(getContext() != null){
                                                    ((MainActivity)getContext()).progressDialog.dismiss();
                                                }
                                            }
                                        }

                                        @Override
                                        public void OnError(String error) {
                                            // A transport error on the transfer closes only the
                                            // progress dialog, and no result screen is shown.
                                            if(getActivity() != null){
                                                ((MainActivity)getActivity()).progressDialog.dismiss();
                                            }else if(getContext() != null){
                                                ((MainActivity)getContext()).progressDialog.dismiss();
                                            }
                                        }
                                    });

                                } else {
                                    // On a wrong PIN the entry is reset and the PIN dialog stays
                                    // open for another try.
                                    pin_lock_view.resetPinLockView();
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
                    Toast.makeText(getContext(), "Votre solde est insuffisant", Toast.LENGTH_LONG).show();
                }
                // The recap dialog closes after every pay tap, so when the balance is short the
                // user is returned to the amount screen.
                alertDialog.dismiss();

            }
        });

        btn_refuser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Refusing closes the recap without sending any request.
                alertDialog.dismiss();
            }
        });
    }


}

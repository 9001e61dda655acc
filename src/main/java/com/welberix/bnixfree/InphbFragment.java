/*
 * Looks up a student by matricule for either a "scolarite" or a "concours" fee, shows what the
 * server returns, and runs the payment chain for the amount owed. The search button calls
 * getFactures_new, which fills one of two cards and sets the static mttodo, nom and refFact. The
 * pay button checks the typed amount against mttodo and calls rechargerCard, which fetches fees
 * and shows a recap dialog. Its PAYER button checks balances and asks for a 6-digit PIN; a
 * matching PIN posts a transfer, and a successful transfer calls payInphb, which opens a success
 * or cancel screen. A lookup must therefore succeed before paying, and every request shows and
 * dismisses the progress dialog owned by MainActivity.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.Request;
import com.andrognito.pinlockview.IndicatorDots;
import com.andrognito.pinlockview.PinLockListener;
import com.andrognito.pinlockview.PinLockView;
import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.activities.MainActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The dialogs and callbacks below read the view fields and static state filled here. The fragment
 * has to stay attached while a request is pending, because every callback casts getActivity() or
 * getContext() to MainActivity.
 */
public class InphbFragment extends Fragment {
    public Button bt_payer_facture;
    public AutoCompleteTextView ed_numInphb;
    public EditText ed_mtFacture;
    public ImageButton im_search_inphb, ibBack;
    public TextView tv_msg_fct, tv_numFact, tv_birth, tv_lycee, tv_cycle, tv_filiere, tv_fraisScolaire,
            tv_nom_detF, tv_soldeFct, tv_numFact_c, tv_birth_c, tv_fraisConcours, tv_nom_detF_c,
            tv_lycee_c, tv_mat_lycee, tv_status_paiement;
    public FragmentActivity myContext;
    /**
     * These are static, so every instance of this fragment shares them and they outlive a single
     * view. mttodo is the ceiling for the pay amount, nom is the student name shown in the recap
     * dialog, and refFact is the matricule sent with the transfer and the payment record.
     */
    public static String mttodo, nom, refFact;
    public CheckBox chk_fav;
    /**
     * Built in onCreateView with the pattern "ddMMyyyy HHmmss". Characters 0-7 hold the date,
     * character 8 is the space and characters 9-14 hold the time, which is why the transfer
     * callback logs substring(0, 8) and substring(9, 15).
     */
    public java.text.SimpleDateFormat dateFormatter2;
    /**
     * Static and shared. It is set to "scolarite" in every onCreateView and changed by the radio
     * group. It is sent as "objet" in the lookup and payment requests and is built into the
     * transfer details and the success label.
     */
    public static  String provider;
    public RadioGroup rg_inphb;
    public RadioButton rb_scolarite;
    /**
     * At most one of these two cards is made visible, depending on the "objet" string the lookup
     * returns.
     */
    public CardView bloc_scolarite, bloc_concours;

    public InphbFragment() {
        // Required empty public constructor
    }
    /**
     * alertDialog holds the recap dialog from rechargerCard, so PAYER, refuser and payInphb can
     * dismiss it later. alertDialogPaie holds the PIN dialog, so the transfer callback can close
     * it.
     */
    public AlertDialog alertDialog, alertDialogPaie;

    ArrayList<String> arrayList = new ArrayList<>();

    @Override
    public void onAttach(@NonNull Context context) {
        // The cast requires the host to be a FragmentActivity, or a ClassCastException is thrown
        // here. myContext is later used only to reach the support fragment manager for back
        // navigation.
        myContext = (FragmentActivity) context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view =  inflater.inflate(R.layout.fragment_inphb, container, false);
        bt_payer_facture  = view.findViewById(R.id.bt_payer_inphb);
        ed_numInphb  = view.findViewById(R.id.ed_numInphb);
        ed_mtFacture  = view.findViewById(R.id.ed_mt_inphb);
        im_search_inphb  = view.findViewById(R.id.im_search_inphb);
        ibBack  = view.findViewById(R.id.ibBack);
        tv_msg_fct = view.findViewById(R.id.tv_msg_inphb);

        tv_numFact = view.findViewById(R.id.tv_numFact);
        tv_birth = view.findViewById(R.id.tv_birth);
        tv_lycee = view.findViewById(R.id.tv_lycee);
        tv_cycle = view.findViewById(R.id.tv_cycle);
        tv_filiere = view.findViewById(R.id.tv_filiere);
        tv_fraisScolaire = view.findViewById(R.id.tv_fraisScolarite);
        tv_nom_detF = view.findViewById(R.id.tv_nom_detF);
        tv_soldeFct = view.findViewById(R.id.tv_soldeFct);

        tv_numFact_c = view.findViewById(R.id.tv_numFact_c);
        tv_birth_c = view.findViewById(R.id.tv_birth_c);
        tv_fraisConcours = view.findViewById(R.id.tv_fraisConcours);
        tv_nom_detF_c = view.findViewById(R.id.tv_nom_detF_c);
        tv_lycee_c = view.findViewById(R.id.tv_lycee_c);
        tv_mat_lycee = view.findViewById(R.id.tv_mat_lycee);
        tv_status_paiement = view.findViewById(R.id.tv_status_paiement);
        chk_fav = view.findViewById(R.id.chk_fav);
        rg_inphb = view.findViewById(R.id.rg_inphb);

        bloc_scolarite = view.findViewById(R.id.bloc_scolarite);
        bloc_concours = view.findViewById(R.id.bloc_concours);
        rb_scolarite = view.findViewById(R.id.rb_scolarite);

        // All three buttons share mEventListener, which tells them apart by view id.
        ibBack.setOnClickListener(mEventListener);
        bt_payer_facture.setOnClickListener(mEventListener);
        im_search_inphb.setOnClickListener(mEventListener);

        rb_scolarite.setChecked(true);
        provider = "scolarite";

        // Only nom is stored in a field, and a successful lookup overwrites it.
        if (getArguments() != null){
            String num = getArguments().getString("num"); //from the sender
            nom = getArguments().getString("nom"); //from the sender
            String ss = getArguments().getString("ss"); //from the sender

        }

        // Maps the checked radio button to provider. The new value is used only by the next search
        // or payment; already displayed results do not change.
        rg_inphb.setOnCheckedChangeListener(
                new RadioGroup.OnCheckedChangeListener() {
                    public void onCheckedChanged(RadioGroup group, int checkedId) {

                        // This will get the radiobutton that has changed in its check state
                        RadioButton checkedRadioButton = (RadioButton)group.findViewById(checkedId);
                        // Only react when the checked id belongs to a radio button of this group
                        if (checkedRadioButton != null)
                        {
                            // A checked id other than these two leaves provider unchanged.
                            if (checkedId == R.id.rb_scolarite)
                            {
                               provider = "scolarite";
                            }
                            if (checkedId == R.id.rb_concours)
                            {
                                provider = "concours";
                            }
                        }
                    }
                });

        // Starts disabled. Only a scolarite lookup result turns it on; concours results leave it
        // prefilled and disabled.
        ed_mtFacture.setEnabled(false);
        // Locale.FRANCE fixes the format symbols. The formatter is used only to log the settlement
        // timestamp after a transfer.
        dateFormatter2 = new java.text.SimpleDateFormat(
                "ddMMyyyy HHmmss",Locale.FRANCE);
        java.text.SimpleDateFormat heureFormatter2 = new java.text.SimpleDateFormat(
                "HHmm");

        // Every click opens the favourite dialog, whatever the checkbox state is. The dialog is
        // prefilled with the matricule currently typed.
        chk_fav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentActivity activity = (FragmentActivity) getActivity();
                String numFav = ed_numInphb.getText().toString();
                final EditText et_nomFav, et_numFav;
                final Dialog dialog = new Dialog(activity);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // Not cancelable, so only the send button or the cancel image can close it.
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.dialog_fav);
                et_nomFav = dialog.findViewById(R.id.et_NomFav);
                et_numFav = dialog.findViewById(R.id.et_NumFav);
                et_numFav.setText(numFav);
                et_nomFav.setHint("Nom du favoris");
                // The number comes from the search field and is locked, so only the favourite's
                // name can be edited.
                et_numFav.setEnabled(false);
                Button btn_envoyer = (Button) dialog.findViewById(R.id.btnEnvoyer);
                ImageView btnCancel = (ImageView) dialog.findViewById(R.id.btn_cnl);
                btn_envoyer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Saves the favourite under the current sub-service label, with the typed
                        // name, the locked number and the user's client id. The checkbox is then
                        // forced to checked.
                        Utils.setFavoris2(getContext(), Utils.sous_service.Lib_sous_service,et_nomFav.getText().toString(), et_numFav.getText().toString(), Utils.user_data.client_id);

                        chk_fav.setChecked(true);
                        dialog.dismiss();

                    }
                });
                btnCancel.setOnClickListener(new View.OnClickListener() {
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

    public void payInphb(final String matricule, final String montant, String ref, final String mtTotal, final String frais){

        try {

            HashMap<String, String> params = new HashMap<>();
            params.put("matricule", matricule);
            params.put("montant", montant);
            params.put("ref", ref);
            params.put("objet", provider);
            Log.i("param","paramPaymentINPHB: "+params);
            // getActivity() is preferred and getContext() is the fallback. Both are cast to
            // MainActivity, so the host must be that activity.
            if (getActivity() != null){
                ((MainActivity)getActivity()).progressDialog.show();
            }else if (getContext() != null){
                ((MainActivity)getContext()).progressDialog.show();
            }

            Utils.api_call(getContext(),"https://transport.api-host.example/index.php/ws_v2/AcademySchool/payScolarite", Request.Method.POST, params, new Utils.ResponseCallback() {
                @Override
                public void OnSuccess(String result) {
                    try {
                        Log.i("INPHBFragment","result setPaymentINPHB: "+result);
                        JSONObject jsonObject = new JSONObject(result);
                        // A missing or non-boolean "status" throws JSONException and ends in the
                        // connection-error toast.
                        if (jsonObject.getBoolean("status")){


                            Fragment newFragment = new SuccessActivityFragment();
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("isService", true);
                            bundle.putString("service", Utils.sous_service.Lib_sous_service);
                            bundle.putString("montant", montant);
                            bundle.putString("moyen_paiement", Utils.user_data.client_contact);
                            bundle.putString("devise", "XOF");
                            // With provider "scolarite", for example, the label reads "Paiement
                            // scolarite ACADEMIE".
                            bundle.putString("type_operation", "Paiement "+provider+" ACADEMIE");
                            // Uses the static refFact rather than the matricule parameter. The two
                            // are equal when called from the transfer callback.
                            bundle.putString("valeur_operation", refFact);
                            bundle.putString("mtTotal", mtTotal);
                            bundle.putString("frais", frais);
                            // Closes the recap dialog created in rechargerCard before the screen
                            // switches.
                            alertDialog.dismiss();
                            newFragment.setArguments(bundle);
                            // Replaces the content of target_container, passing the bundle built
                            // above.
                            Utils.switchFragmentWithAnimation(R.id.target_container, newFragment,(MainActivity) getContext(),"SuccessActivityFragment", Utils.AnimationType.SLIDE_LEFT);
                            if (getActivity() != null){
                                ((MainActivity)getActivity()).progressDialog.dismiss();
                            }else if (getContext() != null){
                                ((MainActivity)getContext()).progressDialog.dismiss();
                            }
                        }else{
                            // The server message is both shown as a toast and passed to
                            // CancelFragment as "msg".
                            Toast.makeText(getContext(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                            if (getActivity() != null){
                                ((MainActivity)getActivity()).progressDialog.dismiss();
                            }else if (getContext() != null){
                                ((MainActivity)getContext()).progressDialog.dismiss();
                            }
                            Fragment newFragment = new CancelFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("msg", jsonObject.getString("message"));
                            alertDialog.dismiss();
                            newFragment.setArguments(bundle);
                            Utils.switchFragmentWithAnimation(R.id.target_container, newFragment,(MainActivity) getContext(),"CancelFragment", Utils.AnimationType.SLIDE_LEFT);
                        }

                    } catch (JSONException e) {
                        // Reached when the body is not valid JSON or lacks "status" or "message".
                        // Only the progress dialog is closed here.
                        Toast.makeText(getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                        if (getActivity() != null){
                            ((MainActivity)getActivity()).progressDialog.dismiss();
                        }else if (getContext() != null){
                            ((MainActivity)getContext()).progressDialog.dismiss();
                        }
                    }

                }

                @Override
                public void OnError(String error) {
                    // This request runs only after a successful transfer, so the message points
                    // the user to customer service.
                    Toast.makeText(getContext(), "Erreur de connexion : le paiement n'a pas pu etre enregistre, veuillez contacter le service client", Toast.LENGTH_LONG).show();
                    if (getActivity() != null){
                        ((MainActivity)getActivity()).progressDialog.dismiss();
                    }else if (getContext() != null){
                        ((MainActivity)getContext()).progressDialog.dismiss();
                    }
                }
            });
        }catch (Exception e) {

        }
    }


    /**
     * Dispatches the back, search and pay buttons by view id.
     */
    public View.OnClickListener mEventListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.ibBack:
                    // Pops this fragment off the back stack at once, returning to the previous
                    // screen.
                    myContext.getSupportFragmentManager().popBackStackImmediate();
                    break;

                case R.id.im_search_inphb:
                    // Requires a non-empty matricule. provider is always set in onCreateView, so
                    // its check holds after creation. For matricule 12345 the ref sent is "Ref
                    // 12345".
                    if (!ed_numInphb.getText().toString().isEmpty() && !provider.isEmpty()){
                        getFactures_new(ed_numInphb.getText().toString(),provider,"Ref "+ed_numInphb.getText().toString());

                    }else{
                        // An empty field shows an inline error and sends no request.
                        ed_numInphb.setError("Ce champ ne doit pas etre vide");
                    }

                    break;

                case R.id.bt_payer_inphb:

                    // Rejects an empty field or the exact text "0" before any parsing.
                    if (ed_mtFacture.getText().toString().equals("") || ed_mtFacture.getText().toString().equals("0")){
                        ed_mtFacture.setError("Veuillez entrer le montant svp");

                    }else
                    {
                        // Example: if the last lookup set mttodo to "50000", typing 60000 shows
                        // the error below, while typing 30000 calls rechargerCard("30000",
                        // subServiceId).
                        int montantAp = Integer.parseInt(ed_mtFacture.getText().toString());
                        // mttodo holds montant_restant or montant_concours from the last
                        // successful lookup.
                        int mtaPayer = Integer.parseInt(mttodo);

                        if (montantAp > mtaPayer){
                            ed_mtFacture.setError("Veuillez entrer un montant inferieur au montant dû, svp !");

                        }else {
                            String montant = ed_mtFacture.getText().toString();
                            String ss_svces = Utils.sous_service.Id_sous_service;
                            rechargerCard(montant,ss_svces);

                        }

                    }
                    break;

            }
        }
    };

    /**
     * Asks the fee endpoint for the fees on montant for sub-service ss_svces and this client. The
     * reply's data object gives mtht (amount before fees), frais (fees) and mtttc (total). These
     * fill a recap dialog whose PAYER button opens the PIN step and the transfer. A "status" of
     * false shows the server message.
     */
    private void rechargerCard(final String montant, final String ss_svces){

        try {

            HashMap<String, String> params = new HashMap<>();
            params.put("mt", montant);
            params.put("ss_svces", ss_svces);
            params.put("id_client", Utils.user_data.client_id);
            Log.i("RechargementFragment","rechargerCard: "+params);
            if (getActivity() != null){
                ((MainActivity)getActivity()).progressDialog.show();
            }else if (getContext() != null){
                ((MainActivity)getContext()).progressDialog.show();
            }
            int method = Request.Method.POST;
            String url = "https://transport.api-host.example/ws_v2/BFree/GetFeesDev";
            Utils.api_call(getContext(), url, method, params, new Utils.ResponseCallback() {
                @Override
                public void OnSuccess(String result) {
                    try {
                        Log.i("RechargementFragment", "result rechargerCard: " + result);
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.getBoolean("status")) {
                            // The progress dialog is closed before the recap dialog opens, so it
                            // does not stay on top of the recap.
                            if (getActivity() != null) {
                                ((MainActivity) getActivity()).progressDialog.dismiss();
                            } else if (getContext() != null) {
                                ((MainActivity) getContext()).progressDialog.dismiss();
                            }
                            // amount (mtht) is only displayed. mtTotal (mtttc) is the figure
                            // compared against balances and sent as the transfer amount.
                            final String amount = jsonObject.getJSONObject("data").getString("mtht");
                            final String mtTotal = jsonObject.getJSONObject("data").getString("mtttc");
                            final String frais = jsonObject.getJSONObject("data").getString("frais");
                            Context dialogContext = getContext();
                            LayoutInflater inflater = LayoutInflater.from(getActivity());
                            // Reuses the dialog_recap_assur layout and relabels its fields. The
                            // third label, the quantity value and the code row are hidden.
                            View dialogView = inflater.inflate(R.layout.dialog_recap_assur, null);

                            TextView tv_recapNumP = (TextView) dialogView.findViewById(R.id.tv_recapNumP);
                            TextView tv_nomRecapPrdt = (TextView) dialogView.findViewById(R.id.tv_nomRecapPrdt);
                            TextView tv_NomRecapQtce = (TextView) dialogView.findViewById(R.id.tv_nomRecapQtce);
                            TextView tv_recapMt = (TextView) dialogView.findViewById(R.id.tv_recapMt);
                            TextView tv_NomRec = (TextView) dialogView.findViewById(R.id.tv_nomRec);
                            TextView tv_numRec = (TextView) dialogView.findViewById(R.id.tv_numRec);
                            TextView tv1 = (TextView) dialogView.findViewById(R.id.tv_text1);
                            TextView tv2 = (TextView) dialogView.findViewById(R.id.tv_text2);
                            TextView tv3 = (TextView) dialogView.findViewById(R.id.tv_text3);

                            TextView tv_frais = (TextView) dialogView.findViewById(R.id.tv_resultFrais);
                            TextView tv_mtTotal = (TextView) dialogView.findViewById(R.id.tv_resultMtTotal);

                            Button btn_codeRecap_payer = (Button) dialogView.findViewById(R.id.btn_Recap_payer);
                            Button btn_refuser = (Button) dialogView.findViewById(R.id.btn_refuser);
                            LinearLayout ln_code = (LinearLayout) dialogView.findViewById(R.id.ln_code);

                            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(dialogContext);
                            dialogBuilder.setView(dialogView);
                            tv1.setText("N matricule :");
                            tv2.setText("Nom etudiant :");
                            btn_codeRecap_payer.setText("PAYER");
                            tv3.setVisibility(View.GONE);
                            tv_NomRecapQtce.setVisibility(View.GONE);
                            ln_code.setVisibility(View.GONE);
                            tv_recapNumP.setText(ed_numInphb.getText().toString());
                            // nom is the static name set by the last successful lookup.
                            tv_nomRecapPrdt.setText(nom);
                            tv_recapMt.setText(amount);
                            tv_NomRec.setText(Utils.user_data.client_name + " " + Utils.user_data.client_prenom);
                            tv_numRec.setText(Utils.user_data.client_contact);
                            tv_frais.setText(frais);
                            tv_mtTotal.setText(mtTotal);

                            // Kept in a field so payInphb and the buttons below can dismiss this
                            // dialog.
                            alertDialog = dialogBuilder.create();
                            alertDialog.setCancelable(true);
                            alertDialog.show();

                            btn_codeRecap_payer.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // Blocks payment only when both balances are below the total.
                                    // Example: actu_solde "1000", actu_solde_bonus "5000", mtTotal
                                    // "3000" goes on to the PIN step because the bonus covers it.
                                    // All three values are strings parsed as int.
                                    if (Integer.parseInt(Utils.actu_solde) < Integer.parseInt(mtTotal) && Integer.parseInt(Utils.actu_solde_bonus) < Integer.parseInt(mtTotal)) {
                                        Toast.makeText(getContext(), "Votre solde est insuffisant", Toast.LENGTH_LONG).show();
                                    } else {
                                        Context dialogContext = getContext();
                                        String recap_nomBnf = nom;
                                        LayoutInflater inflater = LayoutInflater.from(getActivity());
                                        View dialogView = inflater.inflate(R.layout.dialog_pin, null);

                                        IndicatorDots indicator_dotsD = (IndicatorDots) dialogView.findViewById(R.id.indicator_dotsD);
                                        PinLockView pin_lock_viewD = (PinLockView) dialogView.findViewById(R.id.pin_lock_viewD);


                                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(dialogContext);
                                        // Stored in alertDialogPaie so the transfer callback can
                                        // close the PIN dialog.
                                        alertDialogPaie = dialogBuilder.setView(dialogView).create();

                                        alertDialogPaie.setCancelable(true);
                                        alertDialogPaie.show();
                                        // Links the dots view to the PIN pad so they show how many
                                        // digits have been entered.
                                        pin_lock_viewD.mIndicatorDots = indicator_dotsD;

                                        // onComplete fires once 6 digits have been entered.
                                        pin_lock_viewD.setPinLength(6);
                                        pin_lock_viewD.setPinLockListener(new PinLockListener() {
                                            @Override
                                            public void onComplete(String lock_code) {
                                                Log.i("Utils", "lock code entered");
                                                // Clears the pad right away, so a wrong PIN can be
                                                // retried in the same dialog.
                                                pin_lock_viewD.resetPinLockView();
                                                try {
                                                    // Compared with the stored user code. On a mismatch
                                                    // the code only shows a toast and leaves the PIN
                                                    // dialog open.
                                                    if (lock_code.equals(Utils.getUser_mdp())) {

                                                        if (getActivity() != null) {
                                                            ((MainActivity) getActivity()).progressDialog.show();
                                                        } else if (getContext() != null) {
                                                            ((MainActivity) getContext()).progressDialog.show();
                                                        }
                                                        // The transfer sends the total including fees, the
                                                        // fees, the sub-service id, trans_type "C", and a
                                                        // receiver of type "F" identified by Frs_contact.
                                                        // The details read provider and matricule, for
                                                        // example "scolarite : 12345".
                                                        HashMap<String, String> params = new HashMap<>();


                                                        params.put("transaction_montant", mtTotal);
                                                        params.put("transaction_frais", frais);
                                                        params.put("sous_service_id", Utils.sous_service.Id_sous_service);
                                                        params.put("trans_type", "C");
                                                        params.put("id_client", Utils.user_data.client_id);
                                                        params.put("trans_type_recepteur", "F");
                                                        params.put("client_contact_recepteur", Utils.sous_service.Frs_contact);
                                                        params.put("trans_dss_id", "");
                                                        params.put("trans_details", provider+" : "+refFact);
                                                        params.put("client_contact", Utils.user_data.client_contact);

                                                        Log.i("InphbFragment", "Matricule Etudiant: " + refFact);
                                                        if (getActivity() != null) {
                                                            ((MainActivity) getActivity()).progressDialog.show();
                                                        } else if (getContext() != null) {
                                                            ((MainActivity) getContext()).progressDialog.show();
                                                        }

                                                        // Method 1 is the value of Volley's
                                                        // Request.Method.POST, the same method used by the
                                                        // other calls.
                                                        Utils.api_call(getContext(), "https://internal.api-host.example/v4-003/transfert.php", 1, params, new Utils.ResponseCallback() {
                                                            @Override
                                                            public void OnError(String result) {

                                                                if (getActivity() != null) {
                                                                    ((MainActivity) getActivity()).progressDialog.dismiss();
                                                                } else if (getContext() != null) {
                                                                    ((MainActivity) getContext()).progressDialog.dismiss();
                                                                }
                                                            }

                                                            @Override
                                                            public void OnSuccess(String result) {
                                                                try {

                                                                    // The PIN dialog is closed before parsing, so it
                                                                    // closes whether or not the transfer succeeded.
                                                                    alertDialogPaie.dismiss();
                                                                    Log.i("CieSodeciFragment", "resultPaiement: " + result);
                                                                    JSONObject jsonObject = new JSONObject(result);
                                                                    // On success the "data" string is the transfer
                                                                    // reference. The progress dialog is left open,
                                                                    // because payInphb shows it again and its callbacks
                                                                    // close it.
                                                                    if (jsonObject.getInt("success") == 1) {
                                                                        String reference = jsonObject.getString("data");
                                                                        java.util.Date date = new java.util.Date();
                                                                        // The timestamp is only logged and is not sent
                                                                        // anywhere.
                                                                        String gateReglt = dateFormatter2.format(date);
                                                                        Log.i("CieSodeciFragment", "gateReglt: " + gateReglt);

                                                                        Log.i("INPHBFragment", "date:" + gateReglt.substring(0, 8) + " heure:" + gateReglt.substring(9, 15));
                                                                        Log.i("INPHBFragment", "reference: " + jsonObject.getString("data"));
                                                                        // Passes the amount the user typed (montant), not
                                                                        // mtTotal, as the school payment amount.
                                                                        payInphb(refFact, montant,jsonObject.getString("data"), mtTotal, frais);

                                                                    } else {

                                                                        // The failure text is read from "msg", whereas the
                                                                        // other endpoints use "message". If "msg" is
                                                                        // missing, the JSONException branch below runs.
                                                                        Toast.makeText(getContext(), jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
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
                                                        });


                                                    } else {
                                                        // A wrong PIN sends no request.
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
                                    // Runs for both outcomes of the balance check: PAYER always
                                    // closes the recap dialog, whether it shows the balance toast
                                    // or opens the PIN dialog.
                                    alertDialog.dismiss();
                                }
                            });

                            // Refusing only closes the recap dialog; no request is sent.
                            btn_refuser.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alertDialog.dismiss();

                                }
                            });

                        } else {

                            // Reached when the fee endpoint returns a false "status"; its
                            // "message" is shown as a toast.
                            if (getActivity() != null) {
                                ((MainActivity) getActivity()).progressDialog.dismiss();
                            } else if (getContext() != null) {
                                ((MainActivity) getContext()).progressDialog.dismiss();
                            }

                            Toast.makeText(getContext(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();

                        }
                    } catch (JSONException e) {
                        // A malformed fee reply or a missing data field ends here, before any
                        // dialog is built.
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
                    // A failed fee request only closes the progress dialog, without showing a
                    // message.
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).progressDialog.dismiss();
                    } else if (getContext() != null) {
                        ((MainActivity) getContext()).progressDialog.dismiss();
                    }
                }
            });
        }catch (Exception e) {
        }
    }

    /**
     * Looks up the matricule for the given objet. The "objet" string in the reply decides which
     * card is shown. A successful reply sets nom, refFact and mttodo, which the pay path later
     * reads. The pay controls are shown only while something is still owed.
     */
    private void getFactures_new(final String matricule, final String objet, final String ref){

        try {

            HashMap<String, String> params = new HashMap<>();
            params.put("matricule", matricule);
            params.put("objet", objet);
            params.put("ref", ref);
            Log.i("Inphb","param: "+params);

            if (getActivity() != null){
                ((MainActivity)getActivity()).progressDialog.show();
            }else if (getContext() != null){
                ((MainActivity)getContext()).progressDialog.show();
            }

            // Hides the previous results and shows the message view before the request, so a
            // failed lookup never leaves old data on screen.
            bt_payer_facture.setVisibility(View.GONE);
            bloc_concours.setVisibility(View.GONE);
            bloc_scolarite.setVisibility(View.GONE);
            tv_msg_fct.setVisibility(View.VISIBLE);
            int method = Request.Method.POST;
            String url = "https://transport.api-host.example/index.php/ws_v2/AcademySchool/getScolarite";
            Utils.api_call(getContext(), url, method, params, new Utils.ResponseCallback() {
                @Override
                public void OnSuccess(String result) {
                    try {
                        Log.i("Inphb","resultset getFacture: "+result);
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.getBoolean("status")){
                            // nom and refFact change only on a successful reply, so a failed
                            // lookup keeps the previous values.
                            nom = jsonObject.getString("nom");
                            refFact = matricule;
                            // The card is chosen from the server's "objet" text, not from the
                            // radio selection.
                            if (jsonObject.getString("objet").contains("concours")){
                                bloc_scolarite.setVisibility(View.GONE);
                                bloc_concours.setVisibility(View.VISIBLE);
                                ed_mtFacture.setVisibility(View.VISIBLE);
                                bt_payer_facture.setVisibility(View.VISIBLE);
                                tv_msg_fct.setVisibility(View.GONE);

                                tv_numFact_c.setText(matricule);
                                // For a concours the ceiling is the full fee, and the amount field
                                // is prefilled with it and disabled, so the fee is paid in one go.
                                mttodo = jsonObject.getString("montant_concours");
                                tv_nom_detF_c.setText(jsonObject.getString("nom"));
                                tv_birth_c.setText(jsonObject.getString("date_naiss"));
                                tv_lycee_c.setText(jsonObject.getString("lycee_origine"));
                                tv_fraisConcours.setText(jsonObject.getString("montant_concours"));
                                tv_mat_lycee.setText(jsonObject.getString("matricule_concours"));
                                // A status_paiement containing "0" counts as unpaid. Any other
                                // value hides the amount field and the pay button and shows the
                                // paid label.
                                if (jsonObject.getString("status_paiement").contains("0")){
                                    bt_payer_facture.setVisibility(View.VISIBLE);
                                    tv_status_paiement.setText("IMPAYE");
                                    ed_mtFacture.setText(jsonObject.getString("montant_concours"));
                                    ed_mtFacture.setEnabled(false);
                                }else {
                                    bt_payer_facture.setVisibility(View.GONE);
                                    tv_status_paiement.setText("PAIMENT EFFECTUE");
                                    ed_mtFacture.setVisibility(View.GONE);
                                }
                            }else{
                                bloc_scolarite.setVisibility(View.VISIBLE);
                                bloc_concours.setVisibility(View.GONE);
                                ed_mtFacture.setVisibility(View.VISIBLE);
                                bt_payer_facture.setVisibility(View.VISIBLE);
                                // For scolarite the amount field is editable, allowing any amount
                                // up to montant_restant.
                                ed_mtFacture.setEnabled(true);
                                tv_msg_fct.setVisibility(View.GONE);
                                tv_numFact.setText(matricule);
                                mttodo = jsonObject.getString("montant_restant");
                                tv_nom_detF.setText(jsonObject.getString("nom"));
                                tv_birth.setText(jsonObject.getString("date_naiss"));
                                tv_soldeFct.setText(jsonObject.getString("montant_restant"));
                                tv_lycee.setText(jsonObject.getString("ecole"));
                                tv_cycle.setText(jsonObject.getString("cycle"));
                                tv_filiere.setText(jsonObject.getString("filiere"));
                                tv_fraisScolaire.setText(jsonObject.getString("frais_scolarite"));
                                // Example: a montant_restant of "0" hides the amount field and the
                                // pay button even though the card stays visible. A non-numeric
                                // value throws NumberFormatException, which is not caught by the
                                // JSONException handler.
                                if (Integer.parseInt(jsonObject.getString("montant_restant")) == 0) {
                                    ed_mtFacture.setVisibility(View.GONE);
                                    bt_payer_facture.setVisibility(View.GONE);

                                }
                            }

                            if (getActivity() != null){
                                ((MainActivity)getActivity()).progressDialog.dismiss();
                            }else if (getContext() != null){
                                ((MainActivity)getContext()).progressDialog.dismiss();
                            }


                        }else{

                            // bloc_concours and the pay button were already hidden at the start of
                            // the lookup.
                            bloc_scolarite.setVisibility(View.GONE);
                            ed_mtFacture.setVisibility(View.GONE);
                            Toast.makeText(getContext(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                            if (getActivity() != null){
                                ((MainActivity)getActivity()).progressDialog.dismiss();
                            }else if (getContext() != null){
                                ((MainActivity)getContext()).progressDialog.dismiss();
                            }
                        }

                    } catch (JSONException e) {
                        // A parse failure hides the same views as a rejected lookup.
                        bloc_scolarite.setVisibility(View.GONE);
                        ed_mtFacture.setVisibility(View.GONE);
                        Toast.makeText(getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                        if (getActivity() != null){
                            ((MainActivity)getActivity()).progressDialog.dismiss();
                        }else if (getContext() != null){
                            ((MainActivity)getContext()).progressDialog.dismiss();
                        }


                    }

                }

                @Override
                public void OnError(String error) {
                    if (getActivity() != null){
                        ((MainActivity)getActivity()).progressDialog.dismiss();
                    }else if (getContext() != null){
                        ((MainActivity)getContext()).progressDialog.dismiss();
                    }
                }
            });
        }catch (Exception e) {
            // Closes the progress dialog if building or sending the request throws before any
            // callback runs.
            if (getActivity() != null){
                ((MainActivity)getActivity()).progressDialog.dismiss();
            }else if (getContext() != null){
                ((MainActivity)getContext()).progressDialog.dismiss();
            }
        }
    }

}

/*
 * Runs a two-step insurance premium payment screen whose single action button changes role
 * according to its label. With the label "Vérifier", the button validates the police number and
 * code and asks the server for the premium. On success the detail rows are filled and the label
 * becomes "Payer". With that label, the button requests a fee quote and opens a recap dialog. From
 * the recap the user passes a balance check and enters a PIN, which triggers a transfer. When the
 * transfer succeeds, the payment is recorded against the police and the screen moves to a success
 * or cancel fragment. Every network step shows the host activity's shared progress dialog and
 * dismisses it on every callback path.
 */
package com.welberix.bnixfree;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

/**
 * Every network step relies on shared state in Utils: sous_service for the sub-service id, label
 * and supplier contact, user_data for client details, and actu_solde for the balance, so these
 * must be filled before this fragment is shown.
 */
public class AssurDetGenericFragment extends Fragment {

    /**
     * The label of this button is the flow's state: "Vérifier" routes clicks to the premium lookup
     * and "Payer" routes them to the fee quote.
     */
    public Button bt_payer_assur;
    public AutoCompleteTextView ed_numPoliceGen,ed_codePolice;
    public TextView tv_nom_assu,tv_dateEffet,tv_dateSouscrip, tv_nom_prod, tv_mt_assur, tv_msg_assur, tv_id_assur, tv_dateEcheance;
    public ImageButton im_serach_assur,ib_back;
    /**
     * Created in the constructor and attached in onCreateView to the action, back and search
     * buttons; it dispatches on the clicked view's id.
     */
    public View.OnClickListener mEventListener;
    public LinearLayout ln_nom_assur,ln_nomPrdt_assur,ln_mont_assur,ln_dateEcheance, ln_dateSous,ln_dateEffet;
    /**
     * Assigned in onAttach from the host context and used by the back button to pop the fragment
     * back stack.
     */
    public FragmentActivity myContext;
    /**
     * alertDialog holds the recap dialog built in showRecapAssuranceStd and alertDialogPaie holds
     * the PIN dialog; later callbacks close them through these fields.
     */
    public AlertDialog alertDialog,alertDialogPaie;
    /**
     * Static, so the value is shared by every instance: a fragment created without arguments keeps
     * the number read by an earlier instance.
     */
    public static String num;
    public TextView tv_title_assur;
    public CheckBox chk_fav;

    /**
     * Only the click listener is built here; the view fields it touches stay null until
     * onCreateView binds them, which happens before any click can arrive.
     */
    public AssurDetGenericFragment() {
        mEventListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks on im_serach_assur reach the default branch and do nothing.
                switch (v.getId()){
                    case R.id.ib_back:
                        myContext.getSupportFragmentManager().popBackStackImmediate();
                        break;

                    case R.id.bt_payer_assur:
                        if (bt_payer_assur.getText().equals("Vérifier")){
                            ArrayList<EditText> requiredTextFields = new ArrayList<>();
                            requiredTextFields.add(ed_numPoliceGen);
                            requiredTextFields.add(ed_codePolice);

                            // The lookup runs only when Utils.isformValid accepts both the police
                            // number and the code fields.
                            if (Utils.isformValid(requiredTextFields)) {
                                AssuranceDetGeneric(ed_numPoliceGen.getText().toString(), Utils.sous_service.Id_sous_service,ed_codePolice.getText().toString());
                            }
                        }else {
                            // The amount is the montant_regler value shown by the successful
                            // lookup, and the sub-service id comes from the shared
                            // Utils.sous_service.
                            String mt=tv_mt_assur.getText().toString();
                            String sous_service=Utils.sous_service.Id_sous_service;
                            RechCard(mt,sous_service);
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }

    @Override
    public void onAttach(@NonNull Context context) {
        // The cast requires the host to be a FragmentActivity; myContext is stored before the
        // superclass call, so it is ready once attachment completes.
        myContext=(FragmentActivity) context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_assur_det_generic, container, false);
        bt_payer_assur=(Button) view.findViewById(R.id.bt_payer_assur);
        ed_numPoliceGen=(AutoCompleteTextView)view.findViewById(R.id.ed_numPoliceGen);
        ed_codePolice=(AutoCompleteTextView)view.findViewById(R.id.ed_codePolice);
        tv_nom_assu=(TextView) view.findViewById(R.id.tv_nom_assu);
        tv_dateEffet=(TextView)view.findViewById(R.id.tv_dateEffet);
        tv_dateSouscrip=(TextView)view.findViewById(R.id.tv_dateSouscrip);
        tv_nom_prod=(TextView) view.findViewById(R.id.tv_nom_prod);
        tv_mt_assur=(TextView) view.findViewById(R.id.tv_mt_assur);
        tv_msg_assur=(TextView) view.findViewById(R.id.tv_msg_assur);
        tv_id_assur=(TextView) view.findViewById(R.id.tv_id_assur);
        tv_dateEcheance=(TextView) view.findViewById(R.id.tv_dateEcheance);
        im_serach_assur=(ImageButton) view.findViewById(R.id.im_serach_assur);
        ib_back=(ImageButton) view.findViewById(R.id.ib_back);
        ln_nom_assur=(LinearLayout) view.findViewById(R.id.ln_nom_assur);
        ln_nomPrdt_assur=(LinearLayout)view.findViewById(R.id.ln_nomPrdt_assur);
        ln_mont_assur=(LinearLayout)view.findViewById(R.id.ln_mont_assur);
        ln_dateEcheance=(LinearLayout)view.findViewById(R.id.ln_dateEcheance);
        ln_dateSous=(LinearLayout)view.findViewById(R.id.ln_dateSous);
        ln_dateEffet=(LinearLayout)view.findViewById(R.id.ln_dateEffet);
        tv_title_assur=(TextView)view.findViewById(R.id.tv_title_assur);
        chk_fav=(CheckBox)view.findViewById(R.id.chk_fav);

        // Only the "num" argument is kept; it prefills the police field below.
        if(getArguments() != null) {
            Bundle b = this.getArguments();
            num=b.getString("num");
            b.getString("nom");
            b.getString("ss");
        }

        // The detail rows and the favourite box stay hidden until a successful lookup reveals them
        // in AssuranceDetGeneric.
        ln_nom_assur.setVisibility(View.GONE);
        ln_nomPrdt_assur.setVisibility(View.GONE);
        ln_mont_assur.setVisibility(View.GONE);
        ln_dateEcheance.setVisibility(View.GONE);
        ln_dateSous.setVisibility(View.GONE);
        ln_dateEffet.setVisibility(View.GONE);
        chk_fav.setVisibility(View.GONE);

        // The title shows the current sub-service label, and the button starts in the "Vérifier"
        // stage.
        tv_title_assur.setText(Utils.sous_service.Lib_sous_service);
        bt_payer_assur.setText("Vérifier");
        chk_fav.setOnClickListener(mEventListener);
        bt_payer_assur.setOnClickListener(mEventListener);
        im_serach_assur.setOnClickListener(mEventListener);
        ib_back.setOnClickListener(mEventListener);



        // When a number was passed in, for example "A12345", the field shows it and is locked, so
        // the user types only the code.
        if (num != null && !num.equals("")){
            ed_numPoliceGen.setText(num);
            ed_numPoliceGen.setEnabled(false);

        }

        chk_fav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context c=getActivity();
                // This local shadows the static num and reads the field's current text, which is
                // the number that will be saved.
                String num=ed_numPoliceGen.getText().toString();
                final Dialog dialog = new Dialog(c);
                dialog.requestWindowFeature(1);
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.dialog_fav);
                final EditText et_NomFav=(EditText) dialog.findViewById(R.id.et_NomFav);
                final EditText et_NumFav=(EditText) dialog.findViewById(R.id.et_NumFav);

                // The number is fixed from the police field, so the dialog only asks the user for
                // a name for the favourite.
                et_NumFav.setText(num);
                et_NomFav.setHint("Nom du favoris");
                et_NumFav.setEnabled(false);

                Button btnEnvoyer=(Button) dialog.findViewById(R.id.btnEnvoyer);
                btnEnvoyer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Passes the sub-service label, the typed name, the police number and the
                        // client id to Utils.setFavoris2, then ticks the box and closes the
                        // dialog.
                        Utils.setFavoris2(getContext(), Utils.sous_service.Lib_sous_service, et_NomFav.getText().toString(), et_NumFav.getText().toString(),Utils.user_data.client_id);
                        chk_fav.setChecked(true);
                        dialog.dismiss();
                    }
                });

                ImageView btnClose=(ImageView) dialog.findViewById(R.id.btn_cnl);
                btnClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });

        return view;
    }

    /**
     * Sends the police number and code to the premium endpoint. On status true the returned fields
     * fill the screen, and on status false the server message is shown as a toast.
     */
    public void AssuranceDetGeneric(String police, String idSousService, String code){
        HashMap<String, String> params = new HashMap<>();
        params.put("police", police);
        params.put("code",code);


        // The progress dialog belongs to the host, which must be a MainActivity; getActivity is
        // tried first, getContext is the fallback, and nothing is shown if both are null.
        if (getActivity() != null){
            ((MainActivity)getActivity()).progressDialog.show();
        } else if (getContext() != null) {
            ((MainActivity) getContext()).progressDialog.show();
        }

        // Utils.api_call posts the map and hands the response body to OnSuccess or the failure to
        // OnError; OnError only hides the progress dialog.
        Utils.api_call(getContext(), "https://insurance.service.example/ws_v2/AmsaInsurance/getprime", 1, params, new Utils.ResponseCallback() {

            @Override
            public void OnError(String error) {
                if (getActivity() != null){
                    ((MainActivity)getActivity()).progressDialog.dismiss();
                } else if (getContext() != null) {
                    ((MainActivity) getContext()).progressDialog.dismiss();
                }
            }

            @Override
            public void OnSuccess(String result) {
                JSONObject json;
                try{
                    Log.i("AssuranceDet", "AssuranceDetResult: "+result);
                    json = new JSONObject(result);
                    // A true status means the policy was found; the response's data object
                    // supplies the values shown below.
                    if (json.getBoolean("status")){

                        if (getActivity() != null){
                            ((MainActivity)getActivity()).progressDialog.dismiss();
                        } else if (getContext() != null) {
                            ((MainActivity) getContext()).progressDialog.dismiss();
                        }

                        // Each getString throws JSONException when its key is missing, which skips
                        // the remaining updates and lands in the catch block with the connection
                        // toast.
                        JSONObject ser =json.getJSONObject("data");
                        tv_msg_assur.setVisibility(View.GONE);
                        ln_nom_assur.setVisibility(View.VISIBLE);
                        ln_nomPrdt_assur.setVisibility(View.VISIBLE);
                        ln_mont_assur.setVisibility(View.VISIBLE);
                        ln_dateEcheance.setVisibility(View.VISIBLE);
                        ln_dateSous.setVisibility(View.VISIBLE);
                        ln_dateEffet.setVisibility(View.VISIBLE);
                        chk_fav.setVisibility(View.VISIBLE);

                        // Both inputs are locked so the fee quote and payment use the same police
                        // and code that were verified.
                        ed_numPoliceGen.setEnabled(false);
                        ed_codePolice.setEnabled(false);

                        tv_nom_assu.setText(ser.getString("abo_nom"));
                        tv_nom_prod.setText(ser.getString("produit_assurance"));
                        tv_dateEcheance.setText(ser.getString("date_echeance"));
                        tv_mt_assur.setText(ser.getString("montant_regler"));
                        tv_id_assur.setText(ser.getString("id_abonne"));
                        tv_dateSouscrip.setText(ser.getString("abo_date_create"));
                        tv_dateEffet.setText(ser.getString("date_effet"));

                        // From now on the same button runs RechCard instead of the lookup.
                        bt_payer_assur.setText("Payer");

                    }else {

                        if (getActivity() != null){
                            ((MainActivity)getActivity()).progressDialog.dismiss();
                        } else if (getContext() != null) {
                            ((MainActivity) getContext()).progressDialog.dismiss();
                        }
                        // getContext returns null once the fragment is detached, so the toast is
                        // skipped if the response arrives after the user has left the screen.
                        if (getContext() != null) {
                            Toast.makeText(getContext(),json.getString("message"),Toast.LENGTH_LONG).show();
                        }
                    }

                }catch (JSONException e){

                    // Reached when the body is not valid JSON or a required key is absent; the
                    // user sees a generic connection error.
                    if (getContext() != null) {
                        Toast.makeText(getContext(),"Erreur de connexion",Toast.LENGTH_LONG).show();
                    }
                    e.printStackTrace();

                    if (getActivity() != null){
                        ((MainActivity)getActivity()).progressDialog.dismiss();
                    } else if (getContext() != null) {
                        ((MainActivity) getContext()).progressDialog.dismiss();
                    }
                }
            }
        });
    }
    /**
     * Asks the fee endpoint for a quote on the amount and, on status true, opens the recap dialog
     * with the pre-fee amount, the total and the fee from the data object.
     */
    public void RechCard(String mt,String sous_service){
        try {

            HashMap<String, String> params = new HashMap<>();
            params.put("mt", mt);
            params.put("ss_svces", sous_service);
            // Requires Utils.user_data to be loaded; the client id is sent alongside the amount
            // and sub-service id.
            params.put("id_client",Utils.user_data.client_id);
            Log.i("RechargementFragment", "rechargerCard: "+params);

            if (getActivity() != null){
                ((MainActivity)getActivity()).progressDialog.show();
            } else if (getContext() != null) {
                ((MainActivity) getContext()).progressDialog.show();
            }
            Utils.api_call(getContext(), "https://transport.service.example/ws_v2/BFree/GetFeesDev", 1, params, new Utils.ResponseCallback() {

                @Override
                public void OnError(String error) {
                    if (getActivity() != null){
                        ((MainActivity)getActivity()).progressDialog.dismiss();
                    } else if (getContext() != null) {
                        ((MainActivity) getContext()).progressDialog.dismiss();
                    }
                }

                @Override
                public void OnSuccess(String result) {
                    JSONObject json;
                    try{
                        Log.i("RechargementFragment", "result rechargerCard: "+result);
                        json = new JSONObject(result);

                        // A false status shows the server's message and leaves the screen in the
                        // "Payer" stage so the user can retry.
                        if (json.getBoolean("status")){

                            if (getActivity() != null){
                                ((MainActivity)getActivity()).progressDialog.dismiss();
                            } else if (getContext() != null) {
                                ((MainActivity) getContext()).progressDialog.dismiss();
                            }

                            // For example, data {mtht:"10000", mtttc:"10150", frais:"150"} gives a
                            // recap showing "10000 F CFA", fee "150" and total "10150".
                            showRecapAssuranceStd(getContext(),json.getJSONObject("data").getString("mtht"),json.getJSONObject("data").getString("mtttc"),json.getJSONObject("data").getString("frais"));

                        }else {

                            if (getActivity() != null){
                                ((MainActivity)getActivity()).progressDialog.dismiss();
                            } else if (getContext() != null) {
                                ((MainActivity) getContext()).progressDialog.dismiss();
                            }
                            Toast.makeText(getContext(),json.getString("message"),Toast.LENGTH_LONG).show();
                        }
                    }catch (JSONException e){
                        Toast.makeText(getContext(),"Erreur de connexion",Toast.LENGTH_LONG).show();
                        e.printStackTrace();

                        if (getActivity() != null){
                            ((MainActivity)getActivity()).progressDialog.dismiss();
                        } else if (getContext() != null) {
                            ((MainActivity) getContext()).progressDialog.dismiss();
                        }
                    }
                }
            });
        } catch (Exception e){
        }
    }

    /**
     * Records a completed transfer against the police, sending the police, payer name, mobile,
     * channel, transfer reference and sub-service id. montant, mtTotal and frais are not sent;
     * they are only forwarded to the success screen.
     */
    public final void setTransactionStd(String ref_police,String nom_prenom,String mobile,String code,String id_sous_service, String montant,String mtTotal,String frais) {
        try {

            HashMap<String, String> params = new HashMap<>();
            params.put("police", ref_police);
            params.put("payeur", nom_prenom);
            params.put("mobile_payeur", mobile);
            params.put("canal","B.Free");
            // code is the value the transfer endpoint returned in its data field, which links this
            // record to the money movement.
            params.put("reference", code);
            params.put("idassurance", id_sous_service);
            Log.i("param", "paramsetTransactionStd: "+params);

            if (getActivity() != null){
                ((MainActivity)getActivity()).progressDialog.show();
            } else if (getContext() != null) {
                ((MainActivity) getContext()).progressDialog.show();
            }

            // This call runs after the transfer has already succeeded, which is why the OnError
            // toast tells the user the payment was not recorded and to contact customer service.
            Utils.api_call(getContext(), "https://insurance.service.example/ws_v2/AmsaInsurance/setTransaction", 1, params,new Utils.ResponseCallback() {

                @Override
                public void OnError(String error) {

                    if (getActivity() != null){
                        ((MainActivity)getActivity()).progressDialog.dismiss();
                    } else if (getContext() != null) {
                        ((MainActivity) getContext()).progressDialog.dismiss();
                    }
                    if (getContext() != null) {
                        Toast.makeText(getContext(),"Erreur de connexion : le paiement n'a pas pu etre enregistre, veuillez contacter le service client",Toast.LENGTH_LONG).show();
                    }

                }
                @Override
                public void OnSuccess(String result) {
                    JSONObject json;
                    try{
                        Log.i("SotraFragment", "result setsetCardTopup: "+result);
                        json = new JSONObject(result);

                        // On status true the success fragment receives the service label, the
                        // amounts, the payer's contact and the police number, so it can show a
                        // receipt.
                        if (json.getBoolean("status")){

                            Fragment fragment = new SuccessActivityFragment();
                            Bundle args=new Bundle();
                            args.putBoolean("isService",true);
                            args.putString("service", Utils.sous_service.Lib_sous_service);
                            args.putString("montant", montant);
                            args.putString("moyen_paiement", Utils.user_data.client_contact);
                            args.putString("devise", "XOF");
                            args.putString("type_operation","Paiement de police Amsa");
                            args.putString("valeur_operation",ed_numPoliceGen.getText().toString());
                            args.putString("mtTotal", mtTotal);
                            args.putString("frais", frais);

                            alertDialog.dismiss();
                            fragment.setArguments(args);
                            // The host is cast to MainActivity, and the new fragment replaces the
                            // content of target_container with a slide-left animation.
                            Utils.switchFragmentWithAnimation(R.id.target_container, fragment, (MainActivity)getContext(), "SuccessActivityFragment", Utils.AnimationType.SLIDE_LEFT);

                            if (getActivity() != null){
                                ((MainActivity)getActivity()).progressDialog.dismiss();
                            } else if (getContext() != null) {
                                ((MainActivity) getContext()).progressDialog.dismiss();
                            }


                        }else {
                            Toast.makeText(getContext(), json.getString("message"), Toast.LENGTH_LONG).show();

                            if (getActivity() != null){
                                ((MainActivity)getActivity()).progressDialog.dismiss();
                            } else if (getContext() != null) {
                                ((MainActivity) getContext()).progressDialog.dismiss();
                            }
                            // On status false the cancel fragment receives the server message to
                            // display.
                            Fragment fragment = new CancelFragment();
                            Bundle args = new Bundle();
                            args.putString("msg",json.getString("message"));

                            alertDialog.dismiss();
                            fragment.setArguments(args);
                            Utils.switchFragmentWithAnimation(R.id.target_container, fragment, (MainActivity)getContext(), "CancelFragment", Utils.AnimationType.SLIDE_LEFT);
                        }
                    }catch (JSONException e){
                        // On a parse failure the screen is not switched; only the toast and the
                        // progress dismissal happen.
                        Toast.makeText(getContext(),"Erreur de connexion",Toast.LENGTH_LONG).show();
                        e.printStackTrace();

                        if (getActivity() != null){
                            ((MainActivity)getActivity()).progressDialog.dismiss();
                        } else if (getContext() != null) {
                            ((MainActivity) getContext()).progressDialog.dismiss();
                        }
                    }
                }
            });
        } catch (Exception e){

        }
    }

    /**
     * Builds the recap dialog from the values shown on the screen and the fee-quote values passed
     * in. It then wires the pay and refuse buttons; c is the context used to build the dialog.
     */
    @SuppressLint({"UseCompatLoadingForDrawables", "SetTextI18n"})
    public void showRecapAssuranceStd(Context c, String mt, String mttTotal, String frais){

        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        View view = layoutInflater.inflate(R.layout.dialog_recap_assur, null);
        TextView tv_recapNumP = (TextView) view.findViewById(R.id.tv_recapNumP);
        TextView tv_nomRecapPrdt = (TextView) view.findViewById(R.id.tv_nomRecapPrdt);
        TextView tv_nomRecapQtce = (TextView) view.findViewById(R.id.tv_nomRecapQtce);
        TextView tv_text3 = (TextView) view.findViewById(R.id.tv_text3);
        TextView tv_resultFrais = (TextView) view.findViewById(R.id.tv_resultFrais);
        TextView tv_resultMtTotal = (TextView) view.findViewById(R.id.tv_resultMtTotal);
        TextView tv_recapMt = (TextView) view.findViewById(R.id.tv_recapMt);
        TextView tv_nomRec=(TextView)view.findViewById(R.id.tv_nomRec);
        TextView tv_numRec=(TextView)view.findViewById(R.id.tv_numRec);
        Button btn_Recap_payer=(Button) view.findViewById(R.id.btn_Recap_payer);
        Button btn_refuser=(Button) view.findViewById(R.id.btn_refuser);
        TextView tv_recapCode=(TextView)view.findViewById(R.id.tv_recapCode);
        LinearLayout ln_code=(LinearLayout)view.findViewById(R.id.ln_code);

        btn_Recap_payer.setText("PAYER");
        tv_text3.setText("Nom et prénoms:");
        // The police, product, insured name and code are read from the views that the successful
        // lookup filled, so this must run after that step.
        tv_recapNumP.setText(ed_numPoliceGen.getText());
        tv_nomRecapPrdt.setText(tv_nom_prod.getText());
        tv_recapMt.setText(mt+" F CFA");
        tv_resultFrais.setText(frais);
        tv_nomRecapQtce.setText(tv_nom_assu.getText().toString());
        tv_recapCode.setText(ed_codePolice.getText().toString());
        tv_nomRec.setText(Utils.user_data.client_name + " "+ Utils.user_data.client_prenom);
        tv_numRec.setText(Utils.user_data.client_contact);
        // The total is displayed unchanged from the fee response.
        tv_resultMtTotal.setText(String.valueOf(mttTotal));

        final AlertDialog.Builder builder = new AlertDialog.Builder(c);
        builder.setView(view);
        // Kept in the field so the pay and refuse handlers and setTransactionStd can close it.
        alertDialog=builder.create();
        alertDialog.setCancelable(true);
        alertDialog.show();

        btn_Recap_payer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both values must be whole-number strings for Integer.parseInt; a value such as
                // "10150.5" throws NumberFormatException. With balance "12000" and total "10150"
                // the PIN dialog opens, while "9000" shows the insufficient-balance toast.
                if (Integer.parseInt(Utils.actu_solde) >= Integer.parseInt(mttTotal)){

                    // Final copies for the nested callbacks; montant, mttTt and fr end up as the
                    // success screen's amount, total and fee.
                    final String montant=mt;
                    final String mttTt=mttTotal;
                    final String fr=frais;
                    final String police=num;

                    LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
                    View pinView = layoutInflater.inflate(R.layout.dialog_pin, null);
                    IndicatorDots indicator_dots=(IndicatorDots) pinView.findViewById(R.id.indicator_dotsD);
                    PinLockView pin_lock_view=(PinLockView) pinView.findViewById(R.id.pin_lock_viewD);

                    final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setView(pinView);
                    alertDialogPaie=builder.create();
                    alertDialogPaie.setCancelable(true);
                    alertDialogPaie.show();

                    // Only onComplete acts; an empty entry or a digit change does nothing.
                    PinLockListener mPinLockListener = new PinLockListener() {
                        @Override
                        public void onComplete(String pin) {
                            Log.e("Utils", "lock code entered");
                            // The dots are cleared before the check, so a wrong PIN leaves a blank
                            // six-digit pad in the still-open dialog for another attempt.
                            pin_lock_view.resetPinLockView();
                            try {
                                // The entered PIN is compared as a string with
                                // Utils.getUser_mdp(). Any exception thrown in this block is
                                // caught below and only printed.
                                if(pin.equals(Utils.getUser_mdp())){

                                    if (getActivity() != null){
                                        ((MainActivity)getActivity()).progressDialog.show();
                                    } else if (getContext() != null) {
                                        ((MainActivity) getContext()).progressDialog.show();
                                    }

                                    // The transfer debits the total including fees, for example
                                    // "10150", to the supplier contact of the sub-service, with
                                    // the police number as the transfer details.
                                    HashMap<String, String> params = new HashMap<>();
                                    params.put("transaction_montant", mttTotal);
                                    params.put("transaction_frais", frais);
                                    params.put("sous_service_id", Utils.sous_service.Id_sous_service);
                                    params.put("trans_type","C");
                                    params.put("id_client", Utils.user_data.client_id);
                                    params.put("trans_type_recepteur", "F");
                                    params.put("client_contact_recepteur", Utils.sous_service.Frs_contact);
                                    params.put("trans_dss_id","");
                                    params.put("trans_details",ed_numPoliceGen.getText().toString());
                                    params.put("client_contact",Utils.user_data.client_contact);


                                    if (getActivity() != null){
                                        ((MainActivity)getActivity()).progressDialog.show();
                                    } else if (getContext() != null) {
                                        ((MainActivity) getContext()).progressDialog.show();
                                    }

                                    // This endpoint reports its result through an integer
                                    // "success" field and a "msg" field, unlike the "status" and
                                    // "message" fields of the other two endpoints.
                                    Utils.api_call(getContext(), "https://internal.service.example/v4-003/transfert.php", 1, params, new Utils.ResponseCallback() {

                                        @Override
                                        public void OnError(String error) {
                                            if (getActivity() != null){
                                                ((MainActivity)getActivity()).progressDialog.dismiss();
                                            } else if (getContext() != null) {
                                                ((MainActivity) getContext()).progressDialog.dismiss();
                                            }
                                        }

                                        @Override
                                        public void OnSuccess(String result) {
                                            JSONObject json;
                                            try{
                                                // The PIN dialog closes as soon as a response body
                                                // arrives, before it is parsed.
                                                alertDialogPaie.dismiss();
                                                Log.e("TranspRech", "resultPaiement: "+result);
                                                json = new JSONObject(result);
                                                // Only success equal to 1 continues to
                                                // setTransactionStd; any other value shows the
                                                // server's msg and stops there.
                                                if (json.getInt("success") == 1){
                                                    json.getString("data");
                                                    if (getActivity() != null){
                                                        ((MainActivity)getActivity()).progressDialog.dismiss();
                                                    } else if (getContext() != null) {
                                                        ((MainActivity) getContext()).progressDialog.dismiss();
                                                    }

                                                    // The transfer's data value becomes the reference
                                                    // recorded against the police, which chains the
                                                    // transfer step to the recording step.
                                                    setTransactionStd(ed_numPoliceGen.getText().toString(), Utils.user_data.client_name+" "+Utils.user_data.client_prenom, Utils.user_data.client_contact, json.getString("data"), Utils.sous_service.Id_sous_service, montant,mttTt,fr);

                                                }else {

                                                    Toast.makeText(getContext(), json.getString("msg"), Toast.LENGTH_LONG).show();
                                                    if (getActivity() != null){
                                                        ((MainActivity)getActivity()).progressDialog.dismiss();
                                                    } else if (getContext() != null) {
                                                        ((MainActivity) getContext()).progressDialog.dismiss();
                                                    }
                                                }
                                            }catch (JSONException e){
                                                Toast.makeText(getContext(),"Erreur de connexion",Toast.LENGTH_LONG).show();
                                                e.printStackTrace();
                                                if (getActivity() != null){
                                                    ((MainActivity)getActivity()).progressDialog.dismiss();
                                                } else if (getContext() != null) {
                                                    ((MainActivity) getContext()).progressDialog.dismiss();
                                                }
                                            }
                                        }
                                    });
                                } else {
                                    // A mismatch only shows a toast; the PIN dialog stays open
                                    // because nothing dismisses it on this branch.
                                    Toast.makeText(getContext(), "Le PIN est incorrect", Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e){
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onEmpty() {

                        }

                        @Override
                        public void onPinChange() {

                        }
                    };

                    // The indicator is linked directly, and a length of 6 means onComplete
                    // receives a six-digit entry.
                    pin_lock_view.mIndicatorDots=indicator_dots;
                    pin_lock_view.setPinLength(6);
                    pin_lock_view.setPinLockListener(mPinLockListener);
                }else {
                    Toast.makeText(getContext(),"Votre solde est insuffisant", Toast.LENGTH_LONG).show();
                }
                // The recap dialog closes after either branch, so after an insufficient-balance
                // toast the user must press Payer again to get a new quote.
                alertDialog.dismiss();
            }
        });

        // Refusing closes the recap without any network call and leaves the screen in the "Payer"
        // stage.
        btn_refuser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
    }
}

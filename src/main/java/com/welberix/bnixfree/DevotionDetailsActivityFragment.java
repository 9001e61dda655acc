/*
 * Lets a user give a donation from their balance in two server round trips. The user enters an
 * amount and a reason, and the fragment asks the server for fees. It then shows a recap dialog
 * with the amount, the fees and the total. If the balance covers the amount, a six-digit PIN
 * dialog appears, and a correct PIN posts the transfer. On the server's answer the fragment opens
 * a success or a cancel screen. The customer, the sub-service and the balance come from static
 * fields on Utils, and the two dialog fields are shared by the nested callbacks.
 */
package com.welberix.bnixfree;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hosted inside MainActivity: every progress-dialog and navigation call casts the activity or
 * context to MainActivity, so any other host causes a ClassCastException.
 */
public class DevotionDetailsActivityFragment extends Fragment {

    /**
     * Assigned in onAttach and read only by the back button to reach the activity's fragment
     * manager.
     */
    public FragmentActivity myContext;
    /**
     * Read from the fragment arguments; it decides whether the reason field is pre-filled and
     * locked or left for the user to type.
     */
    public String motif;
    /**
     * The amount field feeds the fee request, and the reason field becomes the transfer comment.
     */
    public EditText et_mt_don,et_motif;
    public Button bt_prop1,bt_prop2,bt_prop3,bt_prop4,bt_valider;
    /**
     * alertDialog holds the recap dialog and alertDialogPaie the PIN dialog; each is replaced
     * whenever a new fee answer or pay click arrives, and both are dismissed from inside later
     * callbacks.
     */
    public AlertDialog alertDialog, alertDialogPaie;

    public ImageButton ibBack;
    /**
     * The public no-argument constructor lets the framework re-create the fragment; all real
     * set-up happens in onAttach and onCreateView.
     */
    public DevotionDetailsActivityFragment() {
        List<Object> devotionValues = new ArrayList<>();
    }

    @Override
    public void onAttach(final Context context) {
        // Requires the host to be a FragmentActivity; any other context fails this cast during
        // attachment.
        myContext = (FragmentActivity) context;
        super.onAttach(context);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle b) // Creating View
    { // Inflate layout

        // The third argument is false because the fragment manager, not the inflater, attaches the
        // returned view to the container.
        View view = inflater.inflate(R.layout.fragment_devotion_details, container, false);
        // Precondition: the arguments bundle must exist and carry "motif"; a missing key gives
        // null, and the contains check below then throws.
        motif = getArguments().getString("motif");
        ibBack = (ImageButton) view.findViewById(R.id.ibBack);
        et_mt_don = (EditText) view.findViewById(R.id.et_mt_don);
        bt_prop1 = (Button) view.findViewById(R.id.bt_prop1);
        bt_prop2 = (Button) view.findViewById(R.id.bt_prop2);
        bt_prop3 = (Button) view.findViewById(R.id.bt_prop3);
        bt_prop4 = (Button) view.findViewById(R.id.bt_prop4);
        et_motif = (EditText) view.findViewById(R.id.et_motif);
        bt_valider = (Button) view.findViewById(R.id.bt_valider);

        // All six clickable views share one listener, which tells them apart by view id.
        ibBack.setOnClickListener(mEventListener);
        bt_prop1.setOnClickListener(mEventListener);
        bt_prop2.setOnClickListener(mEventListener);
        bt_prop3.setOnClickListener(mEventListener);
        bt_prop4.setOnClickListener(mEventListener);
        bt_valider.setOnClickListener(mEventListener);

        // A motif containing "Autre" leaves the reason field empty and editable; any other motif
        // is copied in and the field is disabled, so the user cannot change the comment sent with
        // the transfer.
        if(!motif.contains("Autre")){
            et_motif.setText(motif);
            et_motif.setEnabled(false);
        }
        return view;
    }



    /**
     * Dispatches clicks by id: back pops this fragment, the four preset buttons fill the amount
     * field, and validate starts the fee request.
     */
    public View.OnClickListener mEventListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ibBack:
                    // Pops synchronously, so this fragment leaves the screen before the click
                    // handler returns.
                    myContext.getSupportFragmentManager().popBackStackImmediate();
                    break;
                case R.id.bt_valider:
                    ArrayList<EditText> etList = new ArrayList<>();
                    etList.add(et_mt_don);
                    etList.add(et_motif);
                    // Both the amount and the reason must pass Utils.isformValid before any
                    // request is made. Spaces are removed from the amount, so a typed "10 000" is
                    // sent as "10000".
                    if(Utils.isformValid(etList)){
                        devotionService(et_mt_don.getText().toString().replace(" ",""),Utils.sous_service.Id_sous_service);
                    }
                    break;
                case R.id.bt_prop1:
                   // The presets only overwrite the text, so the user can still edit the value,
                   // and it goes through the same validation as a typed amount.
                   et_mt_don.setText("5000");
                    break;
                case R.id.bt_prop2:
                    et_mt_don.setText("10000");
                    break;
                case R.id.bt_prop3:
                    et_mt_don.setText("50000");
                    break;
                case R.id.bt_prop4:
                   et_mt_don.setText("100000");
                    break;
            }
        }
    };

    /**
     * Asks the server for the fees on amount mt within sub-service ss_svces. On a positive answer
     * it builds the recap dialog, and the pay button, PIN check and transfer call are wired up
     * inside that answer. The method returns at once, and all later work happens in the callbacks.
     */
    public void devotionService(final String mt, String ss_svces){
        try{
            Map<String, String> params = new HashMap<>();
            // The fee request carries only the amount, the sub-service id and the logged-in client
            // id from Utils.user_data.
            params.put("mt", mt);
            params.put("ss_svces", ss_svces);
            params.put("id_client", Utils.user_data.client_id);
            Log.i("DevotionDetail", "rechargerCard: "+params);
            // Shows MainActivity's progress dialog, trying getActivity first and then getContext.
            // Every callback below repeats this lookup to dismiss it, because the fragment may
            // already be detached when an answer arrives.
            if (getActivity() != null)
                ((MainActivity)getActivity()).progressDialog.show();
            else{
                if (getContext() != null)
                    ((MainActivity)getContext()).progressDialog.show();
            }
            // The fee endpoint returns JSON with a boolean "status"; when it is true, the figures
            // are in a "data" object.
            Utils.api_call(getContext(),"https://transport.payments.example/ws_v2/BFree/GetFeesDev",1,params,new Utils.ResponseCallback() {
                @Override
                public void OnSuccess(String result) {
                    try {
                        Log.i("DevotionDetail", "result rechargerCard: "+result);
                        JSONObject jsonObject = new JSONObject(result);
                        // A false status closes the progress dialog and shows the server's
                        // "message" text; no dialog is built.
                        if(jsonObject.getBoolean("status")){
                            if (getActivity() != null)
                                ((MainActivity)getActivity()).progressDialog.dismiss();
                            else{
                                if (getContext() != null)
                                    ((MainActivity)getContext()).progressDialog.dismiss();
                            }

                            Context context = getContext();
                            // The net amount, the total and the fees stay strings exactly as the
                            // server sent them. They are final because the pay listener, the PIN
                            // listener and the transfer callback all read them later.
                            final String montant =  jsonObject.getJSONObject("data").getString("mtht");

                            final String mtTotal =  jsonObject.getJSONObject("data").getString("mtttc");
                            final String frais =  jsonObject.getJSONObject("data").getString("frais");

                            // dialog_recap_assur is a shared recap layout; it is inflated with no
                            // parent because the AlertDialog supplies the window.
                            LayoutInflater factory = LayoutInflater.from(getActivity());
                            final View recapDialogView = factory.inflate(R.layout.dialog_recap_assur, null);

                            TextView tv_recapNumP = (TextView) recapDialogView.findViewById(R.id.tv_recapNumP);
                            final TextView tv_nomRecapPrdt = (TextView) recapDialogView.findViewById(R.id.tv_nomRecapPrdt);
                            final TextView tv_nomRecapQtce = (TextView) recapDialogView.findViewById(R.id.tv_nomRecapQtce);
                            TextView tv_recapMt = (TextView) recapDialogView.findViewById(R.id.tv_recapMt);

                            TextView tv_nomRec = (TextView) recapDialogView.findViewById(R.id.tv_nomRec);
                            TextView tv_numRec = (TextView) recapDialogView.findViewById(R.id.tv_numRec);

                            TextView tv_text1 = (TextView) recapDialogView.findViewById(R.id.tv_text1);
                            TextView tv_text2 = (TextView) recapDialogView.findViewById(R.id.tv_text2);
                            TextView tv_text3 = (TextView) recapDialogView.findViewById(R.id.tv_text3);

                            TextView tv_resultFrais = (TextView) recapDialogView.findViewById(R.id.tv_resultFrais);
                            TextView tv_resultMtTotal = (TextView) recapDialogView.findViewById(R.id.tv_resultMtTotal);

                            Button btn_Recap_payer = (Button) recapDialogView.findViewById(R.id.btn_Recap_payer);
                            Button btn_refuser = (Button) recapDialogView.findViewById(R.id.btn_refuser);
                            final LinearLayout ln_code = (LinearLayout) recapDialogView.findViewById(R.id.ln_code);


                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                            alertDialogBuilder.setView(recapDialogView);
                            // Only the first label stays visible; the second and third labels are
                            // set but then hidden together with their rows.
                            tv_text1.setText("Mobile:");
                            tv_text2.setText("Nº de sécurité sociale:");
                            tv_text3.setText("Type de paiement:");
                            btn_Recap_payer.setText("PAYER");

                            // Hides the code entry, the second and third labels, and the product
                            // and quantity rows, so the recap shows only the customer, the amount,
                            // the fees and the total.
                            ln_code.setVisibility(View.GONE);
                            tv_text2.setVisibility(View.GONE);
                            tv_text3.setVisibility(View.GONE);
                            tv_nomRecapPrdt.setVisibility(View.GONE);
                            tv_nomRecapQtce.setVisibility(View.GONE);



                            // The customer's own contact fills both the phone row and the
                            // recipient number row, and the recipient name is the client's name
                            // followed by the first name.
                            tv_recapNumP   .setText(Utils.user_data.client_contact);
                            tv_recapMt .setText(montant);
                            tv_nomRec.setText(Utils.user_data.client_name+" "+Utils.user_data.client_prenom);
                            tv_numRec  .setText(Utils.user_data.client_contact);
                            tv_resultFrais.setText(frais);
                            tv_resultMtTotal.setText(mtTotal);

                            // The recap is cancelable, so the user can dismiss it by tapping
                            // outside; nothing is sent in that case.
                            alertDialog = alertDialogBuilder.create();
                            alertDialog.setCancelable(true);
                            alertDialog.show();

                            btn_Recap_payer.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The balance in Utils.actu_solde and the net amount are both
                                    // parsed as ints. For example, a balance "12000" and an amount
                                    // "10000" pass, while a balance "8000" shows the
                                    // insufficient-balance toast and no PIN dialog.
                                    if(Integer.parseInt(Utils.actu_solde)>= Integer.parseInt(montant)) {
                                        Context context = getContext();
                                        LayoutInflater factory = LayoutInflater.from(getActivity());
                                        // The PIN dialog is built fresh on each pay click and
                                        // stored in alertDialogPaie so the transfer callback can
                                        // close it.
                                        final View PinDialogView = factory.inflate(R.layout.dialog_pin, null);
                                        final IndicatorDots indicatorDots = (IndicatorDots) PinDialogView.findViewById(R.id.indicator_dotsD);
                                        final PinLockView pinLockView = (PinLockView) PinDialogView.findViewById(R.id.pin_lock_viewD);

                                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

                                        alertDialogBuilder.setView(PinDialogView);
                                        alertDialogPaie = alertDialogBuilder.create();
                                        alertDialogPaie.setCancelable(true);
                                        alertDialogPaie.show();

                                        // The dots are linked before the length is set, so the
                                        // indicator shows exactly six positions.
                                        pinLockView. attachIndicatorDots(indicatorDots);
                                        pinLockView. setPinLength(6);
                                        pinLockView. setPinLockListener(new PinLockListener() {
                                            @Override
                                            public void onComplete(String pin) {
                                                Log.i("DevotionDetail", "lock code entered");
                                                pinLockView.resetPinLockView();
                                                try {
                                                    // Compares the entered PIN with Utils.getUser_mdp().
                                                    // A mismatch only shows a toast and leaves the PIN
                                                    // dialog open, with no limit on retries.
                                                    if(pin.equals(Utils.getUser_mdp())){
                                                        if (getActivity() != null)
                                                            ((MainActivity)getActivity()).progressDialog.show();
                                                        else{
                                                            if (getContext() != null)
                                                                ((MainActivity)getContext()).progressDialog.show();
                                                        }
                                                        // The transfer sends the total including fees
                                                        // together with the fees. The fixed types "C" and
                                                        // "F" are sent with the sub-service's Frs_contact as
                                                        // recipient contact. The sub-service label is the
                                                        // details text, and the reason field is the comment.
                                                        Map<String, String> params = new HashMap<>();
                                                        params.put("transaction_montant",mtTotal);
                                                        params.put("transaction_frais",frais);
                                                        params.put("sous_service_id",Utils.sous_service.Id_sous_service);
                                                        params.put("trans_type","C");
                                                        params.put("id_client",Utils.user_data.client_id);
                                                        params.put("trans_type_recepteur","F");
                                                        params.put("client_contact_recepteur",Utils.sous_service.Frs_contact);
                                                        params.put("trans_dss_id","");
                                                        params.put("trans_details",Utils.sous_service.Lib_sous_service);
                                                        params.put("trans_commentaire",et_motif.getText().toString());
                                                        params.put("client_contact",Utils.user_data.client_contact);

                                                        if (getActivity() != null)
                                                            ((MainActivity)getActivity()).progressDialog.show();
                                                        else{
                                                            if (getContext() != null)
                                                                ((MainActivity)getContext()).progressDialog.show();
                                                        }
                                                        // The second request performs the transfer; its JSON
                                                        // answer carries an integer "success" and, on
                                                        // failure, a "msg" text.
                                                        Utils.api_call(getContext(),"https://internal.payments.example/v4-003/transfert.php", 1, params, new Utils.ResponseCallback() {
                                                            @Override
                                                            public void OnSuccess(String result) {
                                                                try {
                                                                    // The PIN dialog is closed as soon as any answer
                                                                    // arrives, before the answer is parsed.
                                                                    alertDialogPaie.dismiss();
                                                                    Log.e("DevotionDetail", "result DevotionDetail: "+result);
                                                                    JSONObject jsonObject = new JSONObject(result);
                                                                    // Only success == 1 counts as success; any other
                                                                    // value takes the cancel path with the server's
                                                                    // message.
                                                                    if(jsonObject.getInt("success")==1){

                                                                        SuccessActivityFragment success_open = new SuccessActivityFragment();
                                                                        // The success screen receives the net amount, the
                                                                        // total and the fees separately, the fixed currency
                                                                        // code XOF, and an operation type made by prefixing
                                                                        // "Don " to the sub-service label.
                                                                        Bundle args = new Bundle();
                                                                        args.putBoolean("isService",true);
                                                                        args.putString("service",Utils.sous_service.Lib_sous_service);
                                                                        args.putString("montant",montant);
                                                                        args.putString("moyen_paiement",Utils.user_data.client_contact);
                                                                        args.putString("devise","XOF");
                                                                        args.putString("type_operation","Don "+Utils.sous_service.Lib_sous_service);
                                                                        args.putString("valeur_operation","Dons");
                                                                        args.putString("mtTotal",mtTotal);
                                                                        args.putString("frais",frais);
                                                                        alertDialog.dismiss();
                                                                        success_open.setArguments(args);
                                                                        // Replaces the content of target_container with the
                                                                        // success screen using a left slide; the cast needs
                                                                        // the context to be MainActivity.
                                                                        Utils.switchFragmentWithAnimation(R.id.target_container, success_open, (MainActivity)getContext(),"SuccessActivityFragment", Utils.AnimationType.SLIDE_LEFT);
                                                                        if (getActivity() != null)
                                                                            ((MainActivity)getActivity()).progressDialog.dismiss();
                                                                        else{
                                                                            if (getContext() != null)
                                                                                ((MainActivity)getContext()).progressDialog.dismiss();
                                                                        }

                                                                    }else {
                                                                        // The server message appears twice: once as a toast
                                                                        // and once as the argument of the cancel screen.
                                                                        Toast.makeText(getContext(), jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                                                                        if (getActivity() != null)
                                                                            ((MainActivity)getActivity()).progressDialog.dismiss();
                                                                        else{
                                                                            if (getContext() != null)
                                                                                ((MainActivity)getContext()).progressDialog.dismiss();
                                                                        }
                                                                        CancelFragment cancel_open = new CancelFragment();
                                                                        Bundle args = new Bundle();
                                                                        args.putString("msg",jsonObject.getString("msg"));
                                                                        alertDialog.dismiss();
                                                                        cancel_open.setArguments(args);
                                                                        // The cancel screen is tagged "CancelFragment" and
                                                                        // slides in the same way as the success screen.
                                                                        Utils.switchFragmentWithAnimation(R.id.target_container, cancel_open, (MainActivity)getContext(),"CancelFragment", Utils.AnimationType.SLIDE_LEFT);
                                                                    }
                                                                }
                                                                catch (JSONException e) {
                                                                    // An unparsable transfer answer only closes the
                                                                    // progress dialog; no screen change happens, and the
                                                                    // user stays on the donation form.
                                                                    e.printStackTrace();
                                                                    if (getActivity() != null)
                                                                        ((MainActivity)getActivity()).progressDialog.dismiss();
                                                                    else{
                                                                        if (getContext() != null)
                                                                            ((MainActivity)getContext()).progressDialog.dismiss();
                                                                    }
                                                                }
                                                            }
                                                            @Override
                                                            public void OnError(String error) {
                                                                if (getActivity() != null)
                                                                    ((MainActivity)getActivity()).progressDialog.dismiss();
                                                                else{
                                                                    if (getContext() != null)
                                                                        ((MainActivity)getContext()).progressDialog.dismiss();
                                                                }
                                                            }
                                                        });

                                                    }else {
                                                        Toast.makeText(getContext(), "Le PIN est incorrect", Toast.LENGTH_LONG).show();
                                                    }
                                                }catch (Exception e){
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
                                    }else{
                                        Toast.makeText(getContext(), "Votre solde est insuffisant", Toast.LENGTH_LONG).show();
                                    }
                                    // The recap dialog closes after every pay click, whether the
                                    // PIN dialog opened or the balance was too low.
                                    alertDialog.dismiss();
                                }
                            });
                            btn_refuser.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Refusing closes the recap without any request; the amount
                                    // and reason stay in the form for another try.
                                    alertDialog.dismiss();
                                }
                            });


                        }else {
                            if (getActivity() != null)
                                ((MainActivity)getActivity()).progressDialog.dismiss();
                            else{
                                if (getContext() != null)
                                    ((MainActivity)getContext()).progressDialog.dismiss();
                            }
                            // Shows the server's "message" field for a negative status.
                            Toast.makeText(getContext(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                        }
                    }  catch (JSONException e) {
                        // A fee answer that is not the expected JSON shows a connection-error
                        // toast and closes the progress dialog.
                        Toast.makeText(getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                        if (getActivity() != null)
                            ((MainActivity)getActivity()).progressDialog.dismiss();
                        else{
                            if (getContext() != null)
                                ((MainActivity)getContext()).progressDialog.dismiss();
                        }
                    }
                }
                @Override
                public void OnError(String error) {
                    // A failed fee request only closes the progress dialog, so the form stays
                    // ready for another attempt.
                    if (getActivity() != null)
                        ((MainActivity)getActivity()).progressDialog.dismiss();
                    else{
                        if (getContext() != null)
                            ((MainActivity)getContext()).progressDialog.dismiss();
                    }
                }
            });

        }catch (Exception e){

        }
    }

}

/*
 * Final registration step of the sign-up flow. On view creation it requests the list of security
 * questions and turns each into a radio button. The selection listener copies the chosen question
 * into tv_qst and tv_idqst. The finish button validates the password pair and the answer, requires
 * READ_PHONE_STATE, and stores any promo code. It then opens a recap dialog built from
 * Utils.infosInsriptions, whose confirm button sends the registration request and, on success,
 * moves to RegisterCompletedActivityFragment. Every network path shows and later dismisses the
 * progress dialog owned by the hosting MainActivity, so the fragment expects to live in that
 * activity.
 */
package com.welberix.bnixfree;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.activities.MainActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Inscription3Fragment extends Fragment {
    public Button bt_terminer;
    public ImageButton ibBack;
    public TextView tvsupport3;
    /**
     * Request code passed to requestPermissions when READ_PHONE_STATE is missing.
     */
    public int PHONE_CODE = 1;
    public EditText et_reponse ;
    public SharedPreferences pref;
    /**
     * tv_qst holds the selected question's label, shown in the recap. tv_idqst holds its id as
     * text, which is what the registration sends as question_id.
     */
    public TextView tv_qst,tv_idqst;
    /**
     * Numeric copy of the selected question id, written by the selection listener.
     */
    public int idquest;
    public EditText etCodePromo,etPassword, etPasswordConfirm;
    public RadioGroup rg_questS;
    /**
     * Stays null until the question list reply succeeds, then holds one label per radio button in
     * server order.
     */
    public ArrayList<String> question = null;
    public Inscription3Fragment() {
    }

    /**
     * Set in onAttach by casting the host context. A host that is not a FragmentActivity throws
     * ClassCastException on attach.
     */
    public @NonNull
    FragmentActivity myContext;
    @Override
    public void onAttach(@NonNull Context context) {
        myContext = (FragmentActivity)context;
        super.onAttach(context);
    }

    @Override
    public @NonNull View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching it to the container, because the fragment manager
        // attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_inscription3, container, false);

        bt_terminer = view.findViewById(R.id.bt_terminer);
        ibBack = view.findViewById(R.id.ibBack);
        tvsupport3 = view.findViewById(R.id.tvsupport3);
        rg_questS = view.findViewById(R.id.rg_questS);
        tv_qst = view.findViewById(R.id.tv_qst);
        tv_idqst = view.findViewById(R.id.tv_idqst);
        etPasswordConfirm = view.findViewById(R.id.etPasswordConfirm);
        et_reponse = view.findViewById(R.id.et_reponse);
        etPassword = view.findViewById(R.id.etPassword);
        etCodePromo = view.findViewById(R.id.etCodePromo);
        // One shared listener serves both buttons and branches on the clicked view's id.
        bt_terminer.setOnClickListener(mEventListener);
        ibBack.setOnClickListener(mEventListener);
        // The whole question request is wrapped so that an exception while issuing it is swallowed
        // and the screen still finishes building.
        try {
            HashMap<String,String> params = new HashMap<>();
            params.put("","");
            // The spinner is shown before the call, and each callback branch below dismisses it.
            if (getActivity() != null) {
                ((MainActivity) getActivity()).progressDialog.show();
            } else if (getContext() != null) {
                ((MainActivity) getContext()).progressDialog.show();
            }
            // The question list request passes 0 as the third argument.
            Utils.api_call(getContext(), "https://api.backend.example/v4-003/questions.php",0,params, new Utils.ResponseCallback() {

                @Override
                public void OnError (String response){
                    Log.e("OnError : ", response);
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).progressDialog.dismiss();
                    } else if (getContext() != null) {
                        ((MainActivity) getContext()).progressDialog.dismiss();
                    }
                }

                @Override

                public void OnSuccess (String Response){
                    try {
                        JSONObject result = new JSONObject(Response);
                        // Only an integer success equal to 1 builds the list. Otherwise pinError
                        // is shown, and a missing field is reported as a connection error.
                        if(result.getInt("success")==1) {
                            Log.i("Json : ", "result: " + Response);
                            question = new ArrayList<String>();
                            JSONArray jsonArray = result.getJSONArray("data");

                            // Each entry becomes one radio button. For example, entries with
                            // qst_id "1" and "2" give buttons with ids 1 and 2 in that order.
                            for (int i=0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                String qst_Libelle = object.getString("qst_libelle");
                                question.add(object.getString("qst_libelle"));
                                RadioButton rb = new RadioButton(getContext());
                                // The button's view id is the parsed qst_id, so the id reported by
                                // the group is the server's question id.
                                rb.setId(Integer.parseInt(object.getString("qst_id")));
                                rb.setText(object.getString("qst_libelle"));
                                rb.setTextColor(Color.BLACK);
                                rg_questS.addView(rb);
                            }
                            ((RadioButton)rg_questS.getChildAt(0)).setChecked(true);
                            // The first button was just checked as a default, which fires the
                            // questions listener and fills tv_qst and tv_idqst.
                            if (getActivity() != null) {
                                ((MainActivity) getActivity()).progressDialog.dismiss();
                            } else if (getContext() != null) {
                                ((MainActivity) getContext()).progressDialog.dismiss();
                            }

                        }else{
                            Toast.makeText(getContext(),result.getString("pinError"), Toast.LENGTH_LONG).show();
                            if (getActivity() != null) {
                                ((MainActivity) getActivity()).progressDialog.dismiss();
                            } else if (getContext() != null) {
                                ((MainActivity) getContext()).progressDialog.dismiss();
                            }
                        }
                    } catch (JSONException e) {
                        // A reply that cannot be parsed is shown to the user as a connection
                        // error.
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
        }catch (Exception e){}

        // Logs the shared sign-up data collected by earlier steps, which this screen reads from
        // and adds the promo code to.
        Log.i("Inscription3Fragment","Utils.infosInsriptions: "+Utils.infosInsriptions);

        // The default and later selections reach tv_qst and tv_idqst only through this listener.
        // Both showDialog and the registration request read those views.
        rg_questS.setOnCheckedChangeListener(questions);

        // The help line appends Utils.numero_support to a fixed prefix.
        tvsupport3.setText("*Besoin d'aide ? Contactez-nous au "+Utils.numero_support);

        return view;
    }


    /**
     * Created with the fragment instance, so it already exists when onCreateView assigns it to the
     * buttons.
     */
    public final View.OnClickListener mEventListener = new View.OnClickListener() {
        public void onClick(View view) {
            if(view.getId()==R.id.bt_terminer){
                // Checks run in order: the three fields are non-empty, the password passes
                // Utils.isValidPassword and has at least 8 characters, the two passwords match,
                // and the permission is granted. The recap opens only when all of them pass.
                final ArrayList<EditText> lisform = new ArrayList<EditText>();
                lisform.add(etPassword);
                lisform.add(etPasswordConfirm);
                lisform.add(et_reponse);
                if (Utils.isformValid(lisform)) {
                    // For example, a 7-character password fails here even if isValidPassword
                    // accepts it, and the rules dialog below is shown.
                    if (Utils.isValidPassword(etPassword.getText().toString()) && etPassword.getText().toString().length() >= 8){

                        if (Utils.arePasswordsConformed(etPassword, etPasswordConfirm)){
                            // The recap opens only once READ_PHONE_STATE is granted.
                            boolean havePhoneState = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
                            if(havePhoneState) {
                                // A promo code typed here is kept for the registration before the recap opens.
                                if (!etCodePromo.getText().toString().equals("")) {
                                    Utils.infosInsriptions.promo = etCodePromo.getText().toString();
                                }
                                // The recap dialog carries the confirm button that actually sends
                                // the registration.
                                showDialog();
                            }else{
                                ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_PHONE_STATE);
                                // Requesting the permission does not continue the flow, so after
                                // granting it the user has to press finish again.
                                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_PHONE_STATE}, PHONE_CODE);
                                Toast.makeText(getContext(),"Vous pouvez activer cette permission dans vos parametres",Toast.LENGTH_SHORT).show();
                            }
                        }
                    }else {
                        // Shown whenever the strength or length check fails. It lists the rules
                        // the password must meet.
                        androidx.appcompat.app.AlertDialog.Builder inscription = new androidx.appcompat.app.AlertDialog.Builder(getContext());
                        inscription.setMessage("Votre mot de passe doit contenir au moins :\n.8 caractères " +
                                "\n.un chiffre " +
                                "\n.un caractère spécial " +
                                "\n.une lettre miniscule " +
                                "\n.une lettre majuscule ")
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int arg1) {
                                        dialog.dismiss();
                                    }
                                });
                        inscription.create().show();
                    }
                }
            }else if (view.getId()==R.id.ibBack) {

                // The back button pops this fragment synchronously, returning to the previous
                // registration step.
                myContext.getSupportFragmentManager().popBackStackImmediate();

            }
        }

    };

    /**
     * Replaced by each showDialog call. Confirm handlers capture the instance that was shown at
     * click time.
     */
    public AlertDialog alertDialog;
    /**
     * Builds the recap from Utils.infosInsriptions and this fragment's question and answer views,
     * shows it as cancelable, and wires its confirm button to the registration request. Opening it
     * again creates a new dialog and overwrites alertDialog.
     */
    private void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.dialog_recap_inscription, null);
        TextView nomRecap = view.findViewById(R.id.tv_nomRe);
        TextView prenomRecap = view.findViewById(R.id.tv_code_invite);
        TextView tv_tel = view.findViewById(R.id.tv_tel);
        TextView tv_naiss = view.findViewById(R.id.tv_naiss);
        TextView tv_lieuNaiss = view.findViewById(R.id.tv_lieuNaiss);
        TextView tv_sexe = view.findViewById(R.id.tv_sexe);
        TextView tv_nat = view.findViewById(R.id.tv_nat);
        TextView tv_piece = view.findViewById(R.id.tv_piece);
        TextView tv_datedel = view.findViewById(R.id.tv_datedel);
        TextView tv_dateExp = view.findViewById(R.id.tv_dateExp);
        TextView tv_lieudel = view.findViewById(R.id.tv_lieudel);
        TextView tv_ville = view.findViewById(R.id.tv_ville);
        TextView tv_pays = view.findViewById(R.id.tv_pays);
        TextView tv_prof = view.findViewById(R.id.tv_profRec);
        TextView tv_mail = view.findViewById(R.id.tv_mailRec);
        TextView tv_Rps = view.findViewById(R.id.tv_rpse);
        TextView tv_qst = view.findViewById(R.id.tv_qstS);
        Button btn_Recap_inscr = view.findViewById(R.id.btn_Recap_inscr);
        builder.setView(view);
        // Last name and first names are joined with a single space, for example "Doe" and "Jane"
        // give "Doe Jane".
        nomRecap.setText(Utils.infosInsriptions.nom + " "+ Utils.infosInsriptions.prenoms);
        tv_tel.setText(Utils.infosInsriptions.mobile);
        tv_dateExp.setText(Utils.infosInsriptions.dateVal);
        // The tv_code_invite view shows the invitation code.
        prenomRecap.setText(Utils.infosInsriptions.invitation);
        tv_naiss.setText(Utils.infosInsriptions.dateNaiss);
        tv_lieuNaiss.setText(Utils.infosInsriptions.lieuNaiss);
        tv_sexe.setText(Utils.infosInsriptions.sexe);
        tv_nat.setText(Utils.infosInsriptions.nat);
        tv_piece.setText(Utils.infosInsriptions.piece);
        tv_datedel.setText(Utils.infosInsriptions.dateDel);
        tv_lieudel.setText(Utils.infosInsriptions.lieuDel);
        tv_ville.setText(Utils.infosInsriptions.ville);
        tv_pays.setText(Utils.infosInsriptions.pays);
        tv_prof.setText(Utils.infosInsriptions.prof);
        tv_mail.setText(Utils.infosInsriptions.mail);
        // The local tv_qst here is the recap's own view. this.tv_qst is the fragment's
        // selected-question label being copied into it.
        tv_qst.setText(this.tv_qst.getText().toString());
        tv_Rps.setText(et_reponse.getText().toString());
        alertDialog = builder.create();
        // Being cancelable, the recap can be dismissed with back or an outside tap without sending
        // anything.
        alertDialog.setCancelable(true);
        alertDialog.show();

        // The confirm button repeats the same request as Inscription3Fragment$4, but reads the
        // fragment's views directly.
        btn_Recap_inscr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // the dialog shown at click time is the one closed on success
                final AlertDialog shownDialog = alertDialog;
                try{
                    HashMap params = new HashMap<>();
                    // parent_code is sent only for a non-empty invitation. A null invitation
                    // throws, and the final catch handles it.
                    if(!Utils.infosInsriptions.invitation.equals(""))params.put("parent_code",Utils.infosInsriptions.invitation);
                    // What is sent under password is Utils.encryptPassword's result for the typed
                    // password.
                    String encate_mp = Utils.encryptPassword(etPassword.getText().toString());
                    params.put("pays",Utils.infosInsriptions.pays);
                    params.put("mobile",Utils.infosInsriptions.mobile);
                    params.put("password",encate_mp);
                    params.put("client_lieu_naiss",Utils.infosInsriptions.lieuNaiss);
                    params.put("client_nationnalite",Utils.infosInsriptions.nat);
                    params.put("client_localisation",Utils.infosInsriptions.ville);
                    params.put("client_profession",Utils.infosInsriptions.prof);
                    params.put("nom",Utils.infosInsriptions.nom);
                    params.put("prenom",Utils.infosInsriptions.prenoms);
                    params.put("birthday",Utils.infosInsriptions.dateNaiss);
                    params.put("sexe",Utils.infosInsriptions.sexe);
                    params.put("cni_num",Utils.infosInsriptions.numPiece);
                    // question_id comes from tv_idqst, which mirrors the checked radio button's
                    // id.
                    params.put("question_id",tv_idqst.getText().toString());
                    params.put("response",et_reponse.getText().toString());
                    params.put("type_pieces",Utils.infosInsriptions.piece);
                    params.put("mail",Utils.infosInsriptions.mail);
                    params.put("indicatif",Utils.infosInsriptions.indicatif);
                    params.put("date_exp",Utils.infosInsriptions.dateVal);
                    params.put("client_photo",Utils.infosInsriptions.imgphoto);
                    params.put("client_photo_cni",Utils.infosInsriptions.imgpiece1);
                    params.put("client_photo_cni_v",Utils.infosInsriptions.imgpiece2);
                    // code_categorie is the promo stored by the finish handler when a code was
                    // typed, otherwise whatever earlier steps left in infosInsriptions.
                    params.put("code_categorie",Utils.infosInsriptions.promo);
                    // The imei, ipadd and macadd keys all take their value from Utils.getMobileIP.
                    params.put("imei",Utils.getMobileIP(getContext()));
                    params.put("model", Build.MODEL);
                    params.put("ipadd", Utils.getMobileIP(getContext()));
                    params.put("numserie", Build.SERIAL);
                    params.put("macadd", Utils.getMobileIP(getContext()));
                    // Only the key names are logged, so the password and answer values do not
                    // appear in the log.
                    Log.i("Inscription 3","param inscription 3: "+params.keySet());

                    // The spinner is shown before the request, and each callback path below
                    // dismisses it.
                    if(getActivity() != null){
                        ((MainActivity)getActivity()).progressDialog.show();
                    }else if(getContext() != null){
                        ((MainActivity)getContext()).progressDialog.show();
                    }
                    // Registration is sent with 1 as the third argument, where the question list
                    // used 0.
                    Utils.api_call(getContext(), "https://api.backend.example/v4-003/kyc.php",1, params, new Utils.ResponseCallback() {
                        @Override
                        public void OnError (String response){
                            ((MainActivity)getActivity()).progressDialog.dismiss();
                        }

                        @Override
                        public void OnSuccess (String Response){
                            try {
                                Log.i("Inscription3","result: "+Response);
                                JSONObject result = new JSONObject(Response);
                                // A true status leads to the completion screen. A missing status
                                // or missing data fields raise JSONException and fall to the
                                // generic error.
                                if(result.getBoolean("status")) {
                                    Fragment fragment = new RegisterCompletedActivityFragment();
                                    Bundle data = new Bundle();
                                    data.putBoolean("isEdit", false);
                                    // The completion screen receives the account number and name
                                    // from the reply's data object, with isEdit false.
                                    data.putString("number", result.getJSONObject("data").getString("number"));
                                    data.putString("name", result.getJSONObject("data").getString("name"));
                                    fragment.setArguments(data);
                                    // Mode 0 is MODE_PRIVATE. The UserConnexion preferences are
                                    // reopened to clear the stored mobile.
                                    pref = getContext().getSharedPreferences("UserConnexion", 0);
                                    SharedPreferences.Editor editor = pref.edit();
                                    // commit writes synchronously, so the cleared mobile is saved
                                    // before navigation.
                                    editor.putString("mobile", "");
                                    editor.commit();
                                    // Closing the dialog captured at click time, rather than
                                    // re-reading alertDialog, closes the one that issued this
                                    // request.
                                    shownDialog.dismiss();
                                    // The completion fragment slides in from the right into
                                    // target_container under the tag "LoginActivityFragment".
                                    Utils.switchFragmentWithAnimation(R.id.target_container, fragment, getActivity(), "LoginActivityFragment", Utils.AnimationType.SLIDE_LEFT);
                                    ((MainActivity)getActivity()).progressDialog.dismiss();

                                }
                                else {
                                    // On refusal, the server's msg is shown and the recap stays
                                    // open for a retry.
                                    Toast.makeText(getContext(), result.getString("msg"), Toast.LENGTH_LONG).show();
                                    ((MainActivity)getActivity()).progressDialog.dismiss();
                                }

                            } catch (JSONException e) {
                                // A malformed reply shows a generic error and leaves the recap
                                // open.
                                e.printStackTrace();
                                Toast.makeText(getContext(), "Une erreur est survenue", Toast.LENGTH_LONG).show();
                                ((MainActivity)getActivity()).progressDialog.dismiss();
                            }

                        }
                    });
                }catch (Exception e){
                    ((MainActivity)getActivity()).progressDialog.dismiss();
                    // An exception while building or sending, such as a null field, hides the
                    // spinner and shows a generic error.
                    Toast.makeText(getContext(), "Une erreur est survenue", Toast.LENGTH_LONG).show();
                }
            }




        });



    }



    /**
     * Keeps tv_qst, tv_idqst and idquest in step with the checked question. The finish flow and
     * the registration request read these values.
     */
    private RadioGroup.OnCheckedChangeListener questions = new RadioGroup.OnCheckedChangeListener() {


        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // A cleared selection arrives as -1, for which findViewById returns null, so the
            // previous question stays recorded.
            final RadioButton rb = (RadioButton) group.findViewById(checkedId);

            if(rb != null) {
                // The id is stored as text in tv_idqst because the request reads question_id from
                // that view's text.
                String id = String.valueOf(rb.getId());

                tv_qst.setText(rb.getText());
                tv_idqst.setText(id);
                idquest = rb.getId();

                Log.i("tv_qst","tv_qst: "+tv_qst.getText());
                Log.i("tv_qst","idquest: "+ idquest);
            }
        }
    };

}

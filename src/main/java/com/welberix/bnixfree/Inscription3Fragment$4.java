/*
 * Click handler for the recap dialog's confirm button. It gathers the registration data held in
 * Utils.infosInsriptions, together with the password, security question and answer from the owning
 * fragment's views, and sends it to the registration endpoint. While the request runs, the
 * progress dialog on the hosting MainActivity is shown. On a true status, the reply's number and
 * name go to RegisterCompletedActivityFragment, the stored mobile is cleared, and the recap dialog
 * is closed. Any other status shows the server message.
 */
package com.welberix.bnixfree;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.activities.MainActivity;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class Inscription3Fragment$4
        implements View.OnClickListener {
    @Override
    public final void onClick(View view) {

        // The dialog is read at click time and captured by the callback below. A later showDialog
        // that replaces owner.alertDialog does not change which dialog this request closes.
        AlertDialog alertDialog = this.owner.alertDialog;

        try {
            HashMap params = new HashMap<>();
            // The parent code is sent only when an invitation was entered. Calling equals on a
            // null invitation would throw, and the catch at the bottom handles it.
            if(!Utils.infosInsriptions.invitation.equals("")) {
                params.put("parent_code", Utils.infosInsriptions.invitation);
            }
            // The password field carries the value returned by Utils.encryptPassword for the typed
            // text, not the text itself.
            String encate_mp = Utils.encryptPassword(this.owner.etPassword.getText().toString());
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
            // The question id is read from tv_idqst, which the group's change listener fills. With
            // no question selected, its text is whatever the layout holds.
            params.put("question_id",this.owner.tv_idqst.getText().toString());
            params.put("response",this.owner.et_reponse.getText().toString());
            params.put("type_pieces",Utils.infosInsriptions.piece);
            params.put("mail",Utils.infosInsriptions.mail);
            params.put("indicatif",Utils.infosInsriptions.indicatif);
            params.put("date_exp",Utils.infosInsriptions.dateVal);
            params.put("client_photo",Utils.infosInsriptions.imgphoto);
            params.put("client_photo_cni",Utils.infosInsriptions.imgpiece1);
            params.put("client_photo_cni_v",Utils.infosInsriptions.imgpiece2);
            params.put("code_categorie",Utils.infosInsriptions.promo);
            // The imei, ipadd and macadd entries all take their value from Utils.getMobileIP.
            params.put("imei", Utils.getMobileIP(this.owner.getContext()));
            params.put("model", Build.MODEL);
            params.put("ipadd", Utils.getMobileIP(this.owner.getContext()));
            params.put("numserie", Build.SERIAL);
            params.put("macadd", Utils.getMobileIP(this.owner.getContext()));
            // Only the key set is logged, so the password and answer values stay out of the log.
            Log.i("Inscription 3","param inscription 3: "+params.keySet());
            // The spinner is shown before the call, and every callback path below dismisses it.
            if(this.owner.getActivity() != null){
                ((MainActivity)this.owner.getActivity()).progressDialog.show();
            }else if(this.owner.getContext() != null){
                ((MainActivity)this.owner.getContext()).progressDialog.show();
            }
            // The call passes 1 as its third argument, where the question load passes 0.
            Utils.api_call(this.owner.getContext(), "https://api.backend.example/v4-003/kyc.php",1, params, new Utils.ResponseCallback() {
                @Override
                public void OnError (String response){
                    ((MainActivity)owner.getActivity()).progressDialog.dismiss();
                }

                @Override
                public void OnSuccess (String Response){
                    try {
                        Log.i("Inscription3","result: "+Response);
                        JSONObject result = new JSONObject(Response);
                        // A true status is required. A missing status, or missing data.number or
                        // data.name, raises JSONException and falls to the generic error.
                        if(result.getBoolean("status")) {
                            Fragment fragment = new RegisterCompletedActivityFragment();
                            Bundle data = new Bundle();
                            data.putBoolean("isEdit", false);
                            data.putString("number", result.getJSONObject("data").getString("number"));
                            data.putString("name", result.getJSONObject("data").getString("name"));
                            fragment.setArguments(data);
                            // Mode 0 is MODE_PRIVATE. Emptying mobile in UserConnexion happens
                            // before the recap dialog closes and the completion fragment is shown.
                            owner.pref = owner.getContext().getSharedPreferences("UserConnexion", 0);
                            SharedPreferences.Editor editor = owner.pref.edit();
                            editor.putString("mobile", "");
                            editor.commit();
                            alertDialog.dismiss();
                            Utils.switchFragmentWithAnimation(R.id.target_container, fragment, owner.getActivity(), "LoginActivityFragment", Utils.AnimationType.SLIDE_LEFT);
                            ((MainActivity)owner.getActivity()).progressDialog.dismiss();

                        }
                        else {
                            // On refusal, the server's msg is shown and the recap dialog stays
                            // open for another attempt.
                            Toast.makeText(owner.getContext(), result.getString("msg"), Toast.LENGTH_LONG).show();
                            ((MainActivity)owner.getActivity()).progressDialog.dismiss();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(owner.getContext(), "Une erreur est survenue", Toast.LENGTH_LONG).show();
                        ((MainActivity)owner.getActivity()).progressDialog.dismiss();
                    }

                }
            });
        }catch (Exception e){
            ((MainActivity)owner.getActivity()).progressDialog.dismiss();
            // Any exception while building the request, such as a null field, hides the spinner
            // and shows a generic error instead of crashing the click.
            Toast.makeText(owner.getContext(), "Une erreur est survenue", Toast.LENGTH_LONG).show();
        }
    }


    public Inscription3Fragment$4(Inscription3Fragment f ) {
        owner = f;
    }

    public final Inscription3Fragment owner;
}

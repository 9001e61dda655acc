/*
 * Runs when the user confirms the add-account dialog. It builds the account-creation request from
 * the login reply's "data" array and the credentials kept on the login fragment, shows the
 * progress dialog and posts the request, with AddAccountResponseCallback handling the reply. If
 * the reply lacks the needed entries, a generic toast is shown and the dialog is dismissed.
 */
package com.welberix.bnixfree;

import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.activities.MainActivity;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class ConfirmAddClickListener implements DialogInterface.OnClickListener {
    public final LoginResponseCallback loginCallback;
    /**
     * The successful login reply. Its "data" array must hold at least seven entries, because index
     * 6 is read.
     */
    public final JSONObject json;
    public ConfirmAddClickListener(final LoginResponseCallback loginCallback, final JSONObject json) {
        this.loginCallback=loginCallback;
        this.json=json;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            HashMap<String,String> param = new HashMap<>();
            // Positions in "data" carry meaning: index 0 is sent as the account number, index 6 as
            // the client number, and index 2 goes inside the account title.
            param.put("num_compte", json.getJSONArray("data").getString(0));
            param.put("client_number", json.getJSONArray("data").getString(6));
            param.put("numero_client", " ");
            // Taken from the shared user data, so a user must be logged in before this runs.
            param.put("client_id", Utils.user_data.client_id);
            param.put("intitule_compte", "BNI Finances ("+json.getJSONArray("data").getString(2)+")");
            param.put("login_valoryx", loginCallback.fragment.login_valoryx);
            param.put("password_valoryx", loginCallback.fragment.password_valoryx);

            // the password is left out of the log
            HashMap<String,String> logParam = new HashMap<>(param);
            logParam.remove("password_valoryx");
            Log.i("ChoixCompteFragment", "param: "+logParam);
            if(loginCallback.fragment.getActivity() != null)
                ((MainActivity)loginCallback.fragment.getActivity()).progressDialog.show();
            else if(loginCallback.fragment.getContext() != null)
                ((MainActivity)loginCallback.fragment.getContext()).progressDialog.show();
            // Passing this listener lets the callback reach the login fragment through
            // loginCallback.
            Utils.api_call(loginCallback.fragment.getContext(), "https://internal-api.example/v4-003/compte_bancaire.php?op=c", 1,param, new AddAccountResponseCallback(this));

        } catch (JSONException e) {
            // Reached when "data" is absent or too short; no request is sent in that case.
            Toast.makeText(loginCallback.fragment.getContext(), "Oups quelque chose a mal tourné", Toast.LENGTH_LONG).show();
            e.printStackTrace();
            if(loginCallback.fragment.getActivity() != null)
                ((MainActivity)loginCallback.fragment.getActivity()).progressDialog.dismiss();
            else if(loginCallback.fragment.getContext() != null)
                ((MainActivity)loginCallback.fragment.getContext()).progressDialog.dismiss();
        }
    }
}

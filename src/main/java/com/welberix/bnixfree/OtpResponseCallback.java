/*
 * Handles the reply to the one-time code request made by AccountsResponseCallback. On a true
 * "status" it opens ConfirmCompteOtpActivityFragment, passing the client ID, the phone number and
 * the reply's "pinId" and "message" as arguments; otherwise it toasts the server's "message".
 * Network and parse errors show a connection toast, and every path dismisses the progress dialog
 * through the fragment held by accountsCallback.
 */
package com.welberix.bnixfree;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.activities.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

public final class OtpResponseCallback implements Utils.ResponseCallback {
    /**
     * Used only to reach the AjouterCompteActivityFragment for its context, its activity and the
     * dialog.
     */
    public final AccountsResponseCallback accountsCallback;
    /**
     * The "clientID" from the account-lookup reply, passed to the next screen as "num_client".
     */
    public final String clientId;
    /**
     * The "telClient" from the lookup reply, the same number the code was requested for.
     */
    public final String telephone;

    @Override
    public void OnError(String error) {
        Toast.makeText(accountsCallback.fragment.getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
        if(accountsCallback.fragment.getActivity() != null)
            ((MainActivity)accountsCallback.fragment.getActivity()).progressDialog.dismiss();
        else if(accountsCallback.fragment.getContext() != null)
            ((MainActivity)accountsCallback.fragment.getContext()).progressDialog.dismiss();
    }

    public OtpResponseCallback(final AccountsResponseCallback accountsCallback, String clientId, String telephone) {
        this.accountsCallback=accountsCallback;
        this.clientId=clientId;
        this.telephone=telephone;
    }

    @Override
    public void OnSuccess(String result) {
        try {
            Log.i("VerifNumberFragment", "result otp: " + result);
            JSONObject jsonobject = new JSONObject(result);
            if (jsonobject.getBoolean("status")) {
                Fragment fragment = new ConfirmCompteOtpActivityFragment();
                Bundle bundle = new Bundle();
                bundle.putString("num_client",clientId);
                // get(...).toString() accepts a numeric or a string pinId alike, so 123 becomes
                // "123"; a missing key still throws JSONException.
                bundle.putString("pinId", jsonobject.get("pinId").toString());
                bundle.putString("message", jsonobject.get("message").toString());
                bundle.putString("mobile", telephone);
                fragment.setArguments(bundle);
                // Uses getActivity() without a null check, so the original fragment must still be
                // attached when the reply arrives.
                Utils.switchFragmentWithAnimation(R.id.target_container, fragment, accountsCallback.fragment.getActivity(), "ConfirmCodeActivityFragment",Utils.AnimationType.SLIDE_IN_SLIDE_OUT);
                if(accountsCallback.fragment.getActivity() != null)
                    ((MainActivity)accountsCallback.fragment.getActivity()).progressDialog.dismiss();
                else if(accountsCallback.fragment.getContext() != null)
                    ((MainActivity)accountsCallback.fragment.getContext()).progressDialog.dismiss();
            } else {
                Toast.makeText(accountsCallback.fragment.getContext(), jsonobject.getString("message"), Toast.LENGTH_LONG).show();
                if(accountsCallback.fragment.getActivity() != null)
                    ((MainActivity)accountsCallback.fragment.getActivity()).progressDialog.dismiss();
                else if(accountsCallback.fragment.getContext() != null)
                    ((MainActivity)accountsCallback.fragment.getContext()).progressDialog.dismiss();
            }
        } catch (JSONException e) {
            Toast.makeText(accountsCallback.fragment.getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
            e.printStackTrace();
            if(accountsCallback.fragment.getActivity() != null)
                ((MainActivity)accountsCallback.fragment.getActivity()).progressDialog.dismiss();
            else if(accountsCallback.fragment.getContext() != null)
                ((MainActivity)accountsCallback.fragment.getContext()).progressDialog.dismiss();
        }
    }
}

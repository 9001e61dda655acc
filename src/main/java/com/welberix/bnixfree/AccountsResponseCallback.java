/*
 * Handles the reply to the account lookup sent from AjouterCompteActivityFragment. On a true
 * "status" it rebuilds the shared Utils.compteBNIS list from the "comptes" array, then asks for a
 * one-time code for the client's phone and passes control to OtpResponseCallback. On a false
 * status or unparsable JSON it shows a toast instead. Each path dismisses the MainActivity
 * progress dialog that the fragment opened before the request.
 */
package com.welberix.bnixfree;

import android.util.Log;
import android.widget.Toast;

import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.activities.MainActivity;
import com.welberix.bnixfree.models.Compte;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AccountsResponseCallback implements Utils.ResponseCallback {
    /**
     * Fragment that started the request. Its activity, or its context when there is no activity,
     * is cast to MainActivity to reach the progress dialog, and its context feeds the toasts and
     * the next API call.
     */
    public final AjouterCompteActivityFragment fragment;
    public AccountsResponseCallback(final AjouterCompteActivityFragment fragment) {
        this.fragment=fragment;
    }

    @Override
    public void OnError(String error) {
        // Only hides the spinner; a network error on this request shows no message.
        if(this.fragment.getActivity() != null)
            ((MainActivity)this.fragment.getActivity()).progressDialog.dismiss();
        else if(this.fragment.getContext() != null)
            ((MainActivity)this.fragment.getContext()).progressDialog.dismiss();
    }

    @Override
    public void OnSuccess(String result) {
        try {
            Log.i("VerifNumberFragment", "result: " + result);
            JSONObject jsonobject = new JSONObject(result);
            if (jsonobject.getBoolean("status")) {
                // A fresh list replaces the old one before the loop, so earlier accounts are
                // dropped even if parsing then fails part way, which leaves the list partly
                // filled.
                Utils.compteBNIS = new ArrayList<>();
                String mobile = jsonobject.getString("telClient");
                String clientId=jsonobject.getString("clientID");
                jsonobject.getString("nomClient");
                JSONArray comptes = jsonobject.getJSONArray("comptes");
                for (int i = 0; i < comptes.length(); i++) {
                    JSONObject compte_ = comptes.getJSONObject(i);
                    // Every account gets the same phone number from the top-level "telClient".
                    // Each of "compte", "libelle" and "ncg" must be present, or getString throws
                    // and the catch below runs.
                    Compte compte = new Compte(compte_.getString("compte"), compte_.getString("libelle"), mobile, compte_.getString("ncg"));
                    Utils.compteBNIS.add(compte);
                }
                if (this.fragment.getActivity() != null)
                    ((MainActivity) this.fragment.getActivity()).progressDialog.dismiss();
                else if (this.fragment.getContext() != null)
                    ((MainActivity) this.fragment.getContext()).progressDialog.dismiss();
                HashMap<String,String> param = new HashMap<>();
                param.put("number", mobile);
                // The code request sends the phone number under "number". The client ID and phone
                // number travel in the new callback so they can reach the confirmation screen.
                Utils.api_call(this.fragment.getContext(), "https://otp-api.example/index.php/api/Otp/create/",1,param,new OtpResponseCallback(this, clientId, mobile));
                if(this.fragment.getActivity() != null)
                    ((MainActivity)this.fragment.getActivity()).progressDialog.dismiss();
                else if(this.fragment.getContext() != null)
                    ((MainActivity)this.fragment.getContext()).progressDialog.dismiss();
            } else {
                // The server's "message" is shown as is; if that key is missing, getString throws
                // and the generic connection toast is shown instead.
                Toast.makeText(this.fragment.getContext(), jsonobject.getString("message"), Toast.LENGTH_LONG).show();
                if(this.fragment.getActivity() != null)
                    ((MainActivity)this.fragment.getActivity()).progressDialog.dismiss();
                else if(this.fragment.getContext() != null)
                    ((MainActivity)this.fragment.getContext()).progressDialog.dismiss();
            }
        } catch (JSONException e) {
            Toast.makeText(this.fragment.getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
            e.printStackTrace();
            if(this.fragment.getActivity() != null)
                ((MainActivity)this.fragment.getActivity()).progressDialog.dismiss();
            else if(this.fragment.getContext() != null)
                ((MainActivity)this.fragment.getContext()).progressDialog.dismiss();
        }
    }
}

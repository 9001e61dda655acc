/*
 * Handles the login reply for AjouterCompteFinActivityFragment. A true "status" opens a yes/no
 * dialog whose yes button runs ConfirmAddClickListener with the full reply, and a false one toasts
 * the server's "message". Every path dismisses the progress dialog, and parse or network errors
 * show a connection-error toast.
 */
package com.welberix.bnixfree;

import android.app.AlertDialog;
import android.util.Log;
import android.widget.Toast;

import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.activities.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

public final class LoginResponseCallback implements Utils.ResponseCallback {
    /**
     * Also used by ConfirmAddClickListener and AddAccountResponseCallback to reach the stored
     * credentials, the context and the host activity.
     */
    public final AjouterCompteFinActivityFragment fragment;
    public LoginResponseCallback(AjouterCompteFinActivityFragment fragment) {
        this.fragment=fragment;
    }
    @Override
    public void OnSuccess(String result) {
        try {
            // Only the length of the reply is logged, not its body.
            Log.i("VerifNumberFragment", "result received, length: " + result.length());
            JSONObject jsonobject = new JSONObject(result);
            if (jsonobject.getBoolean("status")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getContext());
                builder.setCancelable(true);
                builder.setTitle("Confirmation");
                builder.setMessage("Voulez-vous vraiment rajouter ce compte ?");
                // The whole parsed reply goes to the listener, which reads its "data" array only
                // if the user taps yes.
                builder.setPositiveButton(android.R.string.yes, new ConfirmAddClickListener(this, jsonobject));
                // With no handler, "no" just closes the dialog and nothing is sent.
                builder.setNegativeButton(android.R.string.no, null);
                builder.create().show();
            } else {
                Toast.makeText(fragment.getContext(), jsonobject.getString("message"), Toast.LENGTH_LONG).show();
            }
            // Runs after either branch, so the spinner closes while the confirmation dialog stays
            // open; the listener shows it again when it sends its request.
            if(fragment.getActivity() != null)
                ((MainActivity)fragment.getActivity()).progressDialog.dismiss();
            else if(fragment.getContext() != null)
                ((MainActivity)fragment.getContext()).progressDialog.dismiss();
        } catch (JSONException e) {
            Toast.makeText(fragment.getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
            e.printStackTrace();
            if(fragment.getActivity() != null)
                ((MainActivity)fragment.getActivity()).progressDialog.dismiss();
            else if(fragment.getContext() != null)
                ((MainActivity)fragment.getContext()).progressDialog.dismiss();
        }
    }

    @Override
    public void OnError(String error) {
        Toast.makeText(fragment.getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
        if(fragment.getActivity() != null)
            ((MainActivity)fragment.getActivity()).progressDialog.dismiss();
        else if(fragment.getContext() != null)
            ((MainActivity)fragment.getContext()).progressDialog.dismiss();
    }
}

/*
 * Handles the reply to a code resend request. A true "status" toasts a confirmation; a false one
 * toasts the server's "pinError" text and dismisses the shared MainActivity progress dialog. An
 * unparseable reply toasts a connection error and also dismisses the dialog.
 */
package com.welberix.bnixfree;

import android.util.Log;
import android.widget.Toast;

import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.activities.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

final class ResendCodeResponseCallback implements Utils.ResponseCallback {
    private final RechargementDetailsActivityFragment owner;

    ResendCodeResponseCallback(RechargementDetailsActivityFragment owner) {
        this.owner = owner;
    }

    public final void OnSuccess(String result) {
        try {
            JSONObject jsonObj = new JSONObject(result);

            // The success branch leaves the progress dialog as it is.
            if (jsonObj.getBoolean("status")) {
                Toast.makeText(owner.getContext(), "Code renvoyé avec succès", Toast.LENGTH_LONG).show();
            } else {

                Toast.makeText(owner.getContext(), jsonObj.getString("pinError"), Toast.LENGTH_LONG).show();

                if (owner.getActivity() != null)
                    ((MainActivity) owner.getActivity()).progressDialog.dismiss();
                else if (owner.getContext() != null)
                    ((MainActivity) owner.getContext()).progressDialog.dismiss();

            }

        } catch (JSONException e) {

            Toast.makeText(owner.getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
            e.printStackTrace();
            if (owner.getActivity() != null)
                ((MainActivity) owner.getActivity()).progressDialog.dismiss();
            else if (owner.getContext() != null)
                ((MainActivity) owner.getContext()).progressDialog.dismiss();


        }
    }

    /**
     * Transport failures are only logged: no toast is shown and the progress dialog is not
     * touched.
     */
    public final void OnError(String result) {
        Log.e("OnError : ", result);
    }
}

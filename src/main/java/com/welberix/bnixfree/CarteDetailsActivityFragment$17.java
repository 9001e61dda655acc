/*
 * Handles the reply to a request that resends a code. A true "status" shows a confirmation Toast,
 * a false one shows the server's "pinError" text, and unparsable replies show a connection error.
 * Only the fragment is kept, for its context and to reach the progress dialog.
 */
package com.welberix.bnixfree;

import android.util.Log;
import android.widget.Toast;

import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.activities.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

public final class CarteDetailsActivityFragment$17 implements Utils.ResponseCallback {
    public final CarteDetailsActivityFragment owner;

    @Override
    public final void OnError(String response) {
        // A transport error is only logged; no Toast is shown and the dialog is not touched.
        Log.e("OnError : ", response);
    }

    @Override
    public final void OnSuccess(String response) {
        try {
            JSONObject json = new JSONObject(response);
            // On success the progress dialog is left as it is; only the failure branches dismiss
            // it.
            if (json.getBoolean("status")) {
                Toast.makeText(this.owner.getContext(), "Code renvoyé avec succès", Toast.LENGTH_LONG).show();
            } else {
                // A missing "pinError" throws, and the catch block then shows the generic message.
                Toast.makeText(this.owner.getContext(), json.getString("pinError"), Toast.LENGTH_LONG).show();
                if (this.owner.getActivity() != null) {
                    ((MainActivity) this.owner.getActivity()).progressDialog.dismiss();
                } else if (this.owner.getContext() != null) {
                    ((MainActivity) this.owner.getContext()).progressDialog.dismiss();
                }
            }
        } catch (JSONException e) {
            Toast.makeText(this.owner.getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
            e.printStackTrace();
            if (this.owner.getActivity() != null) {
                ((MainActivity) this.owner.getActivity()).progressDialog.dismiss();
            } else if (this.owner.getContext() != null) {
                ((MainActivity) this.owner.getContext()).progressDialog.dismiss();
            }

        }
    }

    public CarteDetailsActivityFragment$17(CarteDetailsActivityFragment fragment) {
        this.owner = fragment;
    }
}

/*
 * Handles the JSON reply to a fragment request, where a boolean status field decides the outcome.
 * On success it copies the versbfree and versbni strings onto the fragment. On a false status it
 * shows the reply's message, and on unparsable JSON it shows a connection error. Each branch
 * closes the progress dialog held by MainActivity.
 */
package com.welberix.bnixfree;

import android.util.Log;
import android.widget.Toast;

import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.activities.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

public final class CarteDetailsActivityFragment$2 implements Utils.ResponseCallback {
    /**
     * Fragment that receives the parsed values and whose host activity holds the progress dialog.
     */
    public final CarteDetailsActivityFragment owner;

    public CarteDetailsActivityFragment$2(CarteDetailsActivityFragment owner) {
        this.owner = owner;
    }

    public void OnSuccess(String result) {
        try {
            Log.i("RechargementFragment", "result rechargerCard: " + result);
            JSONObject object = new JSONObject(result);
            if (object.getBoolean("status")) {
                this.owner.versbfree = object.getString("versbfree");
                this.owner.versbni = object.getString("versbni");
                // The dialog lives on MainActivity: getActivity() is tried first and getContext()
                // is the fallback, each cast to MainActivity, so when both are null nothing is
                // dismissed.
                if (this.owner.getActivity() != null) {
                    ((MainActivity) this.owner.getActivity()).progressDialog.dismiss();
                } else if (this.owner.getContext() != null) {
                    ((MainActivity) this.owner.getContext()).progressDialog.dismiss();
                }
            } else {
                if (this.owner.getActivity() != null) {
                    ((MainActivity) this.owner.getActivity()).progressDialog.dismiss();
                } else if (this.owner.getContext() != null) {
                    ((MainActivity) this.owner.getContext()).progressDialog.dismiss();
                }
                // Reached when status is false; the reply's message field is shown as a long toast
                // after the dialog is closed.
                Toast.makeText(this.owner.getContext(), object.getString("message"), Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            // Any JSONException lands here, including a missing status, versbfree, versbni or
            // message key; if versbni is missing, versbfree has already been written to the
            // fragment.
            Toast.makeText(this.owner.getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
            e.printStackTrace();
            if (this.owner.getActivity() != null) {
                ((MainActivity) this.owner.getActivity()).progressDialog.dismiss();
            } else if (this.owner.getContext() != null) {
                ((MainActivity) this.owner.getContext()).progressDialog.dismiss();
            }
        }
    }

    /**
     * A failed call only closes the progress dialog; errorMessage is neither shown nor logged.
     */
    public void OnError(String errorMessage) {
        if (this.owner.getActivity() != null) {
            ((MainActivity) this.owner.getActivity()).progressDialog.dismiss();
        } else if (this.owner.getContext() != null) {
            ((MainActivity) this.owner.getContext()).progressDialog.dismiss();
        }
    }
}

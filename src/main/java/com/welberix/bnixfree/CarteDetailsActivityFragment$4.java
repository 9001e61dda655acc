/*
 * Receives the reply to a ceiling ("plafond") check and stores the outcome in the owning
 * fragment's plafond field as a string flag. The flag is "0" when the server's "statut" is true
 * and "1" otherwise. If the call fails or the reply cannot be parsed, the field keeps its earlier
 * value. The MainActivity progress dialog is dismissed on every path, and only a parse failure
 * shows a toast.
 */
package com.welberix.bnixfree;

import android.util.Log;
import android.widget.Toast;

import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.activities.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

public final class CarteDetailsActivityFragment$4 implements Utils.ResponseCallback {
    public final CarteDetailsActivityFragment owner;

    public CarteDetailsActivityFragment$4(CarteDetailsActivityFragment carteDetailsActivityFragment) {
        this.owner = carteDetailsActivityFragment;
    }

    @Override
    public final void OnError(String errorResponse) {
        // A network error only dismisses progress: no toast is shown and plafond is left
        // unchanged.
        if (this.owner.getActivity() != null) {
            ((MainActivity) this.owner.getActivity()).progressDialog.dismiss();
        } else if (this.owner.getContext() != null) {
            ((MainActivity) this.owner.getContext()).progressDialog.dismiss();
        }
    }

    @Override
    public final void OnSuccess(String result) {
        try {
            JSONObject jsonObject;
            Log.i("RechargeFragment", "result verifPlafond 2: " + result);
            jsonObject = new JSONObject(result);
            // The key here is "statut", not the "status" key read by the other replies. If it is
            // missing, the catch block runs.
            if (jsonObject.getBoolean("statut")) {
                if (this.owner.getActivity() != null) {
                    ((MainActivity) this.owner.getActivity()).progressDialog.dismiss();
                } else if (this.owner.getContext() != null) {
                    ((MainActivity) this.owner.getContext()).progressDialog.dismiss();
                }
                // For example, {"statut":true} gives plafond "0" and {"statut":false} gives "1".
                this.owner.plafond = "0";
            } else {
                if (this.owner.getActivity() != null) {
                    ((MainActivity) this.owner.getActivity()).progressDialog.dismiss();
                } else if (this.owner.getContext() != null) {
                    ((MainActivity) this.owner.getContext()).progressDialog.dismiss();
                }
                this.owner.plafond = "1";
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
}

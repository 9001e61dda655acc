/*
 * Callback for the pending-transaction request that CarteDetailsActivityFragment$5 sends after a
 * correct PIN. When "success" equals 1 it stores "data" as the fragment's reference and goes
 * straight on to rechargerCompte, passing the amount, last four digits, total and fees captured by
 * the listener. The progress dialog stays shown because the flow continues with another request.
 * Any other outcome dismisses progress and shows a toast.
 */
package com.welberix.bnixfree;

import android.util.Log;
import android.widget.Toast;

import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.activities.MainActivity;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class CarteDetailsActivityFragment$5$1 implements Utils.ResponseCallback {
    public final CarteDetailsActivityFragment$5 listener;
    /**
     * The request parameters sent with the call, kept here only so OnSuccess can log them.
     */
    public final Map param;

    public CarteDetailsActivityFragment$5$1(CarteDetailsActivityFragment$5 carteDetailsActivityFragment$5, Map map) {
        this.listener = carteDetailsActivityFragment$5;
        this.param = map;
    }

    @Override
    public final void OnError(String errorResponse) {
        if (this.listener.owner.getActivity() != null) {
            ((MainActivity) this.listener.owner.getActivity()).progressDialog.dismiss();
        } else if (this.listener.owner.getContext() != null) {
            ((MainActivity) this.listener.owner.getContext()).progressDialog.dismiss();
        }
        Toast.makeText(this.listener.owner.getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
    }

    @Override
    public final void OnSuccess(String result) {
        try {
            // The payment dialog is closed before parsing, so even a malformed reply closes it.
            // OnError leaves it open.
            this.listener.owner.alertDialogPaie.dismiss();
            Log.i("CarteDetails", "result pending: " + this.param);
            JSONObject jSONObject = new JSONObject(result);
            if (jSONObject.getInt("success") == 1) {
                // The reference is stored on the fragment before rechargerCompte runs, so later
                // steps can read owner.reference.
                this.listener.owner.reference = jSONObject.getString("data");
                CarteDetailsActivityFragment fragment = this.listener.owner;
                fragment.rechargerCompte(fragment.reference, this.listener.montant, this.listener.last4digit, this.listener.mtTotal, this.listener.frais);
                return;
            }
            if (this.listener.owner.getActivity() != null) {
                ((MainActivity) this.listener.owner.getActivity()).progressDialog.dismiss();
            } else if (this.listener.owner.getContext() != null) {
                ((MainActivity) this.listener.owner.getContext()).progressDialog.dismiss();
            }
            // Failure text comes from "msg" here, not from "message" as in the other replies.
            Toast.makeText(this.listener.owner.getContext(), jSONObject.getString("msg"), Toast.LENGTH_LONG).show();
        } catch (JSONException e) {
            e.printStackTrace();
            if (this.listener.owner.getActivity() != null) {
                ((MainActivity) this.listener.owner.getActivity()).progressDialog.dismiss();
            } else if (this.listener.owner.getContext() != null) {
                ((MainActivity) this.listener.owner.getContext()).progressDialog.dismiss();
            }
            Toast.makeText(this.listener.owner.getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
        }
    }
}

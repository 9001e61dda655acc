/*
 * Handles the reply to a payment request. An error only closes the host's progress dialog. A
 * success reply is parsed as JSON, and when its success flag is 1 the returned data string goes to
 * the owner's doTransfer with the listener's amount, total and fee. Otherwise the reply's message
 * is shown as a toast.
 */
package com.welberix.bnixfree;

import android.util.Log;
import android.widget.Toast;

import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.activities.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

public final class CarteDetailsActivityFragment$9$1 implements Utils.ResponseCallback {
    /**
     * Supplies the owner screen and the per-request values montant, mtTotal and frais used by
     * doTransfer.
     */
    public final CarteDetailsActivityFragment$9 listener;

    public CarteDetailsActivityFragment$9$1(CarteDetailsActivityFragment$9 carteDetailsActivityFragment$9) {
        this.listener = carteDetailsActivityFragment$9;
    }

    @Override
    public final void OnError(String errorResponse) {
        // getActivity is tried before getContext, and either one is cast to MainActivity. If both
        // are null, nothing is dismissed.
        if (this.listener.owner.getActivity() != null) {
            ((MainActivity) this.listener.owner.getActivity()).progressDialog.dismiss();
        } else if (this.listener.owner.getContext() != null) {
            ((MainActivity) this.listener.owner.getContext()).progressDialog.dismiss();
        }
    }

    @Override
    public final void OnSuccess(String result) {
        try {
            // The payment dialog closes before parsing, so it closes even when the reply is not
            // valid JSON.
            this.listener.owner.alertDialogPaie.dismiss();
            Log.e("TranspRech", "resultPaiement: " + result);
            JSONObject jSONObject = new JSONObject(result);
            // A missing or non-numeric "success" throws JSONException and lands in the catch.
            if (jSONObject.getInt("success") == 1) {
                // The value is discarded, but a missing "data" throws here, so doTransfer is never
                // reached.
                jSONObject.getString("data");
                if (this.listener.owner.getActivity() != null) {
                    ((MainActivity) this.listener.owner.getActivity()).progressDialog.dismiss();
                } else if (this.listener.owner.getContext() != null) {
                    ((MainActivity) this.listener.owner.getContext()).progressDialog.dismiss();
                }
                this.listener.owner.doTransfer(this.listener.owner.versbni, this.listener.owner.num_compte, this.listener.montant, this.listener.owner.client_id, jSONObject.getString("data"), this.listener.mtTotal, this.listener.frais);
                return;
            }
            // Any flag other than 1, such as 0, ends here. A missing "msg" throws and falls to the
            // catch.
            Toast.makeText(this.listener.owner.getContext(), jSONObject.getString("msg"), Toast.LENGTH_LONG).show();
            if (this.listener.owner.getActivity() != null) {
                ((MainActivity) this.listener.owner.getActivity()).progressDialog.dismiss();
            } else if (this.listener.owner.getContext() != null) {
                ((MainActivity) this.listener.owner.getContext()).progressDialog.dismiss();
            }
        } catch (JSONException e) {
            // On a parse failure the user sees no message; only the dialog is closed.
            e.printStackTrace();
            if (this.listener.owner.getActivity() != null) {
                ((MainActivity) this.listener.owner.getActivity()).progressDialog.dismiss();
            } else if (this.listener.owner.getContext() != null) {
                ((MainActivity) this.listener.owner.getContext()).progressDialog.dismiss();
            }
        }
    }
}

/*
 * Handles the server reply to the pending-transaction request that CarteDetailsActivityFragment$11
 * sends after the PIN is accepted. When "success" is 1, it stores the "data" string as the
 * fragment's reference. It then passes the account number, versbfree, amount, client id, that
 * reference, the total and the fee to CarteDetailsActivityFragment._access$1300. Every other
 * outcome (a transport error, a "success" other than 1, or unparsable JSON) dismisses the progress
 * dialog and shows a Toast. The enclosing listener supplies both the fragment and the amounts, so
 * apart from the request parameters this object keeps no state of its own.
 */
package com.welberix.bnixfree;

import android.util.Log;
import android.widget.Toast;

import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.activities.MainActivity;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class CarteDetailsActivityFragment$11$1 implements Utils.ResponseCallback {
    /**
     * The PIN listener that sent the request; it gives access to the fragment (owner) and to the
     * amount, total and fee it was built with.
     */
    public final CarteDetailsActivityFragment$11 listener;
    /**
     * The parameter map of the request, used here only for the log line in OnSuccess.
     */
    public final Map param;

    @Override
    public final void OnError(String response) {
        // The dialog is dismissed through the activity when the fragment is attached, otherwise
        // through the context; either cast expects the host to be a MainActivity, and if both are
        // null nothing is dismissed.
        if (this.listener.owner.getActivity() != null) {
            ((MainActivity) this.listener.owner.getActivity()).progressDialog.dismiss();
        } else if (this.listener.owner.getContext() != null) {
            ((MainActivity) this.listener.owner.getContext()).progressDialog.dismiss();
        }

        Toast.makeText(this.listener.owner.getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
    }

    @Override
    public final void OnSuccess(String response) {
        try {
            // The payment dialog is closed before parsing, so it is gone on every outcome of a
            // successful call, including a JSON failure.
            this.listener.owner.alertDialogPaie.dismiss();
            Log.i("CarteDetails", "result pending: " + this.param);
            JSONObject json = new JSONObject(response);
            // getInt throws JSONException when "success" is missing or not numeric, so such a
            // reply goes to the catch block, not to the else branch.
            if (json.getInt("success") == 1) {
                this.listener.owner.reference = json.getString("data");
                if (this.listener.owner.getActivity() != null) {
                    ((MainActivity) this.listener.owner.getActivity()).progressDialog.dismiss();
                } else if (this.listener.owner.getContext() != null) {
                    ((MainActivity) this.listener.owner.getContext()).progressDialog.dismiss();
                }

                // The pending transaction is registered: run the transfer with the returned reference
                CarteDetailsActivityFragment$11 listener = this.listener;
                CarteDetailsActivityFragment fragment = listener.owner;
                String numCompte = fragment.num_compte;
                String versbfree = fragment.versbfree;
                String montant = listener.montant;
                String clientId = fragment.client_id;
                // "data" is read a second time instead of reusing the stored field; both hold the
                // same value.
                String reference = json.getString("data");
                CarteDetailsActivityFragment._access$1300(fragment, numCompte, versbfree, montant, clientId, reference,
                        listener.mtTotal, listener.frais);
            } else {
                if (this.listener.owner.getActivity() != null) {
                    ((MainActivity) this.listener.owner.getActivity()).progressDialog.dismiss();
                } else if (this.listener.owner.getContext() != null) {
                    ((MainActivity) this.listener.owner.getContext()).progressDialog.dismiss();
                }

                // A missing "msg" throws, and the catch block then shows the generic connection
                // message instead.
                Toast.makeText(this.listener.owner.getContext(), json.getString("msg"), Toast.LENGTH_LONG).show();
            }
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

    public CarteDetailsActivityFragment$11$1(CarteDetailsActivityFragment$11 listener, Map param) {
        this.listener = listener;
        this.param = param;
    }
}

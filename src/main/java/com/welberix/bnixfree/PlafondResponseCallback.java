/*
 * Handles the plafond verification reply for a payment whose PIN has been confirmed. The payment
 * alert closes at once; then a true "statut" calls one of the fragment's recharge methods, chosen
 * by the listener's item id and given the amounts it captured, and a false "statut" toasts the
 * server's "msg". This endpoint uses the keys "statut" and "msg", not "status" and "message".
 */
package com.welberix.bnixfree;

import android.util.Log;
import android.widget.Toast;

import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.activities.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

final class PlafondResponseCallback implements Utils.ResponseCallback {

    private final PinCompleteListener listener;

    PlafondResponseCallback(PinCompleteListener listener) {
        this.listener = listener;
    }

    public final void OnSuccess(String result) {
        // The alert is dismissed before parsing, so it closes even when the reply is malformed.
        listener.owner.alertDialogPaie.dismiss();

        try {
            Log.i("RechargeFragment", "result verifPlafond: " + result);
            JSONObject jsonObj = new JSONObject(result);

            if (jsonObj.getBoolean("statut")) {

                if (listener.owner.getActivity() != null)
                    ((MainActivity) listener.owner.getActivity()).progressDialog.dismiss();
                else if (listener.owner.getContext() != null)
                    ((MainActivity) listener.owner.getContext()).progressDialog.dismiss();

                // Item ids "1", "2" and "5" select the wallet, Visa and Mastercard recharges, and
                // only the wallet call takes no total. With any other id the dialogs close and
                // nothing more happens, with no message.
                if (listener.itemId.equals("1")) {
                    listener.owner.rechargerWallet(listener.montant, listener.frais);
                } else if (listener.itemId.equals("2")) {
                    listener.owner.rechargerVisa(listener.montant, listener.mtTotal, listener.frais);
                } else if (listener.itemId.equals("5")) {
                    listener.owner.rechargerMastercard(listener.montant, listener.mtTotal, listener.frais);
                }


            } else {

                if (listener.owner.getActivity() != null)
                    ((MainActivity) listener.owner.getActivity()).progressDialog.dismiss();
                else if (listener.owner.getContext() != null)
                    ((MainActivity) listener.owner.getContext()).progressDialog.dismiss();
                Toast.makeText(listener.owner.getContext(), jsonObj.getString("msg"), Toast.LENGTH_LONG).show();

            }


        } catch (JSONException e) {
            Toast.makeText(listener.owner.getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
            e.printStackTrace();
            if (listener.owner.getActivity() != null)
                ((MainActivity) listener.owner.getActivity()).progressDialog.dismiss();
            else if (listener.owner.getContext() != null)
                ((MainActivity) listener.owner.getContext()).progressDialog.dismiss();
        }
    }

    /**
     * On a transport failure only the progress dialog closes; the payment alert stays open and no
     * message is shown.
     */
    public final void OnError(String result) {
        if (listener.owner.getActivity() != null)
            ((MainActivity) listener.owner.getActivity()).progressDialog.dismiss();
        else if (listener.owner.getContext() != null)
            ((MainActivity) listener.owner.getContext()).progressDialog.dismiss();
    }
}

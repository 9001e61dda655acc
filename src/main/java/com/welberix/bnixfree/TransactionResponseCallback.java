/*
 * Handles the final transfer reply for a recharge. It closes the payment alert, then on a true
 * "status" builds a SuccessActivityFragment with the amount, total, fee, transaction reference and
 * session details and slides it into R.id.target_container. On a false status it toasts the
 * server's "message" and slides in a CancelFragment carrying the same text. The fragment switch
 * casts the context to MainActivity, so the fragment must be attached to that activity.
 */
package com.welberix.bnixfree;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.activities.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

final class TransactionResponseCallback implements Utils.ResponseCallback {

    private final RechargementDetailsActivityFragment owner;
    private final String montant;
    private final String numtransaction;
    private final String mtTotal;
    private final String frais;

    TransactionResponseCallback(RechargementDetailsActivityFragment owner, String montant, String numtransaction, String mtTotal, String frais) {
        this.owner = owner;
        this.montant = montant;
        this.numtransaction = numtransaction;
        this.mtTotal = mtTotal;
        this.frais = frais;
    }

    public final void OnSuccess(String result) {
        try {
            // Dismissed before parsing, so the payment alert closes even when the body is not
            // JSON.
            owner.alertDialogPaie.dismiss();
            Log.i("CarteDetailFragment", "result doTransfer: " + result);
            JSONObject jsonObj = new JSONObject(result);

            if (jsonObj.getBoolean("status")) {

                Fragment cardValidableDetailsFragment = new SuccessActivityFragment();
                final Bundle bundle = new Bundle();

                // These are the keys the success screen reads. "isService" is true, the service
                // label comes from Utils.sous_service, and the payment means shown is the user's
                // client_contact rather than a card.
                bundle.putBoolean("isService", true);
                bundle.putString("service", Utils.sous_service.Lib_sous_service);
                bundle.putString("montant", montant);
                bundle.putString("moyen_paiement", Utils.user_data.client_contact);
                bundle.putString("devise", "XOF");
                bundle.putString("type_operation", "Recharge du compte BNIFree");
                // For example, a numtransaction of "TX42" is shown as "Reference: TX42".
                bundle.putString("valeur_operation", "Reference: "+numtransaction);
                bundle.putString("mtTotal", mtTotal);
                bundle.putString("frais", frais);

                // The second dialog, alertDialog, is closed before the swap so that it does not
                // stay over the new screen.
                owner.alertDialog.dismiss();
                cardValidableDetailsFragment.setArguments(bundle);

                Utils.switchFragmentWithAnimation(R.id.target_container, cardValidableDetailsFragment, (MainActivity) owner.getContext(), "SuccessActivityFragment", Utils.AnimationType.SLIDE_LEFT);
                // On success the progress dialog is dismissed after the switch, while on failure
                // it is dismissed before.
                if (owner.getActivity() != null)
                    ((MainActivity) owner.getActivity()).progressDialog.dismiss();
                else if (owner.getContext() != null)
                    ((MainActivity) owner.getContext()).progressDialog.dismiss();

            } else {


                if (owner.getActivity() != null)
                    ((MainActivity) owner.getActivity()).progressDialog.dismiss();
                else if (owner.getContext() != null)
                    ((MainActivity) owner.getContext()).progressDialog.dismiss();
                Toast.makeText(owner.getContext(), jsonObj.getString("message"), Toast.LENGTH_LONG).show();
                Fragment cardValidableDetailsFragment = new CancelFragment();
                final Bundle bundle = new Bundle();
                bundle.putString("msg", jsonObj.getString("message"));
                owner.alertDialog.dismiss();
                cardValidableDetailsFragment.setArguments(bundle);
                Utils.switchFragmentWithAnimation(R.id.target_container,cardValidableDetailsFragment, (MainActivity) owner.getContext(),"CancelFragment", Utils.AnimationType.SLIDE_LEFT);

            }


        } catch (JSONException e) {
            // A parse failure is not shown as a failure: the user is told the request is still
            // being processed, and no result screen is opened.
            Toast.makeText(owner.getContext(), "Votre demande est en cours de traitement", Toast.LENGTH_LONG).show();
            e.printStackTrace();
            if (owner.getActivity() != null)
                ((MainActivity) owner.getActivity()).progressDialog.dismiss();
            else if (owner.getContext() != null)
                ((MainActivity) owner.getContext()).progressDialog.dismiss();
        }
    }

    /**
     * alertDialogPaie is dismissed only in OnSuccess, so here it stays open and just the progress
     * dialog closes, with no message.
     */
    public final void OnError(String result) {
        if (owner.getActivity() != null)
            ((MainActivity) owner.getActivity()).progressDialog.dismiss();
        else if (owner.getContext() != null)
            ((MainActivity) owner.getContext()).progressDialog.dismiss();
    }
}

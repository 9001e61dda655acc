/*
 * Checks a fully entered PIN and, on a match, starts the plafond verification request that comes
 * before any recharge. The amount, item id, total and fee captured at construction travel with
 * this listener into PlafondResponseCallback, which reads them back to pick the recharge method.
 */
package com.welberix.bnixfree;

import android.util.Log;
import android.widget.Toast;

import com.andrognito.pinlockview.PinLockListener;
import com.andrognito.pinlockview.PinLockView;
import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.activities.MainActivity;

import java.util.HashMap;

final class PinCompleteListener implements PinLockListener {

    /**
     * These fields are package-private so that PlafondResponseCallback can read them when the
     * reply arrives.
     */
    final RechargementDetailsActivityFragment owner;
    final PinLockView pinLockView;
    final String montant;
    final String itemId;
    final String mtTotal;
    final String frais;

    PinCompleteListener(RechargementDetailsActivityFragment owner, PinLockView pinLockView, String montant, String itemId, String mtTotal, String frais) {
        this.owner = owner;
        this.pinLockView = pinLockView;
        this.montant = montant;
        this.itemId = itemId;
        this.mtTotal = mtTotal;
        this.frais = frais;
    }

    public final void onComplete(String pin) {
        Log.d("Utils", "lock code entered");

        // The view is cleared before the check, so a wrong PIN leaves it empty for another try and
        // a right one leaves no digits on screen.
        pinLockView.resetPinLockView();

        try {

            // A mismatch only shows a toast; no request is sent and no count of attempts is kept.
            if (pin.equals(Utils.getUser_mdp())) {

                if (owner.getActivity() != null)
                    ((MainActivity) owner.getActivity()).progressDialog.show();
                else if (owner.getContext() != null)
                    ((MainActivity) owner.getContext()).progressDialog.show();

                HashMap<String, String> params = new HashMap<>();
                params.put("mobile", Utils.user_data.client_contact);
                params.put("montant", String.valueOf(montant));
                Log.i("param", "verifPlafond: " + params);

                if (owner.getActivity() != null)
                    ((MainActivity) owner.getActivity()).progressDialog.show();
                else if (owner.getContext() != null)
                    ((MainActivity) owner.getContext()).progressDialog.show();

                // The reply comes back later to PlafondResponseCallback, which closes the payment
                // alert and the progress dialog.
                Utils.api_call(owner.getContext(), "https://internal.payments.example/v4-003/plafondVerif.php", 1, params, new PlafondResponseCallback(this));

            } else {

                Toast.makeText(owner.getContext(), "Le PIN est incorrect", Toast.LENGTH_LONG).show();

            }

        } catch (Exception e) {
            // Any exception here is only printed, and the user gets no message.
            e.printStackTrace();
        }

    }

    public final void onEmpty() {
    }

    public final void onPinChange() {
    }
}

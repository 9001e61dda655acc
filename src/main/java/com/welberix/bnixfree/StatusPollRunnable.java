/*
 * Runs one status poll for a recharge transaction and is scheduled by
 * RechargementResponseCallback. While the fragment's compteur is 5 or less, it asks the fragment
 * for the status of ref. Once compteur passes 5, it asks the user instead whether the payment was
 * made, and the answer goes to the confirm or cancel listener.
 */
package com.welberix.bnixfree;

import androidx.appcompat.app.AlertDialog;

final class StatusPollRunnable implements Runnable {
    final RechargementResponseCallback callback;
    final String ref;

    StatusPollRunnable(RechargementResponseCallback callback, String ref) {
        this.callback = callback;
        this.ref = ref;
    }

    @Override
    public final void run() {
        // After several polls, ask the user whether the payment was made
        if (callback.owner.compteur > 5) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(callback.owner.getContext());
            builder.setIcon(android.R.drawable.ic_dialog_alert).setTitle("Attention").setMessage("Avez vous procéder au paiement durant ce laps de temps ?")
                    .setPositiveButton("Oui", new ConfirmPaymentClickListener(this))
                    .setNegativeButton("Non", new CancelPaymentClickListener(this, this)).show();
        } else {

            callback.owner.getStatus(ref, "success");
        }
    }
}

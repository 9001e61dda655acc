/*
 * Handles the "Non" answer to the poll's payment question: it stops further status polls, replaces
 * the progress dialog with a cancellation one, and reports the transaction as failed.
 */
package com.welberix.bnixfree;

import android.app.ProgressDialog;
import android.content.DialogInterface;

final class CancelPaymentClickListener implements DialogInterface.OnClickListener {

    private final StatusPollRunnable poll;
    private final Runnable pollRunnable;

    CancelPaymentClickListener(StatusPollRunnable poll, Runnable pollRunnable) {
        this.poll = poll;
        this.pollRunnable = pollRunnable;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Removing the pending post first keeps a queued poll from running after the failure
        // status has been requested.
        poll.callback.owner.handler.removeCallbacks(pollRunnable);
        poll.callback.owner.dialog.dismiss();
        poll.callback.owner.dialog = ProgressDialog.show(poll.callback.owner.getContext(), "Annulation du paiement en cours", "Veuillez patienter s'il vous pla\u00eet", true);
        poll.callback.owner.getStatus(poll.ref, "echec");
    }
}

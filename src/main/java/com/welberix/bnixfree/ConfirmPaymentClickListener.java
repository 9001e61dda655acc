/*
 * Handles the "Oui" answer to the poll's payment question by asking for one more status check of
 * the polled reference, reported as "success".
 */
package com.welberix.bnixfree;

import android.content.DialogInterface;

final class ConfirmPaymentClickListener implements DialogInterface.OnClickListener {

    private final StatusPollRunnable poll;

    ConfirmPaymentClickListener(StatusPollRunnable poll) {
        this.poll = poll;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        poll.callback.owner.getStatus(poll.ref, "success");
    }
}

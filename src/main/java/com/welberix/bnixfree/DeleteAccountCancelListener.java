/*
 * Negative button listener of the account delete dialog built by DeleteClickListener. Choosing it
 * sends no request.
 */
package com.welberix.bnixfree;

import android.content.DialogInterface;

/**
 * Does nothing on click. Any closing comes from the dialog itself.
 */
public final class DeleteAccountCancelListener implements DialogInterface.OnClickListener {
    public DeleteAccountCancelListener() {
    }

    public void onClick(DialogInterface dialog, int which) {
    }
}

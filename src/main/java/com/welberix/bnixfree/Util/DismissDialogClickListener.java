/*
 * Dialog button handler that dismisses its dialog, whichever button was pressed.
 */
package com.welberix.bnixfree.Util;

import android.content.DialogInterface;

public final class DismissDialogClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

/*
 * View click handler that dismisses the AlertDialog given at construction, so any view it is set
 * on can close that dialog.
 */
package com.welberix.bnixfree.Util;

import android.app.AlertDialog;
import android.view.View;

public final class DismissDialogListener implements View.OnClickListener {
        public final AlertDialog dialog;

        public DismissDialogListener(AlertDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            dialog.dismiss();
        }
    }

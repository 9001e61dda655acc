package com.welberix.bnixfree.Util;

import android.app.AlertDialog;
import android.view.View;

/**
 * View click handler that closes the dialog it was built with, whatever view was clicked.
 */
public final class DismissDialogListener implements View.OnClickListener {
        public final AlertDialog b;

        public DismissDialogListener(AlertDialog b) {
            this.b = b;
        }

        @Override
        public void onClick(View v) {
            b.dismiss();
        }
    }

/*
 * Works like DismissDialogListener: a click on the view it is set on dismisses the AlertDialog
 * passed to the constructor.
 */
package com.welberix.bnixfree.Util;

import android.app.AlertDialog;
import android.view.View;

public final class DismissDialogListener2 implements View.OnClickListener {

    public final AlertDialog dialog;

    public DismissDialogListener2(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }

}

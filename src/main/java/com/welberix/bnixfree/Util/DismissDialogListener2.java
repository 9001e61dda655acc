package com.welberix.bnixfree.Util;

import android.app.AlertDialog;
import android.view.View;

/**
 * Same behaviour as DismissDialogListener: any click dismisses the held dialog.
 */
public final class DismissDialogListener2 implements View.OnClickListener {

    public final AlertDialog b;

    public DismissDialogListener2(AlertDialog b) {
        this.b = b;
    }

    @Override
    public void onClick(View v) {
        b.dismiss();
    }

}

/*
 * Dialog button listener that closes its dialog, whatever the button index.
 */
package com.welberix.bnixfree;

import android.content.DialogInterface;

public final class Inscription3Fragment$6
        implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int index) {
        dialog.dismiss();
    }

}

package com.welberix.bnixfree;

import android.content.DialogInterface;

/**
 * Does nothing on click. Any closing comes from the dialog itself.
 */
public final class CarteDetailsActivityFragment$21 implements DialogInterface.OnClickListener {
    public CarteDetailsActivityFragment$21() {
    }

    public void onClick(DialogInterface dialog, int which) {
    }
}

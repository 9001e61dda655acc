/*
 * Click handler that only closes the fragment's alertDialog.
 */
package com.welberix.bnixfree;

import android.view.View;

public final class CarteDetailsActivityFragment$29 implements View.OnClickListener {
    public final CarteDetailsActivityFragment owner;

    public CarteDetailsActivityFragment$29(CarteDetailsActivityFragment owner) {
        this.owner = owner;
    }

    public void onClick(View view) {
        this.owner.alertDialog.dismiss();
    }
}

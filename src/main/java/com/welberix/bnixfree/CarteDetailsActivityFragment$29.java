package com.welberix.bnixfree;

import android.view.View;

/**
 * Cancel button that closes the shared alertDialog without sending anything.
 */
public final class CarteDetailsActivityFragment$29 implements View.OnClickListener {
    public final CarteDetailsActivityFragment this$0;

    public CarteDetailsActivityFragment$29(CarteDetailsActivityFragment this$0) {
        this.this$0 = this$0;
    }

    public void onClick(View view) {
        this.this$0.alertDialog.dismiss();
    }
}

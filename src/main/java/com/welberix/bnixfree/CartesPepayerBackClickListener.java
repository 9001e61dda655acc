/*
 * Back button of CartesPepayerFragment. It pops the top back-stack entry at once through the
 * fragment's host activity, returning to the previous screen.
 */
package com.welberix.bnixfree;

import android.view.View;

public final class CartesPepayerBackClickListener implements View.OnClickListener {
    public final CartesPepayerFragment outer;

    @Override
    public final void onClick(View view) {
        outer.myContext.getSupportFragmentManager().popBackStackImmediate();
    }

    public CartesPepayerBackClickListener(CartesPepayerFragment fragment) {
        outer = fragment;
    }
}

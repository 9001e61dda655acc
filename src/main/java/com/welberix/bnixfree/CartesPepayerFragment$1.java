package com.welberix.bnixfree;

import android.view.View;

public final class CartesPepayerFragment$1 implements View.OnClickListener {
    public final CartesPepayerFragment outer;

    @Override
    public final void onClick(View view) {
        outer.myContext.getSupportFragmentManager().popBackStackImmediate();
    }

    public CartesPepayerFragment$1(CartesPepayerFragment fragment) {
        outer = fragment;
    }
}

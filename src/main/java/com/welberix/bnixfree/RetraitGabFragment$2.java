package com.welberix.bnixfree;

import android.view.View;

public final class RetraitGabFragment$2 implements View.OnClickListener {
	public final RetraitGabFragment outer;

	public RetraitGabFragment$2(RetraitGabFragment outer) {
		this.outer = outer;
	}

	@Override
	public void onClick(View v) {
		outer.alertDialog2.dismiss();
	}
}

/*
 * Click handler that dismisses the given fragment's alertDialog2 when its view is tapped.
 */
package com.welberix.bnixfree;

import android.view.View;

public final class CardlessDetailsCloseListener implements View.OnClickListener {
	public final RetraitGabFragment outer;

	public CardlessDetailsCloseListener(RetraitGabFragment outer) {
		this.outer = outer;
	}

	@Override
	public void onClick(View v) {
		// The field is read at click time, so alertDialog2 must already be assigned.
		outer.alertDialog2.dismiss();
	}
}

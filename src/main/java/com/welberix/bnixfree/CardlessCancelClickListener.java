/*
 * Closes the withdrawal confirmation dialog that CardlessFeesResponseCallback stores in
 * outer.alertDialog, without sending any request.
 */
package com.welberix.bnixfree;

import android.view.View;

public final class CardlessCancelClickListener implements View.OnClickListener {
	public final RetraitGabFragment outer;

	public CardlessCancelClickListener(RetraitGabFragment outer) {this.outer = outer;}

	@Override
	public void onClick(View v) {
		outer.alertDialog.dismiss();
	}
}

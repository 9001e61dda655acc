/*
 * Handles the pay button of RetraitGabFragment's recap. When the cached balance Utils.actu_solde
 * covers the total, it opens a six-digit PIN dialog. The dialog's CardlessPinListener carries the
 * total, fees and amount on to the withdrawal request. Otherwise the user only gets a warning.
 * Either way, the recap dialog outer.alertDialog is closed afterwards.
 */
package com.welberix.bnixfree;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.andrognito.pinlockview.IndicatorDots;
import com.andrognito.pinlockview.PinLockView;
import com.welberix.bnixfree.Util.Utils;

public final class CardlessPayClickListener implements View.OnClickListener {
	public final RetraitGabFragment outer;

	public final String mt;
	public final String mtTotal;
	public final String frais;

	public CardlessPayClickListener(RetraitGabFragment outer, String mtTotal, String mt, String frais) {
		this.outer = outer;

		this.mt = mt;
		this.mtTotal = mtTotal;
		this.frais = frais;
	}

	@Override
	public void onClick(View v) {
		// Both strings are parsed as integers, so the check is in whole units. With balance "5000"
		// and total "5000" the PIN dialog opens. With balance "4999" the toast shows instead.
		if (Integer.parseInt(Utils.actu_solde) >= Integer.parseInt(this.mtTotal)) {
			Context context2 = this.outer.getContext();
			LayoutInflater inflater2 = LayoutInflater.from(this.outer.getActivity());
			View view3 = inflater2.inflate(R.layout.dialog_pin, null);
			PinLockView pinLockView = (PinLockView) view3.findViewById(R.id.pin_lock_viewD);
			IndicatorDots indicatorDots = (IndicatorDots) view3.findViewById(R.id.indicator_dotsD);
			android.app.AlertDialog.Builder alertDialogBuilder2 = new android.app.AlertDialog.Builder(context2);
			alertDialogBuilder2.setView(view3);
			// The PIN dialog is kept in the fragment field alertDialogPaie rather than in a local
			// variable.
			this.outer.alertDialogPaie = alertDialogBuilder2.create();
			this.outer.alertDialogPaie.setCancelable(true);
			this.outer.alertDialogPaie.show();


			pinLockView.attachIndicatorDots(indicatorDots);
			pinLockView.setPinLength(6);
			pinLockView.setPinLockListener(new CardlessPinListener(this.outer, pinLockView, this.mtTotal, this.frais, this.mt));

		} else {
			Toast.makeText(this.outer.getContext(), "Votre solde est insuffisant", Toast.LENGTH_LONG).show();
		}
		// This runs on both branches, so the recap closes whether the PIN dialog opened or the
		// balance was too low.
		outer.alertDialog.dismiss();
	}
}

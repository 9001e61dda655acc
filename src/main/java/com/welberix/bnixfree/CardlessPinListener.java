/*
 * Checks the six-digit PIN typed in the cardless withdrawal dialog against the stored user PIN. On
 * a match, it sends the withdrawal to the cardless creation endpoint. The request carries the
 * client id and contact, the rounded total, the fees, the provider's contact and the motif typed
 * in the fragment. The reply goes to CardlessCreateResponseCallback, which receives this listener.
 * A wrong PIN only shows a toast, and onEmpty and onPinChange do nothing.
 */
package com.welberix.bnixfree;

import android.widget.Toast;

import com.andrognito.pinlockview.PinLockListener;
import com.andrognito.pinlockview.PinLockView;
import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.activities.MainActivity;

import java.util.HashMap;

public final class CardlessPinListener implements PinLockListener {
	public final RetraitGabFragment outer;

	public final PinLockView pinLockView;
	public final String mtTotal;
	public final String frais;
	public final String mt;

	public CardlessPinListener(RetraitGabFragment outer, PinLockView pinLockView, String mtTotal, String frais, String mt) {
		this.outer = outer;

		this.pinLockView = pinLockView;
		this.mtTotal = mtTotal;
		this.frais = frais;
		this.mt = mt;
	}

	@Override
	public void onComplete(String pin) {
		// The digits are cleared first, so a retry after a wrong PIN starts from an empty field.
		// The PIN dialog itself is not closed here.
		pinLockView.resetPinLockView();
		try {
			if (pin.equals(Utils.getUser_mdp())) {

				if(outer.getActivity()!=null){
					((MainActivity) outer.getActivity()).progressDialog.show();
				}
				else if (outer.getContext()!=null){
					((MainActivity) outer.getContext()).progressDialog.show();
				}

				// Only the total is rounded to a whole number, and the fees are sent as received.
				// For example, "1500.6" is sent as "1501" and "1500.4" as "1500".
				double montant = Double.parseDouble(this.mtTotal);
				String nouv_val = String.valueOf(Math.round(montant));

				HashMap<String, String> data2 = new HashMap<>();
				data2.put("id_client", Utils.user_data.client_id);
				data2.put("client_contact", Utils.user_data.client_contact);
				data2.put("transaction_montant", nouv_val);
				data2.put("transaction_frais", this.frais);
				data2.put("client_contact_recepteur", Utils.sous_service.Frs_contact);
				data2.put("motif_retrait", outer.et_motif_retrait.getText().toString());


				if(outer.getActivity()!=null){
					((MainActivity) outer.getActivity()).progressDialog.show();
				}
				else if (outer.getContext()!=null){
					((MainActivity) outer.getContext()).progressDialog.show();
				}

				Utils.api_call(outer.getContext(), "https://internal.api.example/v4-003/set_cardless.php", 1, data2,
						new CardlessCreateResponseCallback(this));
			} else {
				Toast.makeText(outer.getContext(), "Le PIN est incorrect", Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onEmpty() {

	}

	@Override
	public void onPinChange() {

	}
}

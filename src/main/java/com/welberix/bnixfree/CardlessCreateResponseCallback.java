/*
 * Handles the reply to a cardless withdrawal request confirmed through CardlessPinListener, and
 * reaches the screen's dialogs through listener.outer. When "status" is true it builds the
 * SuccessActivityFragment arguments from the listener's amounts, from the reply's "data" string
 * and from its "cardless" object (Token, Reference, DateExp). Otherwise it shows "msg" as a toast
 * and opens CancelFragment. The host MainActivity's progressDialog is closed on every path.
 */
package com.welberix.bnixfree;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.activities.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

public final class CardlessCreateResponseCallback implements Utils.ResponseCallback {
	public final CardlessPinListener listener;

	public CardlessCreateResponseCallback(CardlessPinListener listener) {this.listener = listener;}

	@Override
	public void OnSuccess(String result) {
		try {
			listener.outer.alertDialogPaie.dismiss();
			// Logs only that a reply arrived, not its body, which carries the withdrawal token.
			Log.e("TranspRech", "resultPaiement received");

			JSONObject reponse = new JSONObject(result);
			if (reponse.getBoolean("status")) {

				// All reply fields are read before alertDialog is dismissed, so a missing key such
				// as "DateExp" jumps to the catch with alertDialog still open.
				String GetAccess = reponse.getString("data");

				JSONObject dataCash = reponse.getJSONObject("cardless");


				SuccessActivityFragment successActivityFragment = new SuccessActivityFragment();
				Bundle bundle = new Bundle();
				bundle.putBoolean("isService", true);
				bundle.putString("service", "Retrait sans carte");
				bundle.putString("montant", listener.mt);
				bundle.putString("frais", listener.frais);
				bundle.putString("mtTotal", listener.mtTotal);
				bundle.putString("moyen_paiement", Utils.user_data.client_contact);
				bundle.putString("devise", "XOF");
				bundle.putString("type_operation", "Reference B.Free");
				// The reply's "data" string is shown as the operation value under the "Reference
				// B.Free" label; the separate "reference" entry holds the cardless object's own
				// Reference.
				bundle.putString("valeur_operation", GetAccess);
				bundle.putString("token", dataCash.getString("Token"));
				bundle.putString("reference", dataCash.getString("Reference"));
				bundle.putString("date_exp", dataCash.getString("DateExp"));
				listener.outer.alertDialog.dismiss();
				successActivityFragment.setArguments(bundle);
				Utils.switchFragmentWithAnimation(R.id.target_container, successActivityFragment,
						(MainActivity) listener.outer.getContext(), "SuccessActivityFragment", Utils.AnimationType.SLIDE_LEFT);


				if (listener.outer.getActivity() != null) {
					((MainActivity) listener.outer.getActivity()).progressDialog.dismiss();
				} else if (listener.outer.getContext() != null) {
					((MainActivity) listener.outer.getContext()).progressDialog.dismiss();
				}
			} else {
				// If "msg" is missing, getString throws here before the spinner is closed, and the
				// catch closes it instead.
				Toast.makeText(listener.outer.getContext(), reponse.getString("msg"), Toast.LENGTH_LONG).show();
				if (listener.outer.getActivity() != null) {
					((MainActivity) listener.outer.getActivity()).progressDialog.dismiss();

				} else if (listener.outer.getContext() != null) {
					((MainActivity) listener.outer.getContext()).progressDialog.dismiss();

				}
				CancelFragment cancelFragment = new CancelFragment();
				Bundle bundle = new Bundle();
				bundle.putString("msg", reponse.getString("msg"));
				listener.outer.alertDialog.dismiss();
				cancelFragment.setArguments(bundle);
				Utils.switchFragmentWithAnimation(R.id.target_container, cancelFragment,
						(MainActivity) listener.outer.getContext(), "CancelFragment", Utils.AnimationType.SLIDE_LEFT);

			}


		} catch (JSONException e) {
			// A parse failure only closes the spinner: no toast is shown and alertDialog stays as
			// it was.
			e.printStackTrace();
			if (listener.outer.getActivity() != null) {
				((MainActivity) listener.outer.getActivity()).progressDialog.dismiss();
			} else if (listener.outer.getContext() != null) {
				((MainActivity) listener.outer.getContext()).progressDialog.dismiss();
			}

		}

	}

	@Override
	public void OnError(String error) {
		if (listener.outer.getActivity() != null) {
			((MainActivity) listener.outer.getActivity()).progressDialog.dismiss();
		} else if (listener.outer.getContext() != null) {
			((MainActivity) listener.outer.getContext()).progressDialog.dismiss();
		}
	}

}

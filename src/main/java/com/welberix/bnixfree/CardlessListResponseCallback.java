/*
 * Loads the transaction list shown by RetraitGabFragment. When "success" is 1, it replaces
 * outer.transactions with a new list built from the "data" array and hands that list to a new
 * CardlessAdapter on outer.recyclerView; any other value shows a no-data toast. The shared loader
 * from Utils is dismissed on every path, including network errors and parse failures.
 */
package com.welberix.bnixfree;

import android.util.Log;
import android.widget.Toast;

import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.adapter.CardlessAdapter;
import com.welberix.bnixfree.models.Transaction;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CardlessListResponseCallback implements Utils.ResponseCallback {
	public final RetraitGabFragment outer;

	public CardlessListResponseCallback(RetraitGabFragment outer) {
		this.outer = outer;
	}

	@Override
	public void OnSuccess(String result) {
		try {
			// Only the length of the reply is logged, not its content.
			Log.i("Transactions", "result avec parametre, longueur: " + (result == null ? 0 : result.length()));

			JSONObject obj = new JSONObject(result);
			// getInt accepts both 1 and "1"; a missing "success" key throws and lands in the
			// catch.
			if (obj.getInt("success") == 1) {

				// The new list is assigned before the loop, so a parse failure partway through
				// leaves outer.transactions partly filled while the old adapter stays on screen.
				outer.transactions = new ArrayList<>();

				JSONArray message = obj.getJSONArray("data");
				for (int i = 0; i < message.length(); i++) {

					JSONObject report = message.getJSONObject(i);

					Transaction transaction;

					// This compares strings, so only an amount of exactly "0" is skipped; "00" or
					// "0.00" would still be listed.
					if (report.getString("transaction_montant").equals("0")) {
					} else {

						// Every other key must be present, or getString throws and the whole list
						// is abandoned. The two name pairs are the exception: each becomes the
						// text "null" when either part is missing or JSON null, and otherwise the
						// two parts are joined by a space.
						transaction = new Transaction(report.getString("transaction_id"), report.getString("transaction_montant"), report.getString("transaction_frais"),
								report.getString("trans_date"), report.getString("trans_date_maj"), report.getString("trans_code"),
								report.getString("sous_service_id"), report.getString("trans_reference"),
								report.getString("syca_ref"), report.getString("trans_mobile"), report.getString("trans_type"),
								report.getString("id_client"), report.getString("id_caisse"), report.getString("trans_sens"),
								report.getString("trans_status"), report.getString("trans_etat"), report.getString("trans_details"),
								report.getString("ent_id"), report.getString("lib_service"), report.getString("couleur_tag"),
								report.getString("lib_sous_service"), report.getString("transactionIdentifier"), report.getString("cardAcceptor_address_city"),
								report.getString("cardAcceptor_address_country"), report.getString("transaction_amount"), report.getString("currency_code_alpha"),
								report.getString("approvalCode"), report.getString("merchant_pan"), report.getString("service_id"),
								report.getString("trans_commentaire"), report.getString("reference"), report.getString("token"),
								report.getString("date_expiration"),((report.isNull("nom_demandeur") || report.isNull("prenom_demandeur"))?"null":report.getString("nom_demandeur") + " "+report.getString("prenom_demandeur")), report.getString("date_naiss_demandeur"),
								report.getString("lieu_naiss_demandeur"), ((report.isNull("nom_mere") || report.isNull("prenoms_mere"))?"null":report.getString("nom_mere") + " "+report.getString("prenoms_mere")));


						outer.transactions.add(transaction);

						if (report.getString("trans_sens").equals("C")) {
							Long.parseLong(report.getString("transaction_montant"));
						} else if (report.getString("trans_sens").equals("D")) {
							Long.parseLong(report.getString("transaction_montant"));
						}

					}

				}
				Log.i("Transactions", "transactions avec parametre: " + outer.transactions);


				// A new adapter is created on each reply instead of the old one being updated.
				outer.transactionsAdapter = new CardlessAdapter(outer.getActivity(), outer.transactions);
				outer.recyclerView.setAdapter(outer.transactionsAdapter);
				outer.transactionsAdapter.notifyDataSetChanged();
				Utils.dismissLoader();
			} else {
				Utils.dismissLoader();
				Toast.makeText(outer.getContext(), "Pas de données disponible pour cette periode", Toast.LENGTH_LONG).show();

			}
		} catch (JSONException e) {
			Utils.dismissLoader();
			e.printStackTrace();
		}
	}

	@Override
	public void OnError(String error) {

		Utils.dismissLoader();
	}
}

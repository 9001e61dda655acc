/*
 * Handles the fee quote for a cardless withdrawal on RetraitGabFragment. When "status" is true,
 * the amounts in the reply's "data" become a confirmation dialog, stored in outer.alertDialog so
 * the cancel and pay listeners can reach it, and the same amounts are handed to
 * CardlessPayClickListener for the next step. A false status, or a reply that fails to parse, only
 * closes the progress dialog and shows a toast.
 */
package com.welberix.bnixfree;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.activities.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

public final class CardlessFeesResponseCallback implements Utils.ResponseCallback {
	public final RetraitGabFragment outer;

	public CardlessFeesResponseCallback(RetraitGabFragment outer) {
		this.outer = outer;
	}

	@Override
	public void OnSuccess(String result) {
		try {

			Log.i("RechargementFragment", "result rechargerCard: " + result);

			JSONObject res = new JSONObject(result);

			if (res.getBoolean("status") == true) {

				final Context context = outer.getContext();
				// If the fragment has lost its context or its activity, the method returns before
				// building the dialog, and the progress dialog is not dismissed on this path.
				if (context == null || outer.getActivity() == null) {
					return;
				}
				LayoutInflater inflater = LayoutInflater.from(outer.getActivity());
				// Rows of dialog_recap_assur that this flow does not use, such as the account
				// number, product and service lines, are hidden below.
				View view2 = inflater.inflate(R.layout.dialog_recap_assur, null);
				TextView et_thisMT, et_num_payeur, et_mt_frais, et_mttnAPayer, et_clientName, et_clientNum;
				TextView tv_libService, tv_libSousService, tv_motif, numCpteTemp, tv_nomPrdt, tv_nomQtce;
				LinearLayout lgetContext;
				Button btn_Valider, btn_Annuler;
				tv_motif = view2.findViewById(R.id.textView);
				numCpteTemp = view2.findViewById(R.id.tv_text1);
				et_thisMT = view2.findViewById(R.id.tv_recapMt);
				et_num_payeur = view2.findViewById(R.id.tv_recapNumP);
				tv_nomPrdt = view2.findViewById(R.id.tv_nomRecapPrdt);
				tv_nomQtce = view2.findViewById(R.id.tv_nomRecapQtce);
				et_mt_frais = view2.findViewById(R.id.tv_resultFrais);
				et_mttnAPayer = view2.findViewById(R.id.tv_resultMtTotal);
				et_clientName = view2.findViewById(R.id.tv_nomRec);
				et_clientNum = view2.findViewById(R.id.tv_numRec);
				lgetContext = (LinearLayout) view2.findViewById(R.id.ln_code);
				tv_libService = view2.findViewById(R.id.tv_text2);
				tv_libSousService = view2.findViewById(R.id.tv_text3);
				btn_Valider = (Button) view2.findViewById(R.id.btn_Recap_payer);
				btn_Annuler = (Button) view2.findViewById(R.id.btn_refuser);
				android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(context);
				alertDialogBuilder.setView(view2);
				lgetContext.setVisibility(View.GONE);
				tv_libService.setVisibility(View.GONE);
				tv_nomPrdt.setVisibility(View.GONE);
				tv_libSousService.setVisibility(View.GONE);
				tv_nomQtce.setVisibility(View.GONE);
				numCpteTemp.setText("Nº de compte:");
				numCpteTemp.setVisibility(View.GONE);
				et_num_payeur.setVisibility(View.GONE);
				btn_Valider.setText("VALIDER");
				tv_motif.setText("Confirmation du retrait");
				et_num_payeur.setText(null);
				tv_nomPrdt.setText(null);
				// The three amounts are shown exactly as the server sends them, with no arithmetic
				// here: mtht as the amount, frais as the fee and mtttc as the total.
				et_thisMT.setText(res.getJSONObject("data").getString("mtht"));
				et_clientName.setText(Utils.user_data.client_name + " " + Utils.user_data.client_prenom);
				et_clientNum.setText(Utils.user_data.client_contact);
				et_mt_frais.setText(res.getJSONObject("data").getString("frais"));
				et_mttnAPayer.setText(res.getJSONObject("data").getString("mtttc"));
				// Replaces any earlier dialog reference in outer.alertDialog;
				// CardlessCancelClickListener dismisses whatever this field holds when its button
				// is pressed.
				outer.alertDialog = alertDialogBuilder.create();
				outer.alertDialog.setCancelable(true);
				outer.alertDialog.show();
				// The amounts are read again into finals for the listener, and
				// CardlessPayClickListener takes them in the order total, then amount, then fees.
				final String finalMtTotal = res.getJSONObject("data").getString("mtttc");
				final String finalFrais = res.getJSONObject("data").getString("frais");
				final String finalThisMT = res.getJSONObject("data").getString("mtht");

				btn_Valider.setOnClickListener(new CardlessPayClickListener(outer, finalMtTotal, finalThisMT, finalFrais));
				btn_Annuler.setOnClickListener(new CardlessCancelClickListener(outer));


				((MainActivity) outer.getActivity()).progressDialog.dismiss();
			} else {
				if(outer.getActivity()!=null){
					((MainActivity) outer.getActivity()).progressDialog.dismiss();
				}
				else if (outer.getContext()!=null){
					((MainActivity) outer.getContext()).progressDialog.dismiss();
				}
				// The server's "message" is required here; without it, the catch shows "Erreur de
				// connexion" instead.
				Toast.makeText(outer.getContext(), res.getString("message"), Toast.LENGTH_LONG).show();
			}

		} catch (JSONException e) {
			// Any JSON problem, including a missing "data" amount, ends here after the dialog
			// views were inflated but before alertDialog was replaced.
			Toast.makeText(outer.getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
			e.printStackTrace();
			if(outer.getActivity()!=null){
				((MainActivity) outer.getActivity()).progressDialog.dismiss();
			}
			else if (outer.getContext()!=null){
				((MainActivity) outer.getContext()).progressDialog.dismiss();
			}
		}


	}

	@Override
	public void OnError(String error) {

		if(outer.getActivity()!=null){
			((MainActivity) outer.getActivity()).progressDialog.dismiss();
		}
		else if (outer.getContext()!=null){
			((MainActivity) outer.getContext()).progressDialog.dismiss();
		}

	}
}

/*
 * Fills the fragment's account list from a reply listing the user's bank accounts, then shows the
 * add-account area. A true status turns each entry of data into a Carte_banque appended to
 * fragment.cartes, and a new CardCpteAdapter over that list is installed on rv_card. A false
 * status shows the server msg instead. Every path casts getActivity to MainActivity to hide the
 * shared progress dialog.
 */
package com.welberix.bnixfree;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.activities.MainActivity;
import com.welberix.bnixfree.adapter.CardCpteAdapter;
import com.welberix.bnixfree.models.Carte_banque;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CartesResponseCallback implements Utils.ResponseCallback {
    public final RechargementDetailsActivityFragment fragment;

    public CartesResponseCallback(RechargementDetailsActivityFragment fragment) {
        this.fragment = fragment;
    }

    public void OnSuccess(String result) {
        try {
            JSONObject jSONObject = new JSONObject(result);
            Log.i("CartesCpteFragment", "result comptes: " + result);
            if (jSONObject.getBoolean("status")) {
                JSONArray jSONArray = jSONObject.getJSONArray("data");
                // Entries are appended without clearing cartes first, so items already in the list
                // remain. getString throws if any of the seven keys is absent, leaving earlier
                // entries added and ending in the catch.
                for (int i = 0; i < jSONArray.length(); i++) {
                    JSONObject jSONObject2 = jSONArray.getJSONObject(i);
                    // Constructor arguments follow the reply keys in exactly this order.
                    Carte_banque carte_banque = new Carte_banque(jSONObject2.getString("id_compte"), jSONObject2.getString("intitule_compte"), jSONObject2.getString("client_number"), jSONObject2.getString("num_compte"), jSONObject2.getString("etat_compte"), jSONObject2.getString("date_ajout"), jSONObject2.getString("mobile_compte"));
                    this.fragment.cartes.add(carte_banque);
                }
                Log.i("CartesFragment", "comptes: " + this.fragment.cartes);
                // A fresh adapter is built on each successful reply rather than refreshing an
                // existing one.
                this.fragment.cardCpteAdapter = new CardCpteAdapter(this.fragment.getActivity(), this.fragment.cartes);
                this.fragment.rv_card.setAdapter(this.fragment.cardCpteAdapter);
                // ln_ajout becomes visible for both status outcomes, but not after a parse error
                // or request failure.
                this.fragment.ln_ajout.setVisibility(View.VISIBLE);
                ((MainActivity) this.fragment.getActivity()).progressDialog.dismiss();
                return;
            }
            ((MainActivity) this.fragment.getActivity()).progressDialog.dismiss();
            this.fragment.ln_ajout.setVisibility(View.VISIBLE);
            Toast.makeText(this.fragment.getContext(), jSONObject.getString("msg"), Toast.LENGTH_LONG).show();
        } catch (JSONException e) {
            ((MainActivity) this.fragment.getActivity()).progressDialog.dismiss();
            // Parse errors only hide the progress dialog; no message is shown to the user.
            e.printStackTrace();
        }
    }

    /**
     * On request failure, the list and ln_ajout stay as they were.
     */
    public void OnError(String response) {
        ((MainActivity) this.fragment.getActivity()).progressDialog.dismiss();
    }
}

/*
 * Loads the user's bank cards into the card list. A reply with "success" equal to 1 rebuilds the
 * fragment's cartes list from "data", keeping only entries whose "libelle_carte" contains
 * "BNIFIC_", and binds a new CardCpteAdapter to rv_card. Every handled outcome closes the progress
 * dialog and shows ln_ajout. Both callbacks return at once when the fragment has no activity, so a
 * reply that arrives after the fragment is detached changes nothing.
 */
package com.welberix.bnixfree;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.activities.MainActivity;
import com.welberix.bnixfree.adapter.CardCpteAdapter;
import com.welberix.bnixfree.models.Carte_banque;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RechargementDetailsActivityFragment$5 implements Utils.ResponseCallback {
   public final RechargementDetailsActivityFragment owner;

   public RechargementDetailsActivityFragment$5(RechargementDetailsActivityFragment fragment) {
      this.owner = fragment;
   }

   public final void OnError(String error) {
      // When the fragment is detached, the dialog is neither dismissed nor is a toast shown.
      if (this.owner.getActivity() == null) {
         return;
      }
      ((MainActivity)this.owner.getActivity()).progressDialog.dismiss();
      this.owner.ln_ajout.setVisibility(View.VISIBLE);
      // The error text from the request is shown directly to the user.
      Toast.makeText(this.owner.getContext(), error, Toast.LENGTH_LONG).show();
   }

   public final void OnSuccess(String result) {
      if (this.owner.getActivity() == null) {
         return;
      }
      try {
         JSONObject response = new JSONObject(result);
         // Any value other than 1 counts as failure; a missing "success" throws and goes to the
         // catch.
         if (response.getInt("success") == 1) {
            // A new list is built on each successful reply, so cards from earlier loads are not
            // kept.
            this.owner.cartes = new ArrayList<>();
            JSONArray data = response.getJSONArray("data");

            for(int i = 0; i < data.length(); ++i) {
               JSONObject cardJson = data.getJSONObject(i);
               // The match is case-sensitive and may fall anywhere in the label, so "X_BNIFIC_1"
               // is kept but "bnific_1" is dropped.
               if (cardJson.getString("libelle_carte").contains("BNIFIC_")) {
                  Carte_banque carte = new Carte_banque(cardJson);
                  // Every card starts unselected, so no selection carries over from an earlier
                  // load.
                  carte.isSelected = false;
                  this.owner.cartes.add(carte);
               }
            }

            Log.i("RechargDetFragment", "Liste des cartes: " + this.owner.cartes);
            ((MainActivity)this.owner.getActivity()).progressDialog.dismiss();
            // A new adapter is built each time rather than the old one being updated, so rv_card
            // shows exactly the filtered list, which is empty when no label matches.
            this.owner.cardCpteAdapter = new CardCpteAdapter(this.owner.getActivity(), this.owner.cartes);
            this.owner.rv_card.setAdapter(this.owner.cardCpteAdapter);
            this.owner.ln_ajout.setVisibility(View.VISIBLE);
         } else {
            ((MainActivity)this.owner.getActivity()).progressDialog.dismiss();
            this.owner.ln_ajout.setVisibility(View.VISIBLE);
            // A failure reply shows the server's "msg" and leaves the current adapter and list in
            // place.
            Toast.makeText(this.owner.getContext(), response.getString("msg"), Toast.LENGTH_LONG).show();
         }
      } catch (JSONException e) {
         // A malformed response prints the stack trace, dismisses the dialog and shows a toast.
         // The list is left as it was.
         e.printStackTrace();
         ((MainActivity)this.owner.getActivity()).progressDialog.dismiss();
         // ln_ajout is shown on every handled path, so that row appears even when loading fails.
         this.owner.ln_ajout.setVisibility(View.VISIBLE);
         Toast.makeText(this.owner.getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
      }

   }
}

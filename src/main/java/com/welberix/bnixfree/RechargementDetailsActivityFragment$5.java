package com.welberix.bnixfree;

import android.util.Log;
import android.widget.Toast;

import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.activities.MainActivity;
import com.welberix.bnixfree.adapter.CardCpteAdapter;
import com.welberix.bnixfree.models.Carte_banque;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the user's cards. Only those whose libelle_carte contains "BNIFIC_" go into the list, all
 * deselected.
 */
public final class RechargementDetailsActivityFragment$5 implements Utils.ResponseCallback {
   public final RechargementDetailsActivityFragment this$0;

   public RechargementDetailsActivityFragment$5(RechargementDetailsActivityFragment fragment) {
      this.this$0 = fragment;
   }

   public final void OnError(String error) {
      if (this.this$0.getActivity() == null) {
         return;
      }
      ((MainActivity)this.this$0.getActivity()).progressDialog.dismiss();
      this.this$0.ln_ajout.setVisibility(0);
      Toast.makeText(this.this$0.getContext(), error, 1).show();
   }

   public final void OnSuccess(String result) {
      if (this.this$0.getActivity() == null) {
         return;
      }
      try {
         JSONObject response = new JSONObject(result);
         if (response.getInt("success") == 1) {
            // A fresh list replaces any earlier one, so reloading does not duplicate cards. An
            // empty "data" array gives an empty adapter.
            this.this$0.cartes = new ArrayList<>();
            JSONArray data = response.getJSONArray("data");

            for(int i = 0; i < data.length(); ++i) {
               JSONObject cardJson = data.getJSONObject(i);
               if (cardJson.getString("libelle_carte").contains("BNIFIC_")) {
                  Carte_banque carte = new Carte_banque(cardJson);
                  carte.isSelected = false;
                  this.this$0.cartes.add(carte);
               }
            }

            Log.i("RechargDetFragment", "Liste des cartes: " + this.this$0.cartes);
            ((MainActivity)this.this$0.getActivity()).progressDialog.dismiss();
            this.this$0.cardCpteAdapter = new CardCpteAdapter(this.this$0.getActivity(), this.this$0.cartes);
            this.this$0.rv_card.setAdapter(this.this$0.cardCpteAdapter);
            // ln_ajout is shown whether or not the load succeeded.
            this.this$0.ln_ajout.setVisibility(0);
         } else {
            ((MainActivity)this.this$0.getActivity()).progressDialog.dismiss();
            this.this$0.ln_ajout.setVisibility(0);
            Toast.makeText(this.this$0.getContext(), response.getString("msg"), 1).show();
         }
      } catch (JSONException e) {
         // A malformed response prints the stack trace, dismisses the dialog and shows a toast.
         // The list is left as it was.
         e.printStackTrace();
         ((MainActivity)this.this$0.getActivity()).progressDialog.dismiss();
         this.this$0.ln_ajout.setVisibility(0);
         Toast.makeText(this.this$0.getContext(), e.getMessage(), 1).show();
      }

   }
}

/*
 * Reacts to a tap on a bank card in RechargementDetailsActivityFragment's list. It copies the
 * card's identifiers into the fragment according to the item id, makes the tapped card the only
 * selected one, refreshes the adapter, and shows the amount field and the recharge button.
 */
package com.welberix.bnixfree;

import android.util.Log;
import android.view.View;

import com.welberix.bnixfree.Util.ClickListener;
import com.welberix.bnixfree.models.Carte_banque;

import java.util.Iterator;

public final class CardSelectClickListener implements ClickListener {
   public final RechargementDetailsActivityFragment owner;

   public CardSelectClickListener(RechargementDetailsActivityFragment fragment) {
      this.owner = fragment;
   }

   public final void onClick(View view, int position) {
      // position must be a valid index into owner.cartes, or get throws IndexOutOfBoundsException.
      Carte_banque carte = this.owner.cartes.get(position);
      Log.i("RechardFragment", "carte_banque: " + carte);
      // Ids "1" and "3" need Num_compte to be at least 25 characters long. substring(21, 25) takes
      // the four characters at indexes 21 to 24. Id "4" copies three fields, and any other id
      // copies nothing.
      if (!this.owner.item.id.equals("1") && !this.owner.item.id.equals("3")) {
         if (this.owner.item.id.equals("4")) {
            // This branch leaves lastdigit untouched, and the "1"/"3" branch leaves numcpte and
            // number untouched.
            owner.custId = carte.Client_id;
            owner.numcpte = carte.Num_compte;
            owner.number = carte.mobile_compte;
         }
      } else {
         owner.lastdigit = carte.Num_compte.substring(21, 25);
         owner.custId = carte.Cle_rib;
      }

      // Clearing every card first keeps the single-selection rule.
      Iterator<Carte_banque> iterator = this.owner.cartes.iterator();

      while(iterator.hasNext()) {
         iterator.next().isSelected = false;
      }

      this.owner.cardCpteAdapter.notifyDataSetChanged();
      // The loop above has already cleared this card, so this step always leaves it selected.
      if (carte.isSelected) {
         carte.isSelected = false;
      } else {
         carte.isSelected = true;
      }

      // notifyItemChanged with the card as payload redraws just this row, after the full refresh
      // above has reset the others.
      this.owner.cardCpteAdapter.notifyItemChanged(position, carte);
      // 0 is View.VISIBLE.
      this.owner.etMt.setVisibility(View.VISIBLE);
      this.owner.btRecharger.setVisibility(View.VISIBLE);
   }

   /**
    * Long presses do nothing.
    */
   public final void onLongClick(View view, int position) {
   }
}

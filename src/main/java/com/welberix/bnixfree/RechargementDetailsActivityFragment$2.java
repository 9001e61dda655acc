package com.welberix.bnixfree;

import android.util.Log;
import android.view.View;

import com.welberix.bnixfree.Util.ClickListener;
import com.welberix.bnixfree.models.Carte_banque;

import java.util.Iterator;

public final class RechargementDetailsActivityFragment$2 implements ClickListener {
   public final RechargementDetailsActivityFragment this$0;

   public RechargementDetailsActivityFragment$2(RechargementDetailsActivityFragment fragment) {
      this.this$0 = fragment;
   }

   public final void onClick(View view, int position) {
      Carte_banque carte = this.this$0.cartes.get(position);
      Log.i("RechardFragment", "carte_banque: " + carte);
      // Ids "1" and "3" need Num_compte to be at least 25 characters long. substring(21, 25) takes
      // the four characters at indexes 21 to 24. Id "4" copies three fields, and any other id
      // copies nothing.
      if (!this.this$0.item.id.equals("1") && !this.this$0.item.id.equals("3")) {
         if (this.this$0.item.id.equals("4")) {
            this$0.custId = carte.Client_id;
            this$0.numcpte = carte.Num_compte;
            this$0.number = carte.mobile_compte;
         }
      } else {
         this$0.lastdigit = carte.Num_compte.substring(21, 25);
         this$0.custId = carte.Cle_rib;
      }

      // Clearing every card first keeps the single-selection rule.
      Iterator<Carte_banque> iterator = this.this$0.cartes.iterator();

      while(iterator.hasNext()) {
         iterator.next().isSelected = false;
      }

      this.this$0.cardCpteAdapter.notifyDataSetChanged();
      // The loop above has already cleared this card, so this step always leaves it selected.
      if (carte.isSelected) {
         carte.isSelected = false;
      } else {
         carte.isSelected = true;
      }

      this.this$0.cardCpteAdapter.notifyItemChanged(position, carte);
      // 0 is View.VISIBLE.
      this.this$0.etMt.setVisibility(0);
      this.this$0.btRecharger.setVisibility(0);
   }

   public final void onLongClick(View view, int position) {
   }
}

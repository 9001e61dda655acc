/*
 * Starts the limit check that comes before a payment. A click posts the user's contact number and
 * the total amount, shows the progress dialog and passes the reply to $21$1. That callback then
 * uses the amounts held by this listener.
 */
package com.welberix.bnixfree;

import android.util.Log;
import android.view.View;

import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.activities.MainActivity;

import java.util.HashMap;

public final class RechargementDetailsActivityFragment$21 implements View.OnClickListener {
   public final RechargementDetailsActivityFragment owner;
   /**
    * These four strings are fixed when the listener is created and passed unchanged to the payment
    * calls in $21$1.
    */
   public final String mtTotal;
   public final String mt;
   public final String frais;
   public final String ss;

   public RechargementDetailsActivityFragment$21(RechargementDetailsActivityFragment fragment, String mtTotal, String mt, String frais, String ss) {
      this.owner = fragment;
      this.mtTotal = mtTotal;
      this.mt = mt;
      this.frais = frais;
      this.ss = ss;
   }

   public final void onClick(View view) {
      // The request sends only "mobile" and "montant"; mt, frais and ss are not sent.
      HashMap params = new HashMap();
      params.put("mobile", Utils.user_data.client_contact);
      params.put("montant", String.valueOf(this.mtTotal));
      Log.i("param", "verifPlafond: " + params);
      if (this.owner.getActivity() != null) {
         ((MainActivity)this.owner.getActivity()).progressDialog.show();
      } else if (this.owner.getContext() != null) {
         ((MainActivity)this.owner.getContext()).progressDialog.show();
      }

      // The dialog is shown before the call so that $21$1 can dismiss it on every outcome.
      Utils.api_call(this.owner.getContext(), "https://plafond-api.example/v4-003/plafondVerif.php", 1, params, new RechargementDetailsActivityFragment$21$1(this));
   }
}

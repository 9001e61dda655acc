/*
 * Finishes the check started by the $21 click listener and, when allowed, starts the payment. A
 * true "statut" picks a payment path from owner.item.id and runs it only if the static plafond
 * flag equals "0". A false "statut" shows the server's "msg". The amounts mt, mtTotal, frais and
 * ss come from the listener that created this callback. The plafond value is the one stored
 * earlier by another callback, not anything read from this reply.
 */
package com.welberix.bnixfree;

import android.util.Log;
import android.widget.Toast;

import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.activities.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

public final class RechargementDetailsActivityFragment$21$1 implements Utils.ResponseCallback {
   public final RechargementDetailsActivityFragment$21 listener;

   public RechargementDetailsActivityFragment$21$1(RechargementDetailsActivityFragment$21 listener) {
      this.listener = listener;
   }

   /**
    * On a transport error the dialog is closed and "Erreur de connexion" is shown through
    * whichever of activity or context is attached; when neither is attached nothing happens.
    */
   public final void OnError(String error) {
      if (this.listener.owner.getActivity() != null) {
         ((MainActivity)this.listener.owner.getActivity()).progressDialog.dismiss();
         Toast.makeText(this.listener.owner.getActivity(), "Erreur de connexion", Toast.LENGTH_LONG).show();
      } else if (this.listener.owner.getContext() != null) {
         ((MainActivity)this.listener.owner.getContext()).progressDialog.dismiss();
         Toast.makeText(this.listener.owner.getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
      }

   }

   public final void OnSuccess(String result) {
      try {
         Log.i("RechargeFragment", "result verifPlafond 2: " + result);
         JSONObject response = new JSONObject(result);
         if (response.getBoolean("statut")) {
            // maps the item id to the payment route used below
            byte route = -1;
            // The switch on hashCode, checked again with equals, is how a switch on a String
            // works. The ids "1" to "5" hash to their character codes 49 to 53, so id "5" gives 53
            // and route 2. Any other id leaves route at -1, which no case below matches, so no
            // payment starts.
            switch(this.listener.owner.item.id.hashCode()) {
            case 49:
               if (this.listener.owner.item.id.equals("1")) {
                  route = 0;
               }
               break;
            case 50:
               if (this.listener.owner.item.id.equals("2")) {
                  route = 1;
               }
               break;
            case 51:
               if (this.listener.owner.item.id.equals("3")) {
                  route = 3;
               }
               break;
            case 52:
               if (this.listener.owner.item.id.equals("4")) {
                  route = 4;
               }
               break;
            case 53:
               if (this.listener.owner.item.id.equals("5")) {
                  route = 2;
               }
            }

            // Routes 0, 1 and 2 (ids "1", "2" and "5") share proceedToPayment with the item id.
            // Route 3 (id "3") calls _access$3300 with the static lastdigit.
            switch(route) {
            case 0:
            case 1:
            case 2:
               // Any plafond value other than "0", such as the "1" stored after a false limit
               // check, shows "Votre plafond est atteint" and makes no payment call.
               if (RechargementDetailsActivityFragment.plafond.equals("0")) {
                  this.listener.owner.proceedToPayment(this.listener.owner.getContext(), this.listener.mt, this.listener.mtTotal, this.listener.frais, this.listener.owner.item.id);
                  this.listener.owner.alertDialog.dismiss();
               } else {
                  Toast.makeText(this.listener.owner.getContext(), "Votre plafond est atteint", Toast.LENGTH_LONG).show();
               }
               break;
            case 3:
               if (RechargementDetailsActivityFragment.plafond.equals("0")) {
                  RechargementDetailsActivityFragment._access$3300(this.listener.owner, this.listener.owner.getContext(), this.listener.mt, RechargementDetailsActivityFragment.lastdigit, this.listener.mtTotal, this.listener.frais);
                  this.listener.owner.alertDialog.dismiss();
               } else {
                  Toast.makeText(this.listener.owner.getContext(), "Votre plafond est atteint", Toast.LENGTH_LONG).show();
               }
               break;
            case 4:
               if (RechargementDetailsActivityFragment.plafond.equals("0")) {
                  // Route 4 (id "4") passes ss rather than an id.
                  RechargementDetailsActivityFragment._access$3400(this.listener.owner, this.listener.mt, this.listener.mtTotal, this.listener.frais, this.listener.ss);
                  this.listener.owner.alertDialog.dismiss();
               } else {
                  Toast.makeText(this.listener.owner.getContext(), "Votre plafond est atteint", Toast.LENGTH_LONG).show();
               }
            }

            // This runs for every route, including -1 and the refused cases, so the alert dialog
            // closes whether or not a payment started.
            this.listener.owner.alertDialog.dismiss();
         } else {
            // If "msg" is missing, getString throws and the catch below handles it.
            Toast.makeText(this.listener.owner.getContext(), response.getString("msg"), Toast.LENGTH_LONG).show();
         }

         // Both branches reach this point, so any parsable reply closes the progress dialog.
         if (this.listener.owner.getActivity() != null) {
            ((MainActivity)this.listener.owner.getActivity()).progressDialog.dismiss();
         } else if (this.listener.owner.getContext() != null) {
            ((MainActivity)this.listener.owner.getContext()).progressDialog.dismiss();
         }
      } catch (JSONException e) {
         // A malformed reply, or a missing "statut" or "msg", shows a toast here and closes the
         // dialog, and no payment is made.
         Toast.makeText(this.listener.owner.getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
         e.printStackTrace();
         if (this.listener.owner.getActivity() != null) {
            ((MainActivity)this.listener.owner.getActivity()).progressDialog.dismiss();
         } else if (this.listener.owner.getContext() != null) {
            ((MainActivity)this.listener.owner.getContext()).progressDialog.dismiss();
         }
      }

   }
}

/*
 * Handles the reply of a card recharge request. A true "status" stores "versbfree" in the
 * fragment's versbfree field, and a false one shows the server's "message". Every path closes the
 * progress dialog, including transport errors and malformed replies. The host must be
 * MainActivity, because its progressDialog is reached through a cast.
 */
package com.welberix.bnixfree;

import android.util.Log;
import android.widget.Toast;

import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.activities.MainActivity;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public final class RechargementDetailsActivityFragment$4 implements Utils.ResponseCallback {
   public final RechargementDetailsActivityFragment owner;

   public RechargementDetailsActivityFragment$4(RechargementDetailsActivityFragment fragment) {
      this.owner = fragment;
   }

   /**
    * On a transport error the dialog is closed and "Erreur de connexion" is shown through the
    * activity, or through the context when no activity is attached.
    */
   public final void OnError(String error) {
      if (this.owner.getActivity() != null) {
         ((MainActivity)this.owner.getActivity()).progressDialog.dismiss();
         Toast.makeText(this.owner.getActivity(), "Erreur de connexion", Toast.LENGTH_LONG).show();
      } else if (this.owner.getContext() != null) {
         ((MainActivity)this.owner.getContext()).progressDialog.dismiss();
         Toast.makeText(this.owner.getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
      }

   }

   public final void OnSuccess(String result) {
      try {
         Log.i("RechargementFragment", "result rechargerCard: " + result);
         JSONObject response = new JSONObject(result);
         // This reply's flag key is "status", while the limit-check callbacks read "statut".
         if (response.getBoolean("status")) {
            this.owner.versbfree = response.getString("versbfree");
            RechargementDetailsActivityFragment fragment = this.owner;
            // This read makes "versbni" required: if it is missing, getString throws and control
            // goes to the catch, even though versbfree was already stored.
            response.getString("versbni");
            Objects.requireNonNull(fragment);
            if (this.owner.getActivity() != null) {
               ((MainActivity)this.owner.getActivity()).progressDialog.dismiss();
            } else if (this.owner.getContext() != null) {
               ((MainActivity)this.owner.getContext()).progressDialog.dismiss();
            }
         } else {
            if (this.owner.getActivity() != null) {
               ((MainActivity)this.owner.getActivity()).progressDialog.dismiss();
            } else if (this.owner.getContext() != null) {
               ((MainActivity)this.owner.getContext()).progressDialog.dismiss();
            }

            // On a false status versbfree keeps its earlier value and the server's text is shown
            // as is.
            Toast.makeText(this.owner.getContext(), response.getString("message"), Toast.LENGTH_LONG).show();
         }
      } catch (JSONException e) {
         // Malformed JSON, or a missing "status" or "message", shows this toast and still closes
         // the dialog.
         Toast.makeText(this.owner.getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
         e.printStackTrace();
         if (this.owner.getActivity() != null) {
            ((MainActivity)this.owner.getActivity()).progressDialog.dismiss();
         } else if (this.owner.getContext() != null) {
            ((MainActivity)this.owner.getContext()).progressDialog.dismiss();
         }
      }

   }
}

/*
 * Handles the reply of a limit-check request by setting the static
 * RechargementDetailsActivityFragment.plafond flag. A true "statut" stores "0" and a false one
 * stores "1". Every outcome closes the host MainActivity's progress dialog. The payment callback
 * in $21$1 reads this flag and pays only when it equals "0".
 */
package com.welberix.bnixfree;

import android.util.Log;
import android.widget.Toast;

import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.activities.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

public final class RechargementDetailsActivityFragment$20 implements Utils.ResponseCallback {
   public final RechargementDetailsActivityFragment owner;

   public RechargementDetailsActivityFragment$20(RechargementDetailsActivityFragment fragment) {
      this.owner = fragment;
   }

   /**
    * On a transport error only the progress dialog is closed, with no message, and plafond keeps
    * whatever value it had before.
    */
   public final void OnError(String error) {
      // The activity is tried first and then the context, and either is cast to MainActivity, so
      // the fragment must be hosted by MainActivity; when neither is attached nothing is
      // dismissed.
      if (this.owner.getActivity() != null) {
         ((MainActivity)this.owner.getActivity()).progressDialog.dismiss();
      } else if (this.owner.getContext() != null) {
         ((MainActivity)this.owner.getContext()).progressDialog.dismiss();
      }

   }

   public final void OnSuccess(String result) {
      try {
         Log.i("RechargeFragment", "result verifPlafond 2: " + result);
         JSONObject response = new JSONObject(result);
         // getBoolean throws JSONException when "statut" is missing or not a boolean, which sends
         // control to the catch below.
         if (response.getBoolean("statut")) {
            if (this.owner.getActivity() != null) {
               ((MainActivity)this.owner.getActivity()).progressDialog.dismiss();
            } else if (this.owner.getContext() != null) {
               ((MainActivity)this.owner.getContext()).progressDialog.dismiss();
            }

            RechargementDetailsActivityFragment.plafond = "0";
         } else {
            if (this.owner.getActivity() != null) {
               ((MainActivity)this.owner.getActivity()).progressDialog.dismiss();
            } else if (this.owner.getContext() != null) {
               ((MainActivity)this.owner.getContext()).progressDialog.dismiss();
            }

            RechargementDetailsActivityFragment.plafond = "1";
         }
      } catch (JSONException e) {
         // A malformed reply leaves plafond unchanged, shows "Erreur de connexion" and still
         // closes the dialog.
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

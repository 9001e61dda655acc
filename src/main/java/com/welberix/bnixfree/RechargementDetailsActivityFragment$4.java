package com.welberix.bnixfree;

import android.util.Log;
import android.widget.Toast;

import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.activities.MainActivity;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the rechargerCard response. Unlike the plafond checks, it reads the key "status" rather
 * than "statut".
 */
public final class RechargementDetailsActivityFragment$4 implements Utils.ResponseCallback {
   public final RechargementDetailsActivityFragment this$0;

   public RechargementDetailsActivityFragment$4(RechargementDetailsActivityFragment fragment) {
      this.this$0 = fragment;
   }

   public final void OnError(String error) {
      if (this.this$0.getActivity() != null) {
         ((MainActivity)this.this$0.getActivity()).progressDialog.dismiss();
         Toast.makeText(this.this$0.getActivity(), "Erreur de connexion", 1).show();
      } else if (this.this$0.getContext() != null) {
         ((MainActivity)this.this$0.getContext()).progressDialog.dismiss();
         Toast.makeText(this.this$0.getContext(), "Erreur de connexion", 1).show();
      }

   }

   public final void OnSuccess(String result) {
      try {
         Log.i("RechargementFragment", "result rechargerCard: " + result);
         JSONObject response = new JSONObject(result);
         if (response.getBoolean("status")) {
            // Stores versbfree on the fragment.
            this.this$0.versbfree = response.getString("versbfree");
            RechargementDetailsActivityFragment fragment = this.this$0;
            // The value of versbni is discarded. Because getString throws when the key is missing,
            // a response without versbni still goes to the catch block.
            response.getString("versbni");
            Objects.requireNonNull(fragment);
            if (this.this$0.getActivity() != null) {
               ((MainActivity)this.this$0.getActivity()).progressDialog.dismiss();
            } else if (this.this$0.getContext() != null) {
               ((MainActivity)this.this$0.getContext()).progressDialog.dismiss();
            }
         } else {
            if (this.this$0.getActivity() != null) {
               ((MainActivity)this.this$0.getActivity()).progressDialog.dismiss();
            } else if (this.this$0.getContext() != null) {
               ((MainActivity)this.this$0.getContext()).progressDialog.dismiss();
            }

            // Failure text comes from "message", not "msg". A missing "message" key throws and
            // ends in the generic connection toast.
            Toast.makeText(this.this$0.getContext(), response.getString("message"), 1).show();
         }
      } catch (JSONException e) {
         // Parse errors and missing keys all land here. The progress dialog is dismissed either
         // way.
         Toast.makeText(this.this$0.getContext(), "Erreur de connexion", 1).show();
         e.printStackTrace();
         if (this.this$0.getActivity() != null) {
            ((MainActivity)this.this$0.getActivity()).progressDialog.dismiss();
         } else if (this.this$0.getContext() != null) {
            ((MainActivity)this.this$0.getContext()).progressDialog.dismiss();
         }
      }

   }
}

package com.welberix.bnixfree;

import android.util.Log;
import android.widget.Toast;

import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.activities.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the reply that fills versbfree and versbni on the fragment.
 */
public final class CarteDetailsActivityFragment$2 implements Utils.ResponseCallback {
    public final CarteDetailsActivityFragment this$0;

    public CarteDetailsActivityFragment$2(CarteDetailsActivityFragment this$0) {
        this.this$0 = this$0;
    }

    public void OnSuccess(String result) {
        try {
            Log.i("RechargementFragment", "result rechargerCard: " + result);
            JSONObject object = new JSONObject(result);
            // Success here is the boolean "status", unlike the integer "success" in the card
            // delete reply.
            if (object.getBoolean("status")) {
                // If versbni is missing, getString throws after versbfree is already set. The
                // catch then shows the connection toast.
                this.this$0.versbfree = object.getString("versbfree");
                this.this$0.versbni = object.getString("versbni");
                if (this.this$0.getActivity() != null) {
                    ((MainActivity) this.this$0.getActivity()).progressDialog.dismiss();
                } else if (this.this$0.getContext() != null) {
                    ((MainActivity) this.this$0.getContext()).progressDialog.dismiss();
                }
            } else {
                if (this.this$0.getActivity() != null) {
                    ((MainActivity) this.this$0.getActivity()).progressDialog.dismiss();
                } else if (this.this$0.getContext() != null) {
                    ((MainActivity) this.this$0.getContext()).progressDialog.dismiss();
                }
                // Here the dialog closes before the toast. A missing "message" also ends in the
                // catch.
                Toast.makeText(this.this$0.getContext(), object.getString("message"), Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            Toast.makeText(this.this$0.getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
            e.printStackTrace();
            if (this.this$0.getActivity() != null) {
                ((MainActivity) this.this$0.getActivity()).progressDialog.dismiss();
            } else if (this.this$0.getContext() != null) {
                ((MainActivity) this.this$0.getContext()).progressDialog.dismiss();
            }
        }
    }

    /**
     * A failed call only closes the dialog, with no toast.
     */
    public void OnError(String errorMessage) {
        if (this.this$0.getActivity() != null) {
            ((MainActivity) this.this$0.getActivity()).progressDialog.dismiss();
        } else if (this.this$0.getContext() != null) {
            ((MainActivity) this.this$0.getContext()).progressDialog.dismiss();
        }
    }
}

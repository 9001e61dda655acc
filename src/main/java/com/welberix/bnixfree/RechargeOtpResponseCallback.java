/*
 * Handles the reply to an OTP request made for a recharge. A true status stores the returned pinId
 * on the owning fragment and opens its OTP dialog with the amounts captured at construction. A
 * false status, an unparsable reply or a failed call shows a toast instead. Every path ends by
 * dismissing the progress dialog of the MainActivity that hosts the owner, taken from the activity
 * or, failing that, from the context.
 */
package com.welberix.bnixfree;

import android.util.Log;
import android.widget.Toast;

import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.activities.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

final class RechargeOtpResponseCallback implements Utils.ResponseCallback {
    /**
     * The owning fragment; its number is logged on every reply and its pinId field is written on
     * success.
     */
    private final RechargementDetailsActivityFragment owner;
    private final String mt;
    private final String mtTotal;
    private final String frais;
    private final String ss;

    RechargeOtpResponseCallback(RechargementDetailsActivityFragment owner, String mt, String mtTotal, String frais, String ss) {
        this.owner = owner;
        this.mt = mt;
        this.mtTotal = mtTotal;
        this.frais = frais;
        this.ss = ss;
    }

    public final void OnSuccess(String result) {
        try {
            Log.i("VerifNumberFragment", "result otp " + owner.number + " : " + result);
            JSONObject jsonObj = new JSONObject(result);

            if (jsonObj.getBoolean("status")) {

                // pinId is written on the owner before the dialog opens, so it is already set when
                // the dialog appears.
                owner.pinId = jsonObj.getString("pinId");

                RechargementDetailsActivityFragment.showOtpDialog(owner, owner.getContext(), mt, mtTotal, frais);

                // The activity is tried first and the context second; if both are null, nothing is
                // dismissed.
                if (owner.getActivity() != null)
                    ((MainActivity) owner.getActivity()).progressDialog.dismiss();
                else if (owner.getContext() != null)
                    ((MainActivity) owner.getContext()).progressDialog.dismiss();


            } else {
                Toast.makeText(owner.getContext(), jsonObj.getString("message"), Toast.LENGTH_LONG).show();

                if (owner.getActivity() != null)
                    ((MainActivity) owner.getActivity()).progressDialog.dismiss();
                else if (owner.getContext() != null)
                    ((MainActivity) owner.getContext()).progressDialog.dismiss();
            }


        } catch (JSONException e) {

            // A reply that is not JSON, or that lacks status, pinId or message, is treated like a
            // connection failure.
            Toast.makeText(owner.getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
            e.printStackTrace();
            if (owner.getActivity() != null)
                ((MainActivity) owner.getActivity()).progressDialog.dismiss();
            else if (owner.getContext() != null)
                ((MainActivity) owner.getContext()).progressDialog.dismiss();
        }
    }

    public final void OnError(String result) {
        Toast.makeText(owner.getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
        if (owner.getActivity() != null)
            ((MainActivity) owner.getActivity()).progressDialog.dismiss();
        else if (owner.getContext() != null)
            ((MainActivity) owner.getContext()).progressDialog.dismiss();
    }
}

/*
 * Handles the server reply to a card recharge request. It first dismisses the shared progress
 * dialog on the hosting MainActivity, reaching it through getActivity() and falling back to
 * getContext() when that is null; both are cast, so the host must be a MainActivity. A true
 * "status" opens the recap dialog built from the reply's amounts, while a false one or an
 * unparseable reply shows a toast.
 */
package com.welberix.bnixfree;

import android.util.Log;
import android.widget.Toast;

import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.activities.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

final class CardRechargeResponseCallback implements Utils.ResponseCallback {
    private final RechargementDetailsActivityFragment owner;
    private final String ssSvces;

    CardRechargeResponseCallback(RechargementDetailsActivityFragment owner, String ssSvces) {
        this.owner = owner;
        this.ssSvces = ssSvces;
    }

    public final void OnSuccess(String result) {

        try {
            if (owner.getActivity() != null)
                ((MainActivity) owner.getActivity()).progressDialog.dismiss();
            else if (owner.getContext() != null)
                ((MainActivity) owner.getContext()).progressDialog.dismiss();


            Log.i("RechargementFragment", "result rechargerCard: " + result);
            JSONObject jsonObj = new JSONObject(result);

            // The recap takes "mtht", "mtttc" and "frais" from the "data" object plus the
            // fragment's current reference; a missing key throws JSONException and is handled by
            // the catch.
            if (jsonObj.getBoolean("status")) {

                owner.showRecapDialog(owner.getContext(), jsonObj.getJSONObject("data").getString("mtht"), jsonObj.getJSONObject("data").getString("mtttc"), jsonObj.getJSONObject("data").getString("frais"), owner.reference);

            } else {
                if (owner.getActivity() != null)
                    ((MainActivity) owner.getActivity()).progressDialog.dismiss();
                else if (owner.getContext() != null)
                    ((MainActivity) owner.getContext()).progressDialog.dismiss();
                Toast.makeText(owner.getContext(), jsonObj.getString("message"), Toast.LENGTH_LONG).show();

            }


        } catch (JSONException e) {
            // Any parse failure, including a non-JSON body, is reported as a connection error, and
            // the dialog is still dismissed so the screen is not left blocked.
            Toast.makeText(owner.getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
            e.printStackTrace();
            if (owner.getActivity() != null)
                ((MainActivity) owner.getActivity()).progressDialog.dismiss();
            else if (owner.getContext() != null)
                ((MainActivity) owner.getContext()).progressDialog.dismiss();
        }
    }

    /**
     * Transport failures get the same dismiss-and-toast handling as a parse failure; the result
     * text is ignored.
     */
    public final void OnError(String result) {
        if (owner.getActivity() != null)
            ((MainActivity) owner.getActivity()).progressDialog.dismiss();
        else if (owner.getContext() != null)
            ((MainActivity) owner.getContext()).progressDialog.dismiss();
        Toast.makeText(owner.getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
    }
}

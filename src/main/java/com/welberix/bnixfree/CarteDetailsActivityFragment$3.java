/*
 * Handles the server's reply to a card recharge request made by CarteDetailsActivityFragment,
 * keeping the etat string that was fixed when the request was built. When "status" is true it
 * reads the HT amount, the TTC amount and the fees from the "data" object and passes them to
 * _access$400, together with the fragment's alertDialog and val. Otherwise it shows the server's
 * message. Every outcome dismisses the progress dialog, which belongs to the hosting MainActivity,
 * so the fragment's activity or context must be a MainActivity.
 */
package com.welberix.bnixfree;

import android.util.Log;
import android.widget.Toast;

import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.activities.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

public final class CarteDetailsActivityFragment$3 implements Utils.ResponseCallback {
    public final CarteDetailsActivityFragment owner;
    public final String etat;

    public CarteDetailsActivityFragment$3(CarteDetailsActivityFragment carteDetailsActivityFragment, String str) {
        this.owner = carteDetailsActivityFragment;
        this.etat = str;
    }

    @Override
    public final void OnError(String errorResponse) {
        // getActivity is preferred and getContext is the fallback. If both are null the fragment
        // is detached, and nothing is dismissed or shown.
        if (this.owner.getActivity() != null) {
            ((MainActivity) this.owner.getActivity()).progressDialog.dismiss();
            Toast.makeText(this.owner.getActivity(), "Erreur de connexion", Toast.LENGTH_LONG).show();
        } else if (this.owner.getContext() != null) {
            ((MainActivity) this.owner.getContext()).progressDialog.dismiss();
            Toast.makeText(this.owner.getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public final void OnSuccess(String result) {
        try {
            Log.i("CarteDetFragment", "result rechargerCard: " + result);
            JSONObject jsonObject = new JSONObject(result);
            // If "status" is missing or is not a boolean, getBoolean throws JSONException, and the
            // catch block shows the generic connection error.
            if (jsonObject.getBoolean("status")) {
                // "mtht", "mtttc" and "frais" must all be present in "data", or the JSONException
                // path runs. mtht is passed before the dialog and val, and mtttc and frais are
                // passed after etat.
                CarteDetailsActivityFragment._access$400(this.owner, this.owner.getContext(), jsonObject.getJSONObject("data").getString("mtht"), this.owner.alertDialog, this.owner.val, this.etat, jsonObject.getJSONObject("data").getString("mtttc"), jsonObject.getJSONObject("data").getString("frais"));
                if (this.owner.getActivity() != null) {
                    ((MainActivity) this.owner.getActivity()).progressDialog.dismiss();
                } else if (this.owner.getContext() != null) {
                    ((MainActivity) this.owner.getContext()).progressDialog.dismiss();
                }
                return;
            }
            if (this.owner.getActivity() != null) {
                ((MainActivity) this.owner.getActivity()).progressDialog.dismiss();
            } else if (this.owner.getContext() != null) {
                ((MainActivity) this.owner.getContext()).progressDialog.dismiss();
            }
            // This uses getContext directly, with no null fallback, and shows the text of the
            // reply's "message" key.
            Toast.makeText(this.owner.getContext(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
        } catch (JSONException e) {
            Toast.makeText(this.owner.getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
            e.printStackTrace();
            if (this.owner.getActivity() != null) {
                ((MainActivity) this.owner.getActivity()).progressDialog.dismiss();
            } else if (this.owner.getContext() != null) {
                ((MainActivity) this.owner.getContext()).progressDialog.dismiss();
            }
        }
    }
}

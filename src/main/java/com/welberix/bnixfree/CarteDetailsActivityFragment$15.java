/*
 * Handles a reply that carries a pinId (the log labels it otp). When "status" is true, it stores
 * pinId on the fragment and calls CarteDetailsActivityFragment._access$1600 with the fragment's
 * context and the amount, total and fee held here. A false status shows the server's "message",
 * and a transport error or bad JSON shows a generic connection error. In every branch the progress
 * dialog is dismissed last, after the Toast or the follow-up call.
 */
package com.welberix.bnixfree;

import android.util.Log;
import android.widget.Toast;

import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.activities.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

public final class CarteDetailsActivityFragment$15 implements Utils.ResponseCallback {
    public final CarteDetailsActivityFragment owner;
    /**
     * Amount, total and fee are kept as strings and passed unchanged to _access$1600; they are
     * never parsed here.
     */
    public final String mt;
    public final String mtTotal;
    public final String frais;
    public final String ss;

    @Override
    public final void OnError(String response) {
        Log.i("CarteDetailsFragment", "error otp: " + response);
        Toast.makeText(this.owner.getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
        if (this.owner.getActivity() != null) {
            ((MainActivity) this.owner.getActivity()).progressDialog.dismiss();
        } else if (this.owner.getContext() != null) {
            ((MainActivity) this.owner.getContext()).progressDialog.dismiss();
        }
    }

    @Override
    public final void OnSuccess(String response) {
        try {
            Log.i("CarteDetailsFragment", "result otp: " + response);
            JSONObject json = new JSONObject(response);
            // getBoolean throws when "status" is missing or is not a boolean, which sends control
            // to the catch block.
            if (json.getBoolean("status")) {
                // pinId is set on the fragment before _access$1600 runs.
                this.owner.pinId = json.getString("pinId");
                CarteDetailsActivityFragment fragment = this.owner;
                // The order here is mt, mtTotal, frais, matching this constructor;
                // CarteDetailsActivityFragment$11 takes montant, frais, mtTotal instead.
                CarteDetailsActivityFragment._access$1600(fragment, fragment.getContext(), this.mt, this.mtTotal, this.frais);
                if (this.owner.getActivity() != null) {
                    ((MainActivity) this.owner.getActivity()).progressDialog.dismiss();
                } else if (this.owner.getContext() != null) {
                    ((MainActivity) this.owner.getContext()).progressDialog.dismiss();
                }
            } else {
                // A missing "message" throws, and the catch block then shows the generic text.
                Toast.makeText(this.owner.getContext(), json.getString("message"), Toast.LENGTH_LONG).show();
                if (this.owner.getActivity() != null) {
                    ((MainActivity) this.owner.getActivity()).progressDialog.dismiss();
                } else if (this.owner.getContext() != null) {
                    ((MainActivity) this.owner.getContext()).progressDialog.dismiss();
                }
            }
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

    public CarteDetailsActivityFragment$15(CarteDetailsActivityFragment fragment, String mt, String mtTotal, String frais) {
        this.owner = fragment;
        this.mt = mt;
        this.mtTotal = mtTotal;
        this.frais = frais;
        this.ss = "";
    }
}

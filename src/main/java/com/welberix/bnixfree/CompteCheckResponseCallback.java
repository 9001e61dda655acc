/*
 * Handles the reply listing the client's existing accounts for ChoixCompteFragment. It records in
 * outer.check whether the account number numCpte is absent from that list: true when no entry
 * matches, false when one does. Every outcome dismisses the activity's progress dialog, including
 * a transport error and malformed JSON. A false status also shows the server's msg.
 */
package com.welberix.bnixfree;

import android.util.Log;
import android.widget.Toast;

import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.activities.MainActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CompteCheckResponseCallback implements Utils.ResponseCallback {
    public final ChoixCompteFragment outer;
    public final String numCpte;

    @Override
    public final void OnError(String response) {
        if (outer.getActivity() != null) {
            ((MainActivity) outer.getActivity()).progressDialog.dismiss();
        } else {
            if (outer.getContext() != null) {
                ((MainActivity) outer.getContext()).progressDialog.dismiss();
            }

        }
    }

    @Override
    public final void OnSuccess(String response) {
        try {
            JSONArray jsonArray;
            int i;
            JSONObject compteJsonObject;
            JSONObject jsonObject = new JSONObject(response);
            // When status is false, check keeps whatever value it had before this reply.
            if (jsonObject.getBoolean("status")) {
                jsonArray = jsonObject.getJSONArray("data");
                i = 0;

                // Check is set to true before the scan and can only be cleared during it, so one
                // match anywhere in data is enough. With entries A and B and numCpte B, check ends
                // false. With an empty array, it stays true.
                outer.check = true;
                for (; i < jsonArray.length(); ++i) {
                    compteJsonObject = jsonArray.getJSONObject(i);
                    if (compteJsonObject.getString("num_compte").equals(numCpte)) {
                        outer.check = false;
                    }

                    Log.i("ChoixCpteFragment", "num_compte: " + compteJsonObject.getString("num_compte"));
                }

                Log.i("ChoixCpteFragment", "check: " + outer.check);
                if (outer.getActivity() != null) {
                    ((MainActivity) outer.getActivity()).progressDialog.dismiss();
                } else {
                    if (outer.getContext() != null) {
                        ((MainActivity) outer.getContext()).progressDialog.dismiss();
                    }

                }
            } else {
                if (outer.getActivity() != null) {
                    ((MainActivity) outer.getActivity()).progressDialog.dismiss();
                } else if (outer.getContext() != null) {
                    ((MainActivity) outer.getContext()).progressDialog.dismiss();
                }

                Toast.makeText(outer.getContext(), jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (outer.getActivity() != null) {
                ((MainActivity) outer.getActivity()).progressDialog.dismiss();
            } else {
                if (outer.getContext() != null) {
                    ((MainActivity) outer.getContext()).progressDialog.dismiss();
                }

            }
        }
    }

    public CompteCheckResponseCallback(ChoixCompteFragment fragment, String numCpte) {
        outer = fragment;
        this.numCpte = numCpte;
    }
}

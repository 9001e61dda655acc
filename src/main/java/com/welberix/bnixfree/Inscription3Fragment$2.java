/*
 * Handles the reply to the request for the list of security questions. On a success flag of 1 it
 * adds one radio button per entry to the owner's rg_questS, using each entry's qst_id as the view
 * id and its qst_libelle as the label. It also collects the labels into the owner's question list
 * and checks the first button. Every branch, including errors and parse failures, ends by
 * dismissing MainActivity's shared progress dialog, so a request never leaves the spinner showing.
 */
package com.welberix.bnixfree;

import android.graphics.Color;
import android.util.Log;
import android.widget.RadioButton;
import android.widget.Toast;

import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.activities.MainActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Inscription3Fragment$2
        implements Utils.ResponseCallback {
    @Override
    public final void OnError(String response) {
        // A transport failure only logs, shows a toast when the fragment still has a context, and
        // hides the spinner.
        Log.e("OnError : ", response);
        if (this.owner.getContext() != null) {
            Toast.makeText(this.owner.getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
        }
        // The hosting activity is tried first and the context is the fallback. Both are cast to
        // MainActivity, so the fragment must be hosted there for this dismissal to work.
        if (this.owner.getActivity() != null) {
            ((MainActivity) this.owner.getActivity()).progressDialog.dismiss();
        } else if (this.owner.getContext() != null) {
            ((MainActivity) this.owner.getContext()).progressDialog.dismiss();
        }
    }

    @Override
    public final void OnSuccess(String response) {
        try {
            JSONObject result = new JSONObject(response);
            // Only an integer success field equal to 1 counts as success. Any other value takes
            // the pinError branch, and a missing field throws JSONException into the catch below.
            if (result.getInt("success") == 1) {
                Log.i("Json : ", "result: " + response);
                // A fresh list replaces any earlier one, so a repeated reply does not duplicate
                // labels in question. Buttons are still appended to rg_questS, not replaced.
                this.owner.question = new ArrayList();
                JSONArray jsonArray = result.getJSONArray("data");

                for (int i = 0; i < jsonArray.length(); ++i) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    String qst_Libelle = object.getString("qst_libelle");
                    this.owner.question.add(object.getString("qst_libelle"));
                    RadioButton rb = new RadioButton(this.owner.getContext());
                    // The server id becomes the view id. For example, qst_id "3" gives a button
                    // with id 3, which the change listener later writes to tv_idqst and which is
                    // sent as question_id.
                    rb.setId(Integer.parseInt(object.getString("qst_id")));
                    rb.setText(object.getString("qst_libelle"));
                    rb.setTextColor(Color.BLACK);
                    this.owner.rg_questS.addView(rb);
                }

                ((RadioButton) this.owner.rg_questS.getChildAt(0)).setChecked(true);
                // The first button was just checked, which fires the group's change listener and
                // gives the form a default question before the user picks one.
                if (this.owner.getActivity() != null) {
                    ((MainActivity) this.owner.getActivity()).progressDialog.dismiss();
                } else if (this.owner.getContext() != null) {
                    ((MainActivity) this.owner.getContext()).progressDialog.dismiss();
                }
            } else {
                // Server-side refusal text comes from the pinError field of the same reply.
                Toast.makeText(this.owner.getContext(), result.getString("pinError"),
                        Toast.LENGTH_LONG).show();
                if (this.owner.getActivity() != null) {
                    ((MainActivity) this.owner.getActivity()).progressDialog.dismiss();
                } else if (this.owner.getContext() != null) {
                    ((MainActivity) this.owner.getContext()).progressDialog.dismiss();
                }
            }
        } catch (JSONException e) {
            // A malformed reply is reported to the user the same way as a connection failure.
            Toast.makeText(this.owner.getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
            e.printStackTrace();
            if (this.owner.getActivity() != null) {
                ((MainActivity) this.owner.getActivity()).progressDialog.dismiss();
            } else if (this.owner.getContext() != null) {
                ((MainActivity) this.owner.getContext()).progressDialog.dismiss();
            }
        }

    }

    public Inscription3Fragment$2(Inscription3Fragment activity) {
        this.owner = activity;
    }

    public final Inscription3Fragment owner;
}

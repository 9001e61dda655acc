/*
 * Handles the reply to the registration request made from the recap dialog. On a true status it
 * passes the returned number and name to a new RegisterCompletedActivityFragment and clears the
 * stored mobile in the UserConnexion preferences. It then closes the recap dialog it was built
 * with and slides to the completion screen. Otherwise it shows the server message. The progress
 * dialog on the hosting MainActivity is dismissed on every path.
 */
package com.welberix.bnixfree;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.activities.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

public final class Inscription3Fragment$3
        implements Utils.ResponseCallback {
    /**
     * A failed request only hides the spinner, and the recap dialog stays open so the user can
     * retry.
     */
    @Override
    public final void OnError(String response) {
        ((MainActivity) this.owner.getActivity()).progressDialog.dismiss();
    }

    @Override
    public final void OnSuccess(String response) {
        try {
            Log.i("Inscription3", "result: " + response);
            JSONObject result = new JSONObject(response);
            // Success is a boolean status field, unlike the question list reply, which uses an
            // integer success flag.
            if (result.getBoolean("status")) {
                Fragment fragment = new RegisterCompletedActivityFragment();
                Bundle data = new Bundle();
                data.putBoolean("isEdit", false);
                // The data object must carry both number and name. If either is missing,
                // JSONException sends control to the catch, and no navigation happens.
                data.putString("number", result.getJSONObject("data").getString("number"));
                data.putString("name", result.getJSONObject("data").getString("name"));
                fragment.setArguments(data);
                // Mode 0 is Context.MODE_PRIVATE. The same file is reopened and its mobile entry
                // is overwritten with an empty string.
                this.owner.pref = this.owner.getContext().getSharedPreferences("UserConnexion", 0);
                SharedPreferences.Editor editor = this.owner.pref.edit();
                editor.putString("mobile", "");
                editor.commit();
                // The recap dialog is closed before the fragment switch so it does not stay over
                // the completion screen.
                alertDialog.dismiss();
                Utils.switchFragmentWithAnimation(R.id.target_container, fragment, this.owner.getActivity(), "LoginActivityFragment", Utils.AnimationType.SLIDE_LEFT);
                ((MainActivity) this.owner.getActivity()).progressDialog.dismiss();

            } else {
                Toast.makeText(this.owner.getContext(), result.getString("msg"), Toast.LENGTH_LONG).show();
                ((MainActivity) this.owner.getActivity()).progressDialog.dismiss();
            }

        } catch (JSONException e) {
            // Any parse failure shows a generic error, and the recap dialog stays open.
            e.printStackTrace();
            Toast.makeText(this.owner.getContext(), "Une erreur est survenue", Toast.LENGTH_LONG).show();
            ((MainActivity) this.owner.getActivity()).progressDialog.dismiss();
        }

    }
    /**
     * The dialog is fixed at construction, so later replacements of the fragment's alertDialog do
     * not change which dialog a success closes.
     */
    public Inscription3Fragment$3(Inscription3Fragment f, AlertDialog dialog ) {
        owner = f;
        alertDialog=dialog;
    }

    public final Inscription3Fragment owner;
    public final AlertDialog alertDialog;
}

/*
 * Positive-button handler of the code validation dialog that closes the dialog only when the typed
 * text matches Utils.getUser_mdp().
 */
package com.welberix.bnixfree.activities;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.welberix.bnixfree.R;
import com.welberix.bnixfree.Util.Utils;

public final class PasswordCheckListener implements View.OnClickListener {

    public final AlertDialog b;

    public PasswordCheckListener(AlertDialog b) {
        this.b = b;
    }

    @Override
    public void onClick(View v) {
        // The clicked button's root view is the dialog window, so the edit1 field is looked up
        // there.
        EditText codeField = v.getRootView().findViewById(R.id.edit1);
        String utils = Utils.getUser_mdp();

        // An empty entry is rejected. A mismatch puts an error on the field and leaves the dialog
        // open.
        if (!codeField.getText().toString().isEmpty() && utils.equals(codeField.getText().toString())) {
            b.dismiss();
        } else {
            codeField.setError("Mot de passe incorrect");
        }
    }
}

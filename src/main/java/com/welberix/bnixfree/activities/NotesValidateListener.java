/*
 * Positive button of the notes dialog: it marks the note as handled, opens the code validation
 * dialog built by Utils, then closes the notes dialog.
 */
package com.welberix.bnixfree.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;

import com.welberix.bnixfree.Util.Utils;

public final class NotesValidateListener implements DialogInterface.OnClickListener {

    private final MainActivity mainActivity;
    public NotesValidateListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }
    @Override
    public void onClick(DialogInterface dialog, int id) {
        Utils.notesms ="0";
        android.app.AlertDialog b = Utils.showCodeValidation(mainActivity, mainActivity.getLayoutInflater());
        b.show();

        // The dialog's buttons only exist after show(). Replacing the button's listener keeps the
        // dialog open until PasswordCheckListener accepts the entry.
        Button button1 = b.getButton(AlertDialog.BUTTON_POSITIVE);
        button1.setOnClickListener(new PasswordCheckListener(b));
        dialog.cancel();
    }
}

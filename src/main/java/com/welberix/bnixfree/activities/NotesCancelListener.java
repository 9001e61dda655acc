/*
 * Negative button of MainActivity's notes dialog: it marks the note as handled by setting
 * Utils.notesms to "0", then cancels the dialog.
 */
package com.welberix.bnixfree.activities;

import android.content.DialogInterface;

import com.welberix.bnixfree.Util.Utils;

public final class NotesCancelListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int id) {
        Utils.notesms ="0";
        dialog.cancel();
    }
}

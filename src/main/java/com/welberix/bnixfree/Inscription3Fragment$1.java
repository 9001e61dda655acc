/*
 * Mirrors the selected question into the owning fragment whenever the question radio group's
 * selection changes. It copies the label into tv_qst, the id as text into tv_idqst, and the
 * numeric id into idquest.
 */
package com.welberix.bnixfree;

import android.util.Log;
import android.widget.RadioButton;
import android.widget.RadioGroup;

public final class Inscription3Fragment$1
        implements RadioGroup.OnCheckedChangeListener {
    @Override
    public final void onCheckedChanged(RadioGroup group, int checkId) {

        final RadioButton rb = group.findViewById(checkId);
        // When the selection is cleared, RadioGroup reports -1, findViewById returns null for that
        // id, and the owner's fields keep their last values.
        if (rb != null) {
            String id = String.valueOf(rb.getId());

            this.owner.tv_qst.setText(rb.getText());
            this.owner.tv_idqst.setText(id);
            this.owner.idquest = rb.getId();

            Log.i("tv_qst", "tv_qst: " + this.owner.tv_qst.getText());
            Log.i("tv_qst", "idquest: " + this.owner.idquest);
        }
    }

    public Inscription3Fragment$1(Inscription3Fragment inscription3Fragment) {
        this.owner = inscription3Fragment;
    }

    public final Inscription3Fragment owner;
}

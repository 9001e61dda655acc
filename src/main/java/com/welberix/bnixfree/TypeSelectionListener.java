/*
 * Mirrors the document type chosen in the spinner into tv_tp, whose text the fragment sends as
 * type_piece and stores in the registration data; when nothing is selected, the last value stays.
 */
package com.welberix.bnixfree;

import android.view.View;
import android.widget.AdapterView;

final class TypeSelectionListener implements AdapterView.OnItemSelectedListener {
    private final Inscription2Fragment owner;

    TypeSelectionListener(Inscription2Fragment owner) {
        this.owner = owner;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        String value = (String) parent.getItemAtPosition(position);
        this.owner.tv_tp.setText(value);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}

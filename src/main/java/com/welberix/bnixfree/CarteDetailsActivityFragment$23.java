/*
 * Watches the third OTP digit field and, after every change to its text, hands that field to the
 * fragment's manageSecurityCodeFocus.
 */
package com.welberix.bnixfree;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public final class CarteDetailsActivityFragment$23 implements TextWatcher {
    public final EditText etCode3;
    public final CarteDetailsActivityFragment owner;

    public CarteDetailsActivityFragment$23(CarteDetailsActivityFragment owner, EditText editText) {
        this.owner = owner;
        this.etCode3 = editText;
    }

    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    public void afterTextChanged(Editable editable) {
        // beforeTextChanged and onTextChanged stay empty, so only the finished edit is acted on.
        this.owner.manageSecurityCodeFocus(this.etCode3);
    }
}

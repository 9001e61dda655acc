/*
 * Watches the fourth code field and calls the fragment's _access$3500 with it after every edit.
 * The hooks that run before and during a change are left empty on purpose.
 */
package com.welberix.bnixfree;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public final class RechargementDetailsActivityFragment$25 implements TextWatcher {
   public final RechargementDetailsActivityFragment owner;
   public final EditText etCode4;

   public RechargementDetailsActivityFragment$25(RechargementDetailsActivityFragment fragment, EditText etCode4) {
      this.owner = fragment;
      this.etCode4 = etCode4;
   }

   public final void afterTextChanged(Editable editable) {
      // Because the call happens after the edit, the field already holds its new contents when
      // _access$3500 reads it.
      RechargementDetailsActivityFragment._access$3500(this.owner, this.etCode4);
   }

   public final void beforeTextChanged(CharSequence text, int start, int count, int after) {
   }

   public final void onTextChanged(CharSequence text, int start, int before, int count) {
   }
}

/*
 * Resets part of the recharge form whenever the watched text changes. The code field is cleared
 * and hidden, the syntax label and recharge button are hidden, and the number-check button is
 * shown again. Because it runs after every edit, even retyping the same value resets these views.
 */
package com.welberix.bnixfree;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

public final class RechargementDetailsActivityFragment$3 implements TextWatcher {
   public final RechargementDetailsActivityFragment owner;

   public RechargementDetailsActivityFragment$3(RechargementDetailsActivityFragment fragment) {
      this.owner = fragment;
   }

   public final void afterTextChanged(Editable editable) {
      // Clearing etCode before hiding it means a code typed for the previous input is not kept.
      this.owner.etCode.setText("");
      this.owner.etCode.setVisibility(View.GONE);
      this.owner.tv_syntaxe.setVisibility(View.GONE);
      this.owner.btRecharger.setVisibility(View.GONE);
      this.owner.btVerifierNumero.setVisibility(View.VISIBLE);
   }

   public final void beforeTextChanged(CharSequence text, int start, int count, int after) {
   }

   public final void onTextChanged(CharSequence text, int start, int before, int count) {
   }
}

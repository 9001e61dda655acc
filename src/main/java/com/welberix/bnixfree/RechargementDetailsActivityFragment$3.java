package com.welberix.bnixfree;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Any edit to the watched field clears and hides the code entry. It also hides the syntax hint and
 * the recharge button, so the verify button must be used again.
 */
public final class RechargementDetailsActivityFragment$3 implements TextWatcher {
   public final RechargementDetailsActivityFragment owner;

   public RechargementDetailsActivityFragment$3(RechargementDetailsActivityFragment fragment) {
      this.owner = fragment;
   }

   public final void afterTextChanged(Editable editable) {
      this.owner.etCode.setText("");
      this.owner.etCode.setVisibility(8);
      this.owner.tv_syntaxe.setVisibility(8);
      this.owner.btRecharger.setVisibility(8);
      this.owner.btVerifierNumero.setVisibility(0);
   }

   public final void beforeTextChanged(CharSequence text, int start, int count, int after) {
   }

   public final void onTextChanged(CharSequence text, int start, int before, int count) {
   }
}

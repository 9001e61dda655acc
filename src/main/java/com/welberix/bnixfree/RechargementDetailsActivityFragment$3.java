package com.welberix.bnixfree;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Any edit to the watched field clears and hides the code entry. It also hides the syntax hint and
 * the recharge button, so the verify button must be used again.
 */
public final class RechargementDetailsActivityFragment$3 implements TextWatcher {
   public final RechargementDetailsActivityFragment this$0;

   public RechargementDetailsActivityFragment$3(RechargementDetailsActivityFragment fragment) {
      this.this$0 = fragment;
   }

   public final void afterTextChanged(Editable editable) {
      this.this$0.etCode.setText("");
      this.this$0.etCode.setVisibility(8);
      this.this$0.tv_syntaxe.setVisibility(8);
      this.this$0.btRecharger.setVisibility(8);
      this.this$0.btVerifierNumero.setVisibility(0);
   }

   public final void beforeTextChanged(CharSequence text, int start, int count, int after) {
   }

   public final void onTextChanged(CharSequence text, int start, int before, int count) {
   }
}

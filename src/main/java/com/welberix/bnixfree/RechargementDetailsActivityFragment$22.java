/*
 * A click handler that closes the fragment's shared alertDialog and does nothing more, so no
 * request or state change follows.
 */
package com.welberix.bnixfree;

import android.view.View;

public final class RechargementDetailsActivityFragment$22 implements View.OnClickListener {
   public final RechargementDetailsActivityFragment owner;

   public RechargementDetailsActivityFragment$22(RechargementDetailsActivityFragment fragment) {
      this.owner = fragment;
   }

   public final void onClick(View view) {
      this.owner.alertDialog.dismiss();
   }
}

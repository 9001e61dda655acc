package com.welberix.bnixfree;

import android.view.View;

/**
 * Cancel button: closes the dialog without making any request.
 */
public final class RechargementDetailsActivityFragment$22 implements View.OnClickListener {
   public final RechargementDetailsActivityFragment this$0;

   public RechargementDetailsActivityFragment$22(RechargementDetailsActivityFragment fragment) {
      this.this$0 = fragment;
   }

   public final void onClick(View view) {
      this.this$0.alertDialog.dismiss();
   }
}

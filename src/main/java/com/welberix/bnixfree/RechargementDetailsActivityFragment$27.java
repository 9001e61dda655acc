/*
 * Asks for the code to be sent again. A click posts the fragment's current pinId under "id" and
 * lets ResendCodeResponseCallback handle the reply. Unlike the submit handler, it neither shows
 * the progress dialog nor closes the alert dialog, so the code fields stay open.
 */
package com.welberix.bnixfree;

import android.util.Log;
import android.view.View;

import com.welberix.bnixfree.Util.Utils;

import java.util.HashMap;

public final class RechargementDetailsActivityFragment$27 implements View.OnClickListener {
   public final RechargementDetailsActivityFragment owner;

   public RechargementDetailsActivityFragment$27(RechargementDetailsActivityFragment fragment) {
      this.owner = fragment;
   }

   public final void onClick(View view) {
      RechargementDetailsActivityFragment fragment = this.owner;
      String pinId = fragment.pinId;
      Log.e("Resend ", "Rentrer tranquille");
      HashMap<String, String> params = new HashMap<>();
      params.put("id", pinId);
      Utils.api_call(fragment.getContext(), "https://otp-gateway.example/index.php/api/Otp/resend/", 1, params, new ResendCodeResponseCallback(this.owner));
   }
}

/*
 * Submits a four-part code for confirmation. A click joins the trimmed text of the four fields,
 * posts it with the fragment's pinId, shows the progress dialog and passes the amounts to
 * ConfirmAccountResponseCallback. The alert dialog holding the fields closes as soon as the
 * request is made, without waiting for the reply.
 */
package com.welberix.bnixfree;

import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.activities.MainActivity;

import java.util.HashMap;

public final class RechargementDetailsActivityFragment$26 implements View.OnClickListener {
   public final RechargementDetailsActivityFragment owner;
   public final EditText etCode1;
   public final EditText etCode2;
   public final EditText etCode3;
   public final EditText etCode4;
   public final String mt;
   public final String mtTotal;
   public final String frais;

   public RechargementDetailsActivityFragment$26(RechargementDetailsActivityFragment fragment, EditText etCode1, EditText etCode2, EditText etCode3, EditText etCode4, String mt, String mtTotal, String frais) {
      this.owner = fragment;
      this.etCode1 = etCode1;
      this.etCode2 = etCode2;
      this.etCode3 = etCode3;
      this.etCode4 = etCode4;
      this.mt = mt;
      this.mtTotal = mtTotal;
      this.frais = frais;
   }

   public final void onClick(View view) {
      // Each part is trimmed before joining, so "1", " 2", "3 " and "4" give "1234". An empty
      // field shortens the code rather than stopping the request here.
      String code = this.etCode1.getText().toString().trim() + this.etCode2.getText().toString().trim() + this.etCode3.getText().toString().trim() + this.etCode4.getText().toString().trim();
      RechargementDetailsActivityFragment fragment = this.owner;
      // pinId is read when the button is clicked, so the value set by an earlier step at that
      // moment is the one sent.
      String pinId = fragment.pinId;
      HashMap params = new HashMap(); params.put("pinID", pinId); params.put("code", code);
      // Only the pin id is logged; the entered code is not written to the log.
      Log.i("RechargementFragment", "param verifOtp: pinID=" + pinId);
      if (fragment.getActivity() != null) {
         ((MainActivity)fragment.getActivity()).progressDialog.show();
      } else if (fragment.getContext() != null) {
         ((MainActivity)fragment.getContext()).progressDialog.show();
      }

      Utils.api_call(fragment.getContext(), "https://otp-gateway.example/index.php/api/Otp/match/", 1, params, new ConfirmAccountResponseCallback(this.owner, this.mt, this.mtTotal, this.frais));
      // Dismissing the dialog right after the call means a rejected code needs the dialog shown
      // again to retry.
      this.owner.alertDialog.dismiss();
   }
}

/*
 * Click handler that asks the OTP service to resend the code for the fragment's current pinId;
 * CarteDetailsActivityFragment$17 handles the reply.
 */
package com.welberix.bnixfree;

import android.util.Log;
import android.view.View;

import com.welberix.bnixfree.Util.Utils;

import java.util.HashMap;

public final class CarteDetailsActivityFragment$26 implements View.OnClickListener {
    public final CarteDetailsActivityFragment owner;

    public CarteDetailsActivityFragment$26(CarteDetailsActivityFragment owner) {
        this.owner = owner;
    }

    public void onClick(View view) {
        String pinID = this.owner.pinId;
        Log.i("CarteDetailsFragment ", "Rentrer tranquille");
        HashMap<String, String> param = new HashMap();
        // The pin id goes under the key id here, whereas the match request uses pinID; no progress
        // dialog is shown for this call.
        param.put("id", pinID);
        Utils.api_call(this.owner.getContext(), "https://otp.retailapi.example/index.php/api/Otp/resend/", 1, param, new CarteDetailsActivityFragment$17(this.owner));
    }
}

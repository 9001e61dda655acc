package com.welberix.bnixfree;

import android.util.Log;
import android.view.View;

import com.welberix.bnixfree.Util.Utils;

import java.util.HashMap;

/**
 * Resend button of the OTP dialog.
 */
public final class CarteDetailsActivityFragment$26 implements View.OnClickListener {
    public final CarteDetailsActivityFragment this$0;

    public CarteDetailsActivityFragment$26(CarteDetailsActivityFragment this$0) {
        this.this$0 = this$0;
    }

    public void onClick(View view) {
        String pinID = this.this$0.pinId;
        Log.i("CarteDetailsFragment ", "Rentrer tranquille");
        HashMap<String, String> param = new HashMap();
        // The same pinId goes under "id" here, not "pinID" as in the match request. No progress
        // dialog is shown for this call.
        param.put("id", pinID);
        Utils.api_call(this.this$0.getContext(), "https://otp.retailapi.example/index.php/api/Otp/resend/", Integer.valueOf(1), param, new CarteDetailsActivityFragment$17(this.this$0));
    }
}

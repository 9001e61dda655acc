package com.welberix.bnixfree;

import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.activities.MainActivity;

import java.util.HashMap;

/**
 * Submit button of the OTP dialog. It sends the typed code together with pinId to the OTP match
 * endpoint.
 */
public final class CarteDetailsActivityFragment$25 implements View.OnClickListener {
    public final EditText val$etCode1;
    public final EditText val$etCode2;
    public final EditText val$etCode3;
    public final EditText val$etCode4;
    public final String val$frais;
    public final String val$mt;
    public final String val$mtTotal;
    public final CarteDetailsActivityFragment this$0;

    public CarteDetailsActivityFragment$25(CarteDetailsActivityFragment this$0, EditText editText, EditText editText2, EditText editText3, EditText editText4, String str, String str2, String str3) {
        this.this$0 = this$0;
        this.val$etCode1 = editText;
        this.val$etCode2 = editText2;
        this.val$etCode3 = editText3;
        this.val$etCode4 = editText4;
        this.val$mt = str;
        this.val$mtTotal = str2;
        this.val$frais = str3;
    }

    public void onClick(View view) {
        // The OTP is typed as four single digits
        String code = (((this.val$etCode1.getText().toString().trim() + this.val$etCode2.getText().toString().trim()) + this.val$etCode3.getText().toString().trim()) + this.val$etCode4.getText().toString().trim());
        // A blank field adds nothing. A partly filled form therefore sends a code shorter than
        // four digits.
        HashMap map = new HashMap(); map.put("pinID", this.this$0.pinId); map.put("code", code);
        Log.i("CarteDetailsFragment", "param verifOtp");
        if (this.this$0.getActivity() != null) {
            ((MainActivity) this.this$0.getActivity()).progressDialog.show();
        } else if (this.this$0.getContext() != null) {
            ((MainActivity) this.this$0.getContext()).progressDialog.show();
        }
        // mt, mtTotal and frais are carried to CarteDetailsActivityFragment$16, which handles the
        // match reply.
        Utils.api_call(this.this$0.getContext(), "https://otp.retailapi.example/index.php/api/Otp/match/", Integer.valueOf(1), map, new CarteDetailsActivityFragment$16(this.this$0, this.val$mt, this.val$mtTotal, this.val$frais));
        // The OTP dialog closes as soon as the request starts, without waiting for the reply.
        this.this$0.alertDialog.dismiss();
    }
}

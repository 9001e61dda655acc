/*
 * Click handler that submits the OTP typed in the dialog for checking. It joins the four digit
 * fields into one code and sends it with the fragment's pinId to the OTP matching endpoint. The
 * amount, total and fees go on to CarteDetailsActivityFragment$16, which handles the reply.
 */
package com.welberix.bnixfree;

import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.activities.MainActivity;

import java.util.HashMap;

public final class CarteDetailsActivityFragment$25 implements View.OnClickListener {
    public final EditText etCode1;
    public final EditText etCode2;
    public final EditText etCode3;
    public final EditText etCode4;
    public final String frais;
    public final String mt;
    public final String mtTotal;
    public final CarteDetailsActivityFragment owner;

    /**
     * Argument order matters: str is the amount mt, str2 the total mtTotal and str3 the fees
     * frais.
     */
    public CarteDetailsActivityFragment$25(CarteDetailsActivityFragment owner, EditText editText, EditText editText2, EditText editText3, EditText editText4, String str, String str2, String str3) {
        this.owner = owner;
        this.etCode1 = editText;
        this.etCode2 = editText2;
        this.etCode3 = editText3;
        this.etCode4 = editText4;
        this.mt = str;
        this.mtTotal = str2;
        this.frais = str3;
    }

    /**
     * Each field is trimmed before joining, so fields holding "1", " 2", "3" and "4 " give "1234";
     * an empty field just makes the code shorter.
     */
    public void onClick(View view) {
        // The OTP is typed as four single digits
        String code = (((this.etCode1.getText().toString().trim() + this.etCode2.getText().toString().trim()) + this.etCode3.getText().toString().trim()) + this.etCode4.getText().toString().trim());
        HashMap map = new HashMap(); map.put("pinID", this.owner.pinId); map.put("code", code);
        Log.i("CarteDetailsFragment", "param verifOtp");
        if (this.owner.getActivity() != null) {
            ((MainActivity) this.owner.getActivity()).progressDialog.show();
        } else if (this.owner.getContext() != null) {
            ((MainActivity) this.owner.getContext()).progressDialog.show();
        }
        // The alert dialog is dismissed right after the request is queued, without waiting for the
        // reply.
        Utils.api_call(this.owner.getContext(), "https://otp.retailapi.example/index.php/api/Otp/match/", 1, map, new CarteDetailsActivityFragment$16(this.owner, this.mt, this.mtTotal, this.frais));
        this.owner.alertDialog.dismiss();
    }
}

package com.welberix.bnixfree;

import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.activities.MainActivity;

import java.util.HashMap;

/**
 * Validates the recharge amount, then asks for the fees.
 */
public final class CarteDetailsActivityFragment$27 implements View.OnClickListener {
    public final String val$etat;
    public final EditText val$et_mtRecharge;
    public final CarteDetailsActivityFragment this$0;

    public CarteDetailsActivityFragment$27(CarteDetailsActivityFragment this$0, EditText editText, String str) {
        this.this$0 = this$0;
        this.val$et_mtRecharge = editText;
        this.val$etat = str;
    }

    public void onClick(View v) {
        // Empty input and amounts below 200 get a field error. For example, 150 is refused and 200
        // passes.
        boolean invalid;
        try {
            invalid = this.val$et_mtRecharge.getText().toString().isEmpty() || Integer.parseInt(this.val$et_mtRecharge.getText().toString()) < 200;
        } catch (NumberFormatException e) {
            invalid = true;
        }
        if (invalid) {
            this.val$et_mtRecharge.setError("Entrez le montant valide svp !");
            return;
        }
        // The validated text is kept on the fragment exactly as typed.
        this.this$0.mtRecharge = this.val$et_mtRecharge.getText().toString();
        String mtRecharge = this.this$0.mtRecharge;
        String idSousService = Utils.sous_service.Id_sous_service;
        try {
            HashMap map = new HashMap<>();
            map.put("mt", mtRecharge);
            map.put("ss_svces", idSousService);
            map.put("id_client", Utils.user_data.client_id);
            Log.i("CarteDetFragment", "param getFees: " + map);
            if (this.this$0.getActivity() != null) {
                ((MainActivity) this.this$0.getActivity()).progressDialog.show();
            } else if (this.this$0.getContext() != null) {
                ((MainActivity) this.this$0.getContext()).progressDialog.show();
            }
            // etat is passed on to CarteDetailsActivityFragment$3, which receives the fee reply.
            Utils.api_call(this.this$0.getContext(), "https://transport.payapi.example/ws_v2/BFree/GetFeesDev", Integer.valueOf(1), map, new CarteDetailsActivityFragment$3(this.this$0, this.val$etat));
        } catch (Exception e) {
        }
    }
}

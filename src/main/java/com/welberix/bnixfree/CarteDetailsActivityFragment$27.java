/*
 * Click handler that validates the recharge amount and, if it passes, requests the fees for it.
 * The amount is stored on the fragment as mtRecharge and sent with the current sub-service id and
 * client id. The reply goes to CarteDetailsActivityFragment$3 along with etat.
 */
package com.welberix.bnixfree;

import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.activities.MainActivity;

import java.util.HashMap;

public final class CarteDetailsActivityFragment$27 implements View.OnClickListener {
    public final String etat;
    public final EditText et_mtRecharge;
    public final CarteDetailsActivityFragment owner;

    public CarteDetailsActivityFragment$27(CarteDetailsActivityFragment owner, EditText editText, String str) {
        this.owner = owner;
        this.et_mtRecharge = editText;
        this.etat = str;
    }

    public void onClick(View v) {
        boolean invalid;
        try {
            // The amount must be a whole number of at least 200: "150" is rejected, "abc" throws
            // NumberFormatException and is rejected, and "500" passes.
            invalid = this.et_mtRecharge.getText().toString().isEmpty() || Integer.parseInt(this.et_mtRecharge.getText().toString()) < 200;
        } catch (NumberFormatException e) {
            invalid = true;
        }
        if (invalid) {
            // On rejection the field shows an error and no request is made.
            this.et_mtRecharge.setError("Entrez le montant valide svp !");
            return;
        }
        // mtRecharge is written to the fragment before the request, so it holds the amount even if
        // the fee lookup later fails.
        this.owner.mtRecharge = this.et_mtRecharge.getText().toString();
        String mtRecharge = this.owner.mtRecharge;
        String idSousService = Utils.sous_service.Id_sous_service;
        try {
            HashMap map = new HashMap<>();
            map.put("mt", mtRecharge);
            map.put("ss_svces", idSousService);
            map.put("id_client", Utils.user_data.client_id);
            Log.i("CarteDetFragment", "param getFees: " + map);
            if (this.owner.getActivity() != null) {
                ((MainActivity) this.owner.getActivity()).progressDialog.show();
            } else if (this.owner.getContext() != null) {
                ((MainActivity) this.owner.getContext()).progressDialog.show();
            }
            Utils.api_call(this.owner.getContext(), "https://transport.payapi.example/ws_v2/BFree/GetFeesDev", 1, map, new CarteDetailsActivityFragment$3(this.owner, this.etat));
        } catch (Exception e) {
        }
    }
}

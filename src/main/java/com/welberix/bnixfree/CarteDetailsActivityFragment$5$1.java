package com.welberix.bnixfree;

import android.util.Log;
import android.widget.Toast;

import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.activities.MainActivity;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class CarteDetailsActivityFragment$5$1 implements Utils.ResponseCallback {
    public final CarteDetailsActivityFragment$5 this$1;
    public final Map val$param;

    public CarteDetailsActivityFragment$5$1(CarteDetailsActivityFragment$5 carteDetailsActivityFragment$5, Map map) {
        this.this$1 = carteDetailsActivityFragment$5;
        this.val$param = map;
    }

    @Override
    public final void OnError(String errorResponse) {
        if (this.this$1.this$0.getActivity() != null) {
            ((MainActivity) this.this$1.this$0.getActivity()).progressDialog.dismiss();
        } else if (this.this$1.this$0.getContext() != null) {
            ((MainActivity) this.this$1.this$0.getContext()).progressDialog.dismiss();
        }
        Toast.makeText(this.this$1.this$0.getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
    }

    @Override
    public final void OnSuccess(String result) {
        try {
            this.this$1.this$0.alertDialogPaie.dismiss();
            Log.i("CarteDetails", "result pending: " + this.val$param);
            JSONObject jSONObject = new JSONObject(result);
            if (jSONObject.getInt("success") == 1) {
                this.this$1.this$0.reference = jSONObject.getString("data");
                CarteDetailsActivityFragment fragment = this.this$1.this$0;
                fragment.rechargerCompte(fragment.reference, this.this$1.val$montant, this.this$1.val$last4digit, this.this$1.val$mtTotal, this.this$1.val$frais);
                return;
            }
            if (this.this$1.this$0.getActivity() != null) {
                ((MainActivity) this.this$1.this$0.getActivity()).progressDialog.dismiss();
            } else if (this.this$1.this$0.getContext() != null) {
                ((MainActivity) this.this$1.this$0.getContext()).progressDialog.dismiss();
            }
            Toast.makeText(this.this$1.this$0.getContext(), jSONObject.getString("msg"), Toast.LENGTH_LONG).show();
        } catch (JSONException e) {
            e.printStackTrace();
            if (this.this$1.this$0.getActivity() != null) {
                ((MainActivity) this.this$1.this$0.getActivity()).progressDialog.dismiss();
            } else if (this.this$1.this$0.getContext() != null) {
                ((MainActivity) this.this$1.this$0.getContext()).progressDialog.dismiss();
            }
            Toast.makeText(this.this$1.this$0.getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
        }
    }
}

package com.welberix.bnixfree;

import android.util.Log;
import android.widget.Toast;

import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.activities.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

public final class CarteDetailsActivityFragment$8$1 implements Utils.ResponseCallback {
    public final CarteDetailsActivityFragment$8 this$1;

    public CarteDetailsActivityFragment$8$1(CarteDetailsActivityFragment$8 carteDetailsActivityFragment$8) {
        this.this$1 = carteDetailsActivityFragment$8;
    }

    @Override
    public final void OnError(String errorResponse) {
        if (this.this$1.this$0.getActivity() != null) {
            ((MainActivity) this.this$1.this$0.getActivity()).progressDialog.dismiss();
        } else if (this.this$1.this$0.getContext() != null) {
            ((MainActivity) this.this$1.this$0.getContext()).progressDialog.dismiss();
        }
    }

    @Override
    public final void OnSuccess(String result) {
        try {
            this.this$1.this$0.alertDialogPaie.dismiss();
            Log.e("TranspRech", "resultPaiement: " + result);
            JSONObject jSONObject = new JSONObject(result);
            if (jSONObject.getInt("success") == 1) {
                if (this.this$1.this$0.getActivity() != null) {
                    ((MainActivity) this.this$1.this$0.getActivity()).progressDialog.dismiss();
                } else if (this.this$1.this$0.getContext() != null) {
                    ((MainActivity) this.this$1.this$0.getContext()).progressDialog.dismiss();
                }
                CarteDetailsActivityFragment._access$900(this.this$1.this$0, jSONObject.getString("data"), this.this$1.val$montant, this.this$1.val$last4digit, this.this$1.val$mtTotal, this.this$1.val$frais);
                return;
            }
            Toast.makeText(this.this$1.this$0.getContext(), jSONObject.getString("msg"), Toast.LENGTH_LONG).show();
            if (this.this$1.this$0.getActivity() != null) {
                ((MainActivity) this.this$1.this$0.getActivity()).progressDialog.dismiss();
            } else if (this.this$1.this$0.getContext() != null) {
                ((MainActivity) this.this$1.this$0.getContext()).progressDialog.dismiss();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (this.this$1.this$0.getActivity() != null) {
                ((MainActivity) this.this$1.this$0.getActivity()).progressDialog.dismiss();
            } else if (this.this$1.this$0.getContext() != null) {
                ((MainActivity) this.this$1.this$0.getContext()).progressDialog.dismiss();
            }
        }
    }
}

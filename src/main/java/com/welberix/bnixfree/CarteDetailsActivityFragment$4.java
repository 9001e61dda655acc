package com.welberix.bnixfree;

import android.util.Log;
import android.widget.Toast;

import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.activities.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

public final class CarteDetailsActivityFragment$4 implements Utils.ResponseCallback {
    public final CarteDetailsActivityFragment this$0;

    public CarteDetailsActivityFragment$4(CarteDetailsActivityFragment carteDetailsActivityFragment) {
        this.this$0 = carteDetailsActivityFragment;
    }

    @Override
    public final void OnError(String errorResponse) {
        if (this.this$0.getActivity() != null) {
            ((MainActivity) this.this$0.getActivity()).progressDialog.dismiss();
        } else if (this.this$0.getContext() != null) {
            ((MainActivity) this.this$0.getContext()).progressDialog.dismiss();
        }
    }

    @Override
    public final void OnSuccess(String result) {
        try {
            JSONObject jsonObject;
            Log.i("RechargeFragment", "result verifPlafond 2: " + result);
            jsonObject = new JSONObject(result);
            if (jsonObject.getBoolean("statut")) {
                if (this.this$0.getActivity() != null) {
                    ((MainActivity) this.this$0.getActivity()).progressDialog.dismiss();
                } else if (this.this$0.getContext() != null) {
                    ((MainActivity) this.this$0.getContext()).progressDialog.dismiss();
                }
                this.this$0.plafond = "0";
            } else {
                if (this.this$0.getActivity() != null) {
                    ((MainActivity) this.this$0.getActivity()).progressDialog.dismiss();
                } else if (this.this$0.getContext() != null) {
                    ((MainActivity) this.this$0.getContext()).progressDialog.dismiss();
                }
                this.this$0.plafond = "1";
            }
        } catch (JSONException e) {
            Toast.makeText(this.this$0.getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
            e.printStackTrace();
            if (this.this$0.getActivity() != null) {
                ((MainActivity) this.this$0.getActivity()).progressDialog.dismiss();
            } else if (this.this$0.getContext() != null) {
                ((MainActivity) this.this$0.getContext()).progressDialog.dismiss();
            }
        }
    }
}

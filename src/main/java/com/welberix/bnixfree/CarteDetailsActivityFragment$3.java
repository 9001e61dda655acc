package com.welberix.bnixfree;

import android.util.Log;
import android.widget.Toast;

import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.activities.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

public final class CarteDetailsActivityFragment$3 implements Utils.ResponseCallback {
    public final CarteDetailsActivityFragment this$0;
    public final String val$etat;

    public CarteDetailsActivityFragment$3(CarteDetailsActivityFragment carteDetailsActivityFragment, String str) {
        this.this$0 = carteDetailsActivityFragment;
        this.val$etat = str;
    }

    @Override
    public final void OnError(String errorResponse) {
        if (this.this$0.getActivity() != null) {
            ((MainActivity) this.this$0.getActivity()).progressDialog.dismiss();
            Toast.makeText(this.this$0.getActivity(), "Erreur de connexion", Toast.LENGTH_LONG).show();
        } else if (this.this$0.getContext() != null) {
            ((MainActivity) this.this$0.getContext()).progressDialog.dismiss();
            Toast.makeText(this.this$0.getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public final void OnSuccess(String result) {
        try {
            Log.i("CarteDetFragment", "result rechargerCard: " + result);
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.getBoolean("status")) {
                CarteDetailsActivityFragment._access$400(this.this$0, this.this$0.getContext(), jsonObject.getJSONObject("data").getString("mtht"), this.this$0.alertDialog, this.this$0.val, this.val$etat, jsonObject.getJSONObject("data").getString("mtttc"), jsonObject.getJSONObject("data").getString("frais"));
                if (this.this$0.getActivity() != null) {
                    ((MainActivity) this.this$0.getActivity()).progressDialog.dismiss();
                } else if (this.this$0.getContext() != null) {
                    ((MainActivity) this.this$0.getContext()).progressDialog.dismiss();
                }
                return;
            }
            if (this.this$0.getActivity() != null) {
                ((MainActivity) this.this$0.getActivity()).progressDialog.dismiss();
            } else if (this.this$0.getContext() != null) {
                ((MainActivity) this.this$0.getContext()).progressDialog.dismiss();
            }
            Toast.makeText(this.this$0.getContext(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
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

package com.welberix.bnixfree;

import android.util.Log;
import android.widget.Toast;

import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.activities.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

public final class CarteDetailsActivityFragment$16 implements Utils.ResponseCallback {
    public final CarteDetailsActivityFragment this$0;
    public final String val$mt;
    public final String val$mtTotal;
    public final String val$frais;

    @Override
    public final void OnError(String response) {
        Log.e("OnError : ", response);
        if (this.this$0.getContext() != null) {
            Toast.makeText(this.this$0.getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
        }
        MainActivity activity;
        if (this.this$0.getActivity() != null) {
            activity = (MainActivity) this.this$0.getActivity();
            activity.progressDialog.dismiss();
        } else if (this.this$0.getContext() != null) {
            activity = (MainActivity) this.this$0.getContext();
            activity.progressDialog.dismiss();
        }
    }

    @Override
    public final void OnSuccess(String response) {
        try {
            Log.i("CarteDetailsFragment", "result ConfirmCpte: " + response);
            JSONObject json = new JSONObject(response);
            MainActivity activity;
            if (json.getBoolean("status")) {
                CarteDetailsActivityFragment fragment = this.this$0;
                CarteDetailsActivityFragment._access$1700(fragment, fragment.getContext(), this.val$mt, this.val$mtTotal, this.val$frais);
                if (this.this$0.getActivity() != null) {
                    activity = (MainActivity) this.this$0.getActivity();
                    activity.progressDialog.dismiss();
                } else if (this.this$0.getContext() != null) {
                    activity = (MainActivity) this.this$0.getContext();
                    activity.progressDialog.dismiss();
                }
            } else {
                Toast.makeText(this.this$0.getContext(), json.getString("pinError"), Toast.LENGTH_LONG).show();
                if (this.this$0.getActivity() != null) {
                    activity = (MainActivity) this.this$0.getActivity();
                    activity.progressDialog.dismiss();
                } else if (this.this$0.getContext() != null) {
                    activity = (MainActivity) this.this$0.getContext();
                    activity.progressDialog.dismiss();
                }
            }
        } catch (JSONException e) {
            Toast.makeText(this.this$0.getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
            e.printStackTrace();
            MainActivity activity;
            if (this.this$0.getActivity() != null) {
                activity = (MainActivity) this.this$0.getActivity();
                activity.progressDialog.dismiss();
            } else if (this.this$0.getContext() != null) {
                activity = (MainActivity) this.this$0.getContext();
                activity.progressDialog.dismiss();
            }

        }
    }

    public CarteDetailsActivityFragment$16(CarteDetailsActivityFragment fragment, String mt, String mtTotal, String frais) {
        this.this$0 = fragment;
        this.val$mt = mt;
        this.val$mtTotal = mtTotal;
        this.val$frais = frais;
    }
}

package com.welberix.bnixfree;

import android.util.Log;
import android.widget.Toast;

import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.activities.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

public final class CarteDetailsActivityFragment$17 implements Utils.ResponseCallback {
    public final CarteDetailsActivityFragment this$0;

    @Override
    public final void OnError(String response) {
        Log.e("OnError : ", response);
    }

    @Override
    public final void OnSuccess(String response) {
        try {
            JSONObject json = new JSONObject(response);
            if (json.getBoolean("status")) {
                Toast.makeText(this.this$0.getContext(), "Code renvoyé avec succès", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this.this$0.getContext(), json.getString("pinError"), Toast.LENGTH_LONG).show();
                MainActivity activity;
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

    public CarteDetailsActivityFragment$17(CarteDetailsActivityFragment fragment) {
        this.this$0 = fragment;
    }
}

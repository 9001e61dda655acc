package com.welberix.bnixfree;

import android.util.Log;
import android.widget.Toast;

import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.activities.MainActivity;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class CarteDetailsActivityFragment$11$1 implements Utils.ResponseCallback {
    public final CarteDetailsActivityFragment$11 this$1;
    public final Map val$param;

    @Override
    public final void OnError(String response) {
        MainActivity activity;
        if (this.this$1.this$0.getActivity() != null) {
            activity = (MainActivity) this.this$1.this$0.getActivity();
            activity.progressDialog.dismiss();
        } else if (this.this$1.this$0.getContext() != null) {
            activity = (MainActivity) this.this$1.this$0.getContext();
            activity.progressDialog.dismiss();
        }

        Toast.makeText(this.this$1.this$0.getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
    }

    @Override
    public final void OnSuccess(String response) {
        try {
            this.this$1.this$0.alertDialogPaie.dismiss();
            Log.i("CarteDetails", "result pending: " + this.val$param);
            JSONObject json = new JSONObject(response);
            MainActivity activity;
            if (json.getInt("success") == 1) {
                this.this$1.this$0.reference = json.getString("data");
                if (this.this$1.this$0.getActivity() != null) {
                    activity = (MainActivity) this.this$1.this$0.getActivity();
                    activity.progressDialog.dismiss();
                } else if (this.this$1.this$0.getContext() != null) {
                    activity = (MainActivity) this.this$1.this$0.getContext();
                    activity.progressDialog.dismiss();
                }

                // The pending transaction is registered: run the transfer with the returned reference
                CarteDetailsActivityFragment$11 listener = this.this$1;
                CarteDetailsActivityFragment fragment = listener.this$0;
                String numCompte = fragment.num_compte;
                String versbfree = fragment.versbfree;
                String montant = listener.val$montant;
                String clientId = fragment.client_id;
                String reference = json.getString("data");
                CarteDetailsActivityFragment._access$1300(fragment, numCompte, versbfree, montant, clientId, reference,
                        listener.val$mtTotal, listener.val$frais);
            } else {
                if (this.this$1.this$0.getActivity() != null) {
                    activity = (MainActivity) this.this$1.this$0.getActivity();
                    activity.progressDialog.dismiss();
                } else if (this.this$1.this$0.getContext() != null) {
                    activity = (MainActivity) this.this$1.this$0.getContext();
                    activity.progressDialog.dismiss();
                }

                Toast.makeText(this.this$1.this$0.getContext(), json.getString("msg"), Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            MainActivity activity;
            if (this.this$1.this$0.getActivity() != null) {
                activity = (MainActivity) this.this$1.this$0.getActivity();
                activity.progressDialog.dismiss();
            } else if (this.this$1.this$0.getContext() != null) {
                activity = (MainActivity) this.this$1.this$0.getContext();
                activity.progressDialog.dismiss();
            }

            Toast.makeText(this.this$1.this$0.getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
        }

    }

    public CarteDetailsActivityFragment$11$1(CarteDetailsActivityFragment$11 listener, Map param) {
        this.this$1 = listener;
        this.val$param = param;
    }
}

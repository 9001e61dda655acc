package com.welberix.bnixfree;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.activities.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

public final class CarteDetailsActivityFragment$12 implements Utils.ResponseCallback {
    public final CarteDetailsActivityFragment this$0;
    public final String val$montant;
    public final String val$numtransaction;
    public final String val$mtTotal;
    public final String val$frais;

    @Override
    public final void OnError(String response) {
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
            this.this$0.alertDialogPaie.dismiss();
            Log.i("CarteDetailFragment", "result doTransfer: " + response);
            JSONObject json = new JSONObject(response);
            MainActivity activity;
            if (json.getBoolean("status")) {
                Fragment fragment = new SuccessActivityFragment();
                Bundle bundle = new Bundle();
                bundle.putBoolean("isService", true);
                bundle.putString("service", Utils.sous_service.Lib_sous_service);
                bundle.putString("montant", this.val$montant);
                bundle.putString("moyen_paiement", Utils.user_data.client_contact);
                bundle.putString("devise", "XOF");
                bundle.putString("type_operation", "Recharge du compte BNIFree");
                bundle.putString("valeur_operation", "Reference: " + this.val$numtransaction);
                bundle.putString("mtTotal", this.val$mtTotal);
                bundle.putString("frais", this.val$frais);
                this.this$0.alertDialog.dismiss();
                fragment.setArguments(bundle);
                Utils.switchFragmentWithAnimation(R.id.target_container, fragment, (MainActivity) this.this$0.getContext(), "SuccessActivityFragment", Utils.AnimationType.SLIDE_LEFT);
                if (this.this$0.getActivity() != null) {
                    activity = (MainActivity) this.this$0.getActivity();
                    activity.progressDialog.dismiss();
                } else if (this.this$0.getContext() != null) {
                    activity = (MainActivity) this.this$0.getContext();
                    activity.progressDialog.dismiss();
                }
            } else {
                if (this.this$0.getActivity() != null) {
                    activity = (MainActivity) this.this$0.getActivity();
                    activity.progressDialog.dismiss();
                } else if (this.this$0.getContext() != null) {
                    activity = (MainActivity) this.this$0.getContext();
                    activity.progressDialog.dismiss();
                }

                Toast.makeText(this.this$0.getContext(), json.getString("message"), Toast.LENGTH_LONG).show();
                Fragment fragment = new CancelFragment();
                Bundle bundle = new Bundle();
                bundle.putString("msg", json.getString("message"));
                this.this$0.alertDialog.dismiss();
                fragment.setArguments(bundle);
                Utils.switchFragmentWithAnimation(R.id.target_container, fragment, (MainActivity) this.this$0.getContext(), "CancelFragment", Utils.AnimationType.SLIDE_LEFT);
            }
        } catch (JSONException e) {
            Toast.makeText(this.this$0.getContext(), "Votre demande est en cours de traitement", Toast.LENGTH_LONG).show();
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

    public CarteDetailsActivityFragment$12(CarteDetailsActivityFragment fragment, String montant, String numtransaction, String mtTotal, String frais) {
        this.this$0 = fragment;
        this.val$montant = montant;
        this.val$numtransaction = numtransaction;
        this.val$mtTotal = mtTotal;
        this.val$frais = frais;
    }
}

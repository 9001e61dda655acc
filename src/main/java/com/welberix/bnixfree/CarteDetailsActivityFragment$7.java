package com.welberix.bnixfree;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.activities.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

public final class CarteDetailsActivityFragment$7 implements Utils.ResponseCallback {
    public final CarteDetailsActivityFragment this$0;
    public final String val$montant;
    public final String val$mtTotal;
    public final String val$frais;

    public CarteDetailsActivityFragment$7(CarteDetailsActivityFragment carteDetailsActivityFragment, String str, String str2, String str3) {
        this.this$0 = carteDetailsActivityFragment;
        this.val$montant = str;
        this.val$mtTotal = str2;
        this.val$frais = str3;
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
            Log.i("CarteDetailFragment", "result setTransfert: " + result);
            JSONObject jSONObject = new JSONObject(result);
            if (jSONObject.getBoolean("status")) {
                if (this.this$0.getActivity() != null) {
                    ((MainActivity) this.this$0.getActivity()).progressDialog.dismiss();
                } else if (this.this$0.getContext() != null) {
                    ((MainActivity) this.this$0.getContext()).progressDialog.dismiss();
                }
                if (jSONObject.getJSONObject("content").getString("TransactionID").equals("")) {
                    if (this.this$0.getActivity() != null) {
                        ((MainActivity) this.this$0.getActivity()).progressDialog.dismiss();
                    } else if (this.this$0.getContext() != null) {
                        ((MainActivity) this.this$0.getContext()).progressDialog.dismiss();
                    }
                    Toast.makeText(this.this$0.getContext(), jSONObject.getJSONObject("content").getString("ErrorMessage"), Toast.LENGTH_LONG).show();
                    Fragment fragment = new CancelFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("msg", jSONObject.getJSONObject("content").getString("ErrorMessage"));
                    this.this$0.alertDialog.dismiss();
                    fragment.setArguments(bundle);
                    Utils.switchFragmentWithAnimation(R.id.target_container, fragment, (MainActivity) this.this$0.getContext(), "CancelFragment", Utils.AnimationType.SLIDE_LEFT);
                    return;
                }
                Fragment fragment = new SuccessActivityFragment();
                Bundle bundle = new Bundle();
                bundle.putBoolean("isService", true);
                bundle.putString("service", Utils.sous_service.Lib_sous_service);
                bundle.putString("montant", this.val$montant);
                bundle.putString("moyen_paiement", Utils.user_data.client_contact);
                bundle.putString("devise", "XOF");
                bundle.putString("type_operation", "Rechargement de carte");
                bundle.putString("valeur_operation", "Reference: " + jSONObject.getJSONObject("content").getString("TransactionID"));
                bundle.putString("mtTotal", this.val$mtTotal);
                bundle.putString("frais", this.val$frais);
                this.this$0.alertDialog.dismiss();
                fragment.setArguments(bundle);
                Utils.switchFragmentWithAnimation(R.id.target_container, fragment, (MainActivity) this.this$0.getContext(), "SuccessActivityFragment", Utils.AnimationType.SLIDE_LEFT);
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
            Toast.makeText(this.this$0.getContext(), jSONObject.getString("message"), Toast.LENGTH_LONG).show();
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

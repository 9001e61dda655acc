package com.welberix.bnixfree;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.activities.MainActivity;
import com.welberix.bnixfree.adapter.CardCpteAdapter;
import com.welberix.bnixfree.models.Carte_banque;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CartesResponseCallback implements Utils.ResponseCallback {
    public final RechargementDetailsActivityFragment fragment;

    public CartesResponseCallback(RechargementDetailsActivityFragment rechargementDetailsActivityFragment) {
        this.fragment = rechargementDetailsActivityFragment;
    }

    public void OnSuccess(String str) {
        try {
            JSONObject jSONObject = new JSONObject(str);
            StringBuilder sb = new StringBuilder();
            sb.append("result comptes: ");
            sb.append(str);
            Log.i("CartesCpteFragment", sb.toString());
            if (jSONObject.getBoolean("status")) {
                JSONArray jSONArray = jSONObject.getJSONArray("data");
                for (int i = 0; i < jSONArray.length(); i++) {
                    JSONObject jSONObject2 = jSONArray.getJSONObject(i);
                    Carte_banque carte_banque = new Carte_banque(jSONObject2.getString("id_compte"), jSONObject2.getString("intitule_compte"), jSONObject2.getString("client_number"), jSONObject2.getString("num_compte"), jSONObject2.getString("etat_compte"), jSONObject2.getString("date_ajout"), jSONObject2.getString("mobile_compte"));
                    this.fragment.cartes.add(carte_banque);
                }
                StringBuilder sb2 = new StringBuilder();
                sb2.append("comptes: ");
                sb2.append(this.fragment.cartes);
                Log.i("CartesFragment", sb2.toString());
                RechargementDetailsActivityFragment rechargementDetailsActivityFragment = this.fragment;
                rechargementDetailsActivityFragment.cardCpteAdapter = new CardCpteAdapter(rechargementDetailsActivityFragment.getActivity(), this.fragment.cartes);
                this.fragment.rv_card.setAdapter(this.fragment.cardCpteAdapter);
                this.fragment.ln_ajout.setVisibility(View.VISIBLE);
                ((MainActivity) this.fragment.getActivity()).progressDialog.dismiss();
                return;
            }
            ((MainActivity) this.fragment.getActivity()).progressDialog.dismiss();
            this.fragment.ln_ajout.setVisibility(View.VISIBLE);
            Toast.makeText(this.fragment.getContext(), jSONObject.getString("msg"), Toast.LENGTH_LONG).show();
        } catch (JSONException e) {
            ((MainActivity) this.fragment.getActivity()).progressDialog.dismiss();
            e.printStackTrace();
        }
    }

    public void OnError(String str) {
        ((MainActivity) this.fragment.getActivity()).progressDialog.dismiss();
    }
}

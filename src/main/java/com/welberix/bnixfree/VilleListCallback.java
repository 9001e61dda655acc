/*
 * Fills the departure-city dialog from the server reply. Each element of data becomes a Ville in a
 * new list, which replaces the fragment's villes, and a new VilleAdapter over that list is
 * attached to the dialog's RecyclerView. The fragment's click handlers then read cities from that
 * same list by position. Every outcome closes the MainActivity progress dialog; toasts are shown
 * only while the fragment still has a context.
 */
package com.welberix.bnixfree;

import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.activities.MainActivity;
import com.welberix.bnixfree.adapter.VilleAdapter;
import com.welberix.bnixfree.models.Ville;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class VilleListCallback implements Utils.ResponseCallback {
    private final com.welberix.bnixfree.TransportDetails2Fragment owner;
    /**
     * The RecyclerView of the dialog that started the request, which gets the new adapter.
     */
    private final RecyclerView rv_ville;

    public VilleListCallback(com.welberix.bnixfree.TransportDetails2Fragment owner, RecyclerView recyclerView) {
        this.owner = owner;
        this.rv_ville = recyclerView;
    }

    @Override
    public void OnSuccess(@NonNull String result) {
        try {
            // Reset before parsing, so a failed or partly parsed reply leaves the fragment with an
            // empty or partial list.
            owner.villes = new ArrayList<>();

            Log.i("OnSuccess", "result: "+result);
            JSONObject jsonObj = new JSONObject(result);

            // Only success is checked; a missing key throws and lands in the catch branch.
            if (jsonObj.getInt("success") == 1) {
                JSONArray data = jsonObj.getJSONArray("data");

                for (int j = 0; j < data.length(); j++) {
                    JSONObject jo = data.getJSONObject(j);

                    Ville ville = new Ville(jo);

                    owner.villes.add(ville);

                }

                Log.i("OnSuccess", "villes: "+ owner.villes);

                // Stored on the fragment so its search field filters this adapter.
                owner.villeAdapter = new VilleAdapter(owner.villes);
                rv_ville.setAdapter(owner.villeAdapter);

                owner.villeAdapter.notifyDataSetChanged();

                if(owner.getActivity()!=null){
                    ((MainActivity)owner.getActivity()).progressDialog.dismiss();
                }
                else if(owner.getContext()!=null){
                    ((MainActivity)owner.getContext()).progressDialog.dismiss();
                }
            }
            else {
                if(owner.getContext()!=null){
                    // getString throws if msg is missing, which sends control to the catch and its
                    // connection toast.
                    Toast.makeText(owner.getContext(), jsonObj.getString("msg"),  Toast.LENGTH_LONG).show();
                }

                if(owner.getActivity()!=null){
                    ((MainActivity)owner.getActivity()).progressDialog.dismiss();
                }
                else if(owner.getContext()!=null){
                    ((MainActivity)owner.getContext()).progressDialog.dismiss();
                }
            }

        } catch (JSONException e) {
            if(owner.getContext()!=null){
                Toast.makeText(owner.getContext(), "Erreur de connexion",  Toast.LENGTH_LONG).show();
            }
            e.printStackTrace();

            if(owner.getActivity()!=null){
                ((MainActivity)owner.getActivity()).progressDialog.dismiss();
            }
            else if(owner.getContext()!=null){
                ((MainActivity)owner.getContext()).progressDialog.dismiss();
            }
        }

    }

    @Override
    public void OnError(@NonNull String error) {
        // Network failures only close the progress dialog; villes stays as reset by any earlier
        // reply.
        if(owner.getActivity()!=null){
            ((MainActivity)owner.getActivity()).progressDialog.dismiss();
        }
        else if(owner.getContext()!=null){
            ((MainActivity)owner.getContext()).progressDialog.dismiss();
        }
    }
}

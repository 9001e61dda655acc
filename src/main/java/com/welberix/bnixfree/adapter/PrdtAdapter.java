/*
 * Lists ProduitAssurance items by name, reusing the template_liste_ville row layout and its
 * tv_nom_ville text view to show the product name.
 */
package com.welberix.bnixfree.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welberix.bnixfree.R;
import com.welberix.bnixfree.models.ProduitAssurance;

import java.util.ArrayList;

public final class PrdtAdapter extends RecyclerView.Adapter {

    public ArrayList<ProduitAssurance> produitAssurances;

    public PrdtAdapter(ArrayList<ProduitAssurance> assuranceArrayList) {
        produitAssurances = assuranceArrayList;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_liste_ville, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        MyViewHolder holder = (MyViewHolder)viewHolder;
        ProduitAssurance produitAssurance = produitAssurances.get(i);
        // Only the nom field is shown; no other field of the item is read when binding.
        holder.tv_nom_ville.setText(produitAssurance.nom);
    }

    @Override
    public final int getItemCount() {
        // The row count follows the list's size at call time, and a null list throws here because
        // nothing catches it.
        return produitAssurances.size();
    }

    @Override
    public final long getItemId(int i) {
        return 0;
    }

    public final class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView tv_nom_ville;

        public MyViewHolder(View view) {
            super(view);
            tv_nom_ville = view.findViewById(R.id.tv_nom_ville);
        }

    }
}

/*
 * Lists Compte entries as rows of template_compte, putting each account's intitule_compte and
 * num_compte into two text views. onCreateViewHolder inflates a row and MyViewHolder caches the
 * two views, which onBindViewHolder fills from the list item at that position.
 */
package com.welberix.bnixfree.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.welberix.bnixfree.R;
import com.welberix.bnixfree.models.Compte;

import java.util.ArrayList;

public final class CompteBanqueAdapter extends RecyclerView.Adapter {

    public ArrayList<Compte> comptes;

    /**
     * Takes a raw ArrayList and stores it unchecked in the typed field. Every element must be a
     * Compte, or the assignment in onBindViewHolder throws ClassCastException.
     */
    public CompteBanqueAdapter(ArrayList _comptes) {
        this.comptes = _comptes;

    }


    public final class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_intitule, tv_num_compte;
        public MyViewHolder(View view) {
            super(view);
            tv_intitule = (TextView) view.findViewById(R.id.tv_intitule);
            tv_num_compte = (TextView) view.findViewById(R.id.tv_num_compte);

            CardView accueilCardView = view.findViewById(R.id.accueil_card_view);

        }

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.template_compte, parent, false);

        return new MyViewHolder(itemView);


    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MyViewHolder myViewHolder = (MyViewHolder) holder;
        Compte existingTutorial = comptes.get(position);
            myViewHolder.tv_intitule.setText(existingTutorial.intitule_compte);
            myViewHolder.tv_num_compte.setText(existingTutorial.num_compte);

    }

    @Override
    public final int getItemCount() {
        return comptes.size();
    }

    /**
     * Every position reports the same id, 0.
     */
    @Override
    public final long getItemId(int position) {
        return 0L;
    }
}

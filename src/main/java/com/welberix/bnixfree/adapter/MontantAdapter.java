/*
 * Binds a list of Montant objects to single-text rows, writing each amount's string form into the
 * tv_mt view of the template_montant layout.
 */
package com.welberix.bnixfree.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welberix.bnixfree.R;
import com.welberix.bnixfree.models.Montant;

import java.util.ArrayList;

public final class MontantAdapter extends RecyclerView.Adapter {

    public ArrayList<Montant> montants;

    public MontantAdapter(ArrayList<Montant> montantArrayList)  {
        montants = montantArrayList;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_montant, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        MyViewHolder holder = (MyViewHolder)viewHolder;
        Montant montant = montants.get(i);
        // toString is called on montant.montant, so that field must be non-null for every item in
        // the list.
        holder.tv_montant.setText(montant.montant.toString());
    }

    @Override
    public final int getItemCount() {
        // A null montants list makes size() throw NullPointerException; it is caught and logged,
        // and the adapter then reports 0 rows, so the list simply shows empty.
        int size = 0;
        try {
            size = montants.size();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    @Override
    public final long getItemId(int i) {
        return 0;
    }

    public final class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView tv_montant;

        public MyViewHolder(View view) {
            super(view);
            tv_montant = view.findViewById(R.id.tv_mt);
        }

    }
}

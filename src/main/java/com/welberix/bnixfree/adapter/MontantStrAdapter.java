/*
 * Binds a plain list of strings to the same template_montant row layout used for Montant objects,
 * one string per row in the tv_mt text view.
 */
package com.welberix.bnixfree.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welberix.bnixfree.R;

import java.util.ArrayList;

public final class MontantStrAdapter extends RecyclerView.Adapter {

    public ArrayList<String> montants;

    public MontantStrAdapter(ArrayList<String> montantArrayList)  {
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
        String montant = montants.get(i);
        holder.tv_montant.setText(montant);
    }

    @Override
    public final int getItemCount() {
        // The row count follows montants.size() at call time, so strings added to the list appear
        // once the owner calls a notify method.
        return montants.size();
    }

    @Override
    public final long getItemId(int i) {
        // Every row reports id 0; ids are only read when stable ids are turned on.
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

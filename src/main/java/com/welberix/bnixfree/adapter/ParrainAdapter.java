/*
 * Shows a list of Parrain entries in template_parrain rows with the client's name, contact and
 * total bonus. The list given to the constructor is kept as the public parrains field, which both
 * the row count and binding read.
 */
package com.welberix.bnixfree.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welberix.bnixfree.R;
import com.welberix.bnixfree.models.Parrain;

import java.util.ArrayList;

public final class ParrainAdapter extends RecyclerView.Adapter {

    public ArrayList<Parrain> parrains;

    public ParrainAdapter(ArrayList<Parrain> parrainArrayList) {
        parrains = parrainArrayList;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_parrain, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        MyViewHolder holder = (MyViewHolder)viewHolder;

        Parrain parrain = parrains.get(i);

        holder.tv_nomF.setText(parrain.client_name);
        holder.tv_contactF.setText(parrain.client_contact);
        // The bonus is joined to the currency label by string concatenation, so a total_bonus of
        // 1500 displays as "1500 Fcfa".
        holder.tv_bonusF.setText(parrain.total_bonus+" Fcfa");
    }

    @Override
    public final int getItemCount() {
        // A null parrains list throws here; nothing catches it.
        return parrains.size();
    }

    @Override
    public final long getItemId(int i) {
        // Every row reports id 0; ids are only read when stable ids are turned on.
        return 0;
    }

    public final class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView tv_nomF, tv_contactF, tv_bonusF;

        public MyViewHolder(View view) {
            super(view);
            tv_nomF = view.findViewById(R.id.tv_nomF);
            tv_contactF = view.findViewById(R.id.tv_contactF);
            tv_bonusF = view.findViewById(R.id.tv_bonusF);
        }

    }
}

/*
 * Shows a list of Titre entries in a RecyclerView. onCreateViewHolder inflates template_titres,
 * and the holder caches its four text views once. onBindViewHolder then copies the title, code,
 * available quantity and price of the entry at a position into them. The adapter keeps the
 * caller's list itself, not a copy.
 */
package com.welberix.bnixfree.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welberix.bnixfree.R;
import com.welberix.bnixfree.models.Titre;

import java.util.ArrayList;

public final class TitresAdapter extends RecyclerView.Adapter<TitresAdapter.MyViewHolder> {
    public ArrayList<Titre> titres;
    public final class MyViewHolder extends RecyclerView.ViewHolder{

        public TextView tv_titre, tv_code, tv_quantite, tv_cours;

        public MyViewHolder(View view) {
            super(view);

            tv_titre = view.findViewById(R.id.tv_titre);
            tv_code =  view.findViewById(R.id.tv_code);
            tv_quantite =  view.findViewById(R.id.tv_quantite);
            tv_cours =  view.findViewById(R.id.tv_cours);

        }

    }

    public TitresAdapter(ArrayList titres){
        this.titres = titres;
    }
    @Override
    public MyViewHolder onCreateViewHolder (ViewGroup parent, int viewType) {
        View view = LayoutInflater.from (parent.getContext ()).inflate (R.layout.template_titres, parent, false);
        return new MyViewHolder (view);
    }


    @Override
    public void onBindViewHolder (@NonNull final MyViewHolder holder, final int position) {
        // Each bind overwrites all four fields, so a reused holder keeps nothing from the entry it
        // showed before.
        Titre titre = titres.get(position);

        holder.tv_titre.setText(titre.titre);
        holder.tv_code.setText(titre.codeTitre);
        holder.tv_quantite.setText(titre.qteDisponible);
        holder.tv_cours.setText(titre.cours);

    }



    @Override
    public int getItemCount() {
        // The list must be non-null. An empty list shows no rows.
        return titres.size();
    }

    @Override
    public long getItemId(int position) {
        return 0L;
    }
}

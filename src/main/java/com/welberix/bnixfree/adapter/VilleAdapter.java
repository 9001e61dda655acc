/*
 * Lists Ville entries by name in a RecyclerView and lets the caller narrow the list by text.
 * villes is the caller's list, which is displayed and edited in place. arraylist is a copy of its
 * contents taken when the adapter is built. filter rebuilds villes from that copy and redraws the
 * list. Entries added to the caller's list after construction are not in the copy, so the next
 * filter call drops them.
 */
package com.welberix.bnixfree.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welberix.bnixfree.R;
import com.welberix.bnixfree.models.Ville;

import java.util.ArrayList;
import java.util.Locale;

public class VilleAdapter extends RecyclerView.Adapter<VilleAdapter.MyViewHolder> {
    public ArrayList<Ville> villes;
    /**
     * This is the source that filter reads from; nothing in this class changes it after the
     * constructor.
     */
    public  ArrayList<Ville> arraylist = new ArrayList<>();

    public VilleAdapter(ArrayList<Ville> villes) {
        this.villes=villes;
        arraylist.addAll(villes);
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v= LayoutInflater.from(parent.getContext()).inflate(R.layout.template_liste_ville,parent,false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        Ville ville=villes.get(position);
        holder.tv_nom_ville.setText(ville.content);

    }

    @Override
    public int getItemCount() {
        return villes.size();
    }

    @Override
    public long getItemId(int position) {
        return 0L;
    }

    /**
     * Keeps the rows whose name contains the text, ignoring case; an empty text shows them all
     * again. The rows are taken from the snapshot made at construction.
     */
    public void filter(String text) {
        // text must not be null, or toLowerCase throws. Both sides are lowered with the same
        // default locale, so "AN" becomes "an" and matches any name containing "an" in any case.
        String query = text.toLowerCase(Locale.getDefault());
        // Clears the caller's own list in place, so the caller sees the filtered result as well.
        villes.clear();
        for (Ville ville : arraylist) {
            // A null name is skipped by a non-empty query but kept when the query is empty.
            if (query.isEmpty() || (ville.content != null && ville.content.toLowerCase(Locale.getDefault()).contains(query))) {
                villes.add(ville);
            }
        }
        // Refreshes the whole list, since rows may have been removed anywhere in it.
        notifyDataSetChanged();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder{
        public TextView tv_nom_ville;
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_nom_ville=itemView.findViewById(R.id.tv_nom_ville);
        }
    }
}

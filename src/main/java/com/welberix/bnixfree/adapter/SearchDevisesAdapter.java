/*
 * Shows currencies in a RecyclerView, each row giving the label and the alphabetic code, with a
 * text filter. The constructor copies the starting list into arraylist, which stays the full
 * source. filter then clears and refills devises from that copy and redraws everything with
 * notifyDataSetChanged. Because devises is the list the caller passed in, the caller's own list
 * shrinks and grows with each query.
 */
package com.welberix.bnixfree.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welberix.bnixfree.R;
import com.welberix.bnixfree.models.Devises;

import java.util.ArrayList;
import java.util.Locale;

public final class SearchDevisesAdapter extends RecyclerView.Adapter {

    /**
     * Visible subset; it is the caller's list object and is changed in place by filter.
     */
    public ArrayList<Devises> devises;
    /**
     * Full copy taken at construction; items added to devises afterwards are not in it and
     * disappear on the next filter.
     */
    public ArrayList<Devises> arraylist;

    public SearchDevisesAdapter( ArrayList devises ){

        this.devises = devises;
        arraylist = new ArrayList<>();
        arraylist.addAll(devises);

    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder( @NonNull ViewGroup viewGroup, int i ) {

        View itemview = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.template_liste_devise , viewGroup , false);
        return new MyViewHolder(itemview);

    }

    @Override
    public void onBindViewHolder( @NonNull RecyclerView.ViewHolder holder, int i ) {

        MyViewHolder myHolder = (MyViewHolder) holder;

        Devises devise = devises.get(i);

        myHolder.tv_lib_devise.setText(devise.libelle_devise);
        myHolder.tv_init_devise.setText(devise.code_alpha_devise);
    }

    @Override
    public int getItemCount() {
        return devises.size();
    }

    /**
     * Keeps in devises, in place, the currencies of arraylist whose label or code contains text
     * (case ignored); an empty text shows them all again.
     */
    public void filter( String text ) {
        // Lower-cased with the device locale, as the fields are: "EU" becomes "eu" and matches
        // label "Euro" or code "EUR". A null text throws NullPointerException.
        String query = text.toLowerCase(Locale.getDefault());
        devises.clear();
        for (Devises devise : arraylist) {
            if (query.isEmpty()
                    || (devise.libelle_devise != null && devise.libelle_devise.toLowerCase(Locale.getDefault()).contains(query))
                    || (devise.code_alpha_devise != null && devise.code_alpha_devise.toLowerCase(Locale.getDefault()).contains(query))) {
                devises.add(devise);
            }
        }
        // Matches may change at any position, so the whole list is redrawn.
        notifyDataSetChanged();
    }

    @Override
    public long getItemId( int position ) {
        return 0;
    }

    public final class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView tv_lib_devise, tv_init_devise;

        public MyViewHolder(View itemview) {

            super(itemview);

            tv_lib_devise = itemview.findViewById(R.id.tv_lib_devise);
            tv_init_devise = itemview.findViewById(R.id.tv_init_devise);

        }
    }

}

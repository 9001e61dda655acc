/*
 * Shows a list of Favoris rows, each with its name, number and the current sub-service logo, and
 * passes clicks on a row's two buttons to a DetailsAdapterListener. The constructor stores the
 * given list both in the instance field mFavoris, which drives binding, the row count and the
 * clicks, and in the shared static field. Click handlers are attached once per view holder when it
 * is created, and they look up the row position only when a button is tapped.
 */
package com.welberix.bnixfree.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.welberix.bnixfree.R;
import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.models.Favoris;

import java.util.ArrayList;

public final class IntermediaireAdapter extends RecyclerView.Adapter {
    /**
     * Context handed to Glide on every bind, so image requests follow this context's lifecycle
     * rather than the parent view's.
     */
    public final Context mContext;
    /**
     * Static, so all instances share one list. Building a new adapter replaces it; each adapter
     * and its click handlers read their own list from mFavoris.
     */
    public static ArrayList<Favoris> favoris;
    private final ArrayList<Favoris> mFavoris;
    /**
     * Receives both button clicks and is called without a null check, so it must be set before any
     * button in a row is tapped.
     */
    public DetailsAdapterListener onClickListener;

    public interface DetailsAdapterListener {

        // Row's history button was clicked
        void onHistoriqueClicked(ArrayList<Favoris> favoris, int position);

        // Row's search button was clicked: opens the detail screen of the sub-service
        void getDetail(ArrayList<Favoris> favoris, int position);
    }

    public IntermediaireAdapter(Context pContext, ArrayList<Favoris> data, DetailsAdapterListener listener) {
        mContext = pContext;
        IntermediaireAdapter.favoris = data;
        // mFavoris holds the same list object the caller passed in, not a copy, so later changes
        // to that list show up here once the caller notifies the adapter.
        mFavoris = data;
        ArrayList<Favoris> tableau = new ArrayList<>();
        tableau.addAll(data);
        onClickListener = listener;

    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.tplte_interm_item,
                parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        MyViewHolder myViewHolder = (MyViewHolder)holder;
        Favoris favorite = mFavoris.get(position);
        myViewHolder.tv_num_2.setText(favorite.nom_fav);
        myViewHolder.tv_num_interm.setText(favorite.num_fav);
        // The logo comes from the shared Utils.sous_service, not from the Favoris item, so every
        // row shows the same image, and that field must be set before the first bind.
        Glide.with(mContext).load(Utils.sous_service.Logo_sous_service).into(myViewHolder.ib_ss);
    }

    @Override
    public final int getItemCount() {
        return mFavoris.size();
    }

    @Override
    public final long getItemId(int position) {
        // Every row reports id 0; RecyclerView only reads item ids when stable ids are turned on.
        return 0;
    }

    public final class MyViewHolder extends RecyclerView.ViewHolder {

        public ImageView ib_ss;
        public TextView tv_num_interm, tv_num_2, bt_recherche, bt_historique;

        public MyViewHolder(View itemView) {

            super(itemView);
            ib_ss = itemView.findViewById(R.id.ib_ss);
            tv_num_interm = itemView.findViewById(R.id.tv_num_interm);
            tv_num_2 = itemView.findViewById(R.id.tv_num_2);
            bt_historique = itemView.findViewById(R.id.bt_historique);
            bt_recherche = itemView.findViewById(R.id.bt_recherche);
            /**
             * Historique
             */
            bt_historique.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, not bind time, so the index given to the
                    // listener matches the row's current place in mFavoris even after items have
                    // shifted.
                    onClickListener.onHistoriqueClicked(mFavoris, getAdapterPosition());
                }
            });
            /**
             * Recherche
             */
            bt_recherche.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickListener.getDetail(mFavoris, getAdapterPosition());

                }
            });

        }
    }
}

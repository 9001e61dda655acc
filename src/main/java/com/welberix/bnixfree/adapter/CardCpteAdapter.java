/*
 * Lists the client's bank cards and accounts, one row each, with a name, a number, an icon and a
 * selection checkbox. A card with a masked PAN shows its first and last four characters around a
 * fixed mask, and its icon is loaded from Url_icon with Glide. An entry without a PAN shows
 * Num_compte and the bundled logo. The checkbox only reflects each item's isSelected flag, so
 * selection is changed elsewhere in the list and then rebound.
 */
package com.welberix.bnixfree.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.welberix.bnixfree.R;
import com.welberix.bnixfree.models.Carte_banque;

import java.util.ArrayList;

public final class CardCpteAdapter extends RecyclerView.Adapter<CardCpteAdapter.MyViewHolder> {

    public ArrayList<Carte_banque> carte_banques;
    public final Context mContext;

    public CardCpteAdapter(Context mContext, ArrayList<Carte_banque> carte_banques) {
        this.mContext = mContext;
        this.carte_banques = carte_banques;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.tplt_card_cpte, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        final Carte_banque carte_banque = carte_banques.get(position);

        // An empty label falls back to the bank name, and both are shown in upper case.
        if(carte_banque.Libelle_carte.isEmpty()) {
            holder.tv_nom_card.setText(carte_banque.Bank.toUpperCase());
        }else {
            holder.tv_nom_card.setText(carte_banque.Libelle_carte.toUpperCase());
        }

        // The checkbox is set on both branches because a recycled row could otherwise keep the
        // previous item's state.
        if (carte_banque.isSelected) {
            holder.checkBox_select.setChecked(true);
        } else {
            holder.checkBox_select.setChecked(false);
        }

        String maskedPan = carte_banque.Masked_pan;

        // A non-empty Masked_pan must hold at least 16 characters, or substring throws
        // StringIndexOutOfBoundsException. For example, "1234XXXXXXXX5678" gives
        // "1234-XXXX-XXXX-5678".
        if(!maskedPan.equals("")) {
            String sub_carte_debut = maskedPan.substring(0, 4);
            String sub_carte_fin = maskedPan.substring(12, 16);
            final String carte_NumId = sub_carte_debut + "-XXXX-XXXX-" + sub_carte_fin;
            holder.tv_num_card.setText(carte_NumId);
            // Glide.with(mContext) ties the image load to that context's lifecycle.
            Glide.with(mContext).load(carte_banque.Url_icon).into(holder.iv_image_carte);
        }else {
            String carte_NumId = carte_banque.Num_compte;
            holder.tv_num_card.setText(carte_NumId);
            // Loading the drawable into the view replaces any icon left from a recycled card row.
            Glide.with(mContext).load(R.drawable.logo_bni).into(holder.iv_image_carte);
        }

    }

    @Override
    public int getItemCount() {
        return carte_banques.size();
    }

    @Override
    public long getItemId(int position) {
        // Every row returns id 0, so these ids do not identify items.
        return 0;
    }

    public final class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView tv_nom_card;
        public TextView tv_num_card;
        public ImageView iv_image_carte;
        public CheckBox checkBox_select;

        public MyViewHolder(View view) {
            super(view);
            tv_nom_card = (TextView) view.findViewById(R.id.tv_nom_card);
            tv_num_card = (TextView) view.findViewById(R.id.tv_num_card);
            iv_image_carte = (ImageView) view.findViewById(R.id.iv_image_carte);
            checkBox_select = (CheckBox) view.findViewById(R.id.checkBox_select);
        }
    }
}

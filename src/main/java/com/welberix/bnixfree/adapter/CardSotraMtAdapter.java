/*
 * Shows the amount choices as rows, each with the amount, its period label and a checkbox. The
 * checkbox mirrors the item's isSelected flag. The list is held by reference, so any selection
 * changes must be made in the items and then rebound to appear.
 */
package com.welberix.bnixfree.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welberix.bnixfree.R;
import com.welberix.bnixfree.models.SotraCardMontant;

import java.util.ArrayList;

public final class CardSotraMtAdapter extends RecyclerView.Adapter<CardSotraMtAdapter.MyViewHolder> {

    public ArrayList<SotraCardMontant> montants;

    public CardSotraMtAdapter(ArrayList<SotraCardMontant> montants) {
        this.montants = montants;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.tempalte_sotra_card_mt, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        SotraCardMontant montant = montants.get(position);
        holder.tv_mt_card.setText(montant.montantSotra);
        holder.tv_periode.setText(montant.label);

        // The checkbox is set both ways on each bind so that recycled rows do not carry over
        // another item's check state.
        if (montant.isSelected) {
            holder.checkBox_select.setChecked(true);
        } else {
            holder.checkBox_select.setChecked(false);
        }

    }

    @Override
    public int getItemCount() { return montants.size(); }

    @Override
    public long getItemId(int position) {
        // Each position returns id 0, so ids carry no identity.
        return 0;
    }

    public final class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView tv_mt_card;
        public TextView tv_periode;
        public CheckBox checkBox_select;

        /**
         * Looks up the views once per holder, so binding only sets their values.
         */
        public MyViewHolder(View view) {
            super(view);
            tv_mt_card = (TextView) view.findViewById(R.id.tv_mt_card);
            TextView tvTitreSubs = (TextView) view.findViewById(R.id.tv_titreSubs);
            tv_periode = (TextView) view.findViewById(R.id.tv_periode);
            checkBox_select = (CheckBox) view.findViewById(R.id.checkBox_select);
        }
    }
}

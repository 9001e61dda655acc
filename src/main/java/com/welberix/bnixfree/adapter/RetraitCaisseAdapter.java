/*
 * Lists cash-withdrawal requests in a RecyclerView. Each row shows the label, creation date,
 * reference and amount, plus a status line and icon chosen from status_dem_retrait. The holder
 * registers itself as the row's context-menu listener. Each bind installs a long-click listener
 * that returns false, so the press is not consumed and the view goes on to build the context menu.
 * onViewRecycled removes that listener when the row is recycled.
 */
package com.welberix.bnixfree.adapter;

import android.content.Context;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.welberix.bnixfree.R;
import com.welberix.bnixfree.models.RetraitCaisse;

import java.util.ArrayList;

public final class RetraitCaisseAdapter extends RecyclerView.Adapter{

    /**
     * Same list object the caller passed in; rows follow it by position.
     */
    public ArrayList<RetraitCaisse> demandes;
    /**
     * Resolves the status drawables through ContextCompat.getDrawable.
     */
    public final Context mContext;

    public RetraitCaisseAdapter(Context mContext , ArrayList<RetraitCaisse> demandes ){
        this.mContext = mContext;
        this.demandes = demandes;
    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder( @NonNull ViewGroup viewGroup, int i ) {
        View itemview = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.template_retrait_caisse_item , viewGroup , false);
        return new MyViewHolder(itemview);
    }

    @Override
    public void onBindViewHolder( @NonNull RecyclerView.ViewHolder holder , int i ) {

        final MyViewHolder myHolder = (MyViewHolder) holder;
        final RetraitCaisse demande = demandes.get(i);

        myHolder.tv_title_operation.setText(demande.mag_lib);
        myHolder.tv_date_operation.setText(demande.date_create_dem);
        myHolder.tv_reference.setText(demande.ref_dem_retrait);
        // %s formats a value of any type, and a null amount is shown as "null".
        myHolder.tv_montant_operation.setText(String.format("%s", demande.montant_dem_retrait));

        // Statuses are checked one by one. "P" shows the expiry date with the pending icon, while
        // "S" and "R" show date_maj_status with the checked or cancel_2 icon. Any other code
        // leaves these views as they were, and a null status throws NullPointerException.
        if (demande.status_dem_retrait.equals("P")){

             myHolder.tv_verbe2.setText("Expire le ");
             myHolder.tv_date_expiration.setText(demande.date_expire_dem);
             myHolder.iv_tag.setBackground(ContextCompat.getDrawable(mContext,R.drawable.pending));

        }

        if (demande.status_dem_retrait.equals("S")){

            myHolder.tv_verbe2.setText("Effectué le ");
            myHolder.tv_date_expiration.setText(demande.date_maj_status);
            myHolder.iv_tag.setBackground(ContextCompat.getDrawable(mContext,R.drawable.checked));

        }

        if (demande.status_dem_retrait.equals("R")){

            myHolder.tv_verbe2.setText("Réfusé le ");
            myHolder.tv_date_expiration.setText(demande.date_maj_status);
            myHolder.iv_tag.setBackground(ContextCompat.getDrawable(mContext,R.drawable.cancel_2));

        }

        // Returning false leaves the long press unconsumed, so Android continues to the context
        // menu registered by the holder.
        myHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick( View v ) {
                return false;
            }
        });

    }

    @Override
    public void onViewRecycled( @NonNull RecyclerView.ViewHolder holder ) {
        MyViewHolder mholder = (MyViewHolder) holder;

        // Clears the listener set in onBindViewHolder, so the recycled row carries none until its
        // next bind.
        mholder.itemView.setOnLongClickListener(null);
        super.onViewRecycled(mholder);

    }

    @Override
    public int getItemCount() {
        return demandes.size();
    }

    @Override
    public long getItemId( int position ) {
        return 0;
    }

    public final class MyViewHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener{

        public TextView tv_title_operation,tv_date_operation,tv_reference,tv_montant_operation,tv_verbe2,tv_date_expiration;
        /**
         * Kept as a plain View because only its background is set.
         */
        public View iv_tag;

        public MyViewHolder(View itemview) {

            super(itemview);

            // tv_verbe and tv_verbe3 are looked up only as locals, and their text is never set in
            // this adapter.
            TextView tv_verbe = itemview.findViewById(R.id.tv_verbe);
            tv_verbe2 = itemview.findViewById(R.id.tv_verbe2);
            TextView tv_verbe3 = itemview.findViewById(R.id.tv_verbe3);
            tv_title_operation = itemview.findViewById(R.id.tv_title_operation);
            tv_date_operation = itemview.findViewById(R.id.tv_date_operation);
            tv_date_expiration = itemview.findViewById(R.id.tv_date_expiration);
            tv_reference = itemview.findViewById(R.id.tv_reference);
            tv_montant_operation = itemview.findViewById(R.id.tv_montant_operation);
            iv_tag = itemview.findViewById(R.id.iv_tag);

            // Registers this holder as the row's context-menu listener; onCreateContextMenu adds
            // no items.
            itemview.setOnCreateContextMenuListener(this);
        }

        @Override
        public void onCreateContextMenu( ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo ) {

        }
    }
}

/*
 * Displays recharge options in a RecyclerView, each row built from template_recharge_item with a
 * title, a description and a thumbnail that Glide loads from the item's image. The list passed in
 * is used directly, so changes to it show only after the adapter is notified. Items whose id is
 * "2" or "5" also have their thumbnail passed to Utils.setLocked after the image load starts.
 */
package com.welberix.bnixfree.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.welberix.bnixfree.R;
import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.models.RechargeItem;

import java.util.ArrayList;

public final class RechargeAdapter extends RecyclerView.Adapter{

    public ArrayList<RechargeItem> rechargeItems;
    /**
     * Context handed to Glide.with for the thumbnail loads, which ties those requests to its
     * lifecycle.
     */
    public final Context mContext;

    public RechargeAdapter( Context mContext, ArrayList<RechargeItem> rechargeItems ) {
        this.mContext = mContext;
        this.rechargeItems = rechargeItems;

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder( @NonNull ViewGroup viewGroup, int i ) {

        View itemview = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.template_recharge_item , viewGroup , false);
        return new MyViewHolder(itemview);

    }

    @Override
    public void onBindViewHolder( @NonNull RecyclerView.ViewHolder holder, int i ) {

        final MyViewHolder myHolder = (MyViewHolder) holder;
        RechargeItem rechargeItem = rechargeItems.get(i);
        myHolder.title.setText(rechargeItem.libelle);
        myHolder.description.setText(rechargeItem.description);
        // Glide replaces any earlier request on the same ImageView, so a reused holder does not
        // finish loading the previous item's image.
        Glide.with(mContext).load(rechargeItem.image).into(myHolder.thumbnail);

        // Only ids "2" and "5" reach Utils.setLocked, and other ids get no call here; a null id
        // throws NullPointerException.
        if (rechargeItem.id.equals("2")) {
            Utils.setLocked(myHolder.thumbnail);
        }else if (rechargeItem.id.equals("5")){
            Utils.setLocked(myHolder.thumbnail);
        }

    }

    @Override
    public int getItemCount() {
        return rechargeItems.size();
    }

    @Override
    public long getItemId( int position ) {
        return 0;
    }

    public final class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView title, description;
        public ImageView thumbnail;
        public MyViewHolder(View itemview) {
            super(itemview);

            thumbnail = itemview.findViewById(R.id.thumbnail);
            title = itemview.findViewById(R.id.title);
            description = itemview.findViewById(R.id.description);

        }
    }
}

/*
 * Shows sub-services in a RecyclerView, each row built from template_service_item with a label and
 * a logo. Glide loads the logo from Logo_sous_service into the thumbnail. The list passed in is
 * read directly by position, so changes to it appear only after the adapter is notified.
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
import com.welberix.bnixfree.models.Sous_service;

import java.util.ArrayList;

public final class ServiceAdapter extends RecyclerView.Adapter {

    public ArrayList<Sous_service> services;
    /**
     * Context handed to Glide.with for the logo loads, which ties those requests to its lifecycle.
     */
    public final Context mContext;

    public ServiceAdapter( Context mContext, ArrayList<Sous_service> services ){
        this.mContext = mContext;
        this.services = services;
    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemview = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.template_service_item , viewGroup , false);
        return new MyViewHolder(itemview);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int i) {

        final MyViewHolder myHolder = (MyViewHolder) holder;
        Sous_service sous_service = services.get(i);

        myHolder.title.setText(sous_service.Lib_sous_service);
        // Glide replaces any earlier request on the same ImageView, so a reused holder does not
        // end up showing the previous item's logo.
        Glide.with(mContext).load(sous_service.Logo_sous_service).into(myHolder.thumbnail);

    }

    @Override
    public int getItemCount() {

        return services.size();
    }

    @Override
    public long getItemId( int position ) {
        return 0;
    }

    public final class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public ImageView thumbnail;
        public MyViewHolder(View itemview) {
            super(itemview);

            title = itemview.findViewById(R.id.title);
            thumbnail = itemview.findViewById(R.id.thumbnail);

        }
    }
}

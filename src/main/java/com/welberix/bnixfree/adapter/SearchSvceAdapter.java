/*
 * Shows service names in a RecyclerView, binding each ServiceM from the list passed in to one
 * TextView inflated from spinner_item.
 */
package com.welberix.bnixfree.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welberix.bnixfree.R;
import com.welberix.bnixfree.models.ServiceM;

import java.util.ArrayList;

public final class SearchSvceAdapter extends RecyclerView.Adapter {

    /**
     * Same list object the caller passed; rows follow it by position, and changes appear only
     * after the adapter is notified.
     */
    public ArrayList<ServiceM> services;

    /**
     * The raw ArrayList is assigned to the typed field unchecked, so a non-ServiceM element fails
     * with ClassCastException when its row is bound.
     */
    public SearchSvceAdapter( ArrayList services){

        this.services = services;

    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder( @NonNull ViewGroup viewGroup, int i ) {

        View itemview = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.spinner_item , viewGroup , false);
        return new MyViewHolder(itemview);

    }

    @Override
    public void onBindViewHolder( @NonNull RecyclerView.ViewHolder holder, int i ) {

        MyViewHolder myHolder = (MyViewHolder) holder;

        ServiceM service = services.get(i);

        // Only lib_service is shown; other ServiceM fields are not read here.
        myHolder.tv_nom_svce.setText(service.lib_service);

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

        public TextView tv_nom_svce;

        public MyViewHolder( View itemview) {

            super(itemview);

            tv_nom_svce = itemview.findViewById(R.id.tv_nom_svce);

        }
    }
}

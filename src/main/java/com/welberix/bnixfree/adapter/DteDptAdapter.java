/*
 * Lists departure options for one trip. Every row shows the same departure city, arrival city and
 * price passed to the constructor, plus the departure and arrival times of the DteTimeDprt at its
 * position. The list is held by reference, and its size sets the row count.
 */
package com.welberix.bnixfree.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welberix.bnixfree.R;
import com.welberix.bnixfree.models.DteTimeDprt;

import java.util.ArrayList;

public final class DteDptAdapter extends RecyclerView.Adapter {
    public ArrayList<DteTimeDprt> dteTimeDprts;
    public String villeD;
    public String villeA;
    public String price;

    public DteDptAdapter(ArrayList<DteTimeDprt> dteTimeDprts,String villeD,String villeA,String price) {
        this.dteTimeDprts = dteTimeDprts;
        this.villeD = villeD;
        this.villeA = villeA;
        this.price = price;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_transp_detail, parent, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MyViewHolder myViewHolder = (MyViewHolder) holder;

        DteTimeDprt dteTimeDprt = dteTimeDprts.get(position);

        myViewHolder.tv_city_depart.setText(this.villeD);
        myViewHolder.tv_price.setText(this.price);
        myViewHolder.tv_city_destination.setText(this.villeA);
        // Times are split on ':' and only the first two parts are kept, so "08:30:00" is shown as
        // "08h:30". A time with no ':' leaves one part, and reading index 1 then throws
        // ArrayIndexOutOfBoundsException.
        String depart_time[] = dteTimeDprt.departure_time.split(":");
        String departure_time_tv = depart_time[0]+"h:"+depart_time[1];
        myViewHolder.tv_depart_time.setText(departure_time_tv);
        String arival_time[] = dteTimeDprt.arrival_time.split(":");
        String arrival_time_tv = arival_time[0]+"h:"+arival_time[1];
        myViewHolder.tv_arrival_time.setText(arrival_time_tv);
        // Overwrites the price set above, with every ".00" replaced by " F CFA", so "5000.00"
        // shows as "5000 F CFA". A price without ".00" is shown unchanged.
        myViewHolder.tv_price.setText(this.price.replace(".00"," F CFA"));

    }

    @Override
    public int getItemCount() {
        return dteTimeDprts.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Holds the five text views, found once when the row is created.
     */
    public final class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView tv_depart_time, tv_city_depart, tv_price, tv_arrival_time, tv_city_destination;

        public MyViewHolder(View itemView) {
            super(itemView);
            tv_depart_time = (TextView) itemView.findViewById(R.id.tv_depart_time);
            tv_city_depart = (TextView) itemView.findViewById(R.id.tv_city_depart);
            tv_price = (TextView) itemView.findViewById(R.id.tv_price);
            tv_arrival_time = (TextView) itemView.findViewById(R.id.tv_arrival_time);
            tv_city_destination = (TextView) itemView.findViewById(R.id.tv_city_destination);
        }
    }
}

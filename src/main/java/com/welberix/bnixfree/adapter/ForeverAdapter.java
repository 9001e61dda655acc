/*
 * Lists Forever records with their payment status, date and total, plus a selection checkbox that
 * is enabled only for unpaid rows. Each bind sets every view from the record at its position, so
 * recycled rows carry no state from earlier items, except when date parsing fails.
 */
package com.welberix.bnixfree.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welberix.bnixfree.R;
import com.welberix.bnixfree.models.Forever;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public final class ForeverAdapter extends RecyclerView.Adapter {
    public ArrayList<Forever> forevers;

    public ForeverAdapter(ArrayList<Forever> listforever) {
        this.forevers = listforever;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_forever, parent, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MyViewHolder myViewHolder = (MyViewHolder) holder;

        Forever forever = forevers.get(position);
        // Both branches set the text, colour and enabled state, because a recycled row may still
        // hold the other status.
        if(forever.paid){
            myViewHolder.tv_statut.setText("Payé");
            myViewHolder.tv_statut.setTextColor(Color.GREEN);
            myViewHolder.checkBox_select.setEnabled(false);
        }
        else {
            myViewHolder.tv_statut.setText("Non Payé");
            myViewHolder.tv_statut.setTextColor(Color.RED);
            myViewHolder.checkBox_select.setEnabled(true);
        }
        // Dates arrive as "yy/MM/dd" and are shown as "dd/MM/yyyy", with the two-digit year
        // widened to four digits. SimpleDateFormat places that year within 80 years before and 20
        // years after the moment the format is created.
        SimpleDateFormat inputFormat = new SimpleDateFormat("yy/MM/dd");
        SimpleDateFormat outputFormat = new SimpleDateFormat("dd/MM/yyyy");
        Date date;
        try {
            date = inputFormat.parse(forever.date);
            String outputdate = outputFormat.format(date);
            myViewHolder.tv_date.setText(outputdate);
        }catch (ParseException e){
            e.printStackTrace();
        }
        myViewHolder.tv_montant.setText(forever.total);
    }

    @Override
    public int getItemCount() {
        return forevers.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public final class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView tv_montant, tv_date, tv_statut;
        /**
         * Only its enabled state is set by this adapter; checking it changes no model field here.
         */
        public CheckBox checkBox_select;

        public MyViewHolder(View itemView) {
            super(itemView);
            tv_statut = (TextView) itemView.findViewById(R.id.tv_statut);
            tv_date = (TextView) itemView.findViewById(R.id.tv_date);
            tv_montant = (TextView) itemView.findViewById(R.id.tv_montant);
            checkBox_select = (CheckBox) itemView.findViewById(R.id.checkBox_select);
        }
    }
}

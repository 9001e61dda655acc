/*
 * Lists invoices with their number, type, due date, balance, penalty and total, each with a
 * checkbox that records selection in the model's isSelected field. Rows whose signe is "-" hide
 * the checkbox, so they cannot be selected. Other rows get a click listener, set again on each
 * bind, that copies the checked state into the bound model.
 */
package com.welberix.bnixfree.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welberix.bnixfree.R;
import com.welberix.bnixfree.models.MtFactCIESODECI;

import java.util.ArrayList;

public final class InfosCieSodeAdapter extends RecyclerView.Adapter {

    public ArrayList<MtFactCIESODECI> montants;

    public InfosCieSodeAdapter(ArrayList<MtFactCIESODECI> montants) {
        this.montants = montants;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tplt_fact_mt, parent, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MyViewHolder myViewHolder = (MyViewHolder) holder;

        String datelimit = "";
        MtFactCIESODECI mt = montants.get(position);
        // The literal text "null" means there is no due date, so an empty value is shown. A Java
        // null in this field would throw.
        if(mt.date_limit.equals("null"))
            datelimit = "";
        else
            datelimit = mt.date_limit ;
        myViewHolder.tv_numfact.setText(mt.num_fac);
        myViewHolder.tv_typefact.setText(mt.typ_fac);
        myViewHolder.tv_datefact.setText("Date limite: " + datelimit);
        myViewHolder.tv_soldefact.setText("Solde: "+  mt.solde_facture);
        myViewHolder.tv_penfact.setText("Pénalité: "+  mt.montant_penalite);
        myViewHolder.tv_mtTotalfact.setText("Total: "+  mt.montant_total);
        myViewHolder.checkBox_select.setChecked(montants.get(position).isSelected);
        myViewHolder.checkBox_select.setTag(montants.get(position));
        // A "-" sign hides the box. A listener left from an earlier bind stays attached but cannot
        // be clicked while the box is hidden.
        if((mt.signe.equals("-"))){
            myViewHolder.checkBox_select.setVisibility(View.GONE);
        }
        else {
            myViewHolder.checkBox_select.setChecked(montants.get(position).isSelected);
            myViewHolder.checkBox_select.setTag(montants.get(position));
            if((mt.signe.equals("-"))){
                myViewHolder.checkBox_select.setVisibility(View.GONE);
            }
            else {
                // A recycled row may have been hidden for a previous item
                myViewHolder.checkBox_select.setVisibility(View.VISIBLE);
                // A new listener is set on each bind and captures this position. It updates both
                // the tagged model and the item at that position, which are the same object unless
                // the list changed after binding.
                myViewHolder.checkBox_select.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MtFactCIESODECI contact = (MtFactCIESODECI) myViewHolder.checkBox_select.getTag();

                        contact.isSelected = myViewHolder.checkBox_select.isChecked();
                        montants.get(position).isSelected = myViewHolder.checkBox_select.isChecked();
                    }
                });
            }
        }

    }

    @Override
    public int getItemCount() {
        return montants.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public final class MyViewHolder extends RecyclerView.ViewHolder {
        /**
         * Found once per holder; onBindViewHolder sets their content on every bind.
         */
        public TextView tv_numfact, tv_typefact, tv_datefact, tv_soldefact, tv_penfact, tv_mtTotalfact;
        public CheckBox checkBox_select;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_numfact = (TextView) itemView.findViewById(R.id.tv_numfact);
            tv_typefact = (TextView) itemView.findViewById(R.id.tv_typefact);
            tv_datefact = (TextView) itemView.findViewById(R.id.tv_datefact);
            tv_soldefact = (TextView) itemView.findViewById(R.id.tv_soldefact);
            tv_penfact = (TextView) itemView.findViewById(R.id.tv_penfact);
            tv_mtTotalfact = (TextView) itemView.findViewById(R.id.tv_mtTotalfact);
            checkBox_select = (CheckBox) itemView.findViewById(R.id.checkBox_select);

        }
    }
}

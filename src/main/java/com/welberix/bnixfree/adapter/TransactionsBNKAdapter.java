/*
 * Renders bank TransactionBnk entries as rows showing the operation date split into day, month and
 * year boxes, along with the label, the raw datoper string, the reference and a signed amount in
 * XOF. onBindViewHolder converts datoper through Utils.convertStrToDate2 and reformats it with a
 * French locale. It picks the amount's sign and colour from the label. Row backgrounds alternate
 * between two colours by position.
 */
package com.welberix.bnixfree.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welberix.bnixfree.R;
import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.models.TransactionBnk;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public final class TransactionsBNKAdapter extends RecyclerView.Adapter<TransactionsBNKAdapter.MyViewHolder> {
    public final Context mContext;
    public ArrayList<TransactionBnk> transactionBnks;
    public final class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView tv_jour, tv_mois, tv_annee, tv_titre_op, tv_date_val, tv_mt_op_bnk, tv_ref_op;



        public MyViewHolder(View view) {
            super(view);

            tv_jour = view.findViewById(R.id.tv_jour);
            tv_titre_op =  view.findViewById(R.id.tv_titre_op);
            tv_mois =  view.findViewById(R.id.tv_mois);
            tv_annee =  view.findViewById(R.id.tv_annee);
            tv_date_val =  view.findViewById(R.id.tv_date_val);
            tv_mt_op_bnk =  view.findViewById(R.id.tv_mt_op_bnk);
            tv_ref_op =  view.findViewById(R.id.tv_ref_op);


        }


    }

    public TransactionsBNKAdapter(Context context, ArrayList<TransactionBnk> transactionBnks){
        this.mContext = context;
        this.transactionBnks = transactionBnks;
    }
    @Override
    public MyViewHolder onCreateViewHolder (ViewGroup parent, int viewType) {
        View view = LayoutInflater.from (parent.getContext ()).inflate (R.layout.template_bnk_transact_item, parent, false);
        return new MyViewHolder (view);
    }


    @Override
    public void onBindViewHolder (@NonNull final MyViewHolder holder, final int position) {
        TransactionBnk transactionBnk = transactionBnks.get(position);
        // The formatter is created on each bind with a French locale, so the month comes out as a
        // French abbreviation.
        SimpleDateFormat dateFormater = new SimpleDateFormat ("dd-MMM-yyyy", Locale.FRANCE);
        // day, month, year
        String[] tabDate = dateFormater.format (Utils.convertStrToDate2 (transactionBnk.datoper)).split ("-", 3);
        holder.tv_jour.setText(tabDate[0]);
        holder.tv_mois.setText(tabDate[1]);
        holder.tv_annee.setText(tabDate[2]);
        holder.tv_titre_op.setText(transactionBnk.libelle);
        holder.tv_date_val.setText(transactionBnk.datoper);
        holder.tv_ref_op.setText(transactionBnk.reference);

        // Only the exact label "Rechargementducomptebanquaire" counts as a credit and gets "+".
        // Every other label is shown as a debit, so an amount of 2500 shows "-2500 XOF". libelle
        // must be non-null, and both branches set the colour so a reused row never keeps its
        // previous one.
        if(!transactionBnk.libelle.equals("Rechargementducomptebanquaire")) {
            holder.tv_mt_op_bnk.setText("-" + transactionBnk.amount + " XOF");
            holder.tv_mt_op_bnk.setTextColor(mContext.getResources().getColor(R.color.colorAccent));
        }
        else {
            holder.tv_mt_op_bnk.setText("+" + transactionBnk.amount + " XOF");
            holder.tv_mt_op_bnk.setTextColor(mContext.getResources().getColor(R.color.colorBackground3));
        }

        // Odd positions get the first colour and even positions the second. Both branches set a
        // colour, so reused rows match their new position.
        if(position % 2 == 1)
            holder.itemView.setBackgroundColor(Color.parseColor("#FFFFFF"));
        else
            holder.itemView.setBackgroundColor(Color.parseColor("#f4f5f7"));
    }



    @Override
    public int getItemCount() {
        // The list must be non-null, and its size is the row count.
        return transactionBnks.size();
    }

    @Override
    public long getItemId(int position) {
        return 0L;
    }
}

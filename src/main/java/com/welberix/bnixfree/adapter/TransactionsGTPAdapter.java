/*
 * Shows a list of TransactionGtp records in a RecyclerView, one row per list entry.
 * onCreateViewHolder inflates the row layout, and MyViewHolder looks up its six text views once
 * per row view. onBindViewHolder then copies the fields of the entry at the given position into
 * those views, adding a few fixed labels. The list is held by reference, not copied, so changes
 * the caller makes appear once the RecyclerView is notified.
 */
package com.welberix.bnixfree.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welberix.bnixfree.R;
import com.welberix.bnixfree.models.TransactionGtp;

import java.util.ArrayList;

public class TransactionsGTPAdapter extends RecyclerView.Adapter<TransactionsGTPAdapter.MyViewHolder> {
    public ArrayList<TransactionGtp> transactionGtps;

    public TransactionsGTPAdapter(ArrayList<TransactionGtp> transactionGtps) {
        this.transactionGtps=transactionGtps;
    }

    @NonNull
    @Override
    public TransactionsGTPAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself. The parent
        // is passed only so that the row root's layout params are resolved against it.
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.template_gtp_transact_item,parent,false);
        return new TransactionsGTPAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TransactionsGTPAdapter.MyViewHolder holder, int position) {
       // RecyclerView gives a position from 0 to getItemCount()-1, so get() stays in range as long
       // as the list is not changed without a notify.
       TransactionGtp element =transactionGtps.get(position);
       holder.tv_titre_op.setText(element.ReferenceInformation);
       holder.tv_transaction_id.setText("Transaction id: "+element.TransactionId);
       holder.tv_fee_gtp.setText("Frais: "+element.Fee);
       // Date and time are joined with " à ", so a date D and a time T show as "D à T".
       holder.tv_date_gtp.setText(element.TransactionDate+" à "+element.TransactionTime);
       holder.tv_mt_total_gtp.setText(element.TotalAmount);
       holder.tv_mt_gtp.setText(element.BaseAmount);
    }

    @Override
    public int getItemCount() {
        return transactionGtps.size();
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0. RecyclerView relies on item ids only when stable ids are enabled
        // with setHasStableIds(true).
        return 0L;
    }

    /**
     * This is a non-static inner class, so each holder keeps a reference to its adapter.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder{
        public TextView tv_titre_op;
        public TextView tv_transaction_id,tv_date_gtp,tv_fee_gtp,tv_mt_total_gtp,tv_mt_gtp;
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_titre_op=itemView.findViewById(R.id.tv_titre_op);
            tv_transaction_id=itemView.findViewById(R.id.tv_transaction_id);
            tv_fee_gtp=itemView.findViewById(R.id.tv_fee_gtp);
            tv_date_gtp=itemView.findViewById(R.id.tv_date_gtp);
            tv_mt_total_gtp=itemView.findViewById(R.id.tv_mt_total_gtp);
            tv_mt_gtp=itemView.findViewById(R.id.tv_mt_gtp);
        }

    }
}

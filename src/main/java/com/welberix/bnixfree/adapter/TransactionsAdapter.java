/*
 * Renders Transaction records as operation rows, each with a title, date, signed amount, status
 * tag, service logo and reference. onBindViewHolder builds the title from the service and
 * sub-service labels and picks the amount sign and tag drawable from the status and sens. A refund
 * code can then override the title, date, amount and tag. Finally, Glide loads the logo using the
 * stored context. The holder registers a context menu listener that adds nothing, and the
 * long-click listener set during bind is cleared when the row is recycled.
 */
package com.welberix.bnixfree.adapter;

import android.content.Context;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.welberix.bnixfree.R;
import com.welberix.bnixfree.models.Transaction;

import java.util.ArrayList;

public final class TransactionsAdapter extends RecyclerView.Adapter<TransactionsAdapter.MyViewHolder> {
    /**
     * Supplies the tag drawables and the Glide request in every bind.
     */
    public final Context mContext;
    public ArrayList<Transaction> transactions;
    public final class MyViewHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener {

        public TextView tv_title_operation, tv_date_operation, tv_montant_operation, tv_reference;
        public View iv_tag;
        public ImageView iv_image_ss;

        public MyViewHolder(View view) {
            super(view);

            tv_title_operation =  view.findViewById(R.id.tv_title_operation);
            tv_date_operation =  view.findViewById(R.id.tv_date_operation);
            tv_montant_operation =  view.findViewById(R.id.tv_montant_operation);
            iv_tag = view.findViewById(R.id.iv_tag);
            iv_image_ss = view.findViewById(R.id.iv_image_ss);
            tv_reference =  view.findViewById(R.id.tv_reference);



            // onCreateContextMenu below adds no items, so this registration contributes no menu
            // entries.
            view.setOnCreateContextMenuListener(this);
        }



        @Override
        public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {



        }
    }

    public TransactionsAdapter(Context context, ArrayList<Transaction> transactions){
        this.mContext = context;
        this.transactions = transactions;
    }
    @Override
    public MyViewHolder onCreateViewHolder (ViewGroup parent, int viewType) {
        View view = LayoutInflater.from (parent.getContext ()).inflate (R.layout.template_operation_item, parent, false);
        return new MyViewHolder (view);
    }


    @Override
    public void onBindViewHolder (@NonNull final MyViewHolder holder, final int position) {
        Transaction transaction = transactions.get(position);
        // The title is the two labels joined by a space, so "Paiement" and "Facture" give
        // "Paiement Facture". Sub-service "105" replaces the title entirely, and sous_service_id
        // must be non-null.
        String title_op = transaction.lib_service+" "+transaction.lib_sous_service;
        if(transaction.sous_service_id.equals("105"))
            title_op = "Retrait sans carte";
        holder.tv_title_operation.setText(title_op);
        holder.tv_date_operation.setText(transaction.trans_date);

        // Returning false leaves the long click unconsumed, so the view's default long-press
        // handling still runs.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                return false;
            }
        });

        // The status chooses the tag: "P" pending, "S" checked, "E" cancel_2. Sens "C" prefixes
        // "+" and any other sens prefixes "-". For example, amount "5000" with sens "D" shows
        // "-5000". Any other status leaves the amount and the tag cleared. trans_status and
        // trans_sens must be non-null.
        holder.tv_montant_operation.setText("");
        // Both fields are reset first because holders are reused. Without this, a row with an
        // unmatched status would keep the amount and tag of the transaction previously bound to
        // it.
        holder.iv_tag.setBackground(null);
        if (transaction.trans_status.equals("P")) {

            if (transaction.trans_sens.equals("C"))
                holder.tv_montant_operation.setText(String.format("+%s", transaction.transaction_montant));
            else
                holder.tv_montant_operation.setText(String.format("-%s", transaction.transaction_montant));

            holder.iv_tag.setBackground(ContextCompat.getDrawable(mContext, R.drawable.pending));
        } else if (transaction.trans_status.equals("S")) {
            if (transaction.trans_sens.equals("C"))
                holder.tv_montant_operation.setText(String.format("+%s", transaction.transaction_montant));
            else
                holder.tv_montant_operation.setText(String.format("-%s", transaction.transaction_montant));

            holder.iv_tag.setBackground(ContextCompat.getDrawable(mContext, R.drawable.checked));

        } else if (!transaction.trans_status.equals("S")) {
            if (transaction.trans_status.equals("E")) {
                if (transaction.trans_sens.equals("C"))
                    holder.tv_montant_operation.setText(String.format("+%s", transaction.transaction_montant));
                else
                    holder.tv_montant_operation.setText(String.format("-%s", transaction.transaction_montant));
                holder.iv_tag.setBackground(ContextCompat.getDrawable(mContext, R.drawable.cancel_2));
            }
        }


        // Refunds override the status display
        if (transaction.trans_code.equals("RM")) {

            // This block runs after the status branches and replaces their output, so the sign is
            // recomputed from sens whatever the status was. trans_code must be non-null.
            if (transaction.trans_sens.equals("C"))
                holder.tv_montant_operation.setText(String.format("+%s", transaction.transaction_montant));
            else
                holder.tv_montant_operation.setText(String.format("-%s", transaction.transaction_montant));

            // For refunds the date slot shows the reference, so tv_date_operation and tv_reference
            // end up with the same text.
            holder.tv_date_operation.setText(transaction.trans_reference);
            // title_op still holds the title from before the refund check, so "Retrait sans carte"
            // becomes "Remb (Retrait sans carte)".
            holder.tv_title_operation.setText("Remb (" + title_op + ")");
            // Replaces whatever status tag was set above.
            holder.iv_tag.setBackground(ContextCompat.getDrawable(mContext, R.drawable.rembourse));
        }

        // Runs for every row, so a reused ImageView gets the new logo. The request uses mContext
        // rather than the view's own context.
        Glide.with(mContext).load(transaction.logo_sous_service).into(holder.iv_image_ss);
        holder.tv_reference.setText(transaction.trans_reference);
    }

    @Override
    public void onViewRecycled(@NonNull MyViewHolder holder) {
        // Drops the anonymous listener created in onBindViewHolder. The next bind installs a new
        // one.
        holder.itemView.setOnLongClickListener(null);
        super.onViewRecycled(holder);
    }

    @Override
    public int getItemCount() {
        return transactions.size();
    }

    @Override
    public long getItemId(int position) {
        return 0L;
    }
}

/*
 * Shows a list of Transaction records as ticket rows in a RecyclerView, working on the caller's
 * list itself rather than a copy. onCreateViewHolder inflates template_ticket_item, and the holder
 * looks up its text views once. onBindViewHolder then fills the ticket number, reference, date and
 * amount for a position. Each row registers a context menu with one "Rembourser" entry, and the
 * long-click listener set during bind is removed again when the row is recycled.
 */
package com.welberix.bnixfree.adapter;

import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welberix.bnixfree.R;
import com.welberix.bnixfree.models.Transaction;

import java.util.ArrayList;

public final class TicketAdapter extends RecyclerView.Adapter<TicketAdapter.MyViewHolder> {
    public ArrayList<Transaction> transactions;
    public final class MyViewHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener {

        public TextView tv_date_operation, tv_montant_operation, tv_num_ticket, tv_num_ref;

        public MyViewHolder(View view) {
            super(view);

            TextView tv_verbe_v = view.findViewById(R.id.tv_verbe);
            tv_num_ticket =  view.findViewById(R.id.tv_num_ticket);
            tv_date_operation =  view.findViewById(R.id.tv_date_operation);
            tv_num_ref =  view.findViewById(R.id.tv_num_ref);
            tv_montant_operation =  view.findViewById(R.id.tv_montant_operation);

            view.setOnCreateContextMenuListener(this);
        }



        @Override
        public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {


            // The item id is the id of the view the menu is built for, and the group and order are
            // both 0.
            menu.add(0, view.getId(), 0, "Rembourser");

        }
    }

    public TicketAdapter(ArrayList transactions){
        this.transactions = transactions;
    }
    @Override
    public TicketAdapter.MyViewHolder onCreateViewHolder (ViewGroup parent, int viewType) {
        View view = LayoutInflater.from (parent.getContext ()).inflate (R.layout.template_ticket_item, parent, false);
        return new MyViewHolder (view);
    }


    @Override
    public void onBindViewHolder (@NonNull final MyViewHolder holder, final int position) {
        Transaction transaction = transactions.get(position);
        // The labels are prefixed in code, so a trans_details of "A12" shows as "Ticket: A12".
        holder.tv_num_ticket.setText("Ticket: " + transaction.trans_details);
        holder.tv_num_ref.setText("Ref: " + transaction.trans_reference);
        holder.tv_date_operation.setText(transaction.trans_date);
        holder.tv_montant_operation.setText(transaction.transaction_montant);

        // Returning false leaves the long click unconsumed, so Android goes on to open the context
        // menu built above.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                return false;
            }
        });
    }

    @Override
    public void onViewRecycled(@NonNull MyViewHolder holder) {
        holder.itemView.setOnLongClickListener(null);
        super.onViewRecycled(holder);
    }

    @Override
    public int getItemCount() {
        // The list must be non-null, since the row count is read from it directly.
        return transactions.size();
    }

    @Override
    public long getItemId(int position) {
        return 0L;
    }
}

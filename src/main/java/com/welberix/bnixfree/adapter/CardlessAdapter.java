/*
 * Binds a list of Transaction records into rows of the template_cardless_item layout for a
 * RecyclerView. onCreateViewHolder inflates a row, and MyViewHolder looks up its views once.
 * onBindViewHolder then sets every text, visibility and tag background from the transaction at
 * that position: first by status and direction, and then, for code RM, by overriding several of
 * those choices. onViewRecycled removes the long-click listener that each bind attaches, so a
 * pooled row carries none into its next bind.
 */
package com.welberix.bnixfree.adapter;

import android.content.Context;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.welberix.bnixfree.R;
import com.welberix.bnixfree.models.Transaction;

import java.util.ArrayList;

public final class CardlessAdapter extends RecyclerView.Adapter {

    public final Context mContext;
    /**
     * Holds the caller's list by reference, and rows read from it at bind time. A caller that
     * changes the list must notify the adapter so the RecyclerView refreshes.
     */
    public ArrayList<Transaction> transactions;

    public CardlessAdapter(Context context, ArrayList<Transaction> _transactions) {
        this.mContext = context;
        this.transactions = _transactions;

    }




    /**
     * Caches the row's views once per inflated layout, so each bind can skip findViewById.
     * Registers itself as the row's context menu listener.
     */
    public final class MyViewHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener {

        public TextView tv_title_operation, tv_date_operation, tv_montant_operation, tv_verbe, tv_verbe2, tv_verbe3, tv_date_expiration, tv_reference;
        public View iv_tag;
        public MyViewHolder(View view) {
            super(view);
            tv_verbe = (TextView) view.findViewById(R.id.tv_verbe);
            tv_verbe2 = (TextView) view.findViewById(R.id.tv_verbe2);
            tv_verbe3 = (TextView) view.findViewById(R.id.tv_verbe3);
            tv_title_operation = (TextView) view.findViewById(R.id.tv_title_operation);
            tv_date_operation = (TextView) view.findViewById(R.id.tv_date_operation);
            tv_date_expiration = (TextView) view.findViewById(R.id.tv_date_expiration);
            tv_reference = (TextView) view.findViewById(R.id.tv_reference);
            tv_montant_operation = (TextView) view.findViewById(R.id.tv_montant_operation);
            iv_tag = (View) view.findViewById(R.id.iv_tag);
            view.setOnCreateContextMenuListener(this);
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        }

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.template_cardless_item, parent, false);

        return new MyViewHolder(itemView);


    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MyViewHolder myViewHolder = (MyViewHolder) holder;
        // position must lie within transactions, or get throws IndexOutOfBoundsException.
        Transaction transaction = transactions.get(position);
        String libelle;
        // Compares with the four-letter text "null", not with a Java null; a trans_commentaire
        // that is itself null throws NullPointerException here. For example, "null" gives the
        // title "Aucun", while "Loyer" is shown as is.
        if (transaction.trans_commentaire.equals("null")){
            libelle = "Aucun";
        }else{
            libelle = transaction.trans_commentaire;
        }

        myViewHolder.tv_title_operation.setText(libelle);
        myViewHolder.tv_date_operation.setText(transaction.trans_date);
        myViewHolder.tv_date_expiration.setText(transaction.date_exp);
        myViewHolder.tv_reference.setText(transaction.reference);
        // A new listener is attached on every bind. Returning false leaves the long press
        // unconsumed, so the view can still go on to show its context menu.
        myViewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {


                return false;
            }
        });

        // A row reused after an expired or refunded ticket gets its hidden lines back
        myViewHolder.tv_date_expiration.setVisibility(View.VISIBLE);
        myViewHolder.tv_verbe2.setVisibility(View.VISIBLE);
        myViewHolder.tv_reference.setVisibility(View.VISIBLE);
        myViewHolder.tv_verbe3.setVisibility(View.VISIBLE);
        // A direction of "C" shows "Reçu à" and a "+" sign. Any other direction shows "Généré le"
        // and the amount with no sign. A status other than P, S or E leaves the verb, amount and
        // tag views cleared.
        myViewHolder.tv_verbe.setText("");
        myViewHolder.tv_montant_operation.setText("");
        myViewHolder.iv_tag.setBackground(null);
        // Worked case: status "S", direction "C", amount "5000" gives "Reçu à", "+5000" and the
        // checked tag. The same row with direction "D" gives "Généré le" and "5000".
        if (transaction.trans_status.equals("P")){
            if (transaction.trans_sens.equals("C")){
                myViewHolder.tv_verbe.setText("Reçu à");
                myViewHolder.tv_montant_operation.setText(String.format("+%s", transaction.transaction_montant));
            }else{
                myViewHolder.tv_verbe.setText("Généré le");
                myViewHolder.tv_montant_operation.setText(String.format("%s", transaction.transaction_montant));

            }

            myViewHolder.iv_tag.setBackground(ContextCompat.getDrawable(mContext, R.drawable.pending));
        }else  if (transaction.trans_status.equals("S")){
            if (transaction.trans_sens.equals("C")){
                myViewHolder.tv_verbe.setText("Reçu à");
                myViewHolder.tv_montant_operation.setText(String.format("+%s", transaction.transaction_montant));
            }else{
                myViewHolder.tv_verbe.setText("Généré le");
                myViewHolder.tv_montant_operation.setText(String.format("%s", transaction.transaction_montant));

            }

            myViewHolder.iv_tag.setBackground(ContextCompat.getDrawable(mContext, R.drawable.checked));
        } else if (transaction.trans_status.equals("E")){
            if (transaction.trans_sens.equals("C")){
                myViewHolder.tv_verbe.setText("Reçu à");
                myViewHolder.tv_montant_operation.setText(String.format("+%s", transaction.transaction_montant));
            }else{
                myViewHolder.tv_verbe.setText("Généré le");
                myViewHolder.tv_montant_operation.setText(String.format("%s", transaction.transaction_montant));

            }

            // Status E is the only status branch that also hides the expiration, reference and two
            // extra verb lines.
            myViewHolder.tv_date_expiration.setVisibility(View.GONE);
            myViewHolder.tv_verbe2.setVisibility(View.GONE);
            myViewHolder.tv_reference.setVisibility(View.GONE);
            myViewHolder.tv_verbe3.setVisibility(View.GONE);
            myViewHolder.iv_tag.setBackground(ContextCompat.getDrawable(mContext, R.drawable.cancel_2));
        }
        // This check runs after the status chain, so an RM row keeps no verb, amount or tag from
        // the branches above. For example, direction "D" with amount "5000" turns into "-5000",
        // even when the status branch had already written "5000".
        if (transaction.trans_code.equals("RM")){

            if (transaction.trans_sens.equals("C")){
            myViewHolder.tv_montant_operation.setText(String.format("+%s", transaction.transaction_montant));
        }else{
                myViewHolder.tv_montant_operation.setText(String.format("-%s", transaction.transaction_montant));
        }

            myViewHolder.tv_verbe.setText("Reference: ");
            // For RM rows the date view shows trans_reference instead of the date, under the verb
            // "Reference: ". The title wraps the label from above, for example "Remb (Aucun)".
            myViewHolder.tv_date_operation.setText(transaction.trans_reference);
            myViewHolder.tv_title_operation.setText("Remb (" + libelle + ")");

            myViewHolder.tv_date_expiration.setVisibility(View.GONE);
            myViewHolder.tv_verbe2.setVisibility(View.GONE);
            myViewHolder.tv_reference.setVisibility(View.GONE);
            myViewHolder.tv_verbe3.setVisibility(View.GONE);
            myViewHolder.iv_tag.setBackground(ContextCompat.getDrawable(mContext, R.drawable.rembourse));
        }

    }
    /**
     * Drops the listener set in onBindViewHolder before the holder goes back to the pool.
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        ((MyViewHolder) holder).itemView.setOnLongClickListener(null);
        super.onViewRecycled((MyViewHolder) holder);

    }
    @Override
    public final int getItemCount() {
        return transactions.size();
    }

    /**
     * Every position reports the same id, 0.
     */
    @Override
    public final long getItemId(int position) {
        return 0L;
    }
}

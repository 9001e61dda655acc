/*
 * Binds MontantStartimes items to template_montant_startimes rows, each showing three fields of
 * the item: amount, display name and description. The list passed in is kept as the public
 * montants field, which both the row count and binding read, so replacing that field changes what
 * is shown after a notify call.
 */
package com.welberix.bnixfree.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welberix.bnixfree.R;
import com.welberix.bnixfree.models.MontantStartimes;

import java.util.ArrayList;

public final class MontantStartimesAdapter extends RecyclerView.Adapter {

    public ArrayList<MontantStartimes> montants;

    public MontantStartimesAdapter(ArrayList<MontantStartimes> montantArrayList) {
        montants = montantArrayList;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_montant_startimes, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        MyViewHolder holder = (MyViewHolder)viewHolder;
        MontantStartimes montant = montants.get(i);
        // A holder is reused across rows, so all three text views are set on every bind to
        // overwrite the text of the row it showed before.
        holder.tv_mt_startime.setText(montant.amount);
        holder.tv_display.setText(montant.display_name);
        holder.tv_description.setText(montant.description);
    }

    @Override
    public final int getItemCount() {
        // Nothing catches a null montants list here, so it throws instead of showing zero rows.
        return montants.size();
    }

    @Override
    public final long getItemId(int i) {
        return 0;
    }

    public final class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView tv_mt_startime;
        public  TextView tv_display;
        public TextView tv_description;

        public MyViewHolder(View view) {
            super(view);
            tv_mt_startime = view.findViewById(R.id.tv_mt_startime);
            tv_display = view.findViewById(R.id.tv_display);
            tv_description = view.findViewById(R.id.tv_description);
        }

    }
}

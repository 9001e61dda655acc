/*
 * Binds a list of Alias objects to rows built from template_alias_item. Each row hides its
 * new-alias section and shows the alias section, with the upper-cased label and the alias value.
 * The adapter keeps the caller's list by reference, so changes to it appear once the adapter is
 * notified.
 */
package com.welberix.bnixfree.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welberix.bnixfree.R;
import com.welberix.bnixfree.models.Alias;

import java.util.ArrayList;

public final class AliasAdapter extends RecyclerView.Adapter<AliasAdapter.MyViewHolder> {

    public ArrayList<Alias> aliases;

    public AliasAdapter(ArrayList<Alias> aliases) {
        this.aliases = aliases;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.template_alias_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        // Both visibilities are set on every bind because rows are recycled, and a reused row
        // might otherwise keep a previous state.
        holder.ll_new_alias.setVisibility(View.GONE);
        holder.ll_alias.setVisibility(View.VISIBLE);

        Alias alias = aliases.get(position);

        // toUpperCase uses the device's default locale.
        holder.tv_num_carte.setText(alias.libCars.toUpperCase());
        holder.tv_telephone.setText(alias.Alias);
    }

    @Override
    public int getItemCount() {
        return aliases.size();
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    public final class MyViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout ll_new_alias, ll_alias;
        public TextView tv_num_carte, tv_telephone;

        public MyViewHolder(View view) {
            super(view);
            ll_new_alias = (LinearLayout) view.findViewById(R.id.ll_new_alias);
            ll_alias = (LinearLayout) view.findViewById(R.id.ll_alias);
            tv_num_carte = (TextView) view.findViewById(R.id.tv_num_carte);
            tv_telephone = (TextView) view.findViewById(R.id.tv_telephone);
        }
    }
}

/*
 * Lists insurance policies with their status, due date, amount and amount paid, each row with a
 * checkbox whose state is stored in the model's isSelected field. Binding restores the box from
 * isSelected and tags it with the model. The click listener, set once per holder, writes the new
 * state back through that tag, so selections survive recycling and can be read from the list.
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
import com.welberix.bnixfree.models.AssuranceStd;

import java.util.ArrayList;

public final class InfosAssurAdapter extends RecyclerView.Adapter {

    public ArrayList<AssuranceStd> montants;
    public InfosAssurAdapter(ArrayList<AssuranceStd> montants) {
        this.montants = montants;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tplt_assur_mt, parent, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MyViewHolder myViewHolder = (MyViewHolder) holder;

        String etat = "";
        AssuranceStd mt = montants.get(position);
        // Status codes "1", "4" and "6" map to the three labels; any other value leaves the status
        // empty.
        if(mt.abo_etat.equals("1"))
            etat = "Facture en attente";
        else if(mt.abo_etat.equals("4"))
            etat = "Facture partielle";
        else if(mt.abo_etat.equals("6"))
            etat = "Impayé";
        // Parses the amount and truncates it toward zero, so "1500.75" becomes "1500". A
        // non-numeric amount throws NumberFormatException.
        String mtAssur = String.valueOf((int) Double.parseDouble(mt.montant));
        myViewHolder.tv_etat.setText(etat);
        myViewHolder.tv_refAssur.setText(mt.num_police);
        // Keeps only the text before the first space, which drops a time part if one is present.
        myViewHolder.tv_dateAssur.setText("Echéance: "+mt.date_echeance.split(" ")[0]);
        myViewHolder.tv_mtAssur.setText("Montant: "+mtAssur);
        myViewHolder.tv_mt_regler.setText("Montant régler: "+mt.montant_regler);
        // The box is set before the tag. setChecked does not fire the click listener, so binding
        // never alters the model.
        myViewHolder.checkBox_select.setChecked(montants.get(position).isSelected);
        myViewHolder.checkBox_select.setTag(montants.get(position));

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
        public TextView tv_etat, tv_refAssur, tv_dateAssur, tv_mtAssur, tv_mt_regler;
        public CheckBox checkBox_select;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_etat = (TextView) itemView.findViewById(R.id.tv_etat);
            tv_refAssur = (TextView) itemView.findViewById(R.id.tv_refAssur);
            tv_dateAssur = (TextView) itemView.findViewById(R.id.tv_dateAssur);
            tv_mtAssur = (TextView) itemView.findViewById(R.id.tv_mtAssur);
            tv_mt_regler = (TextView) itemView.findViewById(R.id.tv_mt_regler);
            checkBox_select = (CheckBox) itemView.findViewById(R.id.checkBox_select);
            checkBox_select.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag is the model bound last; it is null before the first bind.
                    AssuranceStd item = (AssuranceStd) v.getTag();
                    if (item != null)
                        item.isSelected = checkBox_select.isChecked();
                }
            });

        }
    }
}

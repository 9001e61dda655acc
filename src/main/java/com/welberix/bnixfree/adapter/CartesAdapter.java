/*
 * Shows a list of Carte_banque entries as rows of template_carte_item, each with an uppercase
 * title, a number line and an image loaded through Glide. onCreateViewHolder inflates a row, and
 * MyViewHolder caches its three views. onBindViewHolder shows card data when Masked_pan is
 * non-empty and account data otherwise.
 */
package com.welberix.bnixfree.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.welberix.bnixfree.R;
import com.welberix.bnixfree.models.Carte_banque;

import java.util.ArrayList;

public final class CartesAdapter extends RecyclerView.Adapter {

    public final Context mContext;
    public ArrayList<Carte_banque> carte_banques;

    public CartesAdapter(Context context, ArrayList<Carte_banque> _carte_banques) {
        this.mContext = context;
        this.carte_banques = _carte_banques;

    }


    public final class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_title_carte;
        public TextView tv_num_carte;
        public ImageView thumbnail;
        public MyViewHolder(View view) {
            super(view);
            tv_title_carte = (TextView) view.findViewById(R.id.tv_title_carte);
            tv_num_carte = (TextView) view.findViewById(R.id.tv_num_carte);
            thumbnail = (ImageView) view.findViewById(R.id.iv_image_carte);

        }

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.template_carte_item, parent, false);

        return new MyViewHolder(itemView);


    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MyViewHolder myViewHolder = (MyViewHolder) holder;
        Carte_banque existingTutorial = carte_banques.get(position);
        // An empty Libelle_carte falls back to the Bank name. Both are uppercased with the default
        // locale.
        if(existingTutorial.Libelle_carte.isEmpty()){
            myViewHolder.tv_title_carte.setText(existingTutorial.Bank.toUpperCase());
        }else{
            myViewHolder.tv_title_carte.setText(existingTutorial.Libelle_carte.toUpperCase());
        }

        myViewHolder.tv_title_carte.setSelected(true);
        if(!existingTutorial.Masked_pan.equals("")){
            // Masked_pan must be at least 25 characters long, or substring throws
            // StringIndexOutOfBoundsException. The shown number is characters 0–8, then the fixed
            // "**-****-", then characters 21–24; characters 9 to 20 are never displayed.
            String start = existingTutorial.Masked_pan.substring(0,9);
            String end = existingTutorial.Masked_pan.substring(21,25);

            myViewHolder.tv_num_carte.setText(start+"**-****-"+end);

            // Only card rows load their icon from Url_icon. Account rows load a bundled drawable
            // instead.
            Glide.with(mContext).load(existingTutorial.Url_icon).into(myViewHolder.thumbnail);
        }else{
            // A type_compte of "B" selects logo_bni and any other value selects bni_fin. Both show
            // Num_compte in the number line.
            if (existingTutorial.type_compte.equals("B")){
                myViewHolder.tv_num_carte.setText(existingTutorial.Num_compte);
                Glide.with(mContext).load(R.drawable.logo_bni).into(((MyViewHolder) holder).thumbnail);
            }else{
                myViewHolder.tv_num_carte.setText(existingTutorial.Num_compte);
                Glide.with(mContext).load(R.drawable.bni_fin).into(((MyViewHolder) holder).thumbnail);
            }

        }

    }



    @Override
    public final int getItemCount() {
        return carte_banques.size();
    }

    /**
     * Every position reports the same id, 0.
     */
    @Override
    public final long getItemId(int position) {
        return 0L;
    }
}

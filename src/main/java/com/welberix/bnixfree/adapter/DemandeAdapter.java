/*
 * Shows a list of Demande records as inbox rows in a RecyclerView. onCreateViewHolder inflates one
 * row layout and wraps it in MyViewHolder, which looks up the two text views and the image once,
 * and onBindViewHolder then fills them from the Demande at that position. The list is held by
 * reference, so changes to it appear only after the caller notifies the adapter.
 */
package com.welberix.bnixfree.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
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
import com.welberix.bnixfree.models.Demande;

import java.util.List;
import java.util.Random;

public final class DemandeAdapter extends RecyclerView.Adapter {
    /**
     * Used for the drawable lookup and as the Glide request scope in onBindViewHolder.
     */
    public final Context mContext;
    public List<Demande> demandes;

    public DemandeAdapter(Context context, List<Demande> listDemande) {
        mContext = context;
        demandes = listDemande;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_inbox_item, parent, false);

        return new MyViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MyViewHolder myViewHolder = (MyViewHolder) holder;
        Demande mdemande = demandes.get(position);
        // Cout_details holds the literal text "null" when there is no cost, so the row shows the
        // recipient and the request details; otherwise it shows the sub-service and detail labels
        // with the cost in FCFA. A Java null in this field would throw here.
        if(mdemande.Cout_details.equals("null")){
            myViewHolder.tv_numero_inbox.setText(mdemande.Destinataire);
            myViewHolder.tv_details_inbox.setText(mdemande.Details_demande);
        }
        else {
            myViewHolder.tv_numero_inbox.setText(mdemande.Lib_sous_service + " - " + mdemande.Lib_details);
            myViewHolder.tv_details_inbox.setText("De " + mdemande.Cout_details + " FCFA" + " valide jusqu'au 31/05/2018");
        }
        // Takes the circled background layer and gives it a new random opaque colour on every
        // bind: alpha is fixed at 255, and red, green and blue each come from nextInt(256), so 0
        // to 255.
        final LayerDrawable layerDrawable = (LayerDrawable) ContextCompat.getDrawable(mContext, R.drawable.fond_circled);
        final GradientDrawable gradientDrawable = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.item_circled);
        Random random = new Random();
        int color = Color.argb(255,random.nextInt(256),random.nextInt(256),random.nextInt(256) );
        gradientDrawable.setColor(color);
        // Glide loads the same drawable resource into the row's image.
        Glide.with(mContext).load(R.drawable.fond_circled).into(myViewHolder.iv_image_inbox);


    }

    @Override
    public int getItemCount() {
        return demandes.size();
    }

    /**
     * Every row reports item id 0.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Caches the row's views so each bind avoids repeated findViewById calls.
     */
    public final class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView tv_numero_inbox,  tv_details_inbox;
        public ImageView iv_image_inbox;

        public MyViewHolder(View itemView) {
            super(itemView);
            tv_numero_inbox = (TextView) itemView.findViewById(R.id.tv_numero_inbox);
            tv_details_inbox = (TextView) itemView.findViewById(R.id.tv_details_inbox);
            iv_image_inbox = (ImageView) itemView.findViewById(R.id.iv_image_inbox);
        }
    }
}

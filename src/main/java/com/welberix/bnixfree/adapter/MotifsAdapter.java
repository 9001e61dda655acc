/*
 * Binds two parallel lists into template_motif_don rows: the string at each index becomes the
 * label, and the integer at the same index is set as a drawable resource on the image view.
 */
package com.welberix.bnixfree.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welberix.bnixfree.R;

import java.util.ArrayList;

public final class MotifsAdapter extends RecyclerView.Adapter {

    public ArrayList<String> motifs ;
    public ArrayList<Integer> images ;

    public MotifsAdapter(ArrayList<String> listeMotifs, ArrayList<Integer> listImages)  {
        motifs = listeMotifs;
        images = listImages;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_motif_don, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        MyViewHolder holder = (MyViewHolder)viewHolder;

        String libelle = motifs.get(position);
        // images is read at the same index as motifs, so it needs at least as many entries; with 3
        // labels and 2 images, binding row 2 throws IndexOutOfBoundsException. A null Integer
        // entry fails when unboxed into int.
        int img = images.get(position);

        holder.tv_libelle.setText(libelle);
        holder.tv_image.setImageResource(img);
    }

    @Override
    public final int getItemCount() {
        // Only motifs sets the row count, so any images beyond its size are never shown.
        return motifs.size();
    }

    @Override
    public final long getItemId(int i) {
        return 0;
    }

    public final class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView tv_libelle;
        public ImageView tv_image;

        public MyViewHolder(View view) {
            super(view);
            tv_libelle = view.findViewById(R.id.tv_libelle);
            tv_image = view.findViewById(R.id.tv_image);
        }

    }
}

package com.welberix.bnixfree;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

public final class CarteDetailsActivityFragment$1 implements View.OnClickListener {
    public final CarteDetailsActivityFragment owner;

    @Override
    public final void onClick(View view) {
        if (!this.owner.val.equals("carte") && !this.owner.val.equals("carteBni")) {
            LayoutInflater inflater = (LayoutInflater) this.owner.getContext().getSystemService("layout_inflater");
            AlertDialog.Builder builder = new AlertDialog.Builder(this.owner.getContext());
            inflater.inflate(R.layout.custom_suppression_limite, (ViewGroup)null);
            String text = "Voulez vous supprimer ce compte ?";
            builder.setMessage(text);
            text = "Supprimer le compte";
            builder.setTitle(text);
            text = "Supprimer";
            DialogInterface.OnClickListener listener = new CarteDetailsActivityFragment$20(this.owner);
            builder.setPositiveButton(text, listener);
            text = "Annuler";
            listener = new CarteDetailsActivityFragment$21();
            builder.setNegativeButton(text, listener);
            builder.create();
            builder.show();
        } else {
            LayoutInflater inflater = (LayoutInflater) this.owner.getContext().getSystemService("layout_inflater");
            AlertDialog.Builder builder = new AlertDialog.Builder(this.owner.getContext());
            inflater.inflate(R.layout.custom_suppression_limite, (ViewGroup)null);
            String text = "Voulez vous supprimer cette carte ?";
            builder.setMessage(text);
            text = "Supprimer la carte";
            builder.setTitle(text);
            text = "Supprimer";
            DialogInterface.OnClickListener listener = new CarteDetailsActivityFragment$18(this.owner);
            builder.setPositiveButton(text, listener);
            text = "Annuler";
            listener = new CarteDetailsActivityFragment$19();
            builder.setNegativeButton(text, listener);
            builder.create();
            builder.show();
        }

    }

    public CarteDetailsActivityFragment$1(CarteDetailsActivityFragment fragment) {
        this.owner = fragment;
    }
}

package com.welberix.bnixfree;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

public final class DeleteClickListener implements View.OnClickListener {
    public final CarteDetailsActivityFragment owner;

    @Override
    public final void onClick(View view) {
        if (!this.owner.val.equals("carte") && !this.owner.val.equals("carteBni")) {
            LayoutInflater inflater = (LayoutInflater) this.owner.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            AlertDialog.Builder builder = new AlertDialog.Builder(this.owner.getContext());
            inflater.inflate(R.layout.custom_suppression_limite, null);
            String text = "Voulez vous supprimer ce compte ?";
            builder.setMessage(text);
            text = "Supprimer le compte";
            builder.setTitle(text);
            text = "Supprimer";
            DialogInterface.OnClickListener listener = new DeleteAccountConfirmListener(this.owner);
            builder.setPositiveButton(text, listener);
            text = "Annuler";
            listener = new DeleteAccountCancelListener();
            builder.setNegativeButton(text, listener);
            builder.create();
            builder.show();
        } else {
            LayoutInflater inflater = (LayoutInflater) this.owner.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            AlertDialog.Builder builder = new AlertDialog.Builder(this.owner.getContext());
            inflater.inflate(R.layout.custom_suppression_limite, null);
            String text = "Voulez vous supprimer cette carte ?";
            builder.setMessage(text);
            text = "Supprimer la carte";
            builder.setTitle(text);
            text = "Supprimer";
            DialogInterface.OnClickListener listener = new DeleteCardConfirmListener(this.owner);
            builder.setPositiveButton(text, listener);
            text = "Annuler";
            listener = new DeleteCardCancelListener();
            builder.setNegativeButton(text, listener);
            builder.create();
            builder.show();
        }

    }

    public DeleteClickListener(CarteDetailsActivityFragment fragment) {
        this.owner = fragment;
    }
}

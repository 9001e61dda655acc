/*
 * Delete button of CarteDetailsActivityFragment. It chooses between an account and a card
 * confirmation dialog from owner.val. It then wires the matching confirm and cancel listeners,
 * which send the request and handle the reply.
 */
package com.welberix.bnixfree;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

public final class DeleteClickListener implements View.OnClickListener {
    public final CarteDetailsActivityFragment owner;

    @Override
    public final void onClick(View view) {
        // Only val "carte" or "carteBni" gives the card dialog, and any other value gives the
        // account dialog. Val must be non-null, or the first equals call throws.
        if (!this.owner.val.equals("carte") && !this.owner.val.equals("carteBni")) {
            LayoutInflater inflater = (LayoutInflater) this.owner.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            AlertDialog.Builder builder = new AlertDialog.Builder(this.owner.getContext());
            inflater.inflate(R.layout.custom_suppression_limite, null);
            builder.setMessage("Voulez vous supprimer ce compte ?");
            builder.setTitle("Supprimer le compte");
            builder.setPositiveButton("Supprimer", new DeleteAccountConfirmListener(this.owner));
            builder.setNegativeButton("Annuler", new DeleteAccountCancelListener());
            builder.create();
            builder.show();
        } else {
            LayoutInflater inflater = (LayoutInflater) this.owner.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            AlertDialog.Builder builder = new AlertDialog.Builder(this.owner.getContext());
            inflater.inflate(R.layout.custom_suppression_limite, null);
            builder.setMessage("Voulez vous supprimer cette carte ?");
            builder.setTitle("Supprimer la carte");
            // The confirm listener receives the fragment itself, so id_carte and client_id are
            // read only when the user taps Supprimer.
            builder.setPositiveButton("Supprimer", new DeleteCardConfirmListener(this.owner));
            builder.setNegativeButton("Annuler", new DeleteCardCancelListener());
            builder.create();
            builder.show();
        }

    }

    public DeleteClickListener(CarteDetailsActivityFragment fragment) {
        this.owner = fragment;
    }
}

/*
 * Handles the choice made in the dialog for the front and back of the identity document. Taking a
 * photo opens IdScannerActivity under request code 1, choosing the gallery goes through the
 * fragment's galleryIntent, and "Voir la photo" shows the image already set on the matching
 * ImageView in the overlay. The owner's recto, verso and photo flags, set before the dialog opens,
 * decide which image is meant.
 */
package com.welberix.bnixfree;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.activities.IdScannerActivity;

final class PhotoOptionsListener implements DialogInterface.OnClickListener {
    private final Inscription2Fragment owner;
    private final CharSequence[] items;

    PhotoOptionsListener(Inscription2Fragment owner, CharSequence[] items) {
        this.owner = owner;
        this.items = items;
    }

    @Override
    public void onClick(DialogInterface dialog, int item) {
        boolean checkPermission = Utils.checkPermission(this.owner.getContext());
        if (this.items[item].equals("Prendre une photo")) {
            this.owner.choix = "Prendre une photo";

            // Without permission neither action starts, but choix is still set so the fragment's
            // permission callback can act on it.
            if (checkPermission) {
                Intent cameraIntent = new Intent(this.owner.getContext(), IdScannerActivity.class);
                this.owner.startActivityForResult(cameraIntent, 1);
            }
        } else if (this.items[item].equals("Depuis la galerie")) {
            this.owner.choix = "Depuis la galerie";

            if (checkPermission) {
                this.owner.galleryIntent();
            }
        } else if (this.items[item].equals("Annuler")) {
            dialog.dismiss();
        } else if (this.items[item].equals("Voir la photo")) {
            this.owner.fl_qr.setVisibility(View.VISIBLE);
            Bitmap qrBit = null;
            // Only the bitmap already drawn in the ImageView is shown, not the stored Base64
            // string; the cast assumes the view holds a BitmapDrawable.
            if (this.owner.recto.equals("1") && Utils.infosInsriptions.imgpiece1 != null) {
                this.owner.piece1.invalidate();
                BitmapDrawable drawable = (BitmapDrawable) this.owner.piece1.getDrawable();
                qrBit = drawable.getBitmap();
            } else if (this.owner.verso.equals("1") && Utils.infosInsriptions.imgpiece2 != null) {
                this.owner.mv_piece2.invalidate();
                BitmapDrawable drawable = (BitmapDrawable) this.owner.mv_piece2.getDrawable();
                qrBit = drawable.getBitmap();
            } else if (this.owner.photo.equals("1") && Utils.infosInsriptions.imgphoto != null) {
                this.owner.mv_photo.invalidate();
                BitmapDrawable drawable = (BitmapDrawable) this.owner.mv_photo.getDrawable();
                qrBit = drawable.getBitmap();
            }
            // If no branch matched, qrBit stays null and the overlay shows an empty image.
            this.owner.iv_qr.setImageBitmap(qrBit);
        }
    }
}

/*
 * Handles the choice made in the customer-photo dialog: "Prendre une photo" launches the system
 * camera, which writes into a cache file, and "Annuler" closes the dialog.
 */
package com.welberix.bnixfree;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.welberix.bnixfree.Util.Utils;

import java.io.File;

class CameraOptionsListener implements DialogInterface.OnClickListener {
    private final Inscription2Fragment owner;
    private final CharSequence [] items;

    CameraOptionsListener(Inscription2Fragment owner, CharSequence[] items) {
        this.owner = owner;
        this.items = items;
    }

    @Override
    public void onClick(DialogInterface dialog, int item) {
        boolean checkPermission = Utils.checkPermission(this.owner.getContext());
        if (this.items[item].equals("Prendre une photo")){
            // Recorded so the fragment's onRequestPermissionsResult can tell which action the
            // permission was wanted for.
            this.owner.choix = "Prendre une photo";

            if(checkPermission) {
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The fragment's onActivityResult reads this same cache file back under request
                // code 1 and then deletes it.
                File file = new File(this.owner.getActivity().getCacheDir(), "temp.jpg");

                Uri photoURI = FileProvider.getUriForFile(this.owner.getContext(),
                        this.owner.getContext().getApplicationContext().getPackageName() + ".provider",
                        file);

                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                // Starts the capture only when some installed app can handle it; otherwise the tap
                // does nothing.
                if (cameraIntent.resolveActivity(this.owner.getActivity().getPackageManager()) != null) {
                    this.owner.startActivityForResult(cameraIntent, 1);
                }
            }
        } else if (this.items[item].equals("Annuler")) {
            dialog.dismiss();
        }
    }
}

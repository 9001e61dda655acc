/*
 * A barcode-reader screen that asks for storage and camera permissions when it starts and closes
 * when its back button is pressed. As the reader's listener, it shows a toast when several codes
 * are read at once and when camera permission is denied.
 */
package com.welberix.bnixfree.activities;

import android.Manifest;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.vision.barcode.Barcode;
import com.welberix.bnixfree.R;

import info.androidhive.barcode.BarcodeReader;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class ScannerActivity extends FragmentActivity implements BarcodeReader.BarcodeReaderListener {

    /**
     * These are the permissions checked together: if any one is missing, all three are requested.
     */
    public String[] galleryPermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanner);


        // The request uses code 1, and onCreate carries on without waiting for the answer.
        if (!EasyPermissions.hasPermissions(this, galleryPermissions)) {
            EasyPermissions.requestPermissions(this, "Autorisez la caméra pour scanner", 1, galleryPermissions);
        }
        ImageButton back = findViewById(R.id.ibBack);

        back.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View view) {

                // The fragment back stack is popped before the activity finishes.
                getSupportFragmentManager().popBackStackImmediate();
                finish();
            }
        });
    }

    @Override
    public void onScanned(Barcode barcode) {
        throw null;
    }

    @Override
    public void onScannedMultiple(List<Barcode> barcodes) {
        // A multi-code scan is treated as a read error; nothing is forwarded.
        Toast.makeText(getApplicationContext(), "Erreur de lecture du QR code ", Toast.LENGTH_SHORT).show();

    }

    @Override
    public void onCameraPermissionDenied() {
        Toast.makeText(getApplicationContext(), "Error Permission Denied ", Toast.LENGTH_SHORT).show();
    }
}

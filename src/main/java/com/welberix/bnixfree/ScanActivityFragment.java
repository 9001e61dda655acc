/*
 * A fragment that acts as a barcode-reader listener. When its view is created, it requests camera
 * and storage permissions through EasyPermissions if any of them is missing. Reader callbacks
 * answer with toasts: several codes at once count as a read error, and a camera-permission refusal
 * shows an error. Results returned under REQUEST_BARCODE_CODE show a success message and move to
 * SuccessActivityFragment when the result is OK, or show a payment-failure message when it is
 * cancelled.
 */
package com.welberix.bnixfree;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.vision.barcode.Barcode;
import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.activities.MainActivity;

import info.androidhive.barcode.BarcodeReader;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class ScanActivityFragment extends Fragment implements BarcodeReader.BarcodeReaderListener {

    public FragmentActivity myContext;
    /**
     * All three permissions are checked and requested together, and hasPermissions is true only
     * when every one of them is granted.
     */
    public String[] galleryPermissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
    /**
     * onActivityResult handles only results that carry this request code (0x60, which is 96).
     */
    public int REQUEST_BARCODE_CODE = 0x60;

    @Override
    public void onAttach(Context activity) {
        myContext = (FragmentActivity) activity;
        super.onAttach(activity);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_scan_activity, container, false);
        EditText et_mobile = v.findViewById(R.id.mobile);
        //get permission
        if (!EasyPermissions.hasPermissions(getContext(), galleryPermissions)) {
            // Request code 1 is distinct from REQUEST_BARCODE_CODE, so the two kinds of result
            // cannot be confused. The string is the rationale shown to the user.
            EasyPermissions.requestPermissions(this, "Autorisez la caméra pour scanner", 1, galleryPermissions);
        }
        // the barcode reader is never bound here
        throw new NullPointerException();
    }


    @Override
    public void onScanned(Barcode barcode) {
        // the barcode reader is never bound here
        throw new NullPointerException();
    }

    @Override
    public void onScannedMultiple(List<Barcode> barcodes) {
        // Reading more than one code in a frame is reported as a QR read error rather than picking
        // one of them.
        Toast.makeText(myContext, "Erreur de lecture du QR code ", Toast.LENGTH_SHORT).show();

    }

    @Override
    public void onBitmapScanned(SparseArray<Barcode> sparseArray) {


    }

    @Override
    public void onScanError(String errorMessage) {

    }

    @Override
    public void onCameraPermissionDenied() {
        // Called by the reader library when camera access is refused.
        Toast.makeText(myContext, "Error Permission Denied ", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with any other request code get only the default handling from super.
        if (requestCode == REQUEST_BARCODE_CODE) {
            // Make sure the request was successful
            if (resultCode == Activity.RESULT_OK) {
                String result = data.getStringExtra("result");
                Toast.makeText(getContext(), "Votre transfert est un succès", Toast.LENGTH_SHORT).show();
                // The cast requires the host context to be a MainActivity.
                Utils.switchFragmentWithAnimation(R.id.target_container, new SuccessActivityFragment(), (MainActivity) getContext(), "SuccessActivityFragment", Utils.AnimationType.SLIDE_LEFT);

            }
            // This check is separate from the one above, so result codes other than OK and
            // CANCELED produce no toast.
            if (resultCode == Activity.RESULT_CANCELED) {

                Toast.makeText(getContext(), "Paiement échoué reessayez ou contactez le support si le problème persiste", Toast.LENGTH_LONG).show();
            }
        }
    }
}

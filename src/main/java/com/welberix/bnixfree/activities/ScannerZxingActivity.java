/*
 * Starts the ZXing scanner as soon as the screen opens. In onActivityResult it parses the scanned
 * text with QrCodeParser, and when parsing reports no error and yields a data map, it opens
 * QrPaiementActivity with the raw text in the "Qr" extra. A cancelled scan closes this screen,
 * while results the integrator does not recognise go to the superclass.
 */
package com.welberix.bnixfree.activities;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.welberix.bnixfree.R;
import com.pelvinex.mvisa.tlvparser.QrCodeParser;
import com.pelvinex.mvisa.tlvparser.QrCodeParserResponse;

import pub.devrel.easypermissions.EasyPermissions;

public class ScannerZxingActivity extends FragmentActivity {
    public String[] galleryPermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanner);

        if (!EasyPermissions.hasPermissions(this, galleryPermissions)) {
            // Permissions are requested with code 1, but the scan below is launched in the same
            // call without waiting for the user's answer.
            EasyPermissions.requestPermissions(this, "Autorisez la caméra pour scanner", 1, galleryPermissions);
        }
        // The scanner runs as a separate activity, and its outcome arrives in onActivityResult.
        new IntentIntegrator(this).initiateScan();
        ImageButton back = findViewById(R.id.ibBack);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                getSupportFragmentManager().popBackStackImmediate();
                finish();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // parseActivityResult returns null for results that are not from the scan request, which
        // is why the else branch passes them to super.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null) {
            // Null contents means the scan was cancelled, so the screen closes with no result.
            if (result.getContents() == null) {
                Toast.makeText(this, "Cancelled", Toast.LENGTH_LONG).show();
                finish();
            } else {
                Toast.makeText(this, "Scanned: " + result.getContents(), Toast.LENGTH_LONG).show();
                // The scanned string is parsed as tag-length-value data. A null response or a
                // non-empty error list both stop the flow before the payment screen.
                QrCodeParser oMVisaParserObj = new QrCodeParser ();
                final QrCodeParserResponse mVisaParserResponseObj = oMVisaParserObj.parseQrData ( result.getContents() );

                if (mVisaParserResponseObj != null )

                {

                    //now if there are any errors, lets print the errors.
                    if ((mVisaParserResponseObj.getQrError() == null) || mVisaParserResponseObj.getQrError().isEmpty()) {
                        //Parse Success
                        if (mVisaParserResponseObj.getQrCodeDataMap() != null) {

                            Log.i("ddd","mVisaMerchant Pan : " + mVisaParserResponseObj.getQrCodeDataMap ().toString ());
                            Log.e("My Qr Contains", result.getContents());
                            Intent intent = new Intent(ScannerZxingActivity.this, QrPaiementActivity.class);
                                    // The next screen receives the raw scanned string, not the
                                    // parsed map. This activity is not finished, so it stays on
                                    // the back stack.
                                    intent.putExtra("Qr", result.getContents() );
                                    startActivity(intent);
                        }



                    } else {
                        // On parse errors the codes are only logged; the user sees no message
                        // beyond the scan toast, and the screen stays open.
                        Log.i("ddd","Error Codes : " + mVisaParserResponseObj.getQrError ());
                    }
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}

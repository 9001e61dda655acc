/*
 * Camera screen that takes one photo through the android.hardware.Camera API and returns the part
 * of it under the rectangle view. onCreate opens the default camera and adds a CameraPreview to
 * the cPreview layout. The capture button autofocuses, shows the Utils loader and calls
 * takePicture with mPicture; PictureTakenCallback then crops the photo, sets the result and
 * finishes. The switch button releases the current camera and opens the opposite-facing one,
 * tracked by cameraFront. The camera is released in onPause and reopened in onResume when it has
 * been released.
 */
package com.welberix.bnixfree.activities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.welberix.bnixfree.R;
import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.views.CameraPreview;

public class IdScannerActivity extends AppCompatActivity {

    public Camera mCamera;
    /**
     * Static so PictureTakenCallback can put the rotated full photo here; that callback recycles
     * it right after cropping, so it cannot be used afterwards.
     */
    public static Bitmap bitmap;
    public IdScannerActivity myContext;
    public CameraPreview mPreview;
    /**
     * Receives the JPEG from takePicture; it is recreated each time a camera is opened.
     */
    public PictureTakenCallback mPicture;
    /**
     * True while the front camera is open; decides which camera the switch button opens next.
     */
    public boolean cameraFront = false;
    /**
     * cameraPreview and rectangle are read by PictureTakenCallback to map the rectangle's position
     * in this layout onto bitmap pixels.
     */
    public LinearLayout cameraPreview;
    public View rectangle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_id_scanner);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        myContext = this;

        mPicture = new PictureTakenCallback(this);

        // Create an instance of Camera
        try {
            // Camera.open throws RuntimeException when no camera can be opened; the activity then
            // finishes as cancelled before any view is set up.
            mCamera = Camera.open();
        } catch (RuntimeException e) {
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }
        // Turns the preview 90 degrees for portrait display; PictureTakenCallback gives the
        // captured JPEG the same 90-degree turn.
        mCamera.setDisplayOrientation(90);

        // Create our Preview view and add it to the preview layout.
        cameraPreview = findViewById(R.id.cPreview);
        rectangle = findViewById(R.id.rectangle);
        mPreview = new CameraPreview(myContext, mCamera);
        cameraPreview.addView(mPreview);

        ImageButton btnCam= findViewById(R.id.btnCam);
        btnCam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The preview is restarted before focusing because takePicture stops it after
                    // each shot.
                    mCamera.startPreview();
                    mCamera.lock();
                    mCamera.autoFocus(new Camera.AutoFocusCallback() {
                        @Override
                        public void onAutoFocus(boolean success, Camera camera) {
                            Utils.loader(IdScannerActivity.this);
                            Utils.showLoader();
                            camera.takePicture(null,null, mPicture);
                            camera.cancelAutoFocus();
                        }
                    });
                }catch (Exception e){
                    // Any exception while starting the preview or focusing ends the activity with
                    // RESULT_CANCELED.
                    Toast.makeText(myContext, "Impossible d'ouvrir la camera car elle est indisponible, veuillez réessayer svp", Toast.LENGTH_LONG).show();
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                }
            }
        });
        Button btnSwitch=findViewById(R.id.btnSwitch);
        btnSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a single camera there is nothing to switch to, so the click does nothing.
                if (Camera.getNumberOfCameras()> 1) {
                    // The current camera is freed before the other one is opened; if no camera
                    // with the wanted facing is found, none is reopened and mCamera stays null.
                    releaseCamera();
                    if (cameraFront) {
                        int cameraId = findBackFacingCamera();
                        if (cameraId >= 0) {
                            cameraFront = false;
                            mCamera = Camera.open(cameraId);
                            mCamera.setDisplayOrientation(90);
                            // A new callback is made for the new camera, and refreshCamera points
                            // the existing preview at it.
                            mPicture = new PictureTakenCallback(IdScannerActivity.this);
                            mPreview.refreshCamera(mCamera);
                        }
                    } else {
                        int cameraId = findFrontFacingCamera();
                        if (cameraId >= 0) {
                            cameraFront = true;
                            mCamera = Camera.open(cameraId);
                            mCamera.setDisplayOrientation(90);
                            mPicture = new PictureTakenCallback(IdScannerActivity.this);
                            mPreview.refreshCamera(mCamera);
                        }
                    }
                }
            }
        });
        // Starts the preview at once so the user sees the camera before pressing capture.
        mCamera.startPreview();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Frees the camera whenever the activity leaves the foreground.
        releaseCamera();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The camera is reopened only after onPause released it; on the first resume after
        // onCreate it is already open. It reopens the default camera, not the one last chosen with
        // the switch button.
        if(mCamera == null)
        {
            // Create an instance of Camera
            mCamera = Camera.open();
            mCamera.setDisplayOrientation(90);
            mPicture = new PictureTakenCallback(this);
            mPreview.refreshCamera(mCamera);
        }


    }

    public final void releaseCamera() {

        // The null check makes a second call, for example a switch followed by onPause, do
        // nothing; the preview callback is cleared before release so no frame reaches it
        // afterwards.
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.setPreviewCallback(null);
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * Returns the index of the first front-facing camera, or -1 if there is none; for example,
     * camera 0 back and camera 1 front gives 1. Also sets cameraFront when one is found.
     */
    private int findFrontFacingCamera() {
        int cameraId = -1;
        // Search for the front facing camera
        int numberOfCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraId = i;
                cameraFront = true;
                break;
            }
        }
        return cameraId;
    }

    /**
     * Same search for a back-facing camera: first match or -1, and it clears cameraFront on a
     * match.
     */
    private int findBackFacingCamera() {
        int cameraId = -1;
        //Search for the back facing camera
        //get the number of cameras
        int numberOfCameras = Camera.getNumberOfCameras();
        //for every camera check
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraId = i;
                cameraFront = false;
                break;

            }
        }
        return cameraId;
    }

}

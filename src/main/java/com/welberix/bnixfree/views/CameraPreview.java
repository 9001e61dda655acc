/*
 * A SurfaceView that registers itself as its holder's callback and shows the camera's preview on
 * that surface. The preview starts when the surface is created and restarts on every surface
 * change. refreshCamera stops the current camera's preview before starting the given one.
 * Releasing the camera is left to the activity.
 */
package com.welberix.bnixfree.views;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Shows what the camera sees, for IdScannerActivity; refreshCamera switches to another camera.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private final SurfaceHolder mHolder;
    private Camera mCamera;

    public CameraPreview(Context context, Camera camera) {
        super(context);
        mCamera = camera;
        mHolder = getHolder();
        mHolder.addCallback(this);
    }

    public void refreshCamera(Camera camera) {
        if (mHolder.getSurface() == null) return;
        try {
            // Stopping a preview that never started may throw; the exception is ignored so the
            // switch goes on.
            mCamera.stopPreview();
        } catch (Exception e) {
            // The preview was not running.
        }
        mCamera = camera;
        startPreview();
    }

    private void startPreview() {
        try {
            mCamera.setPreviewDisplay(mHolder);
            mCamera.startPreview();
        } catch (IOException | RuntimeException e) {
            Log.e("CameraPreview", "preview", e);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // A size or format change restarts the same camera on the new surface.
        refreshCamera(mCamera);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // IdScannerActivity releases the camera.
    }
}

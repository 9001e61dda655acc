/*
 * Turns the JPEG from IdScannerActivity's takePicture into a cropped Bitmap in Utils.temp_bitmap
 * and closes the scanner. It decodes the bytes, rotates them 90 degrees into
 * IdScannerActivity.bitmap, then cuts out the area under the rectangle view, scaling layout
 * coordinates to bitmap pixels. On success the activity finishes with RESULT_OK. On any exception
 * it shows a toast and finishes without setting a result, which leaves RESULT_CANCELED.
 */
package com.welberix.bnixfree.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.widget.Toast;

import com.welberix.bnixfree.Util.Utils;

public final class PictureTakenCallback implements Camera.PictureCallback {

    private final IdScannerActivity activity;

    public PictureTakenCallback(IdScannerActivity context){
        this.activity=context;
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {

        try {
            Bitmap bitmap1 = BitmapFactory.decodeByteArray(data, 0, data.length);

            int width = bitmap1.getWidth();
            int height = bitmap1.getHeight();

            // Create the rotation matrix
            Matrix matrix = new Matrix();
            matrix.setRotate(90);

            // Rotate the bitmap
            IdScannerActivity.bitmap = Bitmap.createBitmap(bitmap1, 0, 0, width, height, matrix, true);
            int bw = IdScannerActivity.bitmap.getWidth();
            int bh = IdScannerActivity.bitmap.getHeight();
            int aw = activity.cameraPreview.getWidth();
            int ah = activity.cameraPreview.getHeight();
            // Each edge is mapped as (view position - offset) * bitmapSize / layoutSize,
            // multiplying before the integer division. For example, rectangle x 140, width 400,
            // layout width 1000 and bitmap width 2000 give left (140-40)*2000/1000 = 200 and width
            // (540-40)*2 - 200 = 800. The top uses offset 110 and the bottom 10, so the crop is
            // about 100 layout pixels taller than the rectangle. A region past the bitmap's edge
            // throws and goes to the catch.
            Utils.temp_bitmap= Bitmap.createBitmap(IdScannerActivity.bitmap,
                    (Math.round(activity.rectangle.getX()) - 40) *bw / aw,
                    (Math.round(activity.rectangle.getY()) -110) *bh / ah,
                    (Math.round(activity.rectangle.getX()) + activity.rectangle.getWidth() - 40) *bw / aw - (Math.round(activity.rectangle.getX()) - 40) *bw / aw,
                    (Math.round(activity.rectangle.getY()) + activity.rectangle.getHeight() - 10) *bh / ah - (Math.round(activity.rectangle.getY()) -110) *bh / ah
            );

            // Only the cropped bitmap is kept; the decoded and rotated bitmaps are recycled to
            // free their memory.
            IdScannerActivity.bitmap.recycle();
            bitmap1.recycle();

            Intent returnIntent = new Intent();
            activity.setResult(Activity.RESULT_OK, returnIntent);
            // Dismisses the loader that the capture button showed.
            Utils.dismissLoader();
            activity.finish();

        }catch (Exception e){
            Toast.makeText(activity, "Oups quelque chose a mal tourné, Veuillez ressayer svp ! ", Toast.LENGTH_LONG).show();
            Utils.dismissLoader();
            activity.finish();

        }
    }
}

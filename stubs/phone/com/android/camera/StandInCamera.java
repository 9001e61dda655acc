package com.android.camera;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

/**
 * Stands in for the phone's camera, which Robolectric doesn't have (its shadow focuses only when
 * told and hands an empty picture): a shadow of android.hardware.Camera whose focus settles at once
 * and whose sensor gives a plain 1920x1080 JPEG frame. The camera app's picture (what an
 * ACTION_IMAGE_CAPTURE intent asks) is a plain JPEG too.
 */
@Implements(Camera.class)
public class StandInCamera extends ShadowCamera {

    @RealObject
    private Camera camera;

    @Implementation
    @Override
    protected void autoFocus(Camera.AutoFocusCallback callback) {
        // Calls back at once and always with success; a real camera calls later, after focusing.
        callback.onAutoFocus(true, camera);
    }

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        // Ignores the shutter and raw callbacks and the picture size set in the parameters.
        jpeg.onPictureTaken(picture(1920, 1080), camera);
    }

    /** A plain picture of this size, as a JPEG. */
    public static byte[] picture(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}

/*
 * Shows the bitmap stored in IdScannerActivity's static bitmap field and saves it as a JPEG at
 * quality 90. The file goes into a "CustomImage" folder at the root of external storage and is
 * named by the current epoch milliseconds. The media scanner is then asked to index the new file.
 */
package com.welberix.bnixfree.activities;

import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.welberix.bnixfree.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

public class PictureActivity extends AppCompatActivity {

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate ( savedInstanceState );
        setContentView ( R.layout.activity_picture );
        int startx ;
        int starty ;
        int endx ;
        int endy ;
        // The four coordinates are read only when extras exist. They are local and are not used
        // later in this method.
        if (getIntent ().getExtras () != null){

            Bundle extras = getIntent().getExtras();
             startx = extras.getInt ( "startx" );
             starty = extras.getInt ( "starty" );
             endx = extras.getInt  ( "endx" );
             endy = extras.getInt ( "endy" );

        }
        ImageView myimage = findViewById(R.id.img);

        // This relies on IdScannerActivity.bitmap being set before launch, since the compress call
        // below dereferences it too.
        myimage.setImageBitmap ( IdScannerActivity.bitmap);

        Bitmap bitmap = IdScannerActivity.bitmap;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);

        File file = new File(Environment.getExternalStorageDirectory() + "/CustomImage");

        // The folder is created on first save; later saves reuse it.
        if (!file.exists()) {
            file.mkdirs();
            file.mkdirs();

        }
        try {
            file = new File(file, Calendar.getInstance().getTimeInMillis() + ".jpg");

            file.createNewFile();
            FileOutputStream fo = new FileOutputStream(file);
            fo.write(bytes.toByteArray());
            MediaScannerConnection.scanFile(this, new String[]{file.getPath()}, new String[]{"image/jpeg"}, null);
            fo.close();


            String imagePath = file.getAbsolutePath();
            String imgName = file.getAbsolutePath();


        } catch (IOException e) {
            e.printStackTrace();
        }

    }
}

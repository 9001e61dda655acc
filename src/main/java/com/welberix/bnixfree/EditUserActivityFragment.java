/*
 * Shows the signed-in client's profile from the shared Utils.user_data: name, email, phone, city,
 * country, profile photo and both sides of the ID card. It lets the client replace those photos or
 * edit the name. For a photo, a chooser dialog records the target in photo_select and launches
 * either the camera or IdScannerActivity. onActivityResult then downsizes, rotates and
 * Base64-encodes the image into a pending field and reveals the save button, which uploads each
 * pending image through editPhoto. Name edits go from showModifDialog to submitUpdate, which on
 * success writes a trace record, sets Utils.user_data to null and leaves the screen. When the
 * client state is "A", the edit controls are hidden.
 */
package com.welberix.bnixfree;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.format.Formatter;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.Request;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.activities.IdScannerActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that displays the client's account data and drives the photo and name update requests.
 */
public class EditUserActivityFragment extends Fragment {

    private LinearLayout ln_nomPrenoms;
    private TextView tv_nomPrenoms, tv_mail, tv_numPhone, tv_ville, tv_pays;
    /**
     * Host activity captured in onAttach, used to pop this fragment off the support back stack.
     */
    private FragmentActivity myContext;
    private ImageButton ibBack, iv_photo;
    private ImageView iv_cni_verso, iv_cni_recto, iv_edit_cni, iv_edit_name,im_user;
    /**
     * Framework AlertDialog holding the name-edit dialog, so the submit and cancel buttons can
     * dismiss it.
     */
    private android.app.AlertDialog alertDialog;
    /**
     * photo_select carries "profil", "recto" or "verso" from the chooser to onActivityResult.
     * img_profil, img_cni_r and img_cni_v hold Base64 images waiting for upload, and null means
     * nothing to send for that slot.
     */
    private String imUrl, img_profil, photo_select = null, img_cni_r, img_cni_v;
    private FrameLayout fl_preview;
    private Button bt_modif_photo;
    /**
     * Number of editPhoto requests sent but not yet answered; the success dialog waits until it
     * drops back to zero.
     */
    private int pendingUploads = 0;
    /**
     * Distinct request codes let onActivityResult tell the camera result (98) from the ID-scanner
     * result (97), and let onRequestPermissionsResult recognise the camera permission request (1).
     */
    private int REQUEST_CAMERA = 98,REQUEST_CNI_CAMERA = 97, CAMREA_CODE = 1;
    ImageView iv_preview;

    @Override
    public void onAttach(@NonNull Context context) {
        // The cast requires the host to be a FragmentActivity; any other host throws
        // ClassCastException here.
        myContext = (FragmentActivity) context;
        super.onAttach(context);
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootview;
        rootview = inflater.inflate(R.layout.fragment_edit_user_activity, container, false);

        tv_nomPrenoms = rootview.findViewById(R.id.tv_nomPrenoms);
        tv_numPhone = rootview.findViewById(R.id.tv_numPhone);
        tv_ville = rootview.findViewById(R.id.tv_ville);
        tv_pays = rootview.findViewById(R.id.tv_pays);
        tv_mail = rootview.findViewById(R.id.tv_mail);
        ln_nomPrenoms = rootview.findViewById(R.id.ln_nomPrenoms);
        ibBack = rootview.findViewById(R.id.ibBack);
        iv_photo = rootview.findViewById(R.id.iv_photo);
        iv_edit_cni = rootview.findViewById(R.id.iv_edit_cni);
        im_user = rootview.findViewById(R.id.im_user);
        iv_cni_recto = rootview.findViewById(R.id.iv_cni_recto);
        iv_cni_verso = rootview.findViewById(R.id.iv_cni_verso);
        bt_modif_photo = rootview.findViewById(R.id.bt_modif_photo);
        fl_preview = rootview.findViewById(R.id.fl_preview);
        iv_preview = rootview.findViewById(R.id.iv_preview);
        iv_edit_name = rootview.findViewById(R.id.iv_edit_name);
//listener
        im_user.setOnClickListener(mEventListener);
        iv_cni_recto.setOnClickListener(mEventListener);
        iv_cni_verso.setOnClickListener(mEventListener);
        ln_nomPrenoms.setOnClickListener(mEventListener);
        ibBack.setOnClickListener(mEventListener);
        iv_photo.setOnClickListener(mEventListener);
        iv_edit_cni.setOnClickListener(mEventListener);
        im_user.setOnClickListener(mEventListener);
        bt_modif_photo.setOnClickListener(mEventListener);

        // Every text is read from the static Utils.user_data, so it must be filled before this
        // view is created.
        tv_mail.setText(Utils.user_data.client_email);
        tv_nomPrenoms.setText(Utils.user_data.client_prenom +" "+Utils.user_data.client_name);
        tv_numPhone.setText(Utils.user_data.client_contact);
        tv_pays.setText(Utils.user_data.pays_lib);
        tv_ville.setText(Utils.user_data.client_localisation);

        // Images
        imUrl = "https://api.payservice.example/clients_photo/"+Utils.user_data.client_id+".jpg";
        Log.i("EditUserFragment","imUrl: "+imUrl);
        // Picasso's load into the same view below replaces whatever this sets.
        im_user.setImageURI(Uri.parse(imUrl));
        // NO_CACHE on both network and memory forces a fresh download, so a photo uploaded moments
        // ago is shown rather than a stale cached copy.
        Picasso.get()
                .load(imUrl)
                .networkPolicy(NetworkPolicy.NO_CACHE)
                .memoryPolicy(MemoryPolicy.NO_CACHE)
                .transform(new Utils.CircleTransform())
                .into(im_user);
        // The ID card front and back are fetched by the client id with the prefixes r_ and v_ and
        // drawn with rounded corners.
        Picasso.get()
                .load("https://api.payservice.example/cni_photo/r_"+Utils.user_data.client_id+".jpg")
                .networkPolicy(NetworkPolicy.NO_CACHE)
                .memoryPolicy(MemoryPolicy.NO_CACHE)
                .transform(new Utils.RoundedTransformation(8, 8))
                .into(iv_cni_recto);
        Picasso.get()
                .load("https://api.payservice.example/cni_photo/v_"+Utils.user_data.client_id+".jpg")
                .networkPolicy(NetworkPolicy.NO_CACHE)
                .memoryPolicy(MemoryPolicy.NO_CACHE)
                .transform(new Utils.RoundedTransformation(8, 8))
                .into(iv_cni_verso);

        // Hidden until getStringImage encodes a new image, so the save button only appears when
        // there is something to upload.
        bt_modif_photo.setVisibility(View.GONE);

        // Client state "A" removes the photo, name and ID edit icons; the name row click handler
        // checks the same state again.
        if (Utils.user_data.client_etat.equals("A")) {
            iv_photo.setVisibility(View.GONE);
            iv_edit_name.setVisibility(View.GONE);
            iv_edit_cni.setVisibility(View.GONE);
        }
        return rootview;
    }

    /**
     * Compresses the bitmap to WEBP at quality 100 and Base64-encodes it with the DEFAULT flag,
     * which breaks the output into lines. It also makes the save button visible as a side effect,
     * so every image that reaches an upload field also enables saving.
     */
    public String getStringImage(Bitmap bmp){
        Log.i("ImageLog", "getStringImage: " + bmp);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.WEBP, 100, baos);
        byte [] imageBytes = baos.toByteArray();
        String encodeImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);
        bt_modif_photo.setVisibility(View.VISIBLE);
        return encodeImage;
    }

    private View.OnClickListener mEventListener = new View.OnClickListener() {
        @SuppressLint("NonConstantResourceId")
        @Override
        public void onClick(View view) {

                // Each photo branch first checks the camera permission. Without it, the branch
                // only requests the permission and shows a toast, so the user must tap again once
                // it is granted.
                switch (view.getId()) {
                    case R.id.iv_photo:
                    // Profile branch: offers one change option plus cancel and, on change,
                    // launches the system camera.
                    if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {

                        // Shared flag in Utils, set to "0" before the chooser opens; the ID card
                        // branch does the same.
                        Utils.active = "0";
                        final CharSequence[] items;
                        items = new CharSequence[2];
                        items[0] = "Modifier la photo de profil";
                        items[1] = "Annuler";

                        @SuppressLint({"NewApi", "LocalSuppress"}) AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setTitle("Modifier vos photos");
                        builder.setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int item) {
                                // The choice is matched by its label text, so changing the item
                                // strings requires changing these comparisons too.
                                boolean result = Utils.checkPermission(getContext());

                                if (items[item].equals("Annuler")) {
                                    dialog.dismiss();
                                } else {
                                    // Starts at -1 and is set to the back camera for the profile
                                    // choice. The ternary below therefore always sends
                                    // CAMERA_FACING_BACK unless the front facing is chosen.
                                    int PreferredCameraFacing = -1;
                                    if (items[item].equals("Modifier la photo de profil")) {
                                        photo_select = "profil";
                                        PreferredCameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
                                    }
                                    if (result) {
                                        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");

                                        // place where to store camera taken picture
                                        File photo = new File(getActivity().getCacheDir(), "temp.jpg");
                                        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getContext(),
                                                getContext().getApplicationContext().getPackageName() + ".provider", photo));

                                        // Several extra names are sent because camera apps honour
                                        // different keys for picking a lens; apps that ignore them
                                        // use their own default.
                                        intent.putExtra("android.intent.extras.CAMERA_FACING",
                                                PreferredCameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT
                                                        ? Camera.CameraInfo.CAMERA_FACING_FRONT
                                                        : Camera.CameraInfo.CAMERA_FACING_BACK);
                                        intent.putExtra("android.intent.extras.LENS_FACING_FRONT", PreferredCameraFacing);
                                        intent.putExtra("android.intent.extra.USE_FRONT_CAMERA", PreferredCameraFacing);
                                        startActivityForResult(intent, REQUEST_CAMERA);
                                    }
                                }
                            }
                        });
                        builder.show();
                    } else {
                        ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CAMERA);
                        // The result arrives in onRequestPermissionsResult under CAMREA_CODE.
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMREA_CODE);
                        Toast.makeText(getContext(), "Vous pouvez activer cette permission dans vos parametres", Toast.LENGTH_SHORT).show();
                    }

                    break;
                    // Sends one upload per image encoded so far, from zero to three requests.
                    // editPhoto counts them so the success dialog appears once.
                    case R.id.bt_modif_photo:
                        // update image
                        if (img_profil != null) {
                            editPhoto(Utils.user_data.client_id,Utils.user_data.client_contact, img_profil, "profil");
                        }
                        if (img_cni_r != null) {
                            editPhoto(Utils.user_data.client_id,Utils.user_data.client_contact, img_cni_r, "recto");
                        }
                        if (img_cni_v != null) {
                            editPhoto(Utils.user_data.client_id,Utils.user_data.client_contact, img_cni_v, "verso");
                        }
                        break;
                    case R.id.ln_nomPrenoms:
                        // Same "A" lock as in onCreateView; in that state, tapping the name row
                        // does nothing.
                        if (!Utils.user_data.client_etat.equals("A")) {
                            showModifDialog();
                        }
                        break;
                    case R.id.ibBack:
                        myContext.getSupportFragmentManager().popBackStackImmediate();
                        break;
                    // ID card branch: the chooser sets photo_select to "recto" or "verso" and
                    // opens IdScannerActivity instead of the system camera.
                    case R.id.iv_edit_cni:
                        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                            Utils.active = "0";
                            final CharSequence[] items;
                            items = new CharSequence[3];
                            items[0] = "Modifier la photo cni recto";
                            items[1] = "Modifier la photo cni verso";
                            items[2] = "Annuler";

                            @SuppressLint({"NewApi", "LocalSuppress"}) AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                            builder.setTitle("Modifier vos photos");
                            builder.setItems(items, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int item) {
                                    boolean result = Utils.checkPermission(getContext());

                                    if (items[item].equals("Annuler")) {
                                        dialog.dismiss();
                                    } else {
                                        if (items[item].equals("Modifier la photo cni recto")) {
                                            photo_select = "recto";
                                        } else if (items[item].equals("Modifier la photo cni verso")) {
                                            photo_select = "verso";
                                        }

                                        // Utils.checkPermission gates the launch; when it returns
                                        // false, photo_select is already set but no scanner
                                        // starts.
                                        if (result) {
                                            Intent intent = new Intent(getContext(), IdScannerActivity.class);
                                            startActivityForResult(intent, REQUEST_CNI_CAMERA);
                                        }
                                    }
                                }
                            });
                            builder.show();
                        } else {
                            ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CAMERA);
                            requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMREA_CODE);
                            Toast.makeText(getContext(), "Vous pouvez activer cette permission dans vos parametres", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    default:
                        break;
                }

        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed captures are ignored, so the pending image fields keep their
        // previous values.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CAMERA) {
                try {
                    // Reads back the file the camera wrote to the cache directory under the name
                    // used at launch.
                    File photo = new File(getActivity().getCacheDir(), "temp.jpg");
                    BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                    Bitmap src = BitmapFactory.decodeFile(photo.getAbsolutePath(), bmOptions);
                    Bitmap resized = getResizedBitmap(src);
                    String path = photo.getAbsolutePath();
                    ExifInterface exif = null;
                    try {
                        // The EXIF orientation is read from the original file before it is deleted
                        // below, so this order must stay. If the constructor throws, exif stays
                        // null, the next call throws, and the outer catch ends this result.
                        exif = new ExifInterface(path);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // 3, 6 and 8 are the ExifInterface ORIENTATION_ROTATE_180, ROTATE_90 and
                    // ROTATE_270 values. The bitmap is rotated by that angle so the upright image
                    // is what gets uploaded; any other value leaves it unchanged.
                    int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
                    switch (orientation) {
                        case 3:
                            resized = TransformationUtils.rotateImage(resized, 180);
                            break;
                        case 6:
                            resized = TransformationUtils.rotateImage(resized, 90);
                            break;
                        case 8:
                            resized = TransformationUtils.rotateImage(resized, 270);
                            break;
                    }
                    String extStorageDirectory = String.valueOf(Environment.getExternalStorageDirectory());
                    // A timestamped copy is written under a fixed folder in external storage at
                    // WEBP quality 85. Write errors are only logged, and the upload path continues
                    // either way.
                    String bexrd = extStorageDirectory + File.separator + "Phoenix" + File.separator + "default";
                    photo.delete();
                    File image = new File(bexrd, String.valueOf(System.currentTimeMillis()) + ".jpg");
                    OutputStream outStream = null;
                    try {
                        outStream = new FileOutputStream(image);
                        resized.compress(Bitmap.CompressFormat.WEBP, 85, outStream);
                        outStream.flush();
                        outStream.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Only "profil" is handled on this path. Since the switch reads a String, a
                    // null photo_select throws here and is caught by the outer catch, so nothing
                    // is stored.
                    switch (photo_select) {
                        case "profil":
                            img_profil = getStringImage(resized);
                            im_user.setImageBitmap(resized);
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestCode == REQUEST_CNI_CAMERA) {
                Bitmap bitmap;
                // The ID scanner hands its image over through the static Utils.temp_bitmap rather
                // than through the result Intent.
                bitmap = Utils.temp_bitmap;
                try {
                    Bitmap resized = getResizedBitmap(bitmap);
                    String extStorageDirectory = String.valueOf(Environment.getExternalStorageDirectory());
                    String bexrd = extStorageDirectory + File.separator + "Phoenix" + File.separator + "default";
                    // The saved copy is written before the 270 degree rotation, so the file on
                    // disk keeps the scanner's orientation. The uploaded and previewed images are
                    // rotated.
                    File image = new File(bexrd, String.valueOf(System.currentTimeMillis()) + ".jpg");
                    OutputStream outStream = null;
                    try {
                        outStream = new FileOutputStream(image);
                        resized.compress(Bitmap.CompressFormat.WEBP, 85, outStream);
                        outStream.flush();
                        outStream.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    resized = TransformationUtils.rotateImage(resized, 270);

                    // ID card images are shown in the preview frame, not in iv_cni_recto or
                    // iv_cni_verso; those views keep the server images until the screen is
                    // reloaded.
                    fl_preview.setVisibility(View.VISIBLE);

                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

                    switch (photo_select) {
                        case "recto":
                            img_cni_r = getStringImage(resized);
                            // The rotated bitmap is re-encoded to PNG bytes only so that Glide can
                            // load it into the preview.
                            resized.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
                            Glide.with(this).load(byteArrayOutputStream.toByteArray()).into(iv_preview);
                            break;
                        case "verso":
                            img_cni_v = getStringImage(resized);
                            resized.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
                            Glide.with(this).load(byteArrayOutputStream.toByteArray()).into(iv_preview);
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the camera request code is handled. An empty grantResults, which means the request
        // was interrupted, counts as a denial.
        if (requestCode == CAMREA_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // We can now safely use the API we requested access to
                Toast.makeText(getContext(), "Permission granted successfully", Toast.LENGTH_SHORT).show();
            } else {
                // Permission was denied, but is there any need to show rationale
                Toast.makeText(getContext(), "Permission is denied!", Toast.LENGTH_SHORT).show();

                // After a denial, a false rationale means the system will not show the prompt
                // again, so the dialog offers the app settings page instead.
                if (!shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
                    dialog.setTitle("Required Permissions");
                    dialog.setMessage("This app require permission to use awesome feature. Grant them in app settings.");
                    dialog.setPositiveButton("Take Me To SETTINGS", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // this request will take user to Application's Setting page
                            dialog.cancel();
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                            intent.setData(uri);
                            // Request code 101 is not handled by onActivityResult, which only
                            // reacts to 98 and 97, so returning from settings changes nothing on
                            // this screen.
                            startActivityForResult(intent, 101);

                        }
                    });
                    dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    dialog.show();
                }

            }
        }
    }

    /**
     * Scales the image so its longer side becomes 600 pixels while keeping the aspect ratio, which
     * enlarges smaller images as well. For example, 4000x3000 gives a ratio of about 1.333, so the
     * result is 600x450. A portrait 3000x4000 gives 0.75, so 450x600. A square has a ratio of
     * exactly 1, which fails the > 1 test and gives 600x600. A zero-height image makes the ratio
     * infinite or NaN.
     */
    public Bitmap getResizedBitmap(Bitmap image) {
        int maxSize = 600;
        int origWidth = image.getWidth();
        int origHeight = image.getHeight();
        final float widthHeightRatio = (float) origWidth / (float) origHeight;
        final int resizedWidth = widthHeightRatio > 1 ? maxSize : (int) (maxSize * widthHeightRatio);
        final int resizedHeight = widthHeightRatio > 1 ? (int) (maxSize / widthHeightRatio) : maxSize;
        Bitmap response = Bitmap.createScaledBitmap(image, resizedWidth, resizedHeight, true);
        return response;
    }

    /**
     * Posts one image to the server, naming the field by its designation: client_photo for
     * "profil", client_photo_cni for "recto" and client_photo_cni_v for "verso". Any other
     * designation sends only the id and phone number.
     */
    private void editPhoto(String client_id,String contact, String photo, String designation) {

        try {
            HashMap<String, String> param = new HashMap<>();
            param.put("id_client", client_id);
            param.put("mobile", contact);
            switch (designation) {
                case "profil":
                    param.put("client_photo", photo);
                    break;
                case "recto":
                    param.put("client_photo_cni", photo);
                    break;
                case "verso":
                    param.put("client_photo_cni_v", photo);
                    break;
            }

            Log.i("param", "param: " + param);

            // The loader is created and shown for each call, so several uploads started together
            // all go through the shared Utils loader.
            Utils.loader(getActivity());
            Utils.showLoader();
            // Incremented before the request is sent and decremented first in both callbacks, so
            // the counter stays balanced whatever the response. For example, three uploads raise
            // it to 3, and successes lower it to 2 and 1 silently; the third success reaches 0 and
            // shows the dialog.
            pendingUploads++;
            Utils.api_call(getContext(), "https://api.payservice.example/v4-003/update_photos.php", Request.Method.POST, param, new Utils.ResponseCallback() {
                @Override
                public void OnSuccess(String response) {
                    pendingUploads--;
                    try {
                        Log.i("EditUserFragment", "result: " + response);
                        JSONObject jsonObject = new JSONObject(response);
                        // A false status shows the server message plus a generic retry toast. A
                        // reply that is not JSON or lacks a field lands in the JSONException
                        // branch.
                        if (jsonObject.getBoolean("status")) {
                            Utils.dismissLoader();
                            // The loader is dismissed before this check, so earlier successes
                            // close it while later uploads are still in flight.
                            if (pendingUploads > 0) {
                                return;
                            }
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setTitle("Succès");
                            builder.setMessage("Photo mise à jour avec succès.\nMerci");
                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Confirming the dialog leaves this screen, and the fragment
                                    // is recreated with fresh images on return.
                                    myContext.getSupportFragmentManager().popBackStackImmediate();
                                }
                            });
                            builder.setCancelable(false);
                            builder.show();
                        } else {
                            Toast.makeText(getContext(), jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                            Toast.makeText(getContext(), "Erreur de lors de la mise à jour. veuillez recommencez svp", Toast.LENGTH_LONG).show();
                            Utils.dismissLoader();
                        }
                    } catch (JSONException e) {
                        Toast.makeText(getContext(), "Erreur de lors de la mise à jour", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                        Utils.dismissLoader();
                    }
                }

                @Override
                public void OnError(String error) {
                    pendingUploads--;
                    Utils.dismissLoader();
                    Toast.makeText(getContext(), "Une erreur est survenue", Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception e) {
            Toast.makeText(getContext(), "Une erreur est survenue", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens a framework AlertDialog with fields for the last name and first names, prefilled from
     * Utils.user_data. The dialog stays open until submitUpdate succeeds, so a failed attempt can
     * be retried with the same input.
     */
    private void showModifDialog() {
        android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(getContext());
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.dialog_modif_user, null);
        final EditText text = view.findViewById(R.id.ed_nom);
        final EditText text1 = view.findViewById(R.id.ed_prenoms);
        Button btn_Recap_payer = view.findViewById(R.id.btn_Recap_payer);
        Button btn_refuser = view.findViewById(R.id.btn_refuser);
        alertDialogBuilder.setView(view);

        text.setText(Utils.user_data.client_name);
        text1.setText(Utils.user_data.client_prenom);


        alertDialog = alertDialogBuilder.create();
        alertDialog.setCancelable(true);
        alertDialog.show();

        btn_Recap_payer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // submit
                submitUpdate(Utils.user_data.client_contact,text.getText().toString(), text1.getText().toString(), alertDialog);
            }
        });

        btn_refuser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Posts the new names and expects an integer "success" field, unlike editPhoto, which reads a
     * boolean "status". The alertDialog parameter shadows the field of the same name and is closed
     * only after the success dialog is confirmed.
     */
    private void submitUpdate(String contact,String nom, String prenom, android.app.AlertDialog alertDialog) {

        try {
            HashMap<String, String> param = new HashMap<>();
            param.put("mobile", contact);
            param.put("nom", nom);
            param.put("prenom", prenom);

            Log.i("param", "param: " + param);

            Utils.loader(getActivity());
            Utils.showLoader();
            Utils.api_call(getContext(), "https://api.payservice.example/v4-003/putAccount.php", Request.Method.POST, param, new Utils.ResponseCallback() {
                @Override
                public void OnSuccess(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getInt("success") == 1) {
                            Utils.dismissLoader();
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setTitle("Succès");
                            builder.setMessage("Compte mis à jour avec succès.\nMerci");
                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    WifiManager wm = (WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                                    String ip = Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());

                                    HashMap<String, String> param = new HashMap<>();
                                    param.put("trace_action", "Client Déconnecté");
                                    // The client id is read here, before Utils.user_data is set to
                                    // null below, so this statement must stay ahead of that
                                    // assignment.
                                    param.put("user_id", Utils.user_data.client_id);
                                    param.put("trace_adresse_ip", ip);
                                    param.put("trace_complement", "RAS");

                                    // The trace request runs without waiting for its answer; both
                                    // callbacks are empty, so its outcome never affects the
                                    // screen.
                                    Utils.api_call(getContext(), "https://api.payservice.example/v4-003/ecrire_trace.php", Request.Method.POST, param, new Utils.ResponseCallback() {
                                        @Override
                                        public void OnSuccess(String response) { }

                                        @Override
                                        public void OnError(String error) { }
                                    });

                                    // After this, code reading Utils.user_data sees null, so the
                                    // session's data is gone once the user leaves this screen.
                                    Utils.user_data = null;
                                    getFragmentManager().popBackStack();
                                    alertDialog.dismiss();
                                }
                            });
                            builder.setCancelable(false);
                            builder.show();
                        } else {
                            Toast.makeText(getContext(), jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                            Toast.makeText(getContext(), "Erreur de lors de la mis à jour. veuillez recommencez svp", Toast.LENGTH_LONG).show();
                            Utils.dismissLoader();
                        }
                    } catch (JSONException e) {
                        Toast.makeText(getContext(), "Erreur de lors de la mis à jour", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                        Utils.dismissLoader();
                    }
                }

                @Override
                public void OnError(String error) {
                    // On a network error, the edit dialog stays open so the user can submit again.
                    Utils.dismissLoader();
                    Toast.makeText(getContext(), "Une erreur est survenue", Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception e) {
            Toast.makeText(getContext(), "Une erreur est survenue", Toast.LENGTH_LONG).show();
        }
    }
}

/*
 * Second registration step: collects the identity document's type, number, dates and place, plus
 * images of its front, its back and the customer, and moves on to Inscription3Fragment once the
 * server accepts the number. Tapping a card sets one of the string flags recto, verso or photo to
 * "1" and opens a dialog whose listener starts the camera, a scanner or the gallery.
 * onActivityResult then uses that flag and the request code to pick the ImageView and the
 * Utils.infosInsriptions slot for the resized, Base64-encoded image, and clears the flag. Text
 * fields are copied into the same shared object only after the server check succeeds.
 */
package com.welberix.bnixfree;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.Util.VolleyCallback;
import com.welberix.bnixfree.activities.MainActivity;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class Inscription2Fragment extends Fragment{
    public EditText et_numPiece,et_dateDelivery,et_dateValidity,et_lieuDelivery;
    /**
     * recto, verso and photo hold "1" or "0" and mark which image slot the pending camera or
     * gallery result belongs to; choix holds the label of the last capture option picked.
     */
    public String photo,numPiece,recto,verso , choix;
    public ImageButton ibBack;
    public TextView tv_tp,tvsupport2;
    public Button bt_suivant2;
    public CardView cv_piece1,cv_piece2,cv_photo;
    public ImageView piece1, mv_piece2, mv_photo, iv_qr;
    public ConstraintLayout fl_qr;
    /**
     * Request code for gallery picks; camera and scanner results come back under request code 1.
     */
    public int PICK_IMAGE_REQUEST  = 99;
    /**
     * Last bitmap decoded from the gallery.
     */
    public Bitmap bitmap;
    public Spinner sp_typeP;
    /**
     * Shared by both date pickers: each reads its starting date from this field and writes the
     * picked date back into it.
     */
    public Calendar myCalendar;
    public FragmentActivity myContext;


    /**
     * Keeps the host as a FragmentActivity for the date dialogs and for the back-stack pop; the
     * cast fails if the host is not one.
     */
    public void onAttach(Context context) {
        myContext = (FragmentActivity) context;
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflaterBorne, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflaterBorne.inflate(R.layout.fragment_inscription2, container, false);

        bt_suivant2 = view.findViewById(R.id.bt_suivant2);
        ibBack = view.findViewById(R.id.ibBack);
        tvsupport2 = view.findViewById(R.id.tvsupport2);
        sp_typeP = view.findViewById(R.id.sp_typeP);
        tv_tp = view.findViewById(R.id.tv_tp);
        TextView tv_titreTP = view.findViewById(R.id.tv_titreTP);
        et_numPiece = view.findViewById(R.id.et_numPiece);
        et_dateDelivery = view.findViewById(R.id.et_dateDelivery);
        et_dateValidity = view.findViewById(R.id.et_dateValidity);
        et_lieuDelivery = view.findViewById(R.id.et_lieuDelivery);
        cv_piece1 = view.findViewById(R.id.cv_piece1);
        cv_piece2 = view.findViewById(R.id.cv_piece2);
        cv_photo = view.findViewById(R.id.cv_photo);
        piece1 = view.findViewById(R.id.piece1);
        mv_piece2 = view.findViewById(R.id.mv_piece2);
        mv_photo = view.findViewById(R.id.mv_photo);

        fl_qr = view.findViewById(R.id.fl_qr);
        iv_qr = view.findViewById(R.id.iv_qr);
        Button bt_close = view.findViewById(R.id.bt_close);


        // One listener serves the next button, the back button and the three image cards, and
        // branches on the view id.
        bt_suivant2.setOnClickListener(mEventListener);
        ibBack.setOnClickListener(mEventListener);
        cv_piece1.setOnClickListener(mEventListener);
        cv_piece2.setOnClickListener(mEventListener);
        cv_photo.setOnClickListener(mEventListener);


        final String [] typePieceArray = {"CNI","Passport","Carte de séjour"};
        // Every new view starts with no slot selected and no stored images, so images from an
        // earlier visit are dropped.
        recto = "0";
        verso = "0";
        photo = "0";
        Utils.infosInsriptions.imgpiece1 = "";
        Utils.infosInsriptions.imgpiece2 = "";
        Utils.infosInsriptions.imgphoto = "";

        List<String> typeArrayList = new ArrayList<>(Arrays.asList(typePieceArray));
        // The spinner's labels double as the type_piece value, because TypeSelectionListener
        // copies the selected label into tv_tp.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1,typeArrayList);
        sp_typeP.setAdapter(adapter);
        sp_typeP.setOnItemSelectedListener(new TypeSelectionListener(this));

        // bt_close hides the preview overlay fl_qr again.
        bt_close.setOnClickListener(new CloseQrListener(this));

        myCalendar = Calendar.getInstance();
        DatePickerDialog.OnDateSetListener dateDelivery = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, month);
                myCalendar.set(Calendar.DAY_OF_MONTH, day);
                // Calendar.MONTH is zero-based like the picker's month, so a picked month index of
                // 2 prints as 03 in the yyyy-MM-dd text.
                String myFormat = "yyyy-MM-dd";
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.ENGLISH);
                et_dateDelivery.setText(sdf.format(myCalendar.getTime()));
            }

        };

        et_dateDelivery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens on whatever date myCalendar holds, which is the last date
                // picked in either field, or the current date if none was picked.
                new DatePickerDialog(myContext, dateDelivery, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        // Replaces the Calendar created above before any dialog can open, so both listeners, which
        // read the field at click time, use this one instance.
        myCalendar = Calendar.getInstance();
        DatePickerDialog.OnDateSetListener dateValidity = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, month);
                myCalendar.set(Calendar.DAY_OF_MONTH, day);
                String myFormat = "yyyy-MM-dd";
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.ENGLISH);
                et_dateValidity.setText(sdf.format(myCalendar.getTime()));
            }

        };

        et_dateValidity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(myContext, dateValidity, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });


        tvsupport2.setText("*Besoin d'aide ? Contactez-nous au " + Utils.numero_support );

        return view;
    }

    // Copies the identity document fields into the shared registration data
    private void saveInfos() {
        // Runs only after the server accepts the number; the image slots were already filled by
        // onActivityResult, and the logs only print their current values. If any read throws, the
        // fields after it keep their earlier values.
        try {
            numPiece = et_numPiece.getText().toString();
            // Removes spaces and then every other whitespace character before uppercasing, so " ab
            // 12\t3" becomes "AB123"; this is the same value that was sent for the server check.
            numPiece = numPiece.replaceAll(" ", "");
            numPiece = numPiece.replaceAll("\\s", "");
            numPiece = numPiece.toUpperCase();

            Utils.infosInsriptions.piece = tv_tp.getText().toString();
            Utils.infosInsriptions.numPiece = numPiece;
            Utils.infosInsriptions.dateDel = et_dateDelivery.getText().toString();
            Utils.infosInsriptions.dateVal = et_dateValidity.getText().toString();
            Utils.infosInsriptions.lieuDel = et_lieuDelivery.getText().toString();

            Log.i("Inscription2", "infosInsriptions piece1: " + Utils.infosInsriptions.imgpiece1);
            Log.i("Inscription2", "infosInsriptions piece2: " + Utils.infosInsriptions.imgpiece2);
            Log.i("Inscription2", "infosInsriptions photo: " + Utils.infosInsriptions.imgphoto);
        } catch (Exception e) {
        }
    }

    public View.OnClickListener mEventListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.bt_suivant2) {
                try {
                    numPiece = et_numPiece.getText().toString();
                    numPiece = numPiece.replaceAll(" ", "");
                    numPiece = numPiece.replaceAll("\\s", "");
                    numPiece = numPiece.toUpperCase();

                    // Only the type label and the normalised number are sent; the dates and the
                    // place are not part of the request.
                    final HashMap<String, String> datas = new HashMap<>();
                    datas.put("type_piece", tv_tp.getText().toString());
                    datas.put("numero_piece", numPiece);

                    // The progress dialog is shown before the request and dismissed first thing in
                    // onSuccess, whatever the result.
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).progressDialog.show();
                    } else if (getContext() != null) {
                        ((MainActivity) getContext()).progressDialog.show();
                    }

                    // The answer arrives in onSuccess: a null result is treated as a connection
                    // failure, status "1" as acceptance, and any other status as a refusal
                    // carrying the server's message.
                    Utils.api_call(getContext(), "https://internal.payments.example/v4-003/check_piece.php", 1, datas,
                            new VolleyCallback() {
                                @Override
                                public void onSuccess(JSONObject result) {
                                    ((MainActivity) getActivity()).progressDialog.dismiss();
                                    try {
                                        if (result != null) {
                                            JSONObject jsonObject = result;
                                            String status = jsonObject.getString("status");

                                            if (status.equals("1")) {
                                                // Saves the fields before replacing this fragment,
                                                // so Inscription3Fragment finds them in
                                                // Utils.infosInsriptions.
                                                saveInfos();

                                                Inscription3Fragment inscription3Fragment = new Inscription3Fragment();
                                                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                                                fragmentTransaction.setCustomAnimations(
                                                        R.anim.anim_slide_in_left,
                                                        R.anim.anim_slide_out_left);
                                                // Added to the back stack so that going back from
                                                // step three returns here; the view is rebuilt then,
                                                // which runs the resets in onCreateView again.
                                                fragmentTransaction.addToBackStack(null);
                                                fragmentTransaction.replace(R.id.frame, inscription3Fragment).commit();
                                            } else {
                                                String message = jsonObject.getString("message");
                                                // The server's message is shown with " ERR"
                                                // appended, and the user stays on this step.
                                                Toast.makeText(getContext(), message+" ERR", Toast.LENGTH_LONG).show();
                                            }
                                        } else {
                                            Toast.makeText(getContext(), "Impossible de se connecter à internet. Vérifiez votre connexion SVP.", Toast.LENGTH_LONG).show();
                                        }
                                    } catch (Exception e) {
                                        // A missing status or message key throws a JSONException
                                        // and lands here.
                                        e.printStackTrace();
                                        Toast.makeText(getContext(), "Une erreur est survenue. Réesayez SVP",
                                                Toast.LENGTH_LONG).show();
                                    }
                                }
                            });
                } catch (Exception e) {
                    ((MainActivity) getActivity()).progressDialog.dismiss();
                }
            } else if (v.getId() == R.id.ibBack) {
                // Pops this step off the back stack at once and returns to whatever was shown
                // before it.
                myContext.getSupportFragmentManager().popBackStackImmediate();
            } else if (v.getId() == R.id.cv_piece1) {
                // Marks the front slot as the target; verso and photo keep their current values.
                recto = "1";
                CharSequence[] items;
                // The menu puts "Voir la photo" first when the checked slot already has a
                // non-empty image string. The listener matches items by label, so the order only
                // affects how the menu looks.
                if (recto.equals("1") && Utils.infosInsriptions.imgpiece1 != null && !Utils.infosInsriptions.imgpiece1.equals("")) {
                    items = new CharSequence[]{"Voir la photo", "Prendre une photo", "Depuis la galerie", "Annuler"};
                } else if (verso.equals("1") && Utils.infosInsriptions.imgpiece2 != null && !Utils.infosInsriptions.imgpiece2.equals("")) {
                    items = new CharSequence[]{"Voir la photo", "Prendre une photo", "Depuis la galerie", "Annuler"};
                } else if (photo.equals("1") && Utils.infosInsriptions.imgphoto != null && !Utils.infosInsriptions.imgphoto.equals("")) {
                    items = new CharSequence[]{"Voir la photo", "Prendre une photo", "Depuis la galerie", "Annuler"};
                } else {
                    // With no stored image for the checked slot, only capture, gallery and cancel
                    // are offered.
                    items = new CharSequence[]{"Prendre une photo", "Depuis la galerie", "Annuler"};
                }

                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getContext());
                builder.setTitle("Ajouter une photo");
                builder.setItems(items, new PhotoOptionsListener(Inscription2Fragment.this, items));
                builder.show();
            } else if (v.getId() == R.id.cv_piece2) {
                // Selects the back slot; recto is cleared so that the first check below falls
                // through to the verso test.
                recto = "0";
                verso  = "1";
                CharSequence[] items;
                if (recto.equals("1") && Utils.infosInsriptions.imgpiece1 != null && !Utils.infosInsriptions.imgpiece1.equals("")) {
                    items = new CharSequence[]{"Voir la photo", "Prendre une photo", "Depuis la galerie", "Annuler"};
                } else if (verso.equals("1") && Utils.infosInsriptions.imgpiece2 != null && !Utils.infosInsriptions.imgpiece2.equals("")) {
                    items = new CharSequence[]{"Voir la photo", "Prendre une photo", "Depuis la galerie", "Annuler"};
                } else if (photo.equals("1") && Utils.infosInsriptions.imgphoto != null && !Utils.infosInsriptions.imgphoto.equals("")) {
                    items = new CharSequence[]{"Voir la photo", "Prendre une photo", "Depuis la galerie", "Annuler"};
                } else {
                    items = new CharSequence[]{"Prendre une photo", "Depuis la galerie", "Annuler"};
                }

                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getContext());
                builder.setTitle("Ajouter une photo");
                builder.setItems(items, new PhotoOptionsListener(Inscription2Fragment.this, items));
                builder.show();
            } else if (v.getId() == R.id.cv_photo) {
                // The customer photo can only be taken with the camera, so CameraOptionsListener
                // is used and neither gallery nor preview is offered.
                recto = "0";
                verso = "0";
                photo =  "1";
                final CharSequence[] items = new CharSequence[]{"Prendre une photo", "Annuler"};
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getContext());
                builder.setTitle("Ajouter une photo");
                builder.setItems(items, new CameraOptionsListener(Inscription2Fragment.this, items));
                builder.show();
            }

        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only request code 1 is handled. When permission is granted, a gallery choice is resumed
        // by opening the picker, while a camera choice starts nothing here.
        switch (requestCode) {
            case 1:

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    if(choix.equals("Prendre une photo")){

                    }
                    else if(choix.equals("Depuis la galerie")){
                        galleryIntent();
                    }
                    Toast.makeText(getContext(), "Permission Granted Successfully! ", Toast.LENGTH_LONG).show();
                } else {

                    Toast.makeText(getContext(), "Permission Denied :( ", Toast.LENGTH_LONG).show();

                }
                break;
        }
    }

    public void galleryIntent()
    {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // The result comes back to onActivityResult under PICK_IMAGE_REQUEST, with the picked
        // image's Uri in the intent data.
        startActivityForResult(Intent.createChooser(intent, "Select File"),PICK_IMAGE_REQUEST);
    }

    /**
     * Compresses to JPEG at quality 80 and encodes with Base64.DEFAULT, which inserts line breaks
     * into the output; a null bitmap throws here.
     */
    public String getStringImage(Bitmap bmp){
        Log.i("MyMarek",""+bmp);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 80, baos);
        byte[] imageBytes = baos.toByteArray();
        String encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);
        return encodedImage;
    }

    //****** photo in gallery ******//
    public void onSelectFromGalleryResult(Intent data) {

        try {
            // Decodes the full-size image from the picked Uri without resizing, unlike camera
            // results. The flags are tested front, then back, then photo, as in onActivityResult,
            // and the flag that was served is cleared. With no flag set, the bitmap is decoded but
            // neither shown nor stored.
            Uri filePath = data.getData();
            //Getting the Bitmap from Gallery
            bitmap = MediaStore.Images.Media.getBitmap(getContext().getContentResolver(), filePath);
            //Setting the Bitmap to ImageView
            if(recto.equals("1")) {
                piece1.setImageBitmap(bitmap);
                Utils.infosInsriptions.imgpiece1 = getStringImage(bitmap);
                recto = "0";
            } else if(verso.equals("1")) {
                mv_piece2.setImageBitmap(bitmap);
                Utils.infosInsriptions.imgpiece2 = getStringImage(bitmap);
                verso = "0";
            } else if(photo.equals("1")) {
                mv_photo.setImageBitmap(bitmap);
                Utils.infosInsriptions.imgphoto = getStringImage(bitmap);
                photo = "0";
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode,int resultCode,Intent data){
        super.onActivityResult(requestCode,resultCode,data);

        // The dialog is shown for every result, including cancelled ones, and dismissed at the end
        // of this method.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).progressDialog.show();
        } else if (getContext() != null) {
            ((MainActivity) getContext()).progressDialog.show();
        }

        Log.i("PhotoFragment", "avant photo recto");

       // On a cancelled or failed result nothing is stored, and the flags stay as they are until
       // the next card tap sets them.
       if (Activity.RESULT_OK == resultCode)  {

            // For the front, request code 1 comes from IdScannerActivity, and the image is read
            // from Utils.temp_bitmap, not from the intent.
            if(recto.equals("1")) {
                //piece 1 recto
                if (requestCode == 1)  {

                    try {
                        Bitmap photoPiece1 = Utils.temp_bitmap;

                        BitmapFactory.Options options = new BitmapFactory.Options();

                        // Scaled to fit 600 by 600 before display and encoding, so the Base64
                        // string stays small.
                        photoPiece1 = getResizedBitmap(photoPiece1);

                        piece1.setImageBitmap(photoPiece1);
                        piece1.setScaleType(ImageView.ScaleType.FIT_XY);

                        getStringImage(photoPiece1);
                        // This Base64 string is the value kept in the registration data for the
                        // front image.
                        Utils.infosInsriptions.imgpiece1 = getStringImage(photoPiece1);

                        // Also writes a WEBP copy at quality 85 into the app's private files
                        // directory, named after the current time in milliseconds; write errors
                        // are only logged.
                        File path = photoDirectory();
                        File f = new File(path,
                                String.valueOf(System.currentTimeMillis()) + ".jpg");
                        OutputStream fOut = null;
                        try {
                            fOut = new FileOutputStream(f);
                            photoPiece1.compress(Bitmap.CompressFormat.WEBP, 85, fOut);

                            fOut.flush();
                            fOut.close();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                else if (requestCode ==PICK_IMAGE_REQUEST){
                    // Gallery results for the front go through onSelectFromGalleryResult, which
                    // uses the image without resizing.
                    onSelectFromGalleryResult(data);
                }

                Log.i("PhotoFragment", "photo recto");
                // Cleared here as well, so a later result cannot land in the front slot.
                recto = "0";
            }
            else if(verso.equals("1")) {
                //piece 2 verso
                if (requestCode == 1) {

                    try {
                        // The back follows the same steps as the front, reading Utils.temp_bitmap
                        // and filling mv_piece2 and imgpiece2.
                        Bitmap photoPiece1 = Utils.temp_bitmap;
                        BitmapFactory.Options options = new BitmapFactory.Options();

                        photoPiece1 = getResizedBitmap(photoPiece1);

                        mv_piece2.setImageBitmap(photoPiece1);
                        mv_piece2.setScaleType(ImageView.ScaleType.FIT_XY);

                        getStringImage(photoPiece1);
                        Utils.infosInsriptions.imgpiece2 = getStringImage(photoPiece1);

                        File path = photoDirectory();
                        File f = new File(path,
                                String.valueOf(System.currentTimeMillis()) + ".jpg");
                        OutputStream fOut = null;
                        try {
                            fOut = new FileOutputStream(f);
                            photoPiece1.compress(Bitmap.CompressFormat.WEBP, 85, fOut);

                            fOut.flush();
                            fOut.close();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (requestCode == PICK_IMAGE_REQUEST) {
                    onSelectFromGalleryResult(data);
                }

                // Cleared after either request code, as in the front branch.
                verso = "0";
            }
            else if(photo.equals("1")) {
                //photo client
                if (requestCode == 1) {

                    try {
                        // The customer photo comes from the system camera, which wrote it to this
                        // cache file through the FileProvider Uri set by CameraOptionsListener.
                        File file = new File(getActivity().getCacheDir(), "temp.jpg");
                        BitmapFactory.Options options = new BitmapFactory.Options();

                        // Decoded at full size with default options and only then resized.
                        Bitmap photoClient = BitmapFactory.decodeFile(file.getAbsolutePath(), options);

                        photoClient = getResizedBitmap(photoClient);

                        String imageurl = file.getAbsolutePath();

                        ExifInterface ei = null;
                        try {
                            ei = new ExifInterface(imageurl);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

                        // Rotates by the EXIF orientation so the photo shows upright; any other
                        // value, including undefined, leaves it as it is. Rotation runs on the
                        // resized bitmap, so a 600 by 400 image tagged 90 becomes 400 by 600.
                        switch (orientation) {

                            case ExifInterface.ORIENTATION_ROTATE_90:
                                photoClient = TransformationUtils.rotateImage(photoClient, 90);
                                break;

                            case ExifInterface.ORIENTATION_ROTATE_180:
                                photoClient = TransformationUtils.rotateImage(photoClient, 180);
                                break;

                            case ExifInterface.ORIENTATION_ROTATE_270:
                                photoClient = TransformationUtils.rotateImage(photoClient, 270);
                                break;
                        }

                        mv_photo.setImageBitmap(photoClient);
                        mv_photo.setScaleType(ImageView.ScaleType.FIT_XY);

                        getStringImage(photoClient);
                        // The rotated, resized photo is what is stored as imgphoto and written to
                        // disk.
                        Utils.infosInsriptions.imgphoto = getStringImage(photoClient);

                        File path = photoDirectory();
                        File temp = file;
                        // Deletes the cache file once its image is decoded, so the next capture
                        // writes a new temp.jpg.
                        boolean deleted = temp.delete();
                        File f = new File(path,
                                String.valueOf(System.currentTimeMillis()) + ".jpg");
                        OutputStream fOut = null;
                        try {
                            fOut = new FileOutputStream(f);
                            photoClient.compress(Bitmap.CompressFormat.WEBP, 85, fOut);

                            fOut.flush();
                            fOut.close();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (requestCode == PICK_IMAGE_REQUEST) {
                    onSelectFromGalleryResult(data);
                }
                // Cleared whatever the request code was, so the next result needs a new card tap
                // to be routed.
                photo = "0";
            }

        }

        if (getActivity() != null) {
            ((MainActivity) getActivity()).progressDialog.dismiss();
        } else if (getContext() != null) {
            ((MainActivity) getContext()).progressDialog.dismiss();
        }
    }

    /**
     * Returns a nested directory under getFilesDir, creating it first if needed.
     */
    private File photoDirectory() {
        File dir = new File(getActivity().getFilesDir(), "Phoenix" + File.separator + "default");
        // mkdirs returns false when the directory already exists, and that result is ignored.
        dir.mkdirs();
        return dir;
    }

    //**** Resized bitmap size
    public Bitmap getResizedBitmap(Bitmap bm) {
        int width = bm.getWidth();
        int height = bm.getHeight();

        // Fits the bitmap into a 600 by 600 box and keeps its aspect ratio: 1200x800 gives a ratio
        // of 1.5 and 600x400, 800x1200 gives about 0.667 and 400x600, and a square gives 600x600.
        float ratio = (float)width/height;

        int newWidth2 = 600;
        int newHeight2 = 600;

        if (ratio > 1) {
            newHeight2 = (int)(newWidth2 / ratio);
        } else {
            newWidth2 = (int)(newWidth2 * ratio);
        }

        // Images smaller than the box are scaled up too, so 300x150 becomes 600x300; bilinear
        // filtering is on.
        Bitmap resizedBitmap = Bitmap.createScaledBitmap(bm , newWidth2, newHeight2, true);

        return resizedBitmap;
    }
}

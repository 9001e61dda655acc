/*
 * Runs a scanning screen that gets a payment code from the camera, from a gallery image, or from a
 * merchant number typed in by hand, and passes it back to the activity that started it. The camera
 * path is handled by a ZXing CaptureManager, which gets every lifecycle event of this activity. A
 * gallery image is shrunk, turned upright from its EXIF data, written to external storage as a
 * JPEG, read back and decoded with ZXing, and the text is returned under "SCAN_RESULT". A typed
 * number is checked against remote services through Utils.api_call; the answer fills the merchant
 * fields, and showMontantDialog sends them to MarchandPaiementActivity. That activity's result
 * comes back through onActivityResult and is passed on to the caller.
 */
package com.welberix.bnixfree.activities;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.google.android.material.snackbar.Snackbar;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.welberix.bnixfree.R;
import com.welberix.bnixfree.Util.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also listens to torch events from the scanner view, but both callbacks are empty, so the torch
 * state is kept only in the flash field.
 */
public class CustomScannerActivity extends Activity implements DecoratedBarcodeView.TorchListener {

    private DecoratedBarcodeView barcodeScannerView;
    /**
     * Merchant payment fields. The merchant lookup callbacks in onCreate fill them, and
     * showMontantDialog copies all of them into its Intent, so they must be set before it runs.
     */
    private String MERCHANT_CATEGORY_CODE;
    private String POINT_OF_INITIATION;
    private String TRANSACTION_CURRENCY_CODE;
    private String MERCHANT_ID = "";
    private String RECIPIENT_PRIMARY_ACCOUNT_NUMBER;
    private String MERCHANT_NAME;
    private String CITY_NAME = "";
    private String COUNTRY;
    private String CRC = "";
    private String PAYLOAD_FORMAT_INDICATOR = "";
    private String COUNTRY_CODE;
    /**
     * Becomes true only when the alias lookup succeeds; the card-number paths leave it as it was.
     */
    private boolean IS_ALIAS = false;
    /**
     * Read from the "action" extra in onCreate; it picks the layout shown ("payVisa", "pay") and
     * the title text ("withdraw").
     */
    private String action;

    private CaptureManager capture;
    private ImageButton switchFlashlightButton;
    /**
     * Torch state as this class sees it; only switchFlashlight changes it.
     */
    private boolean flash = false;
    private ImageButton ibBack;
    private TextView tv_custom_marchand;
    /**
     * Shared spinner for every network lookup; it cannot be cancelled, so each callback branch has
     * to dismiss it.
     */
    private ProgressDialog progressDialog;
    private ConstraintLayout constraintLayout_cont;
    private Button bt_scan_code;
    private Button bt_scan_carte;
    private ImageView iv_logo_scan;
    private LinearLayout ln_scan_code;
    private LinearLayout ln_scan_carte;
    private LinearLayout ln_bt;
    private LinearLayout ln_logo;

    /**
     * Request code for the gallery pick; onActivityResult matches it.
     */
    private int PICK_IMAGE_REQUEST = 99;
    /**
     * Request code for MarchandPaiementActivity, started by showMontantDialog; onActivityResult
     * matches its result and passes it on.
     */
    private int MERCHAND_ID_REQUEST = 98;

    /**
     * Opens a chooser for an image picker; its result comes back in onActivityResult under
     * PICK_IMAGE_REQUEST.
     */
    void galleryIntent() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.INTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, "Select File"), PICK_IMAGE_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (requestCode == PICK_IMAGE_REQUEST) {
                // The content Uri is turned into a file path in two steps, because decodeFile and
                // ExifInterface below need a path, not a Uri.
                Uri selectedImageUri = data.getData();
                //NOTE: est utilisée pour obtenir une position de fichier
                String[] filePath = {MediaStore.Images.Media.DATA};

                //Cursor = est utilisée pour récupérer le résultat des requêtes vers la base de données
                Cursor cursor = getContentResolver().query(selectedImageUri, filePath, null, null, null);

                //Effectuer un déplacement d'index dans la liste
                cursor.moveToFirst();
                // A missing DATA column gives -1; the check below then treats it like an empty
                // path.
                int columnIndex = cursor.getColumnIndex(filePath[0]);

                //getString(columnIndex) = first column/row
                String picturePath = columnIndex >= 0 ? cursor.getString(columnIndex) : null;
                if (picturePath == null) {
                    Toast.makeText(CustomScannerActivity.this, "Impossible de lire cette image", Toast.LENGTH_LONG).show();
                    return;
                }
                // The file path is parsed as a Uri and queried again; when the resolver gives no
                // cursor, the path part of that Uri is used as is.
                Uri uri = Uri.parse(picturePath);

                //Details of the file - Uri
                Cursor returnCursor = getContentResolver().query(uri, null, null, null, null);
                String pathName = null;
                /*
                 * Get the column index of the file path in the Cursor,
                 * move to the first row in the Cursor and read the path.
                 */
                if (returnCursor == null) {
                    pathName = uri.getPath();
                } else {
                    returnCursor.moveToFirst();
                    int nameIndex = returnCursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    pathName = returnCursor.getString(nameIndex);
                }

                //decode bitmap - bitmap from file
                //Reduire la taille de la photo
                BitmapFactory.Options options = new BitmapFactory.Options();
                // With inJustDecodeBounds set, decodeFile reads only the header: bmp stays null
                // and only outWidth and outHeight are filled in.
                options.inJustDecodeBounds = true;
                Bitmap bmp = BitmapFactory.decodeFile(pathName, options);

                int originalWidth = options.outWidth;
                int originalHeight = options.outHeight;

                // Target box is 612 wide by 816 high, a 0.75 width-to-height ratio, and the
                // branches below compare against that same ratio.
                int MAX_HEIGHT = 816;
                int MAX_WIDTH = 612;

                int newHeight;
                int newWidth;
                float aspectRatio = (float) originalWidth / originalHeight;

                // Fits the image inside the box and keeps its shape. For a 1000x3000 image (ratio
                // 0.33), height is the limit: newHeight 816 and newWidth 816/3000*1000 = 272. For
                // a 4000x3000 image (ratio 1.33), width is the limit: newWidth 612 and newHeight
                // 612/4000*3000 = 459. An image already inside the box keeps its size.
                if (originalHeight > MAX_HEIGHT || originalWidth > MAX_WIDTH) {
                    if (aspectRatio < 0.75) {
                        newWidth = (int) (((float) MAX_HEIGHT / originalHeight) * originalWidth);
                        newHeight = MAX_HEIGHT;
                    } else {
                        if (aspectRatio > 0.75) {
                            newHeight = (int) (((float) MAX_WIDTH / originalWidth) * originalHeight);
                            newWidth = MAX_WIDTH;
                        } else {
                            newHeight = MAX_HEIGHT;
                            newWidth = MAX_WIDTH;
                        }
                    }
                } else {
                    newHeight = originalHeight;
                    newWidth = originalWidth;
                }

                // The sample size is a whole-number shrink factor applied while decoding. Taking
                // the smaller of the two rounded ratios keeps the decoded image close to the
                // target. Example: 3000x4000 with target 612x816 gives 4000/816 = 4.9 and 3000/612
                // = 4.9, both rounding to 5.
                int inSampleSize = 1;
                if (originalHeight > newHeight || originalWidth > newWidth) {
                    // keep the smaller of the height and width ratios so the sampled image
                    // is not smaller than the required (newWidth, newHeight)
                    inSampleSize = Math.round((float) originalHeight / (float) newHeight);
                    final int widthRatio1 = Math.round((float) originalWidth / (float) newWidth);

                    if (inSampleSize > widthRatio1) {
                        inSampleSize = widthRatio1;
                    }
                }

                float totalPixels = originalWidth * originalHeight;

                // the decoded image may hold at most twice the pixels of the required size
                float totalReqPixelsCap = newWidth * newHeight * 2;

                // Raises the factor until the decoded pixel count is at most twice the target. For
                // 3000x4000 at factor 5: 12,000,000/25 = 480,000, below the cap of 612*816*2 =
                // 998,784, so the factor stays 5 and the decode gives 600x800.
                while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
                    inSampleSize++;
                }
                options.inSampleSize = inSampleSize;

                // Now we are ready to actually decode the bitmap with the inSampleSize set
                options.inJustDecodeBounds = false;
                options.inPurgeable = true;
                options.inInputShareable = true;

                // Gives the decoder a 16 KB scratch buffer for reading the file.
                options.inTempStorage = new byte[16 * 1024];

                try {
                    // An out-of-memory error is only printed, so bmp is still null when it reaches
                    // the drawing step below.
                    bmp = BitmapFactory.decodeFile(pathName, options);
                } catch (OutOfMemoryError exception) {
                    exception.printStackTrace();
                }

                Bitmap unscaledBitmap = null;
                try {
                    // Blank target bitmap at the exact fitted size; the sampled bitmap is drawn
                    // into it.
                    unscaledBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
                } catch (OutOfMemoryError exception) {
                    exception.printStackTrace();
                }

                // After the real decode, outWidth and outHeight hold the sampled size, so these
                // ratios stretch it to the target. Example: 600x800 into 612x816 gives 1.02 on
                // both axes.
                float ratioX = newWidth / (float) options.outWidth;
                float ratioY = newHeight / (float) options.outHeight;
                float middleX = newWidth / 2.0f;
                float middleY = newHeight / 2.0f;

                Matrix scaleMatrix = new Matrix();
                // The scale is centred on the middle of the target. The bitmap is then drawn
                // centred on that point, so scaling it outwards fills the canvas edge to edge.
                // Example: 600x800 drawn at (6,8), scaled 1.02 about (306,408), puts its left edge
                // at 306 - 300*1.02 = 0.
                scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

                Canvas canvas = new Canvas(unscaledBitmap);
                canvas.setMatrix(scaleMatrix);
                canvas.drawBitmap(bmp, middleX - bmp.getWidth() / 2, middleY - bmp.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));

                Bitmap scaledBitmap = unscaledBitmap;

                ExifInterface ei;
                try {
                    ei = new ExifInterface(pathName);
                    // The EXIF tag is read from the original file, because the bitmap drawn above
                    // has no orientation data of its own.
                    int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                    Bitmap rotatedBitmap = null;
                    Matrix matrix = new Matrix();
                    if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                        matrix.postRotate(90);
                    } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                        matrix.postRotate(180);
                    } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                        matrix.postRotate(270);
                    }
                    // Always makes a new bitmap. With no rotation tag the matrix stays identity
                    // and the copy looks the same; a 90 or 270 turn swaps width and height.
                    rotatedBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
                    scaledBitmap = rotatedBitmap;

                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Images are written to a "MyFolder/Images" folder under external storage, which
                // is why pickFromGallery asks for the storage write permission first.
                File file = new File(Environment.getExternalStorageDirectory().getPath(), "MyFolder/Images");
                if (!file.exists()) {
                    file.mkdirs();
                }
                // The file is named after the current time in milliseconds, so each pick writes a
                // new file.
                String uriSting = (file.getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg");

                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(uriSting);
                    // Saved as JPEG at quality 80; this file, not the in-memory bitmap, is what
                    // the barcode decoder reads next.
                    scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }

                //OPen file contained photo reduced
                BitmapFactory.Options options_zxing = new BitmapFactory.Options();
                options_zxing.inPreferredConfig = Bitmap.Config.ARGB_8888;
                // Reading it back at sample size 2 halves each side again, for example from
                // 612x816 to 306x408, before decoding.
                options_zxing.inSampleSize = 2;
                Bitmap fplus = BitmapFactory.decodeFile(uriSting, options_zxing);
                String contents = null;
                try {
                    int width_zxing = fplus.getWidth();
                    int height_zxing = fplus.getHeight();
                    // One ARGB int per pixel, in rows of width_zxing; this is the layout
                    // RGBLuminanceSource expects.
                    int localVarBitmap[] = new int[width_zxing * height_zxing];
                    fplus.getPixels(localVarBitmap, 0, width_zxing, 0, 0, width_zxing, height_zxing);

                    RGBLuminanceSource source_zxing = new RGBLuminanceSource(width_zxing, height_zxing, localVarBitmap);
                    MultiFormatReader reader = new MultiFormatReader();
                    BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source_zxing));
                    // With no hints, the reader tries its default set of barcode formats.
                    reader.setHints(null);
                    // Throws when no code is found; the catch below leaves contents null.
                    Result result = reader.decode(bitmap);
                    contents = result.getText();
                } catch (Exception e) {
                    //No barcode/qr code found on the chosen image
                }

                // Returns RESULT_OK with "Success" even when nothing was decoded, so the caller
                // has to check SCAN_RESULT for null.
                Intent intent = new Intent();
                intent.putExtra("result", "Success");
                intent.putExtra("SCAN_RESULT", contents);
                setResult(RESULT_OK, intent);
                finish();
            }

            // Copies the payment details that MarchandPaiementActivity returned into a new result,
            // and adds the "isService" flag and the "type_paiement" label for the caller.
            if (requestCode == MERCHAND_ID_REQUEST) {
                Intent intent_result = new Intent();
                intent_result.putExtra("result", "Success");
                intent_result.putExtra("isService", false);
                intent_result.putExtra("marchand", data.getStringExtra("marchand"));
                intent_result.putExtra("localisation", data.getStringExtra("localisation"));
                intent_result.putExtra("merchant_id", data.getStringExtra("merchant_id"));
                intent_result.putExtra("montant", data.getStringExtra("montant"));
                intent_result.putExtra("moyen_paiement", data.getStringExtra("moyen_paiement"));
                intent_result.putExtra("devise", data.getStringExtra("devise"));
                intent_result.putExtra("type_paiement", "Scanner pour Payer");
                setResult(RESULT_OK, intent_result);
                finish();
            }
        } else {
            // A cancelled or failed payment is reported to the caller as "MerchantError", with the
            // "tag" extra the payment screen sent back.
            if (requestCode == MERCHAND_ID_REQUEST) {
                Intent data1 = new Intent();
                data1.putExtra("result", "MerchantError");
                data1.putExtra("tag", data.getStringExtra("tag"));
                setResult(RESULT_CANCELED, data1);
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_scanner);

        iv_logo_scan = findViewById(R.id.iv_logo_scan);
        ln_scan_code = findViewById(R.id.ln_scan_code);
        ln_scan_carte = findViewById(R.id.ln_scan_carte);
        ln_logo = findViewById(R.id.ln_logo);
        ln_bt = findViewById(R.id.ln_bt);

        // The code tab is shown first; the two tab listeners below switch between the layouts and
        // swap the button colours.
        ln_scan_code.setVisibility(View.VISIBLE);
        ln_scan_carte.setVisibility(View.GONE);

        bt_scan_code = findViewById(R.id.bt_scan_code);
        bt_scan_carte = findViewById(R.id.bt_scan_carte);
        bt_scan_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ln_scan_code.setVisibility(View.VISIBLE);
                ln_scan_carte.setVisibility(View.GONE);
                bt_scan_code.setTextColor(Color.WHITE);
                bt_scan_code.setBackgroundTintList(getApplicationContext().getResources().getColorStateList(R.color.colorDarkBlue));
                bt_scan_carte.setTextColor(getColor(R.color.colorDarkBlue));
                bt_scan_carte.setBackgroundTintList(getApplicationContext().getResources().getColorStateList(R.color.white));
            }
        });

        bt_scan_carte.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ln_scan_code.setVisibility(View.GONE);
                ln_scan_carte.setVisibility(View.VISIBLE);
                bt_scan_carte.setTextColor(Color.WHITE);
                bt_scan_carte.setBackgroundTintList(getApplicationContext().getResources().getColorStateList(R.color.colorDarkBlue));
                bt_scan_code.setTextColor(getColor(R.color.colorDarkBlue));
                bt_scan_code.setBackgroundTintList(getApplicationContext().getResources().getColorStateList(R.color.white));
            }
        });

        progressDialog = new ProgressDialog(CustomScannerActivity.this);
        progressDialog.setMessage("Chargement...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);

        barcodeScannerView = findViewById(R.id.zxing_barcode_scanner);
        barcodeScannerView.setTorchListener(this);

        switchFlashlightButton = findViewById(R.id.switch_flashlight);

        ImageButton ibGallery = findViewById(R.id.pick_from_gallery);
        ibBack = findViewById(R.id.ibBack);
        tv_custom_marchand = findViewById(R.id.tv_custom_marchand);

        TextView tv_scan_text = findViewById(R.id.tv_scan_text);
        constraintLayout_cont = findViewById(R.id.constraintLayout_cont);

        // The action extra decides which parts of the layout are shown.
        if (getIntent().getExtras() != null) {
            action = getIntent().getExtras().getString("action", null);
        }
        if (action.equals("payVisa")) {
            ln_bt.setVisibility(View.GONE);
            // -1 is opaque white as a colour int; the "pay" branch uses fully transparent instead.
            ln_logo.setBackgroundColor(-1);
            tv_custom_marchand.setVisibility(View.VISIBLE);
        } else if (action.equals("pay")) {
            ln_bt.setVisibility(View.VISIBLE);
            ln_logo.setBackgroundColor(0x00000000);
            tv_custom_marchand.setVisibility(View.GONE);
            iv_logo_scan.setImageResource(R.drawable.bfree_full);
            // LayoutParams heights are in pixels, so this is 50 px and not 50 dp.
            iv_logo_scan.getLayoutParams().height = 50;
        }

        if (action.equals("withdraw")) {
            tv_scan_text.setText("Retrait de Cash");
        }

        // Underlines the whole text set in the layout so it looks like a link; tapping it opens
        // the merchant-number dialog.
        String underlinedlink = tv_custom_marchand.getText().toString();
        SpannableString content = new SpannableString(underlinedlink);
        content.setSpan(new UnderlineSpan(), 0, underlinedlink.length(), 0);
        tv_custom_marchand.setText(content);
        tv_custom_marchand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is an indefinite Snackbar whose padding is removed, with a custom
                // view inserted at index 0; it stays open until its close button dismisses it.
                Snackbar snackbar = Snackbar.make(constraintLayout_cont, "", Snackbar.LENGTH_INDEFINITE);
                Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
                //Remove padding
                snackbarLayout.setPadding(0, 0, 0, 0);
                LayoutInflater title_Inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View snackView = title_Inflater.inflate(R.layout.custom_snac_layout, null);
                TextView snack_close = snackView.findViewById(R.id.snack_close);
                TextView bt_valider_snack_marchand = snackView.findViewById(R.id.bt_valider_snack_marchand);
                EditText et_merchant_pan = snackView.findViewById(R.id.et_merchant_pan);

                snack_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        snackbar.dismiss();
                    }
                });

                bt_valider_snack_marchand.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Picks a lookup by length: under 16 characters tries an alias first;
                        // exactly 16 starting with 4 goes straight to the card-info lookup; any
                        // other input gets an error toast.
                        String pan = et_merchant_pan.getText().toString();
                        int panlength = pan.length();
                        String url;
                        if (panlength < 16) {
                            //Api Call to resolve the merchant alias
                            url = "https://api.merchant-gateway.example/index.php/api_v1/VD/Alias/ResolveAlias";

                            //required parms
                            Map<String, String> parms = new HashMap();

                            parms.put("alias", pan);
                            // Fixed application id sent with every alias lookup.
                            parms.put("businessApplicationId", "MP");

                            progressDialog.show();

                            Utils.api_call(CustomScannerActivity.this, url, Request.Method.POST,
                                    parms, new Utils.ResponseCallback() {
                                        @Override
                                        public void OnSuccess(String response) {

                                            try {
                                                JSONObject jsonObject = new JSONObject(response);
                                                // A true "status" means the alias was found; the
                                                // returned merchant details fill the fields, then
                                                // the payment screen opens.
                                                if (jsonObject.getBoolean("status")) {
                                                    JSONObject object = jsonObject.getJSONObject("data");
                                                    RECIPIENT_PRIMARY_ACCOUNT_NUMBER = object.getString("recipientPrimaryAccountNumber");
                                                    CITY_NAME = object.getString("recipientName");
                                                    MERCHANT_NAME = object.getString("recipientName");
                                                    CITY_NAME = object.getString("city");
                                                    COUNTRY = object.getString("country");
                                                    MERCHANT_CATEGORY_CODE = object.getString("merchantCategoryCode");
                                                    POINT_OF_INITIATION = object.getString("pointOfInitiationMethod");
                                                    TRANSACTION_CURRENCY_CODE = object.getString("transactionCurrencyCode");
                                                    IS_ALIAS = true;
                                                    showMontantDialog();
                                                    progressDialog.dismiss();
                                                } else {
                                                    // If the alias is not found, an input that starts
                                                    // with 4 and has at least 8 characters is tried as a
                                                    // short card number. Example: "41234567" (8
                                                    // characters) gets 8 zeros after the first six,
                                                    // giving "412345" + "00000000" + "67" =
                                                    // "4123450000000067".
                                                    if (pan.startsWith("4") && pan.length() >= 8) {
                                                        // pad the PAN with zeros after its first 6 digits up to 16 digits
                                                        int len = 16 - pan.length();
                                                        StringBuilder str = new StringBuilder();
                                                        for (int i = 0; i < len; i++) {
                                                            str.append("0");
                                                        }
                                                        String tempory_pan = pan.substring(0, 6) + str + pan.substring(6);

                                                        final String url;
                                                        url = "https://api.merchant-gateway.example/index.php/api_v1/PAAI/FundsTransfertInquiry/RetrieveInfos";

                                                        Map<String, String> parms = new HashMap();
                                                        parms.put("primaryAccountNumber", tempory_pan);
                                                        // Fixed reference and trace values, the same as in
                                                        // the 16-digit branch below.
                                                        parms.put("retrievalReferenceNumber", "330000550000");
                                                        parms.put("systemsTraceAuditNumber", "451006");

                                                        progressDialog.show();

                                                        Utils.api_call(CustomScannerActivity.this, url, Request.Method.POST,
                                                                parms, new Utils.ResponseCallback() {
                                                                    @Override
                                                                    public void OnSuccess(String response) {

                                                                        try {
                                                                            JSONObject jsonObject = new JSONObject(response);
                                                                            if (jsonObject.getBoolean("status")) {
                                                                                JSONObject object = jsonObject.getJSONObject("data");
                                                                                // Only the first entry of the "visaNetworkInfo"
                                                                                // array is used, for the currency and the country
                                                                                // code.
                                                                                JSONObject visaCardInfos = object.getJSONArray("visaNetworkInfo").getJSONObject(0);
                                                                                RECIPIENT_PRIMARY_ACCOUNT_NUMBER = tempory_pan;
                                                                                TRANSACTION_CURRENCY_CODE = visaCardInfos.getString("billingCurrencyCode");
                                                                                COUNTRY_CODE = visaCardInfos.getString("cardIssuerCountryCode");
                                                                                MERCHANT_NAME = "Merchant Payment";
                                                                                CITY_NAME = "Merchant Payment";
                                                                                // This path has no merchant record, so a fixed
                                                                                // display name, category code and initiation value
                                                                                // are set before the payment screen opens.
                                                                                MERCHANT_CATEGORY_CODE = "6012";
                                                                                POINT_OF_INITIATION = "11";
                                                                                CITY_NAME = "Merchant Payment";
                                                                                showMontantDialog();
                                                                                progressDialog.dismiss();

                                                                            } else {
                                                                                Toast.makeText(CustomScannerActivity.this, "Le PAN Marchand n'est pas valide", Toast.LENGTH_LONG).show();
                                                                                progressDialog.dismiss();
                                                                            }

                                                                        } catch (JSONException e) {
                                                                            Toast.makeText(CustomScannerActivity.this, "Erreur de connexion", Toast.LENGTH_LONG).show();
                                                                            e.printStackTrace();
                                                                            progressDialog.dismiss();
                                                                        }
                                                                    }

                                                                    @Override
                                                                    public void OnError(String response) {
                                                                        Toast.makeText(CustomScannerActivity.this, "Erreur de connexion", Toast.LENGTH_LONG).show();
                                                                        progressDialog.dismiss();
                                                                    }
                                                                });
                                                    } else {
                                                        Toast.makeText(CustomScannerActivity.this, "Le PAN/ID Marchand n'est pas correct", Toast.LENGTH_LONG).show();
                                                    }

                                                    progressDialog.dismiss();
                                                }

                                            } catch (JSONException e) {
                                                Toast.makeText(CustomScannerActivity.this, "Erreur de connexion", Toast.LENGTH_LONG).show();
                                                e.printStackTrace();
                                                progressDialog.dismiss();
                                            }
                                        }

                                        @Override
                                        public void OnError(String response) {
                                            Toast.makeText(CustomScannerActivity.this, "Erreur de connexion", Toast.LENGTH_LONG).show();
                                            progressDialog.dismiss();
                                        }
                                    });

                        } else {
                            // A full 16-digit number starting with 4 skips the alias lookup and is
                            // sent as it is.
                            if (pan.length() == 16 && pan.startsWith("4")) {

                                url = "https://api.merchant-gateway.example/index.php/api_v1/PAAI/FundsTransfertInquiry/RetrieveInfos";
                                Map<String, String> parms = new HashMap<String, String>();
                                parms.put("primaryAccountNumber", pan);
                                parms.put("retrievalReferenceNumber", "330000550000");
                                parms.put("systemsTraceAuditNumber", "451006");

                                progressDialog.show();

                                Utils.api_call(CustomScannerActivity.this, url, Request.Method.POST,
                                        parms, new Utils.ResponseCallback() {
                                            @Override
                                            public void OnSuccess(String response) {

                                                try {
                                                    JSONObject jsonObject = new JSONObject(response);
                                                    if (jsonObject.getBoolean("status")) {
                                                        JSONObject object = jsonObject.getJSONObject("data");
                                                        JSONObject visaCardInfos = object.getJSONArray("visaNetworkInfo").getJSONObject(0);
                                                        // Unlike the short-number path, the typed PAN is
                                                        // used as it is, because it already has 16 digits.
                                                        RECIPIENT_PRIMARY_ACCOUNT_NUMBER = pan;
                                                        TRANSACTION_CURRENCY_CODE = visaCardInfos.getString("billingCurrencyCode");
                                                        COUNTRY_CODE = visaCardInfos.getString("cardIssuerCountryCode");
                                                        MERCHANT_NAME = "Merchant Payment";
                                                        CITY_NAME = "Merchant Payment";
                                                        MERCHANT_CATEGORY_CODE = "6012";
                                                        POINT_OF_INITIATION = "11";
                                                        CITY_NAME = "Merchant Payment";
                                                        showMontantDialog();
                                                        progressDialog.dismiss();

                                                    } else {
                                                        Toast.makeText(CustomScannerActivity.this, "Le PAN Marchand n'est pas valide", Toast.LENGTH_LONG).show();
                                                        progressDialog.dismiss();
                                                    }

                                                } catch (JSONException e) {
                                                    Toast.makeText(CustomScannerActivity.this, "Erreur de connexion", Toast.LENGTH_LONG).show();
                                                    e.printStackTrace();
                                                    progressDialog.dismiss();
                                                }
                                            }

                                            @Override
                                            public void OnError(String response) {
                                                Toast.makeText(CustomScannerActivity.this, "Erreur de connexion", Toast.LENGTH_LONG).show();
                                                progressDialog.dismiss();
                                            }
                                        });

                            } else {
                                Toast.makeText(CustomScannerActivity.this, "Le PAN Marchand n'est pas correct", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });

                snackbarLayout.addView(snackView, 0);
                snackbar.show();

            }
        });

        // if the device does not have flashlight in its camera,
        // then remove the switch flashlight button...
        if (!getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            switchFlashlightButton.setVisibility(View.GONE);
        }

        // The manager takes its scan settings from the launching Intent and saved state, then
        // decode starts reading from the camera preview.
        capture = new CaptureManager(this, barcodeScannerView);
        capture.initializeFromIntent(getIntent(), savedInstanceState);
        capture.decode();

        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The CaptureManager opens and releases the camera, so it must get each lifecycle event of
        // this activity.
        capture.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        capture.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        capture.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the CaptureManager keep its own state across recreation, next to the activity's
        // state.
        capture.onSaveInstanceState(outState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The scanner view gets each key press first; only keys it does not handle go to the
        // default behaviour.
        return barcodeScannerView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    /**
     * Takes a View so it can serve as a click handler; it flips the torch and keeps flash in step
     * with it.
     */
    public void switchFlashlight(View view) {
        if (!flash) {
            barcodeScannerView.setTorchOn();
            flash = true;
        } else {
            barcodeScannerView.setTorchOff();
            flash = false;
        }
    }

    @Override
    public void onTorchOn() {
    }

    @Override
    public void onTorchOff() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 501 is the code pickFromGallery uses when it asks for permission; the gallery opens only
        // if the first result is granted.
        if (requestCode == 501) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                galleryIntent();
            } else {
                Toast.makeText(CustomScannerActivity.this, "Permission Denied :( ", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Opens the gallery at once if storage write permission is already granted. Otherwise it asks
     * for it with code 501, but only when no rationale is to be shown; if a rationale is due,
     * nothing happens.
     */
    public void pickFromGallery(View view) {

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 501);
            }
        } else {
            galleryIntent();
        }
    }

    /**
     * Sends every merchant field to MarchandPaiementActivity; its result returns through
     * onActivityResult under MERCHAND_ID_REQUEST.
     */
    private void showMontantDialog() {
        Intent intent = new Intent(CustomScannerActivity.this, MarchandPaiementActivity.class);
        intent.putExtra("RECIPIENT_PRIMARY_ACCOUNT_NUMBER", RECIPIENT_PRIMARY_ACCOUNT_NUMBER);
        intent.putExtra("MERCHANT_CATEGORY_CODE", MERCHANT_CATEGORY_CODE);
        intent.putExtra("MERCHANT_ID", MERCHANT_ID);
        // The cast chooses the String overload of putExtra, since a bare null would match more
        // than one overload.
        intent.putExtra("mVisaMerchantPan", (String) null);
        intent.putExtra("MERCHANT_NAME", MERCHANT_NAME);
        intent.putExtra("CITY_NAME", CITY_NAME);
        intent.putExtra("CRC", CRC);
        intent.putExtra("COUNTRY_CODE", COUNTRY_CODE);
        intent.putExtra("POINT_OF_INITIATION", POINT_OF_INITIATION);
        intent.putExtra("PAYLOAD_FORMAT_INDICATOR", PAYLOAD_FORMAT_INDICATOR);
        intent.putExtra("TRANSACTION_CURRENCY_CODE", TRANSACTION_CURRENCY_CODE);
        intent.putExtra("IS_ALIAS", IS_ALIAS);
        intent.putExtra("COUNTRY", COUNTRY);

        startActivityForResult(intent, MERCHAND_ID_REQUEST);
    }
}

/*
 * Builds a payment receipt screen from the fragment's argument Bundle. onCreateView copies the
 * Bundle strings into public fields, writes them into the inflated layout, and appends a
 * label/value row to ll_additionnals for each optional value that is present. The sub-service id
 * held in Utils.sous_service picks the QR behaviour: "101" loads a remote PNG and adds the *_oneci
 * rows, "70" with an operation_ref draws a QR code locally, and any other id wires no QR action.
 * The share button calls saveImage, which writes a JPEG screenshot into the cache directory and
 * then calls shareScreenshot, which hands that same file to other apps through a FileProvider.
 */
package com.welberix.bnixfree;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.welberix.bnixfree.Util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DigitalReceiptActivityFragment extends Fragment {
    /**
     * Boxed flag read from the "isService" argument. It stays null when no arguments were
     * supplied, and unboxing it in onCreateView then throws, so this fragment must always be given
     * a Bundle.
     */
    public Boolean isService;
    /**
     * Receipt values copied from the argument Bundle in onCreateView and shown on screen or used
     * to build the QR content.
     */
    public String service, moyen_paiement,montant,devise,type_operation,valeur_operation,frais,mtTotal,operation_ref, date_naiss_oneci,lieu_naiss_oneci,mere_demandeur_oneci, token, reference,date_exp,demandeur_oneci;

    /**
     * French-locale formatter for the on-screen transaction time, using the device's default time
     * zone.
     */
    public SimpleDateFormat dateFormatter2;




    @Override
    public void onAttach(@NonNull Context context) {
        FragmentActivity activity = (FragmentActivity) context;
        super.onAttach(context);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View homeview = inflater.inflate(R.layout.fragment_digital_receipt2, container, false);

        if (getArguments() != null) {
            Bundle bundle=getArguments();
            // getBoolean returns false when the key is absent, so a Bundle without "isService"
            // gives a merchant receipt.
            isService = bundle.getBoolean("isService");
            if (isService) service = bundle.getString("service");
            else bundle.getString("marchand");
            moyen_paiement = bundle.getString("moyen_paiement");
            montant = bundle.getString("montant");
            devise = bundle.getString("devise");
            type_operation = bundle.getString("type_operation");
            valeur_operation = bundle.getString("valeur_operation");
            // Optional values are read with a null default. A missing key leaves the field null,
            // and each null field adds no extra row below.
            operation_ref = bundle.getString("operation_ref", null);
            token = bundle.getString("token", null);
            reference = bundle.getString("reference", null);
            date_exp = bundle.getString("date_exp", null);
            demandeur_oneci = bundle.getString("demandeur_oneci", null);
            date_naiss_oneci = bundle.getString("date_naiss_oneci", null);
            lieu_naiss_oneci = bundle.getString("lieu_naiss_oneci", null);
            mere_demandeur_oneci = bundle.getString("mere_demandeur_oneci", null);
            mtTotal = bundle.getString("mtTotal");
            frais = bundle.getString("frais");
        }

        Button bt_next = (Button) homeview.findViewById(R.id.bt_next);
        Button bt_close = (Button) homeview.findViewById(R.id.bt_close);
        ImageButton bt_qr = (ImageButton) homeview.findViewById(R.id.bt_qr);

        ImageButton bt_share = (ImageButton) homeview.findViewById(R.id.bt_share);
        TextView tv_type_operation = (TextView) homeview.findViewById(R.id.tv_type_operation);
        TextView tv_ss_service = (TextView) homeview.findViewById(R.id.tv_ss_service);
        TextView tv_nom_operation = (TextView) homeview.findViewById(R.id.tv_nom_operation);
        TextView tv_devise = (TextView) homeview.findViewById(R.id.tv_devise);
        TextView tv_montant = (TextView) homeview.findViewById(R.id.tv_montant);
        TextView tv_moyen_paiement = (TextView) homeview.findViewById(R.id.tv_moyen_paiement);
        TextView tv_power_byR = (TextView) homeview.findViewById(R.id.tv_power_byR);
        TextView tv_montantTotal = (TextView) homeview.findViewById(R.id.tv_montantTotal);
        LinearLayout linearLayout12 = (LinearLayout) homeview.findViewById(R.id.linearLayout12);
        TextView tv_montantFrais = (TextView) homeview.findViewById(R.id.tv_montantFrais);
        LinearLayout linearLayoutN = (LinearLayout) homeview.findViewById(R.id.linearLayoutN);
        ImageView iv_logo_xpressR = (ImageView) homeview.findViewById(R.id.iv_logo_xpressR);
        LinearLayout ln_basPage = (LinearLayout) homeview.findViewById(R.id.ln_basPage);
        TextView tv_date_transaction= (TextView) homeview.findViewById(R.id.tv_date_transaction);
        FrameLayout fl_qr = (FrameLayout) homeview.findViewById(R.id.fl_qr);
        ImageView iv_qr = (ImageView) homeview.findViewById(R.id.iv_qr);
        LinearLayout ll_additionnals = (LinearLayout) homeview.findViewById(R.id.ll_additionnals);
        // Hidden from the start; none of the branches below make it visible again.
        linearLayout12.setVisibility(View.GONE);


        dateFormatter2 = new SimpleDateFormat("EEE dd MMM yyyy HH:mm:ss", Locale.FRANCE);

        // Only a service receipt shows the sub-service name. Otherwise GONE removes the line from
        // the layout entirely.
        if (isService) {
            tv_ss_service.setVisibility(View.VISIBLE);
            tv_ss_service.setText(service);
        }else tv_ss_service.setVisibility(View.GONE);

        tv_devise.setText(devise);
        tv_moyen_paiement.setText(moyen_paiement);
        tv_nom_operation.setText(valeur_operation);
        tv_montantFrais.setText(frais);
        // String.valueOf renders a missing mtTotal as the text "null".
        tv_montantTotal.setText(String.valueOf(mtTotal));
        tv_type_operation.setText(type_operation);


        tv_montant.setText(montant);
        Date date = new Date();

        // Stamped when the view is created, so a recreated view shows the time of recreation
        // rather than the time of payment.
        tv_date_transaction.setText(dateFormatter2.format(date));
        // Starts visible; the share handler hides it only while the screenshot is taken.
        ln_basPage.setVisibility(View.VISIBLE);

        // One params object is shared by every extra row added below. setMargins takes pixels, so
        // the 16 top margin is about 5dp on a 3x-density screen.
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        ll.setMargins(0,16,0,0);

        // Each optional block builds a vertical row: a caption TextView above a value TextView,
        // appended to ll_additionnals. Rows appear in code order: reference, token, date_exp, then
        // the four *_oneci rows in the "101" branch.
        if (reference != null) {
            LinearLayout llItem = new LinearLayout(getContext());
            llItem.setLayoutParams(ll);
            llItem.setOrientation(LinearLayout.VERTICAL);
            TextView tv = new TextView(getContext());
            LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            l.setMargins(0, 4, 0, 0);
            tv.setLayoutParams(l);
            tv.setText("Reference retrait");
            TextView tv1 = new TextView(getContext());
            LinearLayout.LayoutParams l1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            l1.setMargins(0, 4, 0, 0);
            // 0xFF000000 is opaque black in ARGB, which sets the value apart from its caption;
            // this value is also bold.
            tv1.setTextColor(0xFF000000);
            tv1.setTypeface(null, Typeface.BOLD);
            tv1.setText(reference);
            llItem.addView(tv);
            llItem.addView(tv1);
            ll_additionnals.addView(llItem);
            linearLayout12.setVisibility(View.GONE);
        }
        if (token != null) {
            LinearLayout llItem = new LinearLayout(getContext());
            llItem.setLayoutParams(ll);
            llItem.setOrientation(LinearLayout.VERTICAL);
            TextView tv = new TextView(getContext());
            LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            l.setMargins(0, 4, 0, 0);
            tv.setLayoutParams(l);
            tv.setText("Code de validation");
            TextView tv1 = new TextView(getContext());
            LinearLayout.LayoutParams l1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            l1.setMargins(0, 4, 0, 0);
            tv1.setTextColor(0xFF000000);
            tv1.setTypeface(null, Typeface.BOLD);
            tv1.setText(token);
            llItem.addView(tv);
            llItem.addView(tv1);
            ll_additionnals.addView(llItem);
        }
        // Unlike the two rows above, the expiry value is not bold and is shown exactly as
        // received.
        if (date_exp != null) {
            LinearLayout llItem = new LinearLayout(getContext());
            llItem.setLayoutParams(ll);
            llItem.setOrientation(LinearLayout.VERTICAL);
            TextView tv = new TextView(getContext());
            LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            l.setMargins(0, 4, 0, 0);
            tv.setLayoutParams(l);
            tv.setText("Date d'expiration");
            TextView tv1 = new TextView(getContext());
            LinearLayout.LayoutParams l1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            l1.setMargins(0, 0, 0, 0);
            tv1.setTextColor(0xFF000000);
            tv1.setText(date_exp);
            llItem.addView(tv);
            llItem.addView(tv1);
            ll_additionnals.addView(llItem);
        }

        bt_next.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // With a name and flags 0, popBackStackImmediate pops every entry above the named
                // one and leaves that entry on top. If no entry with that name exists, nothing is
                // popped.
                getFragmentManager().popBackStackImmediate("DashboardParticulierActivityFragment", 0);
            }
        });
        bt_share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {

                // The branding views are shown and the bottom bar is hidden just before the
                // capture, so the shared image carries the logo and not the buttons.
                tv_power_byR.setVisibility(View.VISIBLE);
                iv_logo_xpressR.setVisibility(View.VISIBLE);
                ln_basPage.setVisibility(View.GONE);
                saveImage();
                // The previous state is restored after saveImage returns. INVISIBLE keeps the
                // branding views' space, so the layout does not shift.
                tv_power_byR.setVisibility(View.INVISIBLE);
                iv_logo_xpressR.setVisibility(View.INVISIBLE);
                ln_basPage.setVisibility(View.VISIBLE);


            }
        });
        // These string comparisons require Utils.sous_service and its Id_sous_service to be set
        // before this view is created.
        if (Utils.sous_service.Id_sous_service.equals("101")) {
            linearLayout12.setVisibility(View.GONE);
            bt_qr.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    // The overlay appears at once and Glide fills iv_qr asynchronously. The image
                    // path is the base path followed by valeur_operation and ".png"; for example,
                    // "A1" loads the file named "A1.png".
                    fl_qr.setVisibility(View.VISIBLE);
                    String url = "https://internal.api.example/v4-003/semlex/";
                    Glide.with(getContext()).load(url + valeur_operation + ".png").into(iv_qr);
                }
            });
            // The four *_oneci rows are added only in this branch, each only when its value is
            // non-null, and their values are not bold.
            if (demandeur_oneci != null) {
                LinearLayout llItem = new LinearLayout(getContext());
                llItem.setLayoutParams(ll);
                llItem.setOrientation(LinearLayout.VERTICAL);
                TextView tv = new TextView(getContext());
                LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                l.setMargins(0, 4, 0, 0);
                tv.setLayoutParams(l);
                tv.setText("Nom & prénoms demandeur");
                TextView tv1 = new TextView(getContext());
                LinearLayout.LayoutParams l1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                l1.setMargins(0, 0, 0, 0);
                tv1.setTextColor(0xFF000000);

                tv1.setText(demandeur_oneci);
                llItem.addView(tv);
                llItem.addView(tv1);
                ll_additionnals.addView(llItem);
            }
            if (date_naiss_oneci != null) {
                LinearLayout llItem = new LinearLayout(getContext());
                llItem.setLayoutParams(ll);
                llItem.setOrientation(LinearLayout.VERTICAL);
                TextView tv = new TextView(getContext());
                LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                l.setMargins(0, 4, 0, 0);
                tv.setLayoutParams(l);
                tv.setText("Date de naissance");
                TextView tv1 = new TextView(getContext());
                LinearLayout.LayoutParams l1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                l1.setMargins(0, 0, 0, 0);
                tv1.setTextColor(0xFF000000);

                tv1.setText(date_naiss_oneci);
                llItem.addView(tv);
                llItem.addView(tv1);
                ll_additionnals.addView(llItem);
            }
            if (lieu_naiss_oneci != null) {
                LinearLayout llItem = new LinearLayout(getContext());
                llItem.setLayoutParams(ll);
                llItem.setOrientation(LinearLayout.VERTICAL);
                TextView tv = new TextView(getContext());
                LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                l.setMargins(0, 4, 0, 0);
                tv.setLayoutParams(l);
                tv.setText("Lieu de naissance");
                TextView tv1 = new TextView(getContext());
                LinearLayout.LayoutParams l1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                l1.setMargins(0, 0, 0, 0);
                tv1.setTextColor(0xFF000000);

                tv1.setText(lieu_naiss_oneci);
                llItem.addView(tv);
                llItem.addView(tv1);
                ll_additionnals.addView(llItem);
            }
            if (mere_demandeur_oneci != null) {
                LinearLayout llItem = new LinearLayout(getContext());
                llItem.setLayoutParams(ll);
                llItem.setOrientation(LinearLayout.VERTICAL);
                TextView tv = new TextView(getContext());
                LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                l.setMargins(0, 4, 0, 0);
                tv.setLayoutParams(l);
                tv.setText("Mère du demandeur");
                TextView tv1 = new TextView(getContext());
                LinearLayout.LayoutParams l1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                l1.setMargins(0, 0, 0, 0);
                tv1.setTextColor(0xFF000000);
                tv1.setText(mere_demandeur_oneci);
                llItem.addView(tv);
                llItem.addView(tv1);
                ll_additionnals.addView(llItem);
            }
        } else if (Utils.sous_service.Id_sous_service.equals("70") && operation_ref!=null){
            // Only this branch makes bt_qr visible; for any other id its visibility is left as the
            // layout defines it.
            bt_qr.setVisibility(View.VISIBLE);
            bt_qr.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    try {

                        fl_qr.setVisibility(View.VISIBLE);
                        BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
                        // The QR content is "01" followed by operation_ref; for example, "R42"
                        // encodes "01R42". It is drawn as a 500x500 pixel bitmap. An encoding
                        // failure is logged and reported with a toast, and the overlay stays open.
                        Bitmap bitmap = barcodeEncoder.encodeBitmap("01" + operation_ref, com.google.zxing.BarcodeFormat.QR_CODE, 500, 500);
                        iv_qr.setImageBitmap(bitmap);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("QR", "OnSuccess: " + e.getMessage());
                        Toast.makeText(getContext(),"Une erreur s'est produite, veuillez reessayer",Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
        bt_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the overlay without clearing iv_qr. The next QR tap loads or encodes the
                // image again.
                fl_qr.setVisibility(View.GONE);

            }
        });

        // Stores "op" in the shared Utils.sortie field every time the view is created.
        Utils.sortie="op";
        return homeview;
    }

    // Captures the current screen into the cache directory, then shares it
    private void saveImage() {
        Date date = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_hh:mm:ss",Locale.FRANCE);
        String x = dateFormat.format(date);
        CharSequence nom = DateFormat.format("yyyy-MM-dd_hh:mm:ss", date);

        try {
            String otherPath = Environment.getExternalStorageDirectory().toString();

            getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            // Captures the whole activity window, not just this fragment's layout, so anything the
            // activity draws around the fragment ends up in the image.
            View rootView = getActivity().getWindow().getDecorView().getRootView();
            // The drawing cache is turned on only for this capture and turned off again straight
            // after the bitmap is made.
            rootView.setDrawingCacheEnabled(true);
            Bitmap bitmap = Bitmap.createBitmap(rootView.getDrawingCache());
            rootView.setDrawingCacheEnabled(false);


            // Lives under the app's private cache directory. mkdirs simply returns false when the
            // folder already exists, so repeated shares do not fail here.
            File mainDir = new File(getContext().getCacheDir(), "images");
            mainDir.mkdirs();



            // The file name is fixed, so each share overwrites the previous image. shareScreenshot
            // rebuilds this same "images"/"image.JPEG" path, so the two must stay in step. JPEG
            // quality 100 means the least compression.
            FileOutputStream out = new FileOutputStream(mainDir+ "/image.JPEG");
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
            // Sharing starts only after the stream is closed. Any Throwable before this point
            // skips sharing and leaves only a stack trace.
            shareScreenshot();

        } catch (Throwable e) {

            e.printStackTrace();

        }

    }
    public void shareScreenshot() {
        // Must match a FileProvider declared in the manifest whose paths cover cache/images.
        // Otherwise getUriForFile throws IllegalArgumentException, and this method does not catch
        // it.
        String auth = "com.welberix.bnixfree.provider";
        File mainDir = new File(getContext().getCacheDir(), "images");

        File file = new File(mainDir, "image.JPEG");
        Uri uri = FileProvider.getUriForFile(getContext(), auth, file);

        if (uri != null) {

            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            // Lets the receiving app read the content URI without any storage permission of its
            // own.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // The MIME type is resolved by the provider from the file name.
            shareIntent.setDataAndType(uri, getActivity().getContentResolver().getType(uri));
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            // The chooser asks the user to pick a target app on every share.
            startActivity(Intent.createChooser(shareIntent, "Partage de reçu Demo Pay"));
        }
    }
}

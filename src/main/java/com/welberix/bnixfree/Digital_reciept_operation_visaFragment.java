/*
 * Shows a receipt for a finished card operation and lets the user share it as an image.
 * onCreateView copies the fragment arguments into the String fields, writes them and the logged-in
 * user's name into the views, and hides the branding views. The shared click listener either pops
 * the back stack or captures the window. To capture, it shows the branding, hides both buttons and
 * retitles the screen, saves the window as a JPEG in the app cache, calls shareScreenshot, then
 * puts the screen back. shareScreenshot reads the file by the same folder and name the capture
 * writes, so the capture must run first.
 */
package com.welberix.bnixfree;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.welberix.bnixfree.Util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Digital_reciept_operation_visaFragment extends Fragment {
    /**
     * Filled only from the fragment arguments; each stays null when no arguments are passed or a
     * key is absent.
     */
    public String sous_service, logo_ss_service, service, devise, ref, montantTotal, localisation, merchant_pan, date;
    public Button bt_next;
    public TextView tv_date_transac_operat, tv_service, tv_nom_user,tv_mt_operation, tv_moyen_paie_operat, tv_ref, tv_power_byR, tv_title_transfert, tv_localisation, tv_ss_service;
    public ImageView iv_logo_ss_service, iv_logo_xpressR;
    public FragmentActivity myContext;
    public ImageButton bt_share;

    @Override
    public final void onAttach(Context context) {
        // The cast requires the host to be a FragmentActivity; the reference is kept so bt_next
        // can pop that activity's back stack.
        myContext = (FragmentActivity) context;
        super.onAttach(context);
    }

    @SuppressLint({"ClickableViewAccessibility", "SetTextI18n", "SetJavaScriptEnabled", "ResourceType"})
    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_digital_reciept_operation_visa, container, false);

        if (getArguments() != null){
            sous_service = getArguments().getString("sous_service");
            // The explicit null default is what lets the logo load below be skipped when no logo
            // URL was passed.
            logo_ss_service = getArguments().getString("logo_ss_service", null);
            service = getArguments().getString("service");
            devise = getArguments().getString("devise");
            ref = getArguments().getString("ref");
            montantTotal = getArguments().getString("montantTotal");
            localisation = getArguments().getString("localisation");
            merchant_pan = getArguments().getString("merchant_pan");
            Log.i("digitalRecpOp", "montantTotal: " + montantTotal);
            date = getArguments().getString("date");
        }

        LinearLayout ln_basPage = rootView.findViewById(R.id.ln_basPage);
        bt_share = rootView.findViewById(R.id.bt_share);
        iv_logo_xpressR = rootView.findViewById(R.id.iv_logo_xpressR);
        bt_next = rootView.findViewById(R.id.bt_next);
        tv_date_transac_operat = rootView.findViewById(R.id.tv_date_transac_operat);
        tv_service = rootView.findViewById(R.id.tv_service);
        tv_ss_service = rootView.findViewById(R.id.tv_ss_service);
        tv_mt_operation = rootView.findViewById(R.id.tv_mt_operation);
        TextView tv_mtFraisOperat = rootView.findViewById(R.id.tv_mtFraisOperat);
        TextView tv_mtTotalOperat = rootView.findViewById(R.id.tv_mtTotalOperat);
        tv_moyen_paie_operat = rootView.findViewById(R.id.tv_moyen_paie_operat);
        tv_nom_user = rootView.findViewById(R.id.tv_nom_user);
        tv_ref = rootView.findViewById(R.id.tv_ref);
        tv_power_byR = rootView.findViewById(R.id.tv_power_byR);
        tv_title_transfert = rootView.findViewById(R.id.tv_title_transfert);
        tv_localisation = rootView.findViewById(R.id.tv_localisation);
        TextView tv_devise = rootView.findViewById(R.id.tv_devise);

        iv_logo_ss_service = rootView.findViewById(R.id.iv_logo_ss_service);
        // Glide loads the logo only when a URL was given; otherwise the ImageView keeps whatever
        // the layout set.
        if(logo_ss_service != null)
            Glide.with(getContext()).load(logo_ss_service).into(iv_logo_ss_service);

        bt_share.setOnClickListener(mEventListener);
        bt_next.setOnClickListener(mEventListener);

        @SuppressLint("SimpleDateFormat") SimpleDateFormat dcln = new SimpleDateFormat("EEE dd MMM yyyy", Locale.FRANCE);
        // montantTotal must be a numeric string, or Double.valueOf throws; "1500" becomes "1500.0"
        // before Utils.seperateur formats it.
        String mtTransfert = Utils.seperateur(String.valueOf(Double.valueOf(montantTotal)));

        tv_service.setText(service);
        tv_ss_service.setText(sous_service);
        tv_mt_operation.setText(mtTransfert);
        tv_ref.setText(ref);
        tv_localisation.setText(localisation);
        tv_date_transac_operat.setText(date);
        tv_moyen_paie_operat.setText(merchant_pan);
        // The displayed name is the shared user's client_name, a space, then client_prenom.
        tv_nom_user.setText(Utils.user_data.client_name + " " + Utils.user_data.client_prenom);
        tv_devise.setText(devise);

        // The branding stays hidden on the normal screen and is shown only while a share capture
        // is taken.
        iv_logo_xpressR.setVisibility(View.GONE);
        tv_power_byR.setVisibility(View.GONE);
        // Sets a shared static value in Utils to "op" each time this view is created; other code
        // reads it.
        Utils.sortie = "op";

        return rootView;
    }
    /**
     * One listener serves both buttons and chooses its action by view id.
     */
    public View.OnClickListener mEventListener = (new View.OnClickListener() {

        @SuppressLint("SetTextI18n")
        @Override
        public void onClick(final View view) {
            switch (view.getId()) {
                case R.id.bt_next: {
                    // Returns to the previous fragment at once instead of scheduling the pop.
                    myContext.getSupportFragmentManager().popBackStackImmediate();
                    break;
                }
                case R.id.bt_share: {
                    // Show the branding and hide the buttons while the screen is captured
                    iv_logo_xpressR.setVisibility(View.VISIBLE);
                    tv_power_byR.setVisibility(View.VISIBLE);
                    bt_next.setVisibility(View.GONE);
                    bt_share.setVisibility(View.GONE);
                    // The title is swapped so the saved image carries a receipt heading; the
                    // detail title is restored after sharing.
                    tv_title_transfert.setText("Reçu de transaction");

                    Date now = new Date();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_hh:mm:ss", Locale.FRANCE);
                    CharSequence mDate = DateFormat.format("yyyy-MM-dd_hh:mm:ss", now);

                    try {
                        String mPath = Environment.getExternalStorageDirectory().toString();
                        PackageManager pm = getContext().getPackageManager();
                        PackageInfo packageInfo = pm.getPackageInfo(getContext().getPackageName(), 0);

                        View v1 = getActivity().getWindow().getDecorView().getRootView();
                        // Lay the window out again so the views just made visible have a size
                        // before they are drawn into the capture.
                        v1.measure(View.MeasureSpec.makeMeasureSpec(v1.getWidth(), View.MeasureSpec.EXACTLY),
                                View.MeasureSpec.makeMeasureSpec(v1.getHeight(), View.MeasureSpec.EXACTLY));
                        v1.layout(v1.getLeft(), v1.getTop(), v1.getRight(), v1.getBottom());
                        // The drawing cache is on only long enough to copy it; createBitmap makes
                        // a separate bitmap, so it stays usable after the cache is turned off.
                        v1.setDrawingCacheEnabled(true);
                        Bitmap bmp = Bitmap.createBitmap(v1.getDrawingCache());
                        v1.setDrawingCacheEnabled(false);
                        // The images folder under the app cache; mkdirs does nothing if it already
                        // exists.
                        File imageDirectory = new File(getContext().getCacheDir(), "images");
                        imageDirectory.mkdirs();

                        // The name is fixed, so each share overwrites the previous capture.
                        String fileImage = "image.JPEG";

                        FileOutputStream outputStream = new FileOutputStream(imageDirectory+"/"+fileImage);
                        // Quality 100 is the highest JPEG setting.
                        bmp.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                        outputStream.close();

                        // Called only after the stream is closed, so the chooser is given a fully
                        // written file.
                        shareScreenshot();

                    } catch (Throwable e) {
                        // Any failure, including the package lookup or the file write, is only
                        // printed, and the screen is still put back below.
                        e.printStackTrace();
                    }

                    // startActivity returns without waiting for the chooser, so the buttons and
                    // title come back right after it opens, on both the success and failure paths.
                    iv_logo_xpressR.setVisibility(View.GONE);
                    tv_power_byR.setVisibility(View.GONE);
                    bt_next.setVisibility(View.VISIBLE);
                    bt_share.setVisibility(View.VISIBLE);
                    tv_title_transfert.setText("Details opération");
                    break;
                }
            }
        }
    });

    /**
     * Turns the cached capture into a content URI and opens a share chooser for it.
     */
    public final void shareScreenshot(){
        File imagePath = new File(getContext().getCacheDir(), "images");
        File image = new File(imagePath, "image.JPEG");
        // FileProvider throws IllegalArgumentException if the file lies outside the paths
        // configured for this authority.
        Uri shareImage = FileProvider.getUriForFile(getContext(), "com.welberix.bnixfree.provider", image);
        if (shareImage != null) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            // The read grant lets the app that receives the intent open the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The MIME type is whatever the content resolver reports for the provider URI.
            intent.setDataAndType(shareImage, getActivity().getContentResolver().getType(shareImage));
            intent.putExtra(Intent.EXTRA_STREAM, shareImage);
            startActivity(Intent.createChooser(intent, "Partage de reçu Nova Pay"));
        }
    }
}

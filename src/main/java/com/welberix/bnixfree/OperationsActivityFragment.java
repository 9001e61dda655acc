/*
 * Shows the signed-in client's operations as a list grouped under day headers, with a signed
 * total. It lets the user filter by date range and service, opens a receipt screen for a tapped
 * operation, and shares the list as a PNG image. onCreateView wires the views, then posts the
 * client id to the transactions endpoint. Its callback fills transactions, computes the total and
 * wraps a TransactionsAdapter in a SimpleSectionedRecyclerViewAdapter built from the response's
 * head array. The search dialog in mEventListener stores dates and a service id in fields that its
 * search button posts, and that callback rebuilds the same list, adapters and header texts. The
 * row click and export handlers read transactions, transactionsAdapter and mSectionedAdapter, so
 * they depend on a load having finished.
 */
package com.welberix.bnixfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.welberix.bnixfree.Util.ClickListener;
import com.welberix.bnixfree.Util.RecyclerTouchListener;
import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.activities.MainActivity;
import com.welberix.bnixfree.adapter.SearchSvceAdapter;
import com.welberix.bnixfree.adapter.SimpleSectionedRecyclerViewAdapter;
import com.welberix.bnixfree.adapter.TransactionsAdapter;
import com.welberix.bnixfree.models.ServiceM;
import com.welberix.bnixfree.models.Transaction;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.joda.time.DateTimeComparator;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state lives in public fields shared by the view setup, the network callbacks and the dialog
 * listeners. Nothing is written to savedInstanceState, so every new view restarts from the
 * unfiltered load.
 */
public class OperationsActivityFragment extends Fragment {

    /**
     * Operations on screen, in the order the server sent them, with zero-amount rows dropped. Each
     * load or search assigns a new list here instead of clearing this one, and then builds new
     * adapters over it.
     */
    public ArrayList<Transaction> transactions = new ArrayList<>();
    /**
     * Flat row adapter over transactions, with no headers. mSectionedAdapter wraps it for display,
     * and the export draws its rows directly.
     */
    public TransactionsAdapter transactionsAdapter;
    /**
     * After a successful load this shows mSectionedAdapter, not transactionsAdapter, so its
     * positions include header rows.
     */
    public RecyclerView recyclerView;
    public ImageButton ib_search;
    /**
     * Total of the listed operations as returned by Utils.seperateur, shown in tvSolde followed by
     * " XOF".
     */
    public String soldeSep;
    public TextView tvSolde, tv_dateDebut, tv_dateFin, tv_periode, tv_au, tv_phrase_solde;
    /**
     * dateFormatter writes yyyy-MM-dd, the form sent to the search endpoint. dateFormatter2 writes
     * dd-MM-yyyy, the form shown to the user. Both are set in onCreateView, before any listener
     * can use them.
     */
    public SimpleDateFormat dateFormatter, dateFormatter2;

    /**
     * alertDialog is the search dialog and alertDialog2 is the service picker opened from it. Each
     * is replaced every time its dialog is rebuilt.
     */
    public AlertDialog alertDialog, alertDialog2;

    /**
     * Views of the most recently inflated search dialog. They are rebound each time the search
     * icon is tapped, and the search callback later reads the date fields from here.
     */
    public EditText ed_date_deb, ed_date_fin, ed_svce;
    public Button btn_search_svce;

    /**
     * dteDebEn and dteFinEn hold the search range in yyyy-MM-dd form, and id_svce holds the chosen
     * service id, where "-1" means all services. The search button posts these three values.
     */
    public String dteDebEn, dteFinEn, id_svce;

    /**
     * List inside the service picker. It is reassigned each time the picker is built.
     */
    public RecyclerView rv_svce;

    /**
     * Adapter over transactionSearch, set once the service list response arrives.
     */
    public SearchSvceAdapter adapter;

    /**
     * Wraps transactionsAdapter and inserts day headers. sectionedPositionToPosition turns a list
     * position that counts headers into an index in transactions.
     */
    public SimpleSectionedRecyclerViewAdapter mSectionedAdapter;

    /**
     * Service choices for the picker. Index 0 is always the synthetic "Tout" entry with id "-1",
     * followed by the services in server order.
     */
    public ArrayList<ServiceM> transactionSearch = new ArrayList<>();

    /**
     * Period labels used in the export title and file name. They are taken from the header texts,
     * or set to today in dd-MM-yyyy form when no search has been run.
     */
    public String expD, expF;


    /**
     * Fragments need a public no-argument constructor so the framework can recreate them. The view
     * is built in onCreateView.
     */
    public OperationsActivityFragment() {
    }


    /**
     * Inflates the layout and wires the row click, back, export and search handlers. It then
     * starts the unfiltered load, whose callback fills the list later. The view is returned right
     * away, so the list stays empty until the response comes back.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_operations, container, false);

        // Vertical list of operations. Its adapter is set only inside the load and search
        // callbacks.
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Tap handler for the operation list. The position it receives counts header rows too, so
        // it is mapped back before indexing transactions.
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getContext(), recyclerView, new ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                // A tap on a header row, or before any load, can throw here. The catch at the end
                // prints the exception and the tap does nothing.
                try {


                    // Maps a list position that includes headers to an index in transactions. For
                    // example, with headers at list positions 0 and 4 and three rows in the first
                    // day, list position 5 becomes index 3.
                    Transaction transaction = transactions.get(mSectionedAdapter.sectionedPositionToPosition(position));

                    Log.i("Operations", "transaction: " + transaction);
                    Log.i("Operations", "transactions.get(position): " + transactions.get(mSectionedAdapter.sectionedPositionToPosition(position)));

                    // The receipt is chosen by which server fields came back as the text "null"
                    // (org.json getString returns JSON null as "null"). The branches are tested in
                    // order. Any row whose transactionIdentifier is set goes to the first or
                    // second branch, so the prepaid and oneci branches only see rows where it is
                    // "null".
                    if (!transaction.transactionIdentifier.equals("null") && !transaction.cardAcceptor_address_city.equals("null")) {
                        // Rows with a transaction identifier and a card acceptor city open
                        // Digital_reciept_operation_visaFragment. That screen gets the amount and
                        // currency from transaction_amount and currency_code_alpha instead of
                        // transaction_montant and a fixed "XOF".
                        Digital_reciept_operation_visaFragment next = new Digital_reciept_operation_visaFragment();
                        Bundle bundle = new Bundle();

                        bundle.putString("logo_ss_service", transaction.logo_sous_service);
                        bundle.putString("service", transaction.lib_service);
                        bundle.putString("sous_service", transaction.lib_sous_service);
                        bundle.putString("ref", transaction.approvalCode);
                        bundle.putString("date", transaction.trans_date);
                        bundle.putString("devise", transaction.currency_code_alpha);
                        // A missing transaction_amount is sent as "0", so the receipt always gets
                        // a numeric string for montantTotal.
                        if (transaction.transaction_amount.equals("null")) {
                            bundle.putString("montantTotal", "0");
                        } else {
                            bundle.putString("montantTotal", transaction.transaction_amount);
                        }

                        // Built as "city, country". The country is added even when it is the text
                        // "null", because only the city is checked.
                        bundle.putString("localisation", transaction.cardAcceptor_address_city + ", " + transaction.cardAcceptor_address_country);
                        bundle.putString("merchant_pan", transaction.merchant_pan);

                        next.setArguments(bundle);
                        // Every branch uses the same container and fragment tag, so all receipt
                        // screens share the tag "Digital_reciept_operationFragment". The cast
                        // requires the host activity to be a MainActivity.
                        Utils.switchFragmentWithAnimation(R.id.target_container, next, (MainActivity) getContext(), "Digital_reciept_operationFragment", Utils.AnimationType.SLIDE_LEFT);

                    } else if (!transaction.transactionIdentifier.equals("null") && transaction.cardAcceptor_address_city.equals("null")) {
                        // Rows with a transaction identifier but no city get the standard receipt.
                        // This is the only branch that also passes approvalCode.
                        Digital_reciept_operationFragment next = new Digital_reciept_operationFragment();
                        Bundle bundle = new Bundle();

                        bundle.putString("logo_ss_service", transaction.logo_sous_service);
                        bundle.putString("service", transaction.lib_service);
                        bundle.putString("service_id", transaction.service_id);
                        bundle.putString("sous_service", transaction.lib_sous_service);
                        bundle.putString("montantTotal", transaction.transaction_montant);
                        bundle.putString("frais", transaction.transaction_frais);
                        // The currency is fixed to "XOF" for every branch except the first.
                        bundle.putString("devise", "XOF");
                        bundle.putString("ref", transaction.trans_reference);
                        bundle.putString("approvalCode", transaction.approvalCode);
                        bundle.putString("date", transaction.trans_date);
                        // numTicket and destinataire both carry trans_details, so the receipt gets
                        // the same value under two keys.
                        bundle.putString("numTicket", transaction.trans_details);
                        bundle.putString("id_ss", transaction.sous_service_id);
                        bundle.putString("destinataire", transaction.trans_details);
                        bundle.putString("code", transaction.trans_code);
                        bundle.putString("sens", transaction.trans_sens);
                        bundle.putString("comment", transaction.trans_commentaire);
                        bundle.putString("transactionID", transaction.syca_ref);  //transaction id
                        bundle.putString("status", transaction.trans_status);

                        next.setArguments(bundle);
                        Utils.switchFragmentWithAnimation(R.id.target_container, next, (MainActivity) getContext(), "Digital_reciept_operationFragment", Utils.AnimationType.SLIDE_LEFT);

                    } else if (!transaction.reference.equals("null") && !transaction.date_exp.equals("null") && !transaction.token.equals("null")) {
                        // Rows with reference, date_exp and token all set are treated as prepaid
                        // meter purchases. They get the standard receipt bundle plus the token and
                        // its expiry date.
                        Digital_reciept_operationFragment next = new Digital_reciept_operationFragment();
                        Bundle bundle = new Bundle();

                        bundle.putString("logo_ss_service", transaction.logo_sous_service);
                        bundle.putString("service", transaction.lib_service);
                        bundle.putString("service_id", transaction.service_id);
                        bundle.putString("sous_service", transaction.lib_sous_service);
                        bundle.putString("montantTotal", transaction.transaction_montant);
                        bundle.putString("frais", transaction.transaction_frais);
                        bundle.putString("devise", "XOF");
                        bundle.putString("ref", transaction.trans_reference);
                        bundle.putString("date", transaction.trans_date);
                        bundle.putString("numTicket", transaction.trans_details);
                        bundle.putString("id_ss", transaction.sous_service_id);
                        bundle.putString("destinataire", transaction.trans_details);
                        bundle.putString("code", transaction.trans_code);
                        bundle.putString("sens", transaction.trans_sens);
                        bundle.putString("comment", transaction.trans_commentaire);
                        bundle.putString("transactionID", transaction.syca_ref);  //transaction id
                        bundle.putString("status", transaction.trans_status);

                        // compteur prepayé
                        bundle.putString("token", transaction.token);
                        // date_exp holds the server's date_expiration field, renamed when the
                        // Transaction was built.
                        bundle.putString("date_exp", transaction.date_exp);

                        next.setArguments(bundle);
                        Utils.switchFragmentWithAnimation(R.id.target_container, next, (MainActivity) getContext(), "Digital_reciept_operationFragment", Utils.AnimationType.SLIDE_LEFT);

                    } else if (!transaction.demandeur_oneci.equals("null") && !transaction.mere_demandeur_oneci.equals("null") && !transaction.date_naiss_oneci.equals("null") && !transaction.lieu_naiss_oneci.equals("null")) {
                        // Rows with all four oneci fields set get the standard bundle plus those
                        // four values. The two name fields are the literal "null" when either part
                        // of the name was null in the response, which is what this test checks.
                        Digital_reciept_operationFragment next = new Digital_reciept_operationFragment();
                        Bundle bundle = new Bundle();

                        bundle.putString("logo_ss_service", transaction.logo_sous_service);
                        bundle.putString("service", transaction.lib_service);
                        bundle.putString("service_id", transaction.service_id);
                        bundle.putString("sous_service", transaction.lib_sous_service);
                        bundle.putString("montantTotal", transaction.transaction_montant);
                        bundle.putString("frais", transaction.transaction_frais);
                        bundle.putString("devise", "XOF");
                        bundle.putString("ref", transaction.trans_reference);
                        bundle.putString("date", transaction.trans_date);
                        bundle.putString("numTicket", transaction.trans_details);
                        bundle.putString("id_ss", transaction.sous_service_id);
                        bundle.putString("destinataire", transaction.trans_details);
                        bundle.putString("code", transaction.trans_code);
                        bundle.putString("sens", transaction.trans_sens);
                        bundle.putString("comment", transaction.trans_commentaire);
                        bundle.putString("transactionID", transaction.syca_ref);  //transaction id
                        bundle.putString("status", transaction.trans_status);

                        // oneci
                        bundle.putString("demandeur_oneci", transaction.demandeur_oneci);
                        bundle.putString("date_naiss_oneci", transaction.date_naiss_oneci);
                        bundle.putString("lieu_naiss_oneci", transaction.lieu_naiss_oneci);
                        bundle.putString("mere_demandeur_oneci", transaction.mere_demandeur_oneci);

                        next.setArguments(bundle);
                        Utils.switchFragmentWithAnimation(R.id.target_container, next, (MainActivity) getContext(), "Digital_reciept_operationFragment", Utils.AnimationType.SLIDE_LEFT);

                    }
                    else {
                        // Fallback for every other row: the standard receipt with only the common
                        // fields.
                        Digital_reciept_operationFragment next = new Digital_reciept_operationFragment();
                        Bundle bundle = new Bundle();

                        bundle.putString("logo_ss_service", transaction.logo_sous_service);
                        bundle.putString("service", transaction.lib_service);
                        bundle.putString("service_id", transaction.service_id);
                        bundle.putString("sous_service", transaction.lib_sous_service);
                        bundle.putString("montantTotal", transaction.transaction_montant);
                        bundle.putString("frais", transaction.transaction_frais);
                        bundle.putString("devise", "XOF");
                        bundle.putString("ref", transaction.trans_reference);
                        bundle.putString("date", transaction.trans_date);
                        bundle.putString("numTicket", transaction.trans_details);
                        bundle.putString("id_ss", transaction.sous_service_id);
                        bundle.putString("destinataire", transaction.trans_details);
                        bundle.putString("code", transaction.trans_code);
                        bundle.putString("sens", transaction.trans_sens);
                        bundle.putString("comment", transaction.trans_commentaire);
                        bundle.putString("transactionID", transaction.syca_ref);  //transaction id
                        bundle.putString("status", transaction.trans_status);

                        next.setArguments(bundle);
                        Utils.switchFragmentWithAnimation(R.id.target_container, next, (MainActivity) getContext(), "Digital_reciept_operationFragment", Utils.AnimationType.SLIDE_LEFT);

                    }

                } catch (Exception e) {
                    // Catches anything thrown while routing, such as a header position, a null
                    // field or a host that is not a MainActivity. It only prints the exception,
                    // and the tap is dropped.
                    e.printStackTrace();
                }

            }

            // Long presses on an operation are ignored.
            @Override
            public void onLongClick(View view, int position) {


            }
        }));


        // Back icon. It pops the fragment back stack at once instead of going through the
        // activity's back handling.
        ImageButton ibBack = (ImageButton) rootView.findViewById(R.id.ibBack);
        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager fragmentManager = ((MainActivity) getContext()).getSupportFragmentManager();
                fragmentManager.popBackStackImmediate();

            }
        });

        ImageButton ib_export = (ImageButton) rootView.findViewById(R.id.ib_export);
        // Renders the current operations into one PNG and opens a share chooser. Before drawing,
        // it needs a finished load (transactionsAdapter set) and a laid-out list (non-zero width).
        ib_export.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After a search, tv_dateDebut holds the start date followed by " au", so that
                // suffix ends up in expD. Without a search both labels are empty and the period
                // defaults to today in dd-MM-yyyy form.
                if (!tv_dateDebut.getText().toString().equals("") && !tv_dateFin.getText().toString().equals("")) {
                    expD = tv_dateDebut.getText().toString();
                    expF = tv_dateFin.getText().toString();
                } else {
                    Date date = new Date();
                    expD = dateFormatter2.format(date);
                    expF = dateFormatter2.format(date);

                }

                // Local aliases for the list and context that the drawing code below works with.
                RecyclerView recyclerView1;
                recyclerView1 = recyclerView;
                Context mContext = getContext();

                String s1 = expD;
                String s2 = expF;

                //Transform recyclerView to image and add text title

                SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.FRENCH);
                // The formatted outputs below are thrown away. The two parse calls serve only as a
                // check: a ParseException skips the whole export through the outer catch.
                SimpleDateFormat outputFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.FRENCH);
                // The export sets Utils.active to "0", while onCreateView sets it to "1".
                Utils.active = "0";

                try {
                    outputFormat.format(inputFormat.parse(s1));
                    outputFormat.format(inputFormat.parse(s2));

                    // Calculer le nombre total de vues à capturer: the operations' own rows,
                    // since one row holder can't draw the day headers of the sectioned list.
                    RecyclerView.Adapter rows = transactionsAdapter;
                    // Only data rows are counted, so the image has no day headers, and every
                    // operation is drawn in server order.
                    int itemCount = rows.getItemCount();
                    // One off-screen holder of view type 0 is created and reused for every row.
                    // This is why all rows are assumed to share a single view type.
                    RecyclerView.ViewHolder viewHolderTmp = rows.createViewHolder(recyclerView1, 0);
                    rows.onBindViewHolder(viewHolderTmp, 0);
                    // The width is forced to the list's width and the height is left free, so the
                    // first row's natural height becomes the height of every slot in the image.
                    viewHolderTmp.itemView.measure(
                            View.MeasureSpec.makeMeasureSpec(recyclerView1.getWidth(), View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                    );
                    // The bitmap below is sized as the row height times (itemCount + 1): one extra
                    // slot for the title. For example, 10 operations with 120-pixel rows give a
                    // 1320-pixel-tall image as wide as the list.
                    viewHolderTmp.itemView.layout(0, 0, viewHolderTmp.itemView.getMeasuredWidth(), viewHolderTmp.itemView.getMeasuredHeight());


                    // Créer un bitmap combiné pour toutes les vues RecyclerView
                    Bitmap combinedBitmap = Bitmap.createBitmap(recyclerView1.getMeasuredWidth(), viewHolderTmp.itemView.getMeasuredHeight() * (itemCount + 1), Bitmap.Config.ARGB_8888);
                    Canvas combinedCanvas = new Canvas(combinedBitmap);
                    // Fills the background white, because a fresh ARGB_8888 bitmap is transparent
                    // and rows without a background would otherwise show through.
                    combinedCanvas.drawColor(Color.WHITE);

                    // Paint object for drawing the image
                    Paint paint = new Paint();

                    // Title text made of a fixed 24-character prefix followed by the two period
                    // labels separated by a space. With two 10-character dates the text is 45
                    // characters long.
                    String formattedText = String.format("Export de la periode du %s %s", expD, expF);
                    SpannableString spannableText = new SpannableString(formattedText);

                    // Appliquer la couleur à la date de début
                    int startIndex = 23;  // Index après "Export de la periode du "
                    // With that 45-character text, the first red span covers characters 23 to 33.
                    // That is the space before the first date plus its first ten characters. The
                    // second span starts at 37 and runs to the end, which covers the last eight
                    // characters of the second date.
                    int endIndex = 34;    // Index approximatif avant " au "
                    spannableText.setSpan(new ForegroundColorSpan(Color.RED), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    // Appliquer la couleur au texte après le mot "au"
                    spannableText.setSpan(new ForegroundColorSpan(Color.RED), endIndex + 3, spannableText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // +3 pour sauter " au"

                    // Ajoutez le texte en haut du bitmap
                    TextView textView = new TextView(mContext);
                    // The title TextView is never attached to a window. It is measured and laid
                    // out by hand to the list width and one row height, so its drawing cache can
                    // be rendered onto the canvas.
                    textView.setText(spannableText);
                    textView.setTextColor(Color.BLACK);
                    textView.measure(
                            View.MeasureSpec.makeMeasureSpec(recyclerView1.getWidth(), View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(viewHolderTmp.itemView.getMeasuredHeight(), View.MeasureSpec.EXACTLY)
                    );
                    textView.layout(0, 0, viewHolderTmp.itemView.getMeasuredWidth(), viewHolderTmp.itemView.getMeasuredHeight());
                    textView.setGravity(Gravity.CENTER);
                    textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    textView.setTextSize(18);
                    textView.setTypeface(textView.getTypeface(), android.graphics.Typeface.BOLD);

                    // Builds an off-screen bitmap of the title and draws it at the top-left. The
                    // cache is then released so it is not kept alive.
                    textView.setDrawingCacheEnabled(true);
                    textView.buildDrawingCache();
                    combinedCanvas.drawBitmap(textView.getDrawingCache(), 0, 0, paint);
                    textView.setDrawingCacheEnabled(false);
                    textView.destroyDrawingCache();

                    // Rows start one row height down, below the title slot.
                    int currentHeight =  viewHolderTmp.itemView.getMeasuredHeight();
                    for (int i = 0; i < itemCount; i++) {
                        // Rebinding reuses the holder measured for row 0 without measuring it
                        // again. Every row is therefore drawn at that size and stacked exactly one
                        // row height apart.
                        rows.onBindViewHolder(viewHolderTmp, i);
                        viewHolderTmp.itemView.setDrawingCacheEnabled(true);
                        viewHolderTmp.itemView.buildDrawingCache();
                        // Each row's cached bitmap is drawn at the running offset. The cache is
                        // destroyed right after, so the next bind builds a fresh one.
                        combinedCanvas.drawBitmap(viewHolderTmp.itemView.getDrawingCache(), 0, currentHeight, paint);
                        currentHeight += viewHolderTmp.itemView.getMeasuredHeight();
                        viewHolderTmp.itemView.setDrawingCacheEnabled(false);
                        viewHolderTmp.itemView.destroyDrawingCache();

                    }

                    // Définir le nom du fichier d'image
                    SpannableString spannableString = new SpannableString(String.format("Export %s - %s", expD, expF));
                    // Name built from the period labels, for example "Export <start> - <end>.png".
                    String nom_image = spannableString.toString() + ".png";
                    File folder = Environment.getExternalStorageDirectory();
                    File file = new File(folder, nom_image);

                    // Demander les permissions pour écrire sur le stockage externe
                    String[] permissions = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    // requestPermissions returns at once, and the user's answer reaches the
                    // activity later with request code 113. The code below does not wait for it
                    // and writes to the app's cache directory.
                    ActivityCompat.requestPermissions(((Activity) mContext), permissions, 113);

                    // Enregistrer le bitmap combiné en tant qu'image PNG
                    try {
                        // The image is always written to images/image.png in the cache directory,
                        // so each export overwrites the previous one.
                        File mFolder = new File(mContext.getCacheDir(), "images");
                        mFolder.mkdirs();
                        // An IOException here only prints the stack trace. The share step below
                        // still runs against whatever file is already there.
                        FileOutputStream fileOutputStream = new FileOutputStream(mFolder + "/image.png");
                        combinedBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                        fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // Partager l'image combinée
                    File mFolder = new File(mContext.getCacheDir(), "images");
                    File mFile = new File(mFolder, "image.png");
                    // The authority has to match a FileProvider declared in the manifest whose
                    // paths include the cache "images" folder. Otherwise getUriForFile throws and
                    // the outer catch ends the export.
                    Uri uri = FileProvider.getUriForFile(mContext, "com.welberix.bnixfree.provider", mFile);

                    if (uri != null) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_SEND);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // The MIME type is taken from the content resolver for the provider URI,
                        // so a PNG file yields an image type that the receiving apps can filter
                        // on.
                        intent.setDataAndType(uri, getActivity().getContentResolver().getType(uri));
                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                        // FLAG_GRANT_READ_URI_PERMISSION lets the app chosen in the chooser read
                        // the cache file through the provider URI without any storage permission.
                        startActivity(Intent.createChooser(intent, "Choose an app"));
                    }
                }catch (Exception e){
                    // Catches parse failures, a missing adapter, a zero-sized list or bitmap
                    // error, and provider errors. It only prints them, and no message is shown to
                    // the user.
                    e.printStackTrace();
                }

            }
        });

        ib_search = (ImageButton) rootView.findViewById(R.id.ib_search);

        // These labels show the searched period. They are empty after an unfiltered load and
        // filled by the search callback.
        tv_dateDebut = (TextView) rootView.findViewById(R.id.tv_dateDebut);
        tv_dateFin = (TextView) rootView.findViewById(R.id.tv_dateFin);
        tv_periode = (TextView) rootView.findViewById(R.id.tv_periode);
        tv_au = (TextView) rootView.findViewById(R.id.tv_au);

        tvSolde = (TextView) rootView.findViewById(R.id.tv_solde);
        tv_phrase_solde = (TextView) rootView.findViewById(R.id.tv_phrase_solde);

        // Clearing the period labels here is what makes the export fall back to today until a
        // search is run.
        tv_periode.setText("");
        tv_dateDebut.setText("");
        tv_dateFin.setText("");

        // The labels were just cleared, so on creation tv_au is always emptied as well.
        if (tv_dateDebut.getText().toString().equals("")) {
            tv_au.setText("");
        }

        // The "(Total opérations du mois)" caption stays hidden until the unfiltered load
        // succeeds. A search hides it again.
        tv_phrase_solde.setVisibility(View.GONE);

        ib_search.setOnClickListener(mEventListener);

        // These formatters must exist before any click can happen, because the export and search
        // handlers use them.
        dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        dateFormatter2 = new SimpleDateFormat("dd-MM-yyyy", Locale.FRANCE);
        Utils.active = "1";

        try {
            HashMap<String, String> params = new HashMap<String, String>();

            params.put("client_id", Utils.user_data.client_id);

            // Utils.loader is given the activity before showLoader. Every reply path of the
            // callback below calls dismissLoader.
            Utils.loader(getActivity());
            Utils.showLoader();
            // Unfiltered load. The client id goes both in the query string and in the POST body.
            // The callback runs after onCreateView has returned.
            Utils.api_call(getContext(), "https://api.backend.example/v4-003/transactions.php?id=" + Utils.user_data.client_id, Request.Method.POST, params,
                    new Utils.ResponseCallback() {
                        @Override
                        public void OnSuccess(String result) {
                            try {
                                Log.i("Transactions", "OnSuccess");
                                JSONObject jObj = new JSONObject(result);
                                // The server signals success with success == 1. Any other value
                                // shows the server's msg text in a toast and leaves the current
                                // list as it is.
                                int id = jObj.getInt("success");

                                // Signed total of the listed operations, built up in the loop
                                // below.
                                long montant = 0;

                                if (id == 1) {
                                    // A new list is assigned, so a tap handled during parsing
                                    // still indexes the previous list through the old adapters.
                                    transactions = new ArrayList<>(); //instantiate an ArrayList
                                    Transaction trans = null;


                                    // recuperation des datas
                                    JSONArray dataArray = jObj.getJSONArray("data");
                                    // Each element of data becomes one Transaction, unless its
                                    // amount is the exact text "0".
                                    for (int j = 0; j < dataArray.length(); j++) {

                                        JSONObject obj = dataArray.getJSONObject(j);

                                        String montantString = Utils.seperateur(obj.getString("transaction_montant"));

                                        // Rows whose transaction_montant is the string "0" are
                                        // left out of both the list and the total. A value written
                                        // as "0.00" would not match this test.
                                        if (!obj.getString("transaction_montant").equals("0")) {

                                            // The constructor takes 38 strings in a fixed order.
                                            // The search callback builds the same object from the
                                            // same fields in the same order. The two oneci name
                                            // arguments are joined as "last first", or the literal
                                            // "null" when either part is JSON null, matching the
                                            // receipt routing test.
                                            trans = new Transaction(
                                                    obj.getString("transaction_id"),
                                                    obj.getString("transaction_montant"),
                                                    obj.getString("transaction_frais"),
                                                    obj.getString("trans_date"),
                                                    obj.getString("trans_date_maj"),
                                                    obj.getString("trans_code"),
                                                    obj.getString("sous_service_id"),
                                                    obj.getString("trans_reference"),
                                                    obj.getString("syca_ref"),
                                                    obj.getString("trans_mobile"),
                                                    obj.getString("trans_type"),
                                                    obj.getString("id_client"),
                                                    obj.getString("id_caisse"),
                                                    obj.getString("trans_sens"),
                                                    obj.getString("trans_status"),
                                                    obj.getString("trans_etat"),
                                                    obj.getString("trans_details"),
                                                    obj.getString("ent_id"),
                                                    obj.getString("lib_service"),
                                                    obj.getString("couleur_tag"),
                                                    obj.getString("lib_sous_service"),
                                                    obj.getString("logo_sous_service"),
                                                    obj.getString("transactionIdentifier"),
                                                    obj.getString("cardAcceptor_address_city"),
                                                    obj.getString("cardAcceptor_address_country"),
                                                    obj.getString("transaction_amount"),
                                                    obj.getString("currency_code_alpha"),
                                                    obj.getString("approvalCode"),
                                                    obj.getString("merchant_pan"),
                                                    obj.getString("service_id"),
                                                    obj.getString("trans_commentaire"),
                                                    obj.getString("reference"),
                                                    obj.getString("token"),
                                                    obj.getString("date_expiration"),
                                                    !obj.isNull("nom_demandeur") && !obj.isNull("prenom_demandeur")
                                                            ? obj.getString("nom_demandeur") + " " + obj.getString("prenom_demandeur")
                                                            : "null",
                                                    obj.getString("date_naiss_demandeur"),
                                                    obj.getString("lieu_naiss_demandeur"),
                                                    !obj.isNull("nom_mere") && !obj.isNull("prenoms_mere")
                                                            ? obj.getString("nom_mere") + " " + obj.getString("prenoms_mere")
                                                            : "null");

                                            // Rows are added in response order, and the header
                                            // offsets computed below index this order.
                                            transactions.add(trans);

                                            /** Recuperer les montants*/
                                            if (obj.getString("trans_sens").equals("C") && !obj.getString("trans_status").equals("P")) {
                                                // Credits (trans_sens "C") add to the total and
                                                // debits ("D") subtract, unless the status is "P",
                                                // in which case the row is listed but not counted.
                                                // For example, C 5000, D 1200, and D 300 with status
                                                // P give 3800. Other sens values are not counted
                                                // either.
                                                montant = montant + Long.parseLong(obj.getString("transaction_montant"));
                                            } else if (obj.getString("trans_sens").equals("D") && !obj.getString("trans_status").equals("P")) {
                                                montant = montant -  Long.parseLong(obj.getString("transaction_montant"));
                                            }
                                        }

                                    }
                                    Log.i("Transactions", "transactions: " + transactions);
                                    Log.i("Transactions", "transactions size: " + transactions.size());

                                    Log.i("Transactions", "Montant total: " + montant);

                                    // The total is turned into a string and passed through
                                    // Utils.seperateur before display. Negative totals keep their
                                    // minus sign in the string.
                                    soldeSep = Utils.seperateur(String.valueOf(montant));
                                    tvSolde.setText(String.format("%s XOF", soldeSep));

                                    // Only the unfiltered load shows this caption. The search
                                    // callback hides it.
                                    tv_phrase_solde.setVisibility(View.VISIBLE);

                                    tv_phrase_solde.setText("(Total opérations du mois)");


                                    // The flat adapter is set first and then replaced by the
                                    // sectioned wrapper a few lines down. If head parsing throws,
                                    // the list is left showing rows without headers.
                                    transactionsAdapter = new TransactionsAdapter(getActivity(), transactions);
                                    recyclerView.setAdapter(transactionsAdapter);

                                    // One section per element of the response's head array. Each
                                    // element carries a day and its row count nb.
                                    ArrayList<SimpleSectionedRecyclerViewAdapter.Section> sections = new ArrayList<SimpleSectionedRecyclerViewAdapter.Section>();
                                    // Sections
                                    JSONArray headArray = jObj.getJSONArray("head");
                                    // Running count of rows before the current day, used as the
                                    // position of that day's header. For head counts 3, 2 and 4,
                                    // the headers sit at offsets 0, 3 and 5. This only lines up if
                                    // each nb counts the rows of that day actually kept in
                                    // transactions, in the same order.
                                    int abc = 0;
                                    for (int j = 0; j < headArray.length(); j++) {

                                            JSONObject obj = (JSONObject) headArray.getJSONObject(j);

                                            String dateString = obj.getString("trans_date");

                                            // The head dates are parsed as yyyy-MM-dd. A
                                            // ParseException ends the loop, and the header adapter
                                            // is never set.
                                            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.FRANCE);
                                            Date date = inputFormat.parse(dateString);

                                            // Yesterday is computed from the current time, so only
                                            // the calendar day matters in the comparisons below.
                                            Date dte = new Date();
                                            System.out.println(dte);

                                            //Get yesterday date
                                            Calendar calendar = Calendar.getInstance();
                                            calendar.setTime(dte);
                                            calendar.add(Calendar.DATE, -1);
                                            Date previousDate = calendar.getTime();

                                            // Joda's date-only comparator ignores the time of day,
                                            // so any time on the same calendar day compares as 0.
                                            DateTimeComparator dateTimeComparator = DateTimeComparator.getDateOnlyInstance();

                                            int result2 = dateTimeComparator.compare(inputFormat.parse(obj.getString("trans_date")), new Date());

                                            int dte_cmp = dateTimeComparator.compare(inputFormat.parse(obj.getString("trans_date")), previousDate);

                                            // Default label is the device's short date format for
                                            // that day. It is replaced by "Aujourd'hui" for today
                                            // or "Hier" for yesterday.
                                            String date_cmp = android.text.format.DateFormat.getDateFormat(getContext()).format(inputFormat.parse(obj.getString("trans_date")));

                                            if (result2 == 0) {
                                                date_cmp = "Aujourd'hui";
                                            } else if (dte_cmp == 0) {
                                                date_cmp = "Hier";
                                            }

                                            // Section(abc, label) puts the header before the row
                                            // at index abc. abc then moves past this day's nb
                                            // rows.
                                            sections.add(new SimpleSectionedRecyclerViewAdapter.Section(abc, date_cmp));
                                            abc += obj.getInt("nb");

                                    }

                                    //Create an adapter and supply the data to be displayed.
                                    SimpleSectionedRecyclerViewAdapter.Section[] dummy = new SimpleSectionedRecyclerViewAdapter.Section[sections.size()];
                                    // The wrapper is given the flat adapter and the headers, then
                                    // shown. From here on, list positions count the header rows.
                                    mSectionedAdapter = new SimpleSectionedRecyclerViewAdapter(getContext(), transactionsAdapter);
                                    mSectionedAdapter.setSections(sections.toArray(dummy));
                                    //Assign the new sectionned adapter
                                    recyclerView.setAdapter(mSectionedAdapter);

                                    // Clears the loader only on this success path. The failure
                                    // branch and the JSON catch clear it on their own paths.
                                    Utils.dismissLoader();

                                } else {
                                    Utils.dismissLoader();
                                    String msg = jObj.getString("msg");
                                    // Shows the server's msg text when success is not 1. The list
                                    // and total stay as they were.
                                    Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
                                }

                            } catch (JSONException e) {
                                // A malformed response clears the loader and prints the error. The
                                // screen keeps its previous content.
                                Utils.dismissLoader();
                                e.printStackTrace();
                            }catch (ParseException e) {
                                // A bad head date only prints the stack trace, and the loader is
                                // not dismissed on this path.
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void OnError(String error) {
                            // Network or server errors only hide the loader. No message is shown,
                            // and the list stays empty or unchanged.
                            Utils.dismissLoader();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();

        }

        // Marks this screen in Utils.sortie as "op" each time its view is created.
        Utils.sortie = "op";
        return rootView;

    }

    /**
     * Opens the search dialog. It shares the fields ed_date_deb, ed_date_fin, ed_svce, dteDebEn,
     * dteFinEn and id_svce with the date pickers, the service picker and the search button it
     * wires up. The search button then posts those values.
     */
    public View.OnClickListener mEventListener = new View.OnClickListener() {

        public void onClick(View v) {

            // Only the search icon is handled, even though the listener checks the view id.
            if (v.getId() == R.id.ib_search) {

                Context context = getContext();


                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                // A new dialog view is inflated on every tap. The EditText and button fields are
                // rebound to it, so earlier dialogs lose their links to these fields.
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_search_operation, null);
                ImageView btn_cnl1 = (ImageView) view.findViewById(R.id.btn_cnl1);
                ed_date_deb = (EditText) view.findViewById(R.id.ed_date_deb);
                ed_date_fin = (EditText) view.findViewById(R.id.ed_date_fin);
                ed_svce = (EditText) view.findViewById(R.id.ed_svce);
                btn_search_svce = (Button) view.findViewById(R.id.btn_search_svce);

                // TYPE_NULL keeps the soft keyboard from opening, so a tap on a date field goes to
                // its click listener and the date picker.
                ed_date_deb.setInputType(InputType.TYPE_NULL);
                ed_date_fin.setInputType(InputType.TYPE_NULL);


                // Each time the dialog opens, both ends of the range reset to today. The display
                // fields use dd-MM-yyyy and the values sent to the server use yyyy-MM-dd.
                Date dte = new Date();

                ed_date_deb.setText(dateFormatter2.format(dte));
                ed_date_fin.setText(dateFormatter2.format(dte));

                dteDebEn = dateFormatter.format(dte);
                dteFinEn = dateFormatter.format(dte);

                // The service defaults to "Tout" with id "-1". This is the same id as the
                // synthetic first entry of the service list.
                ed_svce.setText("Tout");

                id_svce = "-1";

                builder.setView(view);
                // create Alert dialog
                alertDialog = builder.create();
                // Cancelable, so back or an outside tap closes the dialog without searching, and
                // the fields keep the values just set.
                alertDialog.setCancelable(true);
                alertDialog.show();

                // Start date picker. It changes the displayed start date and dteDebEn together, so
                // the two forms stay the same day.
                ed_date_deb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The clicked view is this dialog's start date field. Holding it in a
                        // final local lets the picker callback update it.
                        final EditText ed_date_deb = (EditText) view;

                        // calender class's instance and get current date , month and year from calender
                        final Calendar c = Calendar.getInstance();
                        // The picker always opens on today's date, not on the date already in the
                        // field.
                        int mYear = c.get(Calendar.YEAR); // current year
                        int mMonth = c.get(Calendar.MONTH); // current month
                        int mDay = c.get(Calendar.DAY_OF_MONTH); // current day

                        // date picker dialog
                        DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(),
                                new DatePickerDialog.OnDateSetListener() {
                                    @Override
                                    public void onDateSet(DatePicker view, int year,
                                                          int monthOfYear, int dayOfMonth) {

                                        // set day of month , month and year value in the edit text
                                        Calendar newDate = Calendar.getInstance();
                                        // DatePicker months are zero-based like Calendar's, so
                                        // they are passed through unchanged. The time of day stays
                                        // the current time, and the formatters drop it.
                                        newDate.set(year, monthOfYear, dayOfMonth);
                                        ed_date_deb.setText(dateFormatter2.format(newDate.getTime()));
                                        // The server form is kept in step with the displayed date.
                                        // The search button reads dteDebEn, not the text field.
                                        dteDebEn = dateFormatter.format(newDate.getTime());

                                    }
                                }, mYear, mMonth, mDay);
                        datePickerDialog.show();
                    }

                });

                // End date picker. It mirrors the start picker and updates ed_date_fin and
                // dteFinEn together. There is no check that the end is on or after the start.
                ed_date_fin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Final local copy of the clicked end date field, used by the picker
                        // callback.
                        final EditText ed_date_fin = (EditText) view;

                        // calender class's instance and get current date , month and year from calender
                        final Calendar c = Calendar.getInstance();
                        int mYear = c.get(Calendar.YEAR); // current year
                        int mMonth = c.get(Calendar.MONTH); // current month
                        int mDay = c.get(Calendar.DAY_OF_MONTH); // current day

                        // date picker dialog
                        DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(),
                                new DatePickerDialog.OnDateSetListener() {
                                    @Override
                                    public void onDateSet(DatePicker view, int year,
                                                          int monthOfYear, int dayOfMonth) {

                                        // set day of month , month and year value in the edit text
                                        Calendar newDate = Calendar.getInstance();
                                        // The chosen day is written in both forms. The search
                                        // sends dteFinEn.
                                        newDate.set(year, monthOfYear, dayOfMonth);
                                        ed_date_fin.setText(dateFormatter2.format(newDate.getTime()));
                                        dteFinEn = dateFormatter.format(newDate.getTime());

                                    }
                                }, mYear, mMonth, mDay);
                        datePickerDialog.show();
                    }

                });

                // Service picker. Each tap builds a new dialog and fetches the service list again.
                // The dialog opens right away and its list fills when the response arrives.
                ed_svce.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Context context = getContext();

                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        // A new layout is inflated for each picker, so rv_svce and its touch
                        // listener belong only to this dialog.
                        View view3 = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_liste_svce, null);
                        ImageView btn_cnl = (ImageView) view3.findViewById(R.id.btn_cnl);
                        rv_svce = (RecyclerView) view3.findViewById(R.id.rv_svce);

                        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                        rv_svce.setLayoutManager(mLayoutManager);
                        rv_svce.setItemAnimator(new DefaultItemAnimator());

                        // The service list is a GET, and its only parameter is an empty client_id.
                        HashMap<String, String> params = new HashMap<String, String>();

                        params.put("client_id", "");

                        Utils.loader(getActivity());
                        Utils.showLoader();

                        // Fetches the services for the country code "ci". The callback fills
                        // transactionSearch and sets its adapter on rv_svce.
                        Utils.api_call(getContext(), "https://api.backend.example/v4-003/services.php?pays=ci", Request.Method.GET, params,
                                new Utils.ResponseCallback() {
                                    @Override
                                    public void OnSuccess(String result) {
                                        try {
                                            Log.i("Opération", "Liste service " + result);

                                            JSONObject jObj = new JSONObject(result);
                                            int id = jObj.getInt("success");

                                            // Only success == 1 builds the list. Otherwise the
                                            // server's msg is shown and the picker stays empty.
                                            if (id == 1) {

                                                Utils.dismissLoader();

                                                // The synthetic first choice "Tout" with id "-1"
                                                // lets the user return to all services. Its other
                                                // fields are fixed placeholders.
                                                ServiceM objService = new ServiceM("-1", "Tout", "A", "", "");

                                                // A new list replaces the previous choices, so the
                                                // first entry is always "Tout" followed by this
                                                // response's services.
                                                transactionSearch = new ArrayList<>();

                                                transactionSearch.add(objService);
                                                // recuperation des datas
                                                JSONArray dataArray = jObj.getJSONArray("data");
                                                // Each service keeps its id, label, state, tag
                                                // colour and country. Only the label and id are used
                                                // when a choice is picked.
                                                for (int j = 0; j < dataArray.length(); j++) {

                                                    JSONObject obj = dataArray.getJSONObject(j);

                                                    // recup des donneés
                                                    String service_id;
                                                    String lib_service;
                                                    String etat_service;
                                                    String couleur_tag;
                                                    String pays_id;

                                                    // recup des valeurs
                                                    service_id = obj.getString("service_id");
                                                    lib_service = obj.getString("lib_service");
                                                    etat_service = obj.getString("etat_service");
                                                    couleur_tag = obj.getString("couleur_tag");
                                                    pays_id = obj.getString("pays_id");

                                                    objService = new ServiceM(service_id, lib_service, etat_service, couleur_tag, pays_id);

                                                    transactionSearch.add(objService);

                                                }


                                                // The adapter is built over the same list that the
                                                // click handler indexes, so a position in the picker
                                                // is an index in transactionSearch.
                                                adapter = new SearchSvceAdapter(transactionSearch);
                                                rv_svce.setAdapter(adapter);


                                            } else {
                                                Utils.dismissLoader();
                                                String msg = jObj.getString("msg");
                                                Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
                                            }

                                        } catch (JSONException e) {
                                            // A malformed service response prints the error and
                                            // hides the loader, leaving the picker empty.
                                            e.printStackTrace();
                                            Utils.dismissLoader();
                                        }

                                    }

                                    @Override
                                    public void OnError(String error) {
                                        Utils.dismissLoader();
                                    }
                                });

                        // The picker is shown before the service list arrives. Taps before that
                        // reach an empty list, and the handler's catch-free lookup would then
                        // throw.
                        builder.setView(view3);
                        // create Alert dialog
                        alertDialog2 = builder.create();
                        alertDialog2.setCancelable(true);
                        alertDialog2.show();


                        // Picking a service copies its label into the search dialog and its id
                        // into id_svce, then closes the picker. The search dialog stays open.
                        rv_svce.addOnItemTouchListener(new RecyclerTouchListener(getContext(), rv_svce, new ClickListener() {
                            @Override
                            public void onClick(View v, int position) {

                                // get service object on selected position
                                ServiceM svce = transactionSearch.get(position);
                                // The label is only for display. The search button reads id_svce.
                                ed_svce.setText(svce.lib_service);

                                id_svce = svce.service_id;
                                // close dialog
                                alertDialog2.dismiss();

                            }

                            @Override
                            public void onLongClick(View view, int position) {

                            }
                        }));

                        // The picker's close icon dismisses it without changing the selected
                        // service.
                        btn_cnl.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertDialog2.dismiss();
                            }
                        });

                    }
                });

                // Runs the filtered search with the current dates and service. Its callback
                // rebuilds the list, the adapters, the total and the period labels the same way
                // the unfiltered load does.
                btn_search_svce.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The values are copied at tap time, so changes made while the request is
                        // running do not affect the parameters already sent.
                        String d_deb_search = dteDebEn;
                        String d_fin_search = dteFinEn;
                        String id_svce_search = id_svce;

                        // Keeps the dialog that was open when the search started. The callback
                        // then dismisses that dialog even if alertDialog has since been replaced
                        // by a newer one.
                        AlertDialog alrt_sch_trans = alertDialog;

                        try {
                            HashMap<String, String> params = new HashMap<String, String>();

                            // The dates go in yyyy-MM-dd form, the service id is "-1" for all
                            // services, and the client id comes from the signed-in user data.
                            params.put("date_debut", d_deb_search);
                            params.put("date_fin", d_fin_search);
                            params.put("service_id", id_svce_search);
                            params.put("id_client", Utils.user_data.client_id);

                            Utils.loader(getActivity());
                            Utils.showLoader();
                            // Filtered search request. The URL carries only the action, and the
                            // criteria travel in the POST body.
                            Utils.api_call(getContext(), "https://api.backend.example/v4-003/transactions.php?action=s", Request.Method.POST, params, new Utils.ResponseCallback() {

                                @Override
                                public void OnSuccess(String result) {
                                    try {
                                        Log.i("Transactions", "result avec parametre, longueur: " + result.length());

                                        JSONObject jObj = new JSONObject(result);
                                        // success == 1 is required. Otherwise a fixed "no data for
                                        // this period" toast is shown and the list is left as it
                                        // was.
                                        int id = jObj.getInt("success");

                                        // Signed total for the searched period, computed with the
                                        // same rules as the unfiltered load.
                                        long montant = 0;
                                        if (id == 1) {
                                            // A new list is assigned. The adapters are rebuilt
                                            // over it further down.
                                            transactions = new ArrayList<>(); //instantiate an ArrayList

                                            Transaction trans = null;
                                            // recuperation des datas
                                            JSONArray dataArray = jObj.getJSONArray("data");
                                            for (int j = 0; j < dataArray.length(); j++) {

                                                JSONObject obj = dataArray.getJSONObject(j);
                                                // Zero-amount rows are skipped here too, so the
                                                // searched list and total follow the same filter as
                                                // the unfiltered load.
                                                if (!obj.getString("transaction_montant").equals("0")) {

                                                    // recup des donneés
                                                    String transaction_id;
                                                    // Each field is read into a local in the order the
                                                    // Transaction constructor expects. A missing key
                                                    // throws a JSONException, which ends the whole parse
                                                    // and leaves the previous list on screen.
                                                    String transaction_montant;
                                                    String transaction_frais;
                                                    String trans_date;
                                                    String trans_date_maj;
                                                    String trans_code;
                                                    String sous_service_id;
                                                    String trans_reference;
                                                    String syca_ref;
                                                    String trans_mobile;
                                                    String trans_type;
                                                    String id_client;
                                                    String id_caisse;
                                                    String trans_sens;
                                                    String trans_status;
                                                    String trans_etat;
                                                    String trans_details;
                                                    String ent_id;
                                                    String lib_service;
                                                    String couleur_tag;
                                                    String lib_sous_service;
                                                    String logo_sous_service;
                                                    String transactionIdentifier;
                                                    String cardAcceptor_address_city;
                                                    String cardAcceptor_address_country;
                                                    String transaction_amount;
                                                    String currency_code_alpha;
                                                    String approvalCode;
                                                    String merchant_pan;
                                                    String service_id;
                                                    String trans_commentaire;
                                                    String reference;
                                                    String token;
                                                    String date_exp;
                                                    String demandeur_oneci;
                                                    String date_naiss_oneci;
                                                    String lieu_naiss_oneci;
                                                    String mere_demandeur_oneci;

                                                    // recup des valeurs
                                                    transaction_id = obj.getString("transaction_id");
                                                    transaction_montant = obj.getString("transaction_montant");
                                                    transaction_frais = obj.getString("transaction_frais");
                                                    trans_date = obj.getString("trans_date");
                                                    trans_date_maj = obj.getString("trans_date_maj");
                                                    trans_code = obj.getString("trans_code");
                                                    sous_service_id = obj.getString("sous_service_id");
                                                    trans_reference = obj.getString("trans_reference");
                                                    syca_ref =obj.getString("syca_ref");
                                                    trans_mobile = obj.getString("trans_mobile");
                                                    trans_type = obj.getString("trans_type");
                                                    id_client = obj.getString("id_client");
                                                    id_caisse = obj.getString("id_caisse");
                                                    trans_sens = obj.getString("trans_sens");
                                                    trans_status = obj.getString("trans_status");
                                                    trans_etat = obj.getString("trans_etat");
                                                    trans_details = obj.getString("trans_details");
                                                    ent_id = obj.getString("ent_id");
                                                    lib_service = obj.getString("lib_service");
                                                    couleur_tag = obj.getString("couleur_tag");
                                                    lib_sous_service = obj.getString("lib_sous_service");
                                                    logo_sous_service = obj.getString("logo_sous_service");

                                                    transactionIdentifier = obj.getString("transactionIdentifier");
                                                    cardAcceptor_address_city = obj.getString("cardAcceptor_address_city");
                                                    cardAcceptor_address_country = obj.getString("cardAcceptor_address_country");
                                                    transaction_amount = obj.getString("transaction_amount");
                                                    currency_code_alpha = obj.getString("currency_code_alpha");
                                                    approvalCode = obj.getString("approvalCode");
                                                    merchant_pan = obj.getString("merchant_pan");
                                                    service_id = obj.getString("service_id");

                                                    // compteur prepayé
                                                    trans_commentaire = obj.getString("trans_commentaire");
                                                    reference = obj.getString("reference");
                                                    token = obj.getString("token");
                                                    date_exp = obj.getString("date_expiration");

                                                    // oneci
                                                    if (obj.isNull("nom_demandeur") || obj.isNull("prenom_demandeur")) {
                                                        // The literal "null" is stored when either name part
                                                        // is JSON null, which the receipt routing reads as
                                                        // absent.
                                                        demandeur_oneci = "null";
                                                    } else {
                                                        demandeur_oneci = obj.getString("nom_demandeur") + " " + obj.getString("prenom_demandeur");
                                                    }

                                                    // Unlike the two joined names, these fields are
                                                    // stored exactly as getString returns them, so a
                                                    // JSON null arrives as the text "null".
                                                    date_naiss_oneci = obj.getString("date_naiss_demandeur");
                                                    lieu_naiss_oneci = obj.getString("lieu_naiss_demandeur");

                                                    if (obj.isNull("nom_mere") || obj.isNull("prenoms_mere")) {
                                                        // Same rule as for the applicant: the joined name,
                                                        // or the literal "null" when either part is JSON
                                                        // null.
                                                        mere_demandeur_oneci = "null";
                                                    } else {
                                                        mere_demandeur_oneci = obj.getString("nom_mere") + " " + obj.getString("prenoms_mere");
                                                    }

                                                    /** Send data **/
                                                    trans = new Transaction(transaction_id, transaction_montant, transaction_frais, trans_date, trans_date_maj, trans_code, sous_service_id, trans_reference, syca_ref,
                                                            trans_mobile, trans_type, id_client, id_caisse, trans_sens, trans_status, trans_etat, trans_details, ent_id, lib_service, couleur_tag, lib_sous_service,logo_sous_service,transactionIdentifier,cardAcceptor_address_city,cardAcceptor_address_country, transaction_amount, currency_code_alpha,
                                                            approvalCode, merchant_pan, service_id,trans_commentaire,reference,token,date_exp,demandeur_oneci, date_naiss_oneci, lieu_naiss_oneci, mere_demandeur_oneci);

                                                    // Added in response order, which the head offsets
                                                    // below rely on.
                                                    transactions.add(trans);

                                                    /** Recuperer les montants*/
                                                    if (obj.getString("trans_sens").equals("C") && !obj.getString("trans_status").equals("P")) {
                                                        // Credits add and debits subtract, and rows with
                                                        // status "P" are listed but not counted. This is the
                                                        // same rule as the unfiltered load.
                                                        montant = montant + Long.parseLong(obj.getString("transaction_montant"));
                                                    } else if (obj.getString("trans_sens").equals("D") && !obj.getString("trans_status").equals("P")) {
                                                        montant = montant -  Long.parseLong(obj.getString("transaction_montant"));
                                                    }

                                                }
                                                // This sits inside the loop, so it runs once per
                                                // data row. Repeated dismiss calls on an already
                                                // closed dialog have no effect, and with an empty
                                                // data array the search dialog stays open.
                                                alrt_sch_trans.dismiss();

                                            }

                                            Log.i("Transactions", "transactions avec parametre: " + transactions);

                                            // The displayed total now covers only the searched
                                            // period and service.
                                            soldeSep = Utils.seperateur(String.valueOf(montant));
                                            tvSolde.setText(String.format("%s XOF", soldeSep));


                                            // The flat adapter is set and then replaced by the
                                            // sectioned wrapper. If head parsing fails, rows stay
                                            // visible without headers.
                                            transactionsAdapter = new TransactionsAdapter(getActivity(), transactions);

                                            recyclerView.setAdapter(transactionsAdapter);

                                            ArrayList<SimpleSectionedRecyclerViewAdapter.Section> sections = new ArrayList<SimpleSectionedRecyclerViewAdapter.Section>();
                                            // Sections
                                            JSONArray headArray = jObj.getJSONArray("head");
                                            // Header offsets are built exactly as in the
                                            // unfiltered load: each head entry's nb moves the next
                                            // header past that day's rows.
                                            int abc = 0;
                                            for (int j = 0; j < headArray.length(); j++) {

                                                JSONObject obj = headArray.getJSONObject(j);

                                                String dateString = obj.getString("trans_date");

                                                // A bad head date throws a ParseException, which
                                                // stops the headers from being installed and leaves
                                                // the loader showing.
                                                SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.FRANCE);
                                                Date date = inputFormat.parse(dateString);

                                                Date dte = new Date();
                                                System.out.println(dte);

                                                //Get yesterday date
                                                Calendar calendar = Calendar.getInstance();
                                                calendar.setTime(dte);
                                                calendar.add(Calendar.DATE, -1);
                                                Date previousDate = calendar.getTime();

                                                // Date-only comparison, so today's and yesterday's
                                                // headers are labelled "Aujourd'hui" and "Hier"
                                                // whatever their time of day.
                                                DateTimeComparator dateTimeComparator = DateTimeComparator.getDateOnlyInstance();

                                                int result2 = dateTimeComparator.compare(inputFormat.parse(obj.getString("trans_date")), new Date());

                                                int dte_cmp = dateTimeComparator.compare(inputFormat.parse(obj.getString("trans_date")), previousDate);

                                                String date_cmp = android.text.format.DateFormat.getDateFormat(getContext()).format(inputFormat.parse(obj.getString("trans_date")));

                                                if (result2 == 0) {
                                                    date_cmp = "Aujourd'hui";
                                                } else if (dte_cmp == 0) {
                                                    date_cmp = "Hier";
                                                }

                                                // Header position is the number of rows before this
                                                // day. For example, with nb values 2 and 5, the
                                                // headers sit at 0 and 2.
                                                sections.add(new SimpleSectionedRecyclerViewAdapter.Section(abc, date_cmp));
                                                abc += obj.getInt("nb");


                                            }

                                            //Create an adapter and supply the data to be displayed.
                                            SimpleSectionedRecyclerViewAdapter.Section[] dummy = new SimpleSectionedRecyclerViewAdapter.Section[sections.size()];
                                            // The new wrapper replaces the previous one, so tap
                                            // positions now map into the searched list.
                                            mSectionedAdapter = new SimpleSectionedRecyclerViewAdapter(getContext(), transactionsAdapter);
                                            mSectionedAdapter.setSections(sections.toArray(dummy));
                                            //Assign the new sectionned adapter
                                            recyclerView.setAdapter(mSectionedAdapter);

                                            // The period labels come from the dialog's display
                                            // fields in dd-MM-yyyy form. tv_dateDebut gets " au"
                                            // appended, and that suffix also ends up in the
                                            // export's period label.
                                            String dte_deb = ed_date_deb.getText().toString();
                                            String dte_fin = ed_date_fin.getText().toString();

                                            tv_periode.setText("Période du");
                                            tv_dateDebut.setText(dte_deb + " au");
                                            tv_dateFin.setText(dte_fin);

                                            // The monthly caption is hidden because the total now
                                            // covers the searched period.
                                            tv_phrase_solde.setVisibility(View.GONE);


                                            Utils.dismissLoader();

                                        }else {
                                            Utils.dismissLoader();
                                            // Shown for any response whose success is not 1. The
                                            // server's msg is not read here.
                                            Toast.makeText(getContext(), "Pas de données disponible pour cette periode", Toast.LENGTH_LONG).show();
                                        }

                                    } catch (JSONException e) {
                                        // A malformed search response clears the loader and prints
                                        // the error. The screen and the open search dialog stay as
                                        // they were.
                                        Utils.dismissLoader();
                                        e.printStackTrace();
                                    }catch (ParseException e) {
                                        // A bad head date only prints the stack trace, and the
                                        // loader is not dismissed on this path.
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void OnError(String error) {
                                    // A failed request only hides the loader. The search dialog
                                    // stays open so the user can try again.
                                    Utils.dismissLoader();
                                }
                            });
                        } catch (Exception e) {
                            // Errors thrown while building the request, for example when there is
                            // no signed-in user data, are printed. The loader may already be
                            // showing at that point.
                            e.printStackTrace();
                        }

                    }
                });

                btn_cnl1.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        // The close icon dismisses the search dialog without searching. The chosen
                        // dates and service stay in their fields until the dialog is opened again,
                        // which resets them.
                        alertDialog.dismiss();
                    }
                });

            }
        }
    };

}

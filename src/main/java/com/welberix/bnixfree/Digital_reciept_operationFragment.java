/*
 * Shows the details of one finished operation as a receipt screen. It builds the screen from
 * strings passed in the fragment arguments and fills a fixed layout with them. Rows are then
 * hidden, relabelled or added depending on service_id, id_ss, code, sens and status. For id_ss
 * "101" and "70" a QR button opens an overlay with a code image. The share button briefly shows
 * the branding, captures the window to a JPEG in the cache directory and hands that file to the
 * system share sheet through a FileProvider. The next button pops the back stack.
 */
package com.welberix.bnixfree;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.welberix.bnixfree.Util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Every field is set in onCreateView and read later by mEventListener, so clicks only work after
 * the view has been built.
 */
public class Digital_reciept_operationFragment extends Fragment{
    public ImageButton bt_share ;
    public ImageView iv_logo_xpressR;
    public Button bt_next;
    public FragmentActivity myContext;

    //TextView
    public TextView tv_date_transac_operat, tv_service, tv_num_ticket_Reciept, tv_mt_operation,  tv_ss_service , tv_mtFraisOperat, tv_lbl_destinataire,
            tv_mtTotalOperat, tv_nom_user ,  tv_ref, tv_op , tv_power_byR, tv_approval_code, tv_destinataire, tv_transaction_id, tv_title_transfert, tv_comment, tv_status, tv_lbl_transaction_id,tv_lbl_commentaire;
    /**
     * Row containers whose visibility the display rules in onCreateView switch on and off; several
     * rules touch the same row, so the last rule to run wins.
     */
    public LinearLayout  ll_approval_code , ll_destinataire, ln_transId, linearLayout2, ln_frais, ln_ticket,ln_comment;

    //String
    public String date, montantTotal, logo_ss_service, frais, destinataire, transactionID;
    /**
     * Argument values kept as text; several of them use the literal string "null" rather than a
     * real null to mean "no value".
     */
    public String status,  ref , service, sous_service, code, comment, token, service_id, id_ss, sens, numTicket, approvalCode;
    public ImageView iv_logo_ss_service;
    /**
     * Optional extra fields read with a null default; each non-null one becomes an added
     * label/value row in ll_additionnals.
     */
    public String reference, date_exp, demandeur_oneci, date_naiss_oneci, lieu_naiss_oneci, mere_demandeur_oneci;

    /**
     * Keeps the host activity so the next button can reach its support FragmentManager; the cast
     * fails with ClassCastException if the host is not a FragmentActivity.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        myContext=(FragmentActivity) context;
        super.onAttach(context);
    }

    /**
     * Builds the receipt in a fixed order: read arguments, bind views, fill texts, then apply the
     * visibility and label rules one after another, and finally append the optional rows. Because
     * later rules override earlier ones, moving a block changes what the user sees.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_digital_reciept_operation, container, false);

        // Later steps call equals and parseDouble on most of these strings without null checks, so
        // the caller must supply service_id, id_ss, code, status, comment, destinataire,
        // transactionID, montantTotal and frais.
        if (getArguments() != null) {
            service_id = getArguments().getString("service_id");
            sous_service = getArguments().getString("sous_service");
            logo_ss_service = getArguments().getString("logo_ss_service", null);
            service = getArguments().getString("service");
            String deviseCode = getArguments().getString("devise");
            // A missing fee arrives as the text "null" and is turned into "0" so the subtraction
            // below has a number; for example frais "null" with montantTotal "2500" gives an
            // operation amount of 2500.0.
            if(getArguments().getString("frais", "0").equals("null")){
                frais = "0";
            }else {
                frais = getArguments().getString("frais");
            }
            ref = getArguments().getString("ref");
            approvalCode = getArguments().getString("approvalCode", null);

            montantTotal = getArguments().getString("montantTotal");
            numTicket = getArguments().getString("numTicket");
            destinataire = getArguments().getString("destinataire");
            id_ss = getArguments().getString("id_ss");
            Log.i("digitalRecpOp", "montantTotal: "+montantTotal);
            date = getArguments().getString("date");
            code = getArguments().getString("code");
            sens = getArguments().getString("sens");
            comment = getArguments().getString("comment");
            transactionID = getArguments().getString("transactionID");
            status = getArguments().getString("status");

            reference = getArguments().getString("reference", null);
            token = getArguments().getString("token", null);
            date_exp = getArguments().getString("date_exp", null);
            demandeur_oneci = getArguments().getString("demandeur_oneci", null);
            date_naiss_oneci = getArguments().getString("date_naiss_oneci", null);
            lieu_naiss_oneci = getArguments().getString("lieu_naiss_oneci", null);
            mere_demandeur_oneci = getArguments().getString("mere_demandeur_oneci", null);
        }

        LinearLayout ln_basPage = view.findViewById(R.id.ln_basPage);
        ln_transId = view.findViewById(R.id.ln_transId);
        ImageButton bt_qr = view.findViewById(R.id.bt_qr);
        ConstraintLayout fl_qr = view.findViewById(R.id.fl_qr);
        ImageView iv_qr = view.findViewById(R.id.iv_qr);
        TextView tv_content = view.findViewById(R.id.tv_content);
        Button bt_close = view.findViewById(R.id.bt_close);
        ln_comment = view.findViewById(R.id.ln_comment);
        ln_ticket = view.findViewById(R.id.ln_ticket);
        bt_share = view.findViewById(R.id.bt_share);
        iv_logo_xpressR = view.findViewById(R.id.iv_logo_xpressR);
        bt_next = view.findViewById(R.id.bt_next);
        tv_date_transac_operat = view.findViewById(R.id.tv_date_transac_operat);
        tv_service = view.findViewById(R.id.tv_service);
        tv_ss_service = view.findViewById(R.id.tv_ss_service);
        tv_mt_operation = view.findViewById(R.id.tv_mt_operation);
        tv_num_ticket_Reciept = view.findViewById(R.id.tv_num_ticket_Reciept);
        tv_mtFraisOperat = view.findViewById(R.id.tv_mtFraisOperat);
        tv_mtTotalOperat  = view.findViewById(R.id.tv_mtTotalOperat);
        tv_comment  = view.findViewById(R.id.tv_comment);
        tv_nom_user  = view.findViewById(R.id.tv_nom_user);
        tv_ref  = view.findViewById(R.id.tv_ref);
        tv_power_byR  = view.findViewById(R.id.tv_power_byR);
        tv_title_transfert  = view.findViewById(R.id.tv_title_transfert);
        tv_approval_code  = view.findViewById(R.id.tv_approval_code);
        tv_op  = view.findViewById(R.id.tv_op);
        ll_approval_code = view.findViewById(R.id.ll_approval_code);
        ll_destinataire = view.findViewById(R.id.ll_destinataire);

        ln_frais = view.findViewById(R.id.ln_frais);
        linearLayout2 = view.findViewById(R.id.linearLayout2);
        LinearLayout ln_montantTotal = view.findViewById(R.id.ln_montantTotal);
        tv_lbl_destinataire = view.findViewById(R.id.tv_lbl_destinataire);
        tv_destinataire = view.findViewById(R.id.tv_destinataire);
        tv_transaction_id = view.findViewById(R.id.tv_transaction_id);
        tv_lbl_transaction_id = view.findViewById(R.id.tv_lbl_transaction_id);
        tv_lbl_commentaire = view.findViewById(R.id.tv_lbl_commentaire);
        tv_status = view.findViewById(R.id.tv_status);

        LinearLayout ll_additionnals = view.findViewById(R.id.ll_additionnals);

        iv_logo_ss_service = view.findViewById(R.id.iv_logo_ss_service);
        // The logo is only loaded when a URL was passed; otherwise the image view keeps its layout
        // default.
        if (logo_ss_service != null) {
            Glide.with(getContext()).load(logo_ss_service).into(iv_logo_ss_service);
        }

        bt_share.setOnClickListener(mEventListener);
        bt_next.setOnClickListener(mEventListener);

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE dd MMM yyyy", Locale.FRANCE);

        // The operation amount is the total minus the fee, for example "5100" - "100" = 5000.0.
        // String.valueOf turns it into "5000.0" before Utils.seperateur formats it. The fee itself
        // is shown unformatted.
        Double montOperat = Double.parseDouble(montantTotal) - Double.parseDouble(frais);
        String montantTotalFormatted = Utils.seperateur(montantTotal);
        String montantOperation = Utils.seperateur(String.valueOf(montOperat));
        tv_service.setText(service);
        tv_ss_service.setText(sous_service);
        tv_mtFraisOperat.setText(frais);
        tv_mt_operation.setText(montantOperation);
        tv_mtTotalOperat.setText(montantTotalFormatted);
        tv_ref.setText(ref);
        tv_date_transac_operat.setText(date);
        // The user line comes from the shared Utils.user_data, not from the arguments; some rules
        // below replace it with destinataire or comment.
        tv_nom_user.setText(Utils.user_data.client_name + " " + Utils.user_data.client_prenom + " ("+Utils.user_data.client_contact+")");
        tv_num_ticket_Reciept.setText(numTicket);
        tv_destinataire.setText(destinataire);
        tv_comment.setText(comment);
        tv_transaction_id.setText(transactionID);

        // Maps the one-letter status to a French label and colour. Any other value leaves
        // tv_status as the layout defines it, and a null status would throw here.
        switch (status) {
            case "S":
                tv_status.setText("Succès");
                tv_status.setTextColor(getContext().getResources().getColor(R.color.colorDarkBlue));
                break;
            case "P":
                tv_status.setText("En cours");
                tv_status.setTextColor(getContext().getResources().getColor(R.color.colorAccent));
                break;
            case "E":
                tv_status.setText("Echec");
                tv_status.setTextColor(getContext().getResources().getColor(R.color.colorRed));
                break;
            case "C":
                tv_status.setText("Remboursement");
                tv_status.setTextColor(getContext().getResources().getColor(R.color.colorRed));
                break;
        }

        // The literal "null" marks a missing transaction ID, so its row is removed.
        if(transactionID.equals("null")){ ln_transId.setVisibility(View.GONE);}

        // For service_id "15" the fee and the second amount row are hidden.
        if(service_id.equals("15")){
            ln_frais.setVisibility(View.GONE);
            linearLayout2.setVisibility(View.GONE);
        }

        // For service_id "2" the comment row is hidden whatever the comment holds.
        if(service_id.equals("2")){
            ln_comment.setVisibility(View.GONE);
        }

        // For id_ss "89" fees and the recipient row are dropped, and the recipient is shown in
        // place of the user name.
        if (id_ss.equals("89")){
            ln_frais.setVisibility(View.GONE);
            linearLayout2.setVisibility(View.GONE);
            ll_destinataire.setVisibility(View.GONE);
            tv_nom_user.setText(destinataire);
        }
        // For id_ss "105" only the labels and sub-service text change; the values set above stay
        // as they are.
        if (id_ss.equals("105")){
            tv_lbl_destinataire.setText("Reference Opération :");
            tv_ss_service.setText("Retrait sans carte");
            tv_lbl_transaction_id.setText("Référence retrait :");
            tv_lbl_commentaire.setText("Motif :");

        }
        // A comment of "null" hides both the text and its row; this runs after the service_id "2"
        // rule, so either rule can hide the row.
        if(comment.equals("null")){
            tv_comment.setVisibility(View.GONE);
            ln_comment.setVisibility(View.GONE);
        }

        // Code "RM" turns the screen into a refund view. The user-name line shows the comment,
        // which under the new tv_op label is the reference of the refunded operation.
        if (code.equals("RM")){
            ln_frais.setVisibility(View.GONE);
            linearLayout2.setVisibility(View.GONE);
            ll_destinataire.setVisibility(View.GONE);
            tv_op.setText("Rembourssement de l'opération dont la reference est :");
            tv_nom_user.setText(comment);
            ln_comment.setVisibility(View.GONE);
        }

        // The approval row shows only when a code was passed. The id_ss "70" rule below runs later
        // and hides it again even when a code exists.
        if (approvalCode != null) {
            ll_approval_code.setVisibility(View.VISIBLE);
                tv_approval_code.setText(approvalCode);
        }else {
            ll_approval_code.setVisibility(View.GONE);
        }



        // Runs after the id_ss "89" and "RM" rules, so the recipient row can be hidden by any of
        // them.
        if(destinataire.equals("null")){ll_destinataire.setVisibility(View.GONE);}

        // Within service_id "1", transfers with code "T" show different rows by sens. "C" hides
        // fees and the recipient row and puts the recipient in the user line. "D" keeps the
        // recipient row.
        if (service_id.equals("1")){
            if(code.equals("T") && sens.equals("C")){
                ln_frais.setVisibility(View.GONE);
                linearLayout2.setVisibility(View.GONE);
                ll_destinataire.setVisibility(View.GONE);
                tv_nom_user.setText(destinataire);
            }
            else if (code.equals("T") && sens.equals("D")){
                tv_destinataire.setText(destinataire);
            }
        }

        // The ticket row only appears for id_ss "70"; that case instead hides the approval and
        // recipient rows.
        if(!id_ss.equals("70")){
            ln_ticket.setVisibility(View.GONE);
        }else{
            ll_approval_code.setVisibility(View.GONE);
            ll_destinataire.setVisibility(View.GONE);
        }

        // The branding is hidden by default and only shown by the share handler while the
        // screenshot is taken.
        iv_logo_xpressR.setVisibility(View.GONE);
        tv_power_byR.setVisibility(View.GONE);

        // For id_ss "101" the recipient label is renamed and the QR button loads a remote image
        // built from ref into the overlay on each click. The applicant fields that are present are
        // then appended as rows in a fixed order: name, birth date, birth place, mother.
        if (id_ss.equals("101")) {
            tv_lbl_destinataire.setText("Paiement de timbre ONECI :");
            bt_qr.setVisibility(View.VISIBLE);
            bt_qr.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("CheckResult")
                @Override
                public void onClick(View v) {
                    fl_qr.setVisibility(View.VISIBLE);
                    String qrUrl = "https://qr.receipts.example/v4-003/semlex/" + ref + ".png";
                    Glide.with(getContext()).load(qrUrl).into(iv_qr);
                }
            });

            // One params object, with a 16 px top margin, is shared by every row container added
            // in this branch. setMargins takes pixels, not dp.
            MarginLayoutParams layoutParams = new LinearLayout.LayoutParams(MarginLayoutParams.MATCH_PARENT, MarginLayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, 16, 0, 0);
            LinearLayout.LayoutParams lblParams;
            // Each block builds a vertical container with a grey label above a black value and
            // appends it; a null field adds nothing.
            if (demandeur_oneci != null) {
                LinearLayout linear = new LinearLayout(getContext());
                linear.setLayoutParams(layoutParams);
                linear.setOrientation(LinearLayout.VERTICAL);

                TextView lblTv = new TextView(getContext());
                lblParams = new LinearLayout.LayoutParams(MarginLayoutParams.WRAP_CONTENT, MarginLayoutParams.WRAP_CONTENT);
                lblParams.setMargins(0, 4, 0, 0);
                lblTv.setLayoutParams(lblParams);
                lblTv.setText("Nom & prénoms demandeur");

                TextView contentTv = new TextView(getContext());
                LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(MarginLayoutParams.WRAP_CONTENT, MarginLayoutParams.WRAP_CONTENT);
                contentParams.setMargins(0, 0, 0, 0);
                contentTv.setTextColor(Color.BLACK);
                contentTv.setText(demandeur_oneci);

                linear.addView(lblTv);
                linear.addView(contentTv);

                ll_additionnals.addView(linear);
            }

            if (date_naiss_oneci != null) {
                LinearLayout linear = new LinearLayout(getContext());
                linear.setLayoutParams(layoutParams);
                linear.setOrientation(LinearLayout.VERTICAL);

                TextView lblTv = new TextView(getContext());
                lblParams = new LinearLayout.LayoutParams(MarginLayoutParams.WRAP_CONTENT, MarginLayoutParams.WRAP_CONTENT);
                lblParams.setMargins(0, 4, 0, 0);
                lblTv.setLayoutParams(lblParams);
                lblTv.setText("Date de naissance");

                TextView contentTv = new TextView(getContext());
                LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(MarginLayoutParams.WRAP_CONTENT, MarginLayoutParams.WRAP_CONTENT);
                contentParams.setMargins(0, 0, 0, 0);
                contentTv.setTextColor(Color.BLACK);
                contentTv.setText(date_naiss_oneci);

                linear.addView(lblTv);
                linear.addView(contentTv);

                ll_additionnals.addView(linear);
            }

            if (lieu_naiss_oneci != null) {
                LinearLayout linear = new LinearLayout(getContext());
                linear.setLayoutParams(layoutParams);
                linear.setOrientation(LinearLayout.VERTICAL);

                TextView lblTv = new TextView(getContext());
                lblParams = new LinearLayout.LayoutParams(MarginLayoutParams.WRAP_CONTENT, MarginLayoutParams.WRAP_CONTENT);
                lblParams.setMargins(0, 4, 0, 0);
                lblTv.setLayoutParams(lblParams);
                lblTv.setText("Lieu de naissance");

                TextView contentTv = new TextView(getContext());
                LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(MarginLayoutParams.WRAP_CONTENT, MarginLayoutParams.WRAP_CONTENT);
                contentParams.setMargins(0, 0, 0, 0);
                contentTv.setTextColor(Color.BLACK);
                contentTv.setText(lieu_naiss_oneci);

                linear.addView(lblTv);
                linear.addView(contentTv);

                ll_additionnals.addView(linear);
            }

            if (mere_demandeur_oneci != null) {
                LinearLayout linear = new LinearLayout(getContext());
                linear.setLayoutParams(layoutParams);
                linear.setOrientation(LinearLayout.VERTICAL);

                TextView lblTv = new TextView(getContext());
                lblParams = new LinearLayout.LayoutParams(MarginLayoutParams.WRAP_CONTENT, MarginLayoutParams.WRAP_CONTENT);
                lblParams.setMargins(0, 4, 0, 0);
                lblTv.setLayoutParams(lblParams);
                lblTv.setText("Mère du demandeur");

                TextView contentTv = new TextView(getContext());
                LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(MarginLayoutParams.WRAP_CONTENT, MarginLayoutParams.WRAP_CONTENT);
                contentParams.setMargins(0, 0, 0, 0);
                contentTv.setTextColor(Color.BLACK);
                contentTv.setText(mere_demandeur_oneci);

                linear.addView(lblTv);
                linear.addView(contentTv);

                ll_additionnals.addView(linear);
            }

        } else if (id_ss.equals("70")) {

            // For id_ss "70" the QR code is generated on the device from the ticket number instead
            // of being downloaded.
            bt_qr.setVisibility(View.VISIBLE);
            bt_qr.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("CheckResult")
                @Override
                public void onClick(View v) {

                    try {
                        fl_qr.setVisibility(View.VISIBLE);
                        // The ticket number is stored as "label: value"
                        String[] opt = numTicket.split(":");
                        // Takes the text after the first colon and trims it, for example "Ticket:
                        // 123456" becomes "123456". Text after a second colon is dropped. With no
                        // colon, opt[1] throws, and the catch below shows the toast instead of a
                        // code.
                        String val_togenerate = opt[1].trim();
                        tv_content.setText(val_togenerate);
                        BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
                        // Encodes the value with a leading "4" as a 500 x 500 pixel QR bitmap;
                        // tv_content shows the value without that prefix.
                        Bitmap bitmap = barcodeEncoder.encodeBitmap("4" + val_togenerate, com.google.zxing.BarcodeFormat.QR_CODE, 500, 500);
                        iv_qr.setImageBitmap(bitmap);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("QR", "OnSuccess: " + e.getMessage());
                        Toast.makeText(getContext(), "Une erreur s'est produite, veuillez reessayer", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }

        // These rows are added for every operation, after any id_ss "101" rows, using fresh params
        // with the same 16 px top margin.
        MarginLayoutParams layoutParams = new LinearLayout.LayoutParams(MarginLayoutParams.MATCH_PARENT, MarginLayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 16, 0, 0);
        LinearLayout.LayoutParams lblParams;
        // A withdrawal reference is shown in bold. It replaces the transaction-ID row, which is
        // hidden even if it was visible.
        if (reference != null) {
            LinearLayout linear = new LinearLayout(getContext());
            linear.setLayoutParams(layoutParams);
            linear.setOrientation(LinearLayout.VERTICAL);

            TextView lblTv = new TextView(getContext());
            lblParams = new LinearLayout.LayoutParams(MarginLayoutParams.WRAP_CONTENT, MarginLayoutParams.WRAP_CONTENT);
            lblParams.setMargins(0, 4, 0, 0);
            lblTv.setLayoutParams(lblParams);
            lblTv.setText("Reference retrait");

            TextView contentTv = new TextView(getContext());
            LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(MarginLayoutParams.WRAP_CONTENT, MarginLayoutParams.WRAP_CONTENT);
            contentParams.setMargins(0, 4, 0, 0);
            contentTv.setTextColor(Color.BLACK);
            contentTv.setTypeface(null, Typeface.BOLD);
            contentTv.setText(reference);

            linear.addView(lblTv);
            linear.addView(contentTv);

            ll_additionnals.addView(linear);
            ln_transId.setVisibility(View.GONE);
        }

        // The validation token is shown bold, like the reference, with a 4 px gap above the value.
        if (token != null) {
            LinearLayout linear = new LinearLayout(getContext());
            linear.setLayoutParams(layoutParams);
            linear.setOrientation(LinearLayout.VERTICAL);

            TextView lblTv = new TextView(getContext());
            lblParams = new LinearLayout.LayoutParams(MarginLayoutParams.WRAP_CONTENT, MarginLayoutParams.WRAP_CONTENT);
            lblParams.setMargins(0, 4, 0, 0);
            lblTv.setLayoutParams(lblParams);
            lblTv.setText("Code de validation");

            TextView contentTv = new TextView(getContext());
            LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(MarginLayoutParams.WRAP_CONTENT, MarginLayoutParams.WRAP_CONTENT);
            contentParams.setMargins(0, 4, 0, 0);
            contentTv.setTextColor(Color.BLACK);
            contentTv.setTypeface(null, Typeface.BOLD);
            contentTv.setText(token);

            linear.addView(lblTv);
            linear.addView(contentTv);

            ll_additionnals.addView(linear);
        }

        // The expiry date row uses plain text with no gap above the value.
        if (date_exp != null) {
            LinearLayout linear = new LinearLayout(getContext());
            linear.setLayoutParams(layoutParams);
            linear.setOrientation(LinearLayout.VERTICAL);

            TextView lblTv = new TextView(getContext());
            lblParams = new LinearLayout.LayoutParams(MarginLayoutParams.WRAP_CONTENT, MarginLayoutParams.WRAP_CONTENT);
            lblParams.setMargins(0, 4, 0, 0);
            lblTv.setLayoutParams(lblParams);
            lblTv.setText("Date d'expiration");

            TextView contentTv = new TextView(getContext());
            LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(MarginLayoutParams.WRAP_CONTENT, MarginLayoutParams.WRAP_CONTENT);
            contentParams.setMargins(0, 0, 0, 0);
            contentTv.setTextColor(Color.BLACK);
            contentTv.setText(date_exp);

            linear.addView(lblTv);
            linear.addView(contentTv);

            ll_additionnals.addView(linear);
        }

        // One overlay serves both QR buttons, so this close handler applies to either.
        bt_close.setOnClickListener(v -> fl_qr.setVisibility(View.GONE));

        // Sets the shared static Utils.sortie to "op" each time this view is created.
        Utils.sortie = "op";
        return view;
    }

    /**
     * Shared by the share and next buttons, which are told apart by view id.
     */
    public View.OnClickListener mEventListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Everything here runs on the UI thread in one pass. captureScreen forces a layout
                // itself, so the capture sees the changed visibility and title before they are
                // restored below.
                case R.id.bt_share:
                    // Show the branding and hide the buttons only while the screenshot is taken
                    iv_logo_xpressR.setVisibility(View.VISIBLE);
                    tv_power_byR.setVisibility(View.VISIBLE);
                    bt_next.setVisibility(View.GONE);
                    bt_share.setVisibility(View.GONE);
                    tv_title_transfert.setText("Reçu de transaction");
                    // The image is taken between the two sets of toggles. If the restore ran
                    // first, the saved receipt would show the buttons and lack the branding.
                    captureScreen();
                    iv_logo_xpressR.setVisibility(View.GONE);
                    tv_power_byR.setVisibility(View.GONE);

                    bt_next.setVisibility(View.VISIBLE);
                    bt_share.setVisibility(View.VISIBLE);
                    tv_title_transfert.setText("Details opération");
                    break;
                // Returns to the previous screen through the activity captured in onAttach;
                // popBackStackImmediate runs the pop before returning.
                case R.id.bt_next:
                    FragmentManager fm = myContext.getSupportFragmentManager();
                    fm.popBackStackImmediate();
            }
        }
    };

    /**
     * Draws the whole window, not just this fragment, into a bitmap and writes it as a quality-100
     * JPEG to images/image.JPEG under the cache directory. Each share overwrites the previous
     * file. It then calls shareScreenshot, which reads that same path. Any Throwable from the
     * capture, the file write or the share is printed and swallowed, so a failure simply shows no
     * share sheet.
     */
    private void captureScreen() {
        long date = System.currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_hh:mm:ss", Locale.FRANCE);
        String dateString = sdf.format(date);
        String mPath = null;
        CharSequence _now = DateFormat.format("yyyy-MM-dd_hh:mm:ss", date);

        try {
            mPath = Environment.getExternalStorageDirectory().toString();
            PackageManager m = getContext().getPackageManager();
            String s = getContext().getPackageName();
            PackageInfo p = m.getPackageInfo(s, 0);

            // Re-measures the root view at exactly its current size and lays it out again, so
            // views made visible a moment earlier have bounds before they are drawn.
            View v1 = getActivity().getWindow().getDecorView().getRootView();
            // Lay the window out again so the views just made visible have a size
            // before they are drawn into the capture.
            v1.measure(View.MeasureSpec.makeMeasureSpec(v1.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(v1.getHeight(), View.MeasureSpec.EXACTLY));
            v1.layout(v1.getLeft(), v1.getTop(), v1.getRight(), v1.getBottom());
            v1.setDrawingCacheEnabled(true);
            Bitmap bitmap = null;
            // Copies the drawing cache into a new bitmap because disabling the cache on the next
            // line releases it.
            bitmap = Bitmap.createBitmap(v1.getDrawingCache());
            v1.setDrawingCacheEnabled(false);

            // mkdirs returns false when the folder already exists; the result is ignored and
            // writing proceeds either way.
            File imagePath = new File(getContext().getCacheDir(), "images");
            imagePath.mkdirs();
            // The directory and file name must match the ones shareScreenshot rebuilds, or the
            // share would point at a missing file.
            FileOutputStream fos = new FileOutputStream(imagePath + "/image.JPEG");
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();
            shareScreenshot();
        } catch (Throwable e) {
            // Several errors may come out with file handling
            e.printStackTrace();
        }
    }

    /**
     * Turns the saved screenshot into a content URI and opens a chooser. getUriForFile throws
     * IllegalArgumentException unless a FileProvider with this authority is declared and exposes
     * the cache "images" folder.
     */
    public void shareScreenshot() {
        File imagePath = new File(getContext().getCacheDir(), "images");
        File newFile = new File(imagePath, "image.JPEG");
        Uri contentUri = FileProvider.getUriForFile(getContext(), "com.welberix.bnixfree.provider", newFile);
        if (contentUri != null) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND); // Action to perform
            // Lets the receiving app read the content URI without a storage permission of its own.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // temporary read permission
            // The MIME type comes from the content resolver; for a FileProvider it is derived from
            // the file extension.
            shareIntent.setDataAndType(contentUri, getActivity().getContentResolver().getType(contentUri)); // Data with mime type to be shared
            shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri); // Data (the image) to be shared
            // A chooser lets the user pick the target app each time instead of reusing a default.
            startActivity(Intent.createChooser(shareIntent, "Partage de reçu B.Free")); // Show a dialog
        }
    }

}

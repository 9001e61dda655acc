/*
 * Parses a scanned payment QR code passed in as the "Qr" extra, checks its tags, and drives the
 * payment through a chain of calls. onCreate fills the merchant and amount fields, or asks for an
 * amount, and then calls qr_payment_process. That method fetches the currency label, computes the
 * total with any tip or fee, and arms the regler button. Its click collects the additional data
 * and calls process_to_payment, which converts the amount if the currencies differ and then calls
 * visa_call_merchant to check a PIN, resolve the sender account and post the push payment. Shared
 * fields carry amounts and merchant data between these stages, and every outcome ends in setResult
 * and finish.
 */
package com.welberix.bnixfree.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.andrognito.pinlockview.IndicatorDots;
import com.andrognito.pinlockview.PinLockListener;
import com.andrognito.pinlockview.PinLockView;
import com.welberix.bnixfree.R;
import com.welberix.bnixfree.Util.Java_AES_Cipher;
import com.welberix.bnixfree.Util.Utils;
import com.pelvinex.mvisa.QRCodeTag;
import com.pelvinex.mvisa.tlvparser.QrCodeParser;
import com.pelvinex.mvisa.tlvparser.QrCodeParserResponse;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class QrPaiementActivity extends AppCompatActivity {
    /**
     * urlJsonObj holds the raw QR payload read from the "Qr" intent extra and later passed to
     * parseQrData. jsonResponse is set to "" in onCreate and only read by the log call at the end
     * of qr_payment_process.
     */
    public String urlJsonObj, jsonResponse;
    /**
     * mVisaMerchantPan is the recipient account taken from the QR, or "" when absent. It is sent
     * as recipientPrimaryAccountNumber, encrypted into pan_encrypt, and masked for display. devise
     * and pays are filled only by the currency lookup in qr_payment_process, and the update
     * methods that print them are called from that lookup's success branch.
     */
    public String mVisaMerchantPan, devise, pays;
    /**
     * One non-cancelable spinner is shared by every network step. Each success, failure and
     * JSON-error branch dismisses it or finishes the activity, so any new branch must do the same
     * or the screen stays blocked behind it.
     */
    public ProgressDialog progressDialog;
    /**
     * marchand shows MERCHANT_NAME or ent_raison, montant shows TRANSACTION_AMOUNT without tip or
     * fee, ccy shows devise, and details shows the `other` text for cashier codes and is hidden
     * for every other kind of code.
     */
    public TextView marchand, montant, ccy, details;

    // premier créneau
    public TextView tv_localisation, tv_merchant_id;

    /**
     * Each optional QR field has a matching tv_ label that shows its value, an ll_ row and an ib_
     * button. onCreate shows or hides the rows according to the additional-data template, and the
     * entry dialogs write into these labels.
     */
    public TextView tv_frais, tv_tip, tv_total_additionnals, tv_bill_number, tv_total_amount, tv_mobile_number, tv_store_id, tv_loyalty_number, tv_reference_id, tv_consumer_id, tv_terminal_id, tv_purpose, tv_email, tv_mobile, tv_adresse;
    /**
     * Row visibility acts as state. The regler click adds a field's value to additionnalsData only
     * when its ll_ row is VISIBLE, so hiding or showing a row changes both what is sent and what
     * must be filled in before payment.
     */
    public LinearLayout ll_frais, ll_tip, ll_bill_number, ll_mobile_number, ll_store_id, ll_loyalty_number, ll_reference_id, ll_consumer_id, ll_terminal_id, ll_purpose, ll_email, ll_mobile, ll_adresse;
    /**
     * The ib_ buttons open entry dialogs. onCreate hides a button when the QR already carries a
     * concrete value and shows it when the key is present with no value. ib_montant is made
     * visible only for codes that carry no amount.
     */
    public ImageButton ib_tip, ib_bill_number, ib_mobile_number, ib_store_id, ib_loyalty_number, ib_reference_id, ib_consumer_id, ib_terminal_id, ib_purpose, ib_email, ib_mobile, ib_adresse, ib_montant;

    /**
     * ss_service shows lib_sservice for service codes and CITY_NAME for isVisaQr codes. It is
     * hidden for cashier codes, where details takes its place.
     */
    public TextView ss_service;
    /**
     * TRANSACTION_AMOUNT is the base amount as a decimal string and stays null until it is read
     * from the QR or entered. TOTAL_AMOUNT adds the tip or fee. TOTAL_AMOUNT_LOCAL is TOTAL_AMOUNT
     * converted to client_currency_code, or a copy of it when the currencies match. All three are
     * passed to BigDecimal or sent as they are, so they must stay in plain decimal form.
     * client_pan is filled by the alias lookup.
     */
    public String TRANSACTION_AMOUNT = null, CURRENCY_CODE, TOTAL_AMOUNT_LOCAL = null, client_pan, client_currency_code = "952", TOTAL_AMOUNT = null;

    /**
     * regler is static, so it is shared by every instance of this activity. onCreate reassigns it
     * to the current layout's button, and each run of qr_payment_process replaces its click
     * listener.
     */
    public static Button regler;

    /**
     * isStatic is set when the code carries no amount. It makes onCreate show an amount prompt
     * instead of calling qr_payment_process right away.
     */
    public boolean isStatic = false;
    /**
     * promptTip becomes true only for tip indicator "01" on isVisaQr codes. It decides whether
     * ll_tip is shown once the amount is known.
     */
    public boolean promptTip = false;
    /**
     * alertDialogPaie keeps the PIN dialog so that the alias-lookup callback can dismiss it once
     * an answer arrives.
     */
    public AlertDialog alertDialogPaie;

    /**
     * These hold tag values from the QR. onCreate resets the main ones to "" before parsing, which
     * lets the regler click and visa_call_merchant call equals on TIP_AND_FEE_INDICATOR without a
     * null check. The two convenience-fee fields and the additional-data fields stay null unless a
     * tag or a dialog sets them, and a null additional value blocks payment in the regler check.
     */
    public String POINT_OF_INITIATION, RECIPIENT_PRIMARY_ACCOUNT_NUMBER,
            MERCHANT_ID, MERCHANT_CATEGORY_CODE, CITY_NAME, MERCHANT_NAME, CRC, COUNTRY_CODE,
            CONVENIENCE_FEE_PERCENTAGE, CONVENIENCE_FEE_AMOUNT, TIP_AND_FEE_INDICATOR, BILL_NUMBER, MOBILE_NUMBER, STORE_ID, LOYALTY_NUMBER, REFERENCE_ID, CONSUMER_ID, TERMINAL_ID, PURPOSE, ADRESSE, EMAIL, MOBILE;
    /**
     * These are read from TAG_17 to TAG_22 for codes that are not isVisaQr. Service codes fill
     * id_sservice and lib_sservice, and cashier codes fill id_caisse and contact_recepteur.
     * matricule, ent_raison, ent_id and other are filled in both cases. For isVisaQr codes they
     * stay null, except ent_raison, which is set to "". This is why visa_call_merchant tests
     * id_caisse and contact_recepteur for null.
     */
    public String id_caisse, lib_sservice, id_sservice, matricule, contact_recepteur, ent_raison, ent_id, other;
    /**
     * isFromService holds the additional-data entry "10", either "true" or "false". It starts as
     * "false" so that qr_payment_process can call equals on it for any kind of code.
     */
    public String isFromService = "false";

    /**
     * TIP is the tip the user entered, as a string. It is "0" until the tip dialog sets it, and a
     * blank entry is turned back into "0" so that BigDecimal can still parse it.
     * visa_call_merchant leaves out transactionFeeAmt only when TIP equals exactly "0".
     */
    public String TIP = "0"; // defaultTip
    /**
     * additionnalsData is an ordered list of extra values. The first two become
     * referenceNumberPurchaseIdentifier and secondaryId in the payment request. onCreate fills it
     * from the parsed template, but every regler click clears it and rebuilds it from the visible
     * rows.
     */
    public ArrayList<String> additionnalsData = new ArrayList<>();

    /**
     * isVisaQr is true when the additional-data template is missing or its entry "10" is neither
     * "true" nor "false". It selects the strict tag checks in onCreate and decides the shape of
     * the requests in visa_call_merchant and onActivityResult.
     */
    public boolean isVisaQr;

    /**
     * This only defers to the default back handling and sets no result, so the caller gets
     * RESULT_CANCELED with no extras, the same as ib_back.
     */
    @Override
    public final void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Values containing a dot are accepted as soon as Float.parseFloat succeeds, so "12.50"
     * returns true and "12.5.0" returns false. Values without a dot must parse as a long and be
     * nonzero. The caller must pass a non-null value, because contains runs before the try can
     * catch anything.
     */
    public final boolean isAmountCorrect(String value) {
        try {
            if (value.contains(".")) {
                Float.parseFloat(value);
                return true;
            }
            // The zero test comes before isNumeric, so "0" and "000" return false while "150"
            // returns true. isNumeric parses the same text again and succeeds, because parseLong
            // has already accepted it.
            long l = Long.parseLong(value);
            if (l == 0) return false;
            return isNumeric(value);

        } catch (NumberFormatException e) {
            return false;
        }
    }

    // valeur string numérique
    public final boolean isNumeric(String str) {
        try {
            long l = Long.parseLong(str);
            Log.i("", l + " is a number");
            return true;
        } catch (NumberFormatException nfe) {
            Log.i("", str + " is not a number");
            return false;
        }
    }

    /**
     * Handles only Utils.REQUEST_WEBVIEW_CODE. On RESULT_OK it shows a success toast and records
     * the transaction on the internal transfer endpoint, and the activity finishes with RESULT_OK
     * only after that endpoint answers with success 1. On RESULT_CANCELED it only shows a toast,
     * and the activity stays open so the user can try again.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Utils.REQUEST_WEBVIEW_CODE) {
            // Gestion du resultat normale
            if (resultCode == RESULT_OK) {

                data.getStringExtra("result");

                Toast.makeText(this, "Votre paiement est un succ\u00e8s", Toast.LENGTH_SHORT).show();
                // The spinner stays up until the transfer callback either dismisses it on failure
                // or closes the activity with finish on success.
                progressDialog.show();
                // call INternal service pour valider la transaction
                HashMap<String, String> params_ = new HashMap<>();
                // transaction_montant is TOTAL_AMOUNT, so it already includes any tip or fee added
                // earlier. transaction_frais is always sent as "0".
                params_.put("transaction_montant", TOTAL_AMOUNT);
                params_.put("transaction_frais", "0");

                // Codes that are not isVisaQr carry the service, cashier and entity ids read from
                // TAG_17 to TAG_22. isVisaQr codes have none of these, so empty strings are sent
                // instead, keeping the same set of keys in both cases.
                if (!isVisaQr) {
                    params_.put("sous_service_id", "" + id_sservice);
                    params_.put("id_caisse", id_caisse);
                    params_.put("trans_type", "C");
                    params_.put("trans_type_recepteur", "");
                    params_.put("trans_details", other);
                    params_.put("id_client", Utils.user_data.client_id);
                    params_.put("client_contact", Utils.user_data.client_contact);
                    params_.put("client_contact_recepteur", contact_recepteur);
                    params_.put("ent_id", ent_id);
                } else {
                    params_.put("sous_service_id", "");
                    params_.put("id_caisse", "");
                    params_.put("trans_type", "C");
                    params_.put("trans_type_recepteur", "");
                    params_.put("trans_details", "");
                    params_.put("id_client", Utils.user_data.client_id);
                    params_.put("client_contact", Utils.user_data.client_contact);
                    params_.put("client_contact_recepteur", contact_recepteur);
                    params_.put("ent_id", "");
                }
                Utils.api_call(this, "https://internal.payments.example/v4-003/transfert.php", 1, params_, new Utils.ResponseCallback() {
                    @Override
                    public void OnSuccess(String response) {
                        try {
                            JSONObject json = new JSONObject(response);
                            // This endpoint reports success as the integer "success" equal to 1,
                            // while the conversion and push-payment endpoints use a boolean
                            // "status". Any other value shows the server's "msg" and leaves the
                            // activity open.
                            if (json.getInt("success") == 1) {

                                // The result uses the same extra keys as the success paths in
                                // visa_call_merchant, so the caller can read both alike. Here
                                // type_paiement is "MOBILE MONEY" and moyen_paiement is empty.
                                Intent intent = new Intent();
                                intent.putExtra("result", "Success");
                                intent.putExtra("isService", false);
                                intent.putExtra("marchand", MERCHANT_NAME);
                                intent.putExtra("merchant_id", MERCHANT_ID);
                                intent.putExtra("localisation", CITY_NAME + ", " + pays);
                                intent.putExtra("montant", TOTAL_AMOUNT);
                                intent.putExtra("moyen_paiement", ""); // moyen de paiement
                                intent.putExtra("devise", devise); // devise
                                intent.putExtra("type_paiement", "MOBILE MONEY");

                                setResult(RESULT_OK, intent);
                                finish();
                            } else {
                                Toast.makeText(QrPaiementActivity.this, json.getString("msg"), Toast.LENGTH_LONG).show();
                                progressDialog.dismiss();
                            }

                        } catch (JSONException ex) {
                            // A response that cannot be parsed as JSON is reported to the user as
                            // a connection error.
                            ex.printStackTrace();
                            progressDialog.dismiss();
                            Toast.makeText(QrPaiementActivity.this, "Erreur de connexion", Toast.LENGTH_LONG).show();
                        }

                    }

                    @Override
                    public void OnError(String response) {
                        progressDialog.dismiss();
                        Toast.makeText(QrPaiementActivity.this, "Erreur de connexion", Toast.LENGTH_LONG).show();
                    }
                });
            }

            if (resultCode == RESULT_CANCELED) {
                Toast.makeText(this, "Paiement \u00e9chou\u00e9 reessayez ou contactez le support si le prob\u00e8me persiste", Toast.LENGTH_LONG).show();
            }

        }
    }

    /**
     * The order of steps matters. All views are looked up and their listeners bound before the QR
     * is parsed, because the parse branches may open dialogs, change row visibility and call
     * qr_payment_process, all of which use these fields at once. The back button is bound last,
     * after parsing.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_paiement);

        // The dialog is built once and reused by every network step. Because it is not cancelable,
        // the user cannot dismiss it while a request is pending.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Chargement...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);

        // RECUPERATION DES DONNÉES DE PAIEMENT DU QR Code
        Intent i = getIntent();
        // This raw payload is only parsed near the end of onCreate, once every view and listener
        // exists.
        urlJsonObj = i.getStringExtra("Qr");

        // initiation des variable item du premier créneau
        marchand = findViewById(R.id.tv_marchand);
        tv_localisation = findViewById(R.id.tv_localisation);
        tv_merchant_id = findViewById(R.id.tv_merchant_id);
        montant = findViewById(R.id.tv_montant);
        ccy = findViewById(R.id.tv_devise);
        details = findViewById(R.id.details);
        ss_service = findViewById(R.id.tv_ss_service);

        // field supplementaires
        ll_tip = findViewById(R.id.ll_tip);

        ib_tip = findViewById(R.id.ib_tip);
        tv_tip = findViewById(R.id.tv_tip);

        ll_frais = findViewById(R.id.ll_frais);

        ImageButton ib_frais = findViewById(R.id.ib_frais);
        tv_frais = findViewById(R.id.tv_frais);

        LinearLayout ll_total_additionnals = findViewById(R.id.ll_total_additionnals);

        tv_total_additionnals = findViewById(R.id.tv_total_additionnals);

        ll_bill_number = findViewById(R.id.ll_bill_number);
        ib_bill_number = findViewById(R.id.ib_bill_number);
        tv_bill_number = findViewById(R.id.tv_bill_number);

        ll_mobile_number = findViewById(R.id.ll_mobile_number);
        ib_mobile_number = findViewById(R.id.ib_mobile_number);
        tv_mobile_number = findViewById(R.id.tv_mobile_number);

        ll_store_id = findViewById(R.id.ll_store_id);
        ib_store_id = findViewById(R.id.ib_store_id);
        tv_store_id = findViewById(R.id.tv_store_id);

        ll_loyalty_number = findViewById(R.id.ll_loyalty_number);
        ib_loyalty_number = findViewById(R.id.ib_loyalty_number);
        tv_loyalty_number = findViewById(R.id.tv_loyalty_number);

        ll_reference_id = findViewById(R.id.ll_reference_id);
        ib_reference_id = findViewById(R.id.ib_reference_id);
        tv_reference_id = findViewById(R.id.tv_reference_id);

        ll_consumer_id = findViewById(R.id.ll_consumer_id);
        ib_consumer_id = findViewById(R.id.ib_consumer_id);
        tv_consumer_id = findViewById(R.id.tv_consumer_id);

        ll_terminal_id = findViewById(R.id.ll_terminal_id);
        ib_terminal_id = findViewById(R.id.ib_terminal_id);
        tv_terminal_id = findViewById(R.id.tv_terminal_id);

        ll_purpose = findViewById(R.id.ll_purpose);
        ib_purpose = findViewById(R.id.ib_purpose);
        tv_purpose = findViewById(R.id.tv_purpose);

        // section infos additionnelles
        ll_email = findViewById(R.id.ll_email);
        ib_email = findViewById(R.id.ib_email);
        tv_email = findViewById(R.id.tv_email);

        ll_mobile = findViewById(R.id.ll_mobile);
        ib_mobile = findViewById(R.id.ib_mobile);
        tv_mobile = findViewById(R.id.tv_mobile);

        ll_adresse = findViewById(R.id.ll_adresse);
        ib_adresse = findViewById(R.id.ib_adresse);
        tv_adresse = findViewById(R.id.tv_adresse);

        ib_montant = findViewById(R.id.ib_montant);
        tv_total_amount = findViewById(R.id.tv_total_amount);

        regler = findViewById(R.id.regler);

        // The tip dialog reads et_montant_dialog and treats a blank entry as "0". TOTAL_AMOUNT is
        // rebuilt from TRANSACTION_AMOUNT on every confirmation, so tips do not pile up: entering
        // 200 and then 100 on 1500 gives 1600, not 1800. The text is not checked, so an entry
        // BigDecimal cannot parse throws NumberFormatException. The regler click recomputes the
        // total from TIP again for indicator "01".
        ib_tip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                View mView = getLayoutInflater().inflate(R.layout.dialog_police, null);
                final EditText mMontant = (EditText) mView.findViewById(R.id.et_montant_dialog);

                AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(QrPaiementActivity.this);
                alertDialogBuilderUserInput.setTitle("Montant du pourboire");
                alertDialogBuilderUserInput.setView(mView);


                alertDialogBuilderUserInput
                        .setNegativeButton("Annuler", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogBox, int id) {
                                dialogBox.cancel();
                            }
                        })
                        .setPositiveButton("Valider",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialogBox, int id) {

                                        TIP = mMontant.getText().toString();
                                        if (TIP.trim().isEmpty()) TIP = "0";
                                        // Worked example: TRANSACTION_AMOUNT "1500" and TIP "200"
                                        // give TOTAL_AMOUNT "1700". With TIP "2.5" the result is
                                        // "1502.5", because BigDecimal keeps the larger scale.
                                        TOTAL_AMOUNT = new BigDecimal(TRANSACTION_AMOUNT).add(new BigDecimal(TIP)).toString();

                                        tv_tip.setText(devise + " " + TIP);
                                        tv_total_additionnals.setText(devise + " " + TIP);
                                        tv_total_amount.setText(devise + " " + TOTAL_AMOUNT);

                                        // update
                                        SpannableString str = new SpannableString(devise + " " + TOTAL_AMOUNT);
                                        str.setSpan(new ForegroundColorSpan(Color.GREEN), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                                        regler.setText("R\u00e9gler" + "   " + str);
                                        dialogBox.dismiss();

                                    }
                                });


                alertDialogBuilderUserInput.show();


            }
        });

        // The bill number dialog hides the amount field and shows the free-text field
        // et_valeur_dialog. The text is stored in BILL_NUMBER without any check. "Annuler" keeps
        // the previous value, which may still be null and would then block payment in the regler
        // check.
        ib_bill_number.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                View mView = getLayoutInflater().inflate(R.layout.dialog_police, null);
                final EditText mMontant = (EditText) mView.findViewById(R.id.et_montant_dialog);
                mMontant.setVisibility(View.GONE);
                final EditText valeur = (EditText) mView.findViewById(R.id.et_valeur_dialog);
                valeur.setVisibility(View.VISIBLE);
                AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(QrPaiementActivity.this);
                alertDialogBuilderUserInput.setTitle("Bill number");
                alertDialogBuilderUserInput.setView(mView);


                alertDialogBuilderUserInput
                        .setNegativeButton("Annuler", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogBox, int id) {
                                dialogBox.cancel();
                            }
                        })
                        .setPositiveButton("Valider",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialogBox, int id) {
                                        BILL_NUMBER = valeur.getText().toString();
                                        tv_bill_number.setText(BILL_NUMBER);
                                        dialogBox.dismiss();

                                    }
                                });


                alertDialogBuilderUserInput.show();


            }
        });

        // This dialog shows the amount field and hides the free-text field. The number is stored
        // in MOBILE_NUMBER with no further check, and an empty confirmation stores "", which the
        // regler check rejects.
        ib_mobile_number.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                View mView = getLayoutInflater().inflate(R.layout.dialog_police, null);
                final EditText mMontant = (EditText) mView.findViewById(R.id.et_montant_dialog);
                mMontant.setVisibility(View.VISIBLE);
                final EditText valeur = (EditText) mView.findViewById(R.id.et_valeur_dialog);
                valeur.setVisibility(View.GONE);
                AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(QrPaiementActivity.this);
                alertDialogBuilderUserInput.setTitle("Mobile number");
                alertDialogBuilderUserInput.setView(mView);


                alertDialogBuilderUserInput
                        .setNegativeButton("Annuler", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogBox, int id) {
                                dialogBox.cancel();
                            }
                        })
                        .setPositiveButton("Valider",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialogBox, int id) {
                                        // the visible field holds the entered number
                                        MOBILE_NUMBER = mMontant.getText().toString();
                                        tv_mobile_number.setText(MOBILE_NUMBER);
                                        dialogBox.dismiss();

                                    }
                                });


                alertDialogBuilderUserInput.show();


            }
        });

        // This dialog works like the bill number dialog and stores the free text in STORE_ID. It
        // is sent only while ll_store_id is visible.
        ib_store_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                View mView = getLayoutInflater().inflate(R.layout.dialog_police, null);
                final EditText mMontant = (EditText) mView.findViewById(R.id.et_montant_dialog);
                mMontant.setVisibility(View.GONE);
                final EditText valeur = (EditText) mView.findViewById(R.id.et_valeur_dialog);
                valeur.setVisibility(View.VISIBLE);
                AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(QrPaiementActivity.this);
                alertDialogBuilderUserInput.setTitle("Store ID");
                alertDialogBuilderUserInput.setView(mView);


                alertDialogBuilderUserInput
                        .setNegativeButton("Annuler", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogBox, int id) {
                                dialogBox.cancel();
                            }
                        })
                        .setPositiveButton("Valider",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialogBox, int id) {
                                        STORE_ID = valeur.getText().toString();
                                        tv_store_id.setText(STORE_ID);
                                        dialogBox.dismiss();

                                    }
                                });


                alertDialogBuilderUserInput.show();


            }
        });

        // This dialog works like the bill number dialog and stores the text in LOYALTY_NUMBER. An
        // empty confirmation stores "", which the regler check treats as missing.
        ib_loyalty_number.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                View mView = getLayoutInflater().inflate(R.layout.dialog_police, null);
                final EditText mMontant = (EditText) mView.findViewById(R.id.et_montant_dialog);
                mMontant.setVisibility(View.GONE);
                final EditText valeur = (EditText) mView.findViewById(R.id.et_valeur_dialog);
                valeur.setVisibility(View.VISIBLE);
                AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(QrPaiementActivity.this);
                alertDialogBuilderUserInput.setTitle("Loyalty number");
                alertDialogBuilderUserInput.setView(mView);


                alertDialogBuilderUserInput
                        .setNegativeButton("Annuler", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogBox, int id) {
                                dialogBox.cancel();
                            }
                        })
                        .setPositiveButton("Valider",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialogBox, int id) {
                                        LOYALTY_NUMBER = valeur.getText().toString();
                                        tv_loyalty_number.setText(LOYALTY_NUMBER);
                                        dialogBox.dismiss();

                                    }
                                });


                alertDialogBuilderUserInput.show();


            }
        });

        // This dialog works like the bill number dialog and stores the text in REFERENCE_ID
        // without any length or format check.
        ib_reference_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                View mView = getLayoutInflater().inflate(R.layout.dialog_police, null);
                final EditText mMontant = (EditText) mView.findViewById(R.id.et_montant_dialog);
                mMontant.setVisibility(View.GONE);
                final EditText valeur = (EditText) mView.findViewById(R.id.et_valeur_dialog);
                valeur.setVisibility(View.VISIBLE);
                AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(QrPaiementActivity.this);
                alertDialogBuilderUserInput.setTitle("Reference ID");
                alertDialogBuilderUserInput.setView(mView);


                alertDialogBuilderUserInput
                        .setNegativeButton("Annuler", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogBox, int id) {
                                dialogBox.cancel();
                            }
                        })
                        .setPositiveButton("Valider",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialogBox, int id) {
                                        REFERENCE_ID = valeur.getText().toString();
                                        tv_reference_id.setText(REFERENCE_ID);
                                        dialogBox.dismiss();

                                    }
                                });


                alertDialogBuilderUserInput.show();


            }
        });

        // This dialog works like the bill number dialog and stores the text in CONSUMER_ID.
        ib_consumer_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                View mView = getLayoutInflater().inflate(R.layout.dialog_police, null);
                final EditText mMontant = (EditText) mView.findViewById(R.id.et_montant_dialog);
                mMontant.setVisibility(View.GONE);
                final EditText valeur = (EditText) mView.findViewById(R.id.et_valeur_dialog);
                valeur.setVisibility(View.VISIBLE);
                AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(QrPaiementActivity.this);
                alertDialogBuilderUserInput.setTitle("Consumer ID");
                alertDialogBuilderUserInput.setView(mView);


                alertDialogBuilderUserInput
                        .setNegativeButton("Annuler", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogBox, int id) {
                                dialogBox.cancel();
                            }
                        })
                        .setPositiveButton("Valider",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialogBox, int id) {
                                        CONSUMER_ID = valeur.getText().toString();
                                        tv_consumer_id.setText(CONSUMER_ID);
                                        dialogBox.dismiss();

                                    }
                                });


                alertDialogBuilderUserInput.show();


            }
        });

        // This dialog works like the bill number dialog and stores the text in TERMINAL_ID.
        ib_terminal_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                View mView = getLayoutInflater().inflate(R.layout.dialog_police, null);
                final EditText mMontant = (EditText) mView.findViewById(R.id.et_montant_dialog);
                mMontant.setVisibility(View.GONE);
                final EditText valeur = (EditText) mView.findViewById(R.id.et_valeur_dialog);
                valeur.setVisibility(View.VISIBLE);
                AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(QrPaiementActivity.this);
                alertDialogBuilderUserInput.setTitle("Terminal ID");
                alertDialogBuilderUserInput.setView(mView);


                alertDialogBuilderUserInput
                        .setNegativeButton("Annuler", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogBox, int id) {
                                dialogBox.cancel();
                            }
                        })
                        .setPositiveButton("Valider",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialogBox, int id) {
                                        TERMINAL_ID = valeur.getText().toString();
                                        tv_terminal_id.setText(TERMINAL_ID);
                                        dialogBox.dismiss();

                                    }
                                });


                alertDialogBuilderUserInput.show();


            }
        });

        // This dialog works like the bill number dialog and stores the text in PURPOSE.
        ib_purpose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                View mView = getLayoutInflater().inflate(R.layout.dialog_police, null);
                final EditText mMontant = (EditText) mView.findViewById(R.id.et_montant_dialog);
                mMontant.setVisibility(View.GONE);
                final EditText valeur = (EditText) mView.findViewById(R.id.et_valeur_dialog);
                valeur.setVisibility(View.VISIBLE);
                AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(QrPaiementActivity.this);
                alertDialogBuilderUserInput.setTitle("Purpose");
                alertDialogBuilderUserInput.setView(mView);


                alertDialogBuilderUserInput
                        .setNegativeButton("Annuler", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogBox, int id) {
                                dialogBox.cancel();
                            }
                        })
                        .setPositiveButton("Valider",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialogBox, int id) {
                                        PURPOSE = valeur.getText().toString();
                                        tv_purpose.setText(PURPOSE);
                                        dialogBox.dismiss();

                                    }
                                });


                alertDialogBuilderUserInput.show();


            }
        });

        // The positive button is given a null listener here and replaced after show, so an invalid
        // email leaves the dialog open with an error on the field instead of closing it. Only a
        // value that passes both checks is stored in EMAIL and replaces the "Obligatoire" label.
        ib_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                View mView = getLayoutInflater().inflate(R.layout.dialog_police, null);
                final EditText mMontant = (EditText) mView.findViewById(R.id.et_montant_dialog);
                mMontant.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                mMontant.setVisibility(View.GONE);
                final EditText valeur = (EditText) mView.findViewById(R.id.et_valeur_dialog);
                valeur.setVisibility(View.VISIBLE);
                AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(QrPaiementActivity.this);
                alertDialogBuilderUserInput.setTitle("Email");
                alertDialogBuilderUserInput.setView(mView);


                alertDialogBuilderUserInput
                        .setNegativeButton("Annuler", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogBox, int id) {
                                dialogBox.cancel();
                            }
                        })
                        .setPositiveButton("Valider",
                                null
                        );


                // create and show must come before getButton, because the dialog's buttons exist
                // only once it is shown.
                final AlertDialog dialog = alertDialogBuilderUserInput.create();
                dialog.show();

                // the positive button validates the email before closing the dialog
                Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        boolean istrue;
                        if (valeur.getText().toString().length() <= 25) {
                            String email = valeur.getText().toString();
                            if (TextUtils.isEmpty(email) || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                                istrue = false;
                            } else {
                                istrue = true;
                            }

                            if (istrue) {
                                EMAIL = valeur.getText().toString();
                                tv_email.setText(EMAIL);
                                dialog.dismiss();
                            } else {
                                valeur.setError("L'email saisi n'est pas correct");
                            }
                        } else {
                            valeur.setError("L'email doit avoir une taille inf\u00e9rieure \u00e0 25 caract\u00e8res");
                        }

                    }
                });


            }
        });

        // This dialog uses a separate field, et_mobile_dialog, and hides the free-text one. Its
        // value goes into MOBILE and replaces the "Obligatoire" label shown for
        // additionalConsumerDataRequest "M". There is no format check.
        ib_mobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                View mView = getLayoutInflater().inflate(R.layout.dialog_police, null);
                final EditText mMontant = (EditText) mView.findViewById(R.id.et_mobile_dialog);
                mMontant.setVisibility(View.VISIBLE);
                final EditText valeur = (EditText) mView.findViewById(R.id.et_valeur_dialog);
                valeur.setVisibility(View.GONE);

                AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(QrPaiementActivity.this);
                alertDialogBuilderUserInput.setTitle("Mobile");
                alertDialogBuilderUserInput.setView(mView);


                alertDialogBuilderUserInput
                        .setNegativeButton("Annuler", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogBox, int id) {
                                dialogBox.cancel();
                            }
                        })
                        .setPositiveButton("Valider",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialogBox, int id) {
                                        MOBILE = mMontant.getText().toString();
                                        tv_mobile.setText(MOBILE);
                                        dialogBox.dismiss();

                                    }
                                });


                alertDialogBuilderUserInput.create();
                alertDialogBuilderUserInput.show();


            }
        });

        // The address is free text stored in ADRESSE with no length check. The 25-character and
        // 99-character limits in onCreate apply only to template values read from the QR, not to
        // these entries.
        ib_adresse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                View mView = getLayoutInflater().inflate(R.layout.dialog_police, null);
                final EditText mMontant = (EditText) mView.findViewById(R.id.et_montant_dialog);
                mMontant.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                mMontant.setVisibility(View.GONE);
                final EditText valeur = (EditText) mView.findViewById(R.id.et_valeur_dialog);
                valeur.setVisibility(View.VISIBLE);

                AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(QrPaiementActivity.this);
                alertDialogBuilderUserInput.setTitle("Adresse");
                alertDialogBuilderUserInput.setView(mView);


                alertDialogBuilderUserInput
                        .setNegativeButton("Annuler", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogBox, int id) {
                                dialogBox.cancel();
                            }
                        })
                        .setPositiveButton("Valider",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialogBox, int id) {
                                        ADRESSE = valeur.getText().toString();
                                        tv_adresse.setText(ADRESSE);

                                        dialogBox.dismiss();

                                    }
                                }
                        );

                alertDialogBuilderUserInput.show();


            }
        });

        // ib_montant lets the user enter or change the amount for codes without one. Each valid
        // confirmation resets TOTAL_AMOUNT to the new amount, hides or shows the tip and fee rows
        // again, and reruns qr_payment_process. That fetches the currency again and replaces the
        // regler listener.
        ib_montant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                View mView = getLayoutInflater().inflate(R.layout.dialog_police, null);
                final EditText mMontant = (EditText) mView.findViewById(R.id.et_montant_dialog);


                AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(QrPaiementActivity.this);
                alertDialogBuilderUserInput.setTitle("Montant de la transaction");
                alertDialogBuilderUserInput.setView(mView);


                alertDialogBuilderUserInput
                        .setNegativeButton("Annuler", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogBox, int id) {
                                dialogBox.cancel();
                            }
                        })
                        .setPositiveButton("Valider",
                                null);


                // SOFT_INPUT_STATE_VISIBLE is set before show so that the keyboard opens with the
                // dialog. The listener is replaced after show so that an entry that is too long
                // keeps the dialog open.
                final AlertDialog dialog1 = alertDialogBuilderUserInput.create();
                dialog1.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                dialog1.show();
                dialog1.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // This prompt checks only the length, up to 10 characters. "12345678901"
                        // gets the limit error, and "1500" is accepted and then parsed by
                        // BigDecimal in qr_payment_process.
                        if (mMontant.getText().toString().length() <= 10) {
                            dialog1.hide();
                            TRANSACTION_AMOUNT = mMontant.getText().toString();
                            TOTAL_AMOUNT = TRANSACTION_AMOUNT;
                            if (promptTip) {
                                ll_tip.setVisibility(View.VISIBLE);
                            } else {
                                ll_tip.setVisibility(View.GONE);
                            }

                            // show convenience Fees
                            if (CONVENIENCE_FEE_AMOUNT != null && !CONVENIENCE_FEE_AMOUNT.isEmpty()) {
                                ll_frais.setVisibility(View.VISIBLE);
                                tv_frais.setText(CONVENIENCE_FEE_AMOUNT);
                            } else {
                                ll_frais.setVisibility(View.GONE);
                            }

                            // tv_frais first gets the raw tag text, the fee amount or the
                            // percentage. After the currency lookup, updateFeesFlat or
                            // updateFeesPercentage replaces it with the computed fee prefixed by
                            // devise.
                            if (CONVENIENCE_FEE_PERCENTAGE != null && !CONVENIENCE_FEE_PERCENTAGE.isEmpty()) {
                                ll_frais.setVisibility(View.VISIBLE);
                                tv_frais.setText(CONVENIENCE_FEE_PERCENTAGE);
                            } else {
                                ll_frais.setVisibility(View.GONE);
                            }
                            // process function
                            qr_payment_process();
                        } else {
                            mMontant.setError("Le montant saisi d\u00e9passe la limite autoris\u00e9e");
                        }

                    }
                });
            }
        });


        // The parser returns either error codes or a tag map. A null response skips all of the
        // processing below, so the screen shows only its layout and the back button.
        QrCodeParser parser = new QrCodeParser();
        QrCodeParserResponse parserResponse = parser.parseQrData(urlJsonObj);
        // Check For Parsed Response
        if (parserResponse != null) {
            // Check for Error Codes
            if (parserResponse.getQrError() != null && !parserResponse.getQrError().isEmpty()) {
                // Print Error Code and stop further processing
                Log.i("ddd", "Error Codes : " + parserResponse.getQrError());
                // A parse error ends the activity at once with RESULT_CANCELED, and both "result"
                // and "tag" are set to "QRError". throwError puts the failing tag name there
                // instead.
                Intent intent = new Intent();
                intent.putExtra("result", "QRError");
                intent.putExtra("tag", "QRError");
                setResult(RESULT_CANCELED, intent);
                finish();

            }
            // Check for Parsed Data
            else if (parserResponse.getQrCodeDataMap() != null) {
                Log.i("ddd", "mVisaMerchant Pan : " + parserResponse.getQrCodeDataMap().toString());

                Map<String, Object> map = parserResponse.getQrCodeDataMap();
                // check on additional template

                jsonResponse = "";

                // The additional-data template is a nested map keyed by names such as "billID" or
                // "10". Its presence, and the value stored under "10", decide what kind of code
                // this is.
                HashMap<String, Object> additionalDataHashMap = (HashMap<String, Object>) map.get("additionalDataFieldTemplate");
                // QR STANDARD
                isVisaQr = false;

                if (additionalDataHashMap == null) {
                    isVisaQr = true;

                } else { // true , false = not VISA payment
                    // Worked classification: "10" equal to "true" gives a service code and "10"
                    // equal to "false" gives a cashier code. Both are handled as not isVisaQr. A
                    // missing template, a missing "10", or a value such as "yes" makes isVisaQr
                    // true.
                    if (additionalDataHashMap.get("10") == null || !(additionalDataHashMap.get("10").toString().equals("true") || additionalDataHashMap.get("10").toString().equals("false"))) {
                        isVisaQr = true;
                    }

                }

                ent_raison = "";
                // For codes that are not isVisaQr, TAG_17 to TAG_22 must all be present, because
                // each value is read with toString and a missing tag throws NullPointerException.
                // TAG_17 and TAG_18 mean different things for service codes and cashier codes.
                if (!isVisaQr) {
                    isFromService = additionalDataHashMap.get("10").toString();
                    if (isFromService.equals("true")) {

                        id_sservice = map.get(QRCodeTag.TAG_17.tagName).toString();
                        lib_sservice = map.get(QRCodeTag.TAG_18.tagName).toString();
                    } else {
                        id_caisse = map.get(QRCodeTag.TAG_17.tagName).toString();
                        contact_recepteur = map.get(QRCodeTag.TAG_18.tagName).toString();


                    }
                    // infos obligatoires pour les deux cas
                    matricule = map.get(QRCodeTag.TAG_19.tagName).toString();
                    ent_raison = map.get(QRCodeTag.TAG_20.tagName).toString();
                    ent_id = map.get(QRCodeTag.TAG_21.tagName).toString();
                    other = map.get(QRCodeTag.TAG_22.tagName).toString();

                }
                // init
                POINT_OF_INITIATION = "";
                // These defaults mean that later string joins and equals calls never meet null for
                // these fields. TRANSACTION_AMOUNT, TOTAL_AMOUNT and the convenience-fee fields
                // are not reset here.
                RECIPIENT_PRIMARY_ACCOUNT_NUMBER = "";
                CRC = "";
                mVisaMerchantPan = "";
                TIP_AND_FEE_INDICATOR = "";
                CITY_NAME = "";
                MERCHANT_NAME = "";
                COUNTRY_CODE = "";
                CURRENCY_CODE = "";
                MERCHANT_CATEGORY_CODE = "";
                MERCHANT_ID = "";
                // This branch handles service and cashier codes. Each tag is copied only when
                // present, and none is checked for format, unlike the isVisaQr branch below. The
                // fee percentage defaults to null rather than "", so its row stays hidden when the
                // tag is missing.
                if (!isVisaQr) {

                    String payload_format_indicator = "", merchant_id = "", merchain_category_code = "", currency_code = "", country_code = "", merchant_name = "", city_name = "", tip_and_fee_indicator = "", convenience_fee_percentage = null;
                    if (map.get(QRCodeTag.PAYLOAD_FORMAT_INDICATOR.tagName) != null)
                        payload_format_indicator = map.get(QRCodeTag.PAYLOAD_FORMAT_INDICATOR.tagName).toString();
                    if (map.get(QRCodeTag.MERCHANT_ID.tagName) != null)
                        merchant_id = map.get(QRCodeTag.MERCHANT_ID.tagName).toString();
                    if (map.get(QRCodeTag.MERCHANT_CATEGORY_CODE.tagName) != null)
                        merchain_category_code = map.get(QRCodeTag.MERCHANT_CATEGORY_CODE.tagName).toString();
                    if (map.get(QRCodeTag.CURRENCY_CODE.tagName) != null)
                        currency_code = map.get(QRCodeTag.CURRENCY_CODE.tagName).toString();
                    if (map.get(QRCodeTag.COUNTRY_CODE.tagName) != null)
                        country_code = map.get(QRCodeTag.COUNTRY_CODE.tagName).toString();
                    if (map.get(QRCodeTag.MERCHANT_NAME.tagName) != null)
                        merchant_name = map.get(QRCodeTag.MERCHANT_NAME.tagName).toString();
                    if (map.get(QRCodeTag.CITY_NAME.tagName) != null)
                        city_name = map.get(QRCodeTag.CITY_NAME.tagName).toString();

                    if (map.get(QRCodeTag.TIP_AND_FEE_INDICATOR.tagName) != null)
                        tip_and_fee_indicator = map.get(QRCodeTag.TIP_AND_FEE_INDICATOR.tagName).toString();
                    if (map.get(QRCodeTag.CONVENIENCE_FEE_PERCENTAGE.tagName) != null)
                        convenience_fee_percentage = map.get(QRCodeTag.CONVENIENCE_FEE_PERCENTAGE.tagName).toString();

                    // The merchant account is read under the literal key "mVisaMerchantPan" here,
                    // not through a QRCodeTag constant as in the isVisaQr branch.
                    if (map.get("mVisaMerchantPan") != null)
                        mVisaMerchantPan = map.get("mVisaMerchantPan").toString();

                    CONVENIENCE_FEE_PERCENTAGE = convenience_fee_percentage;
                    TIP_AND_FEE_INDICATOR = tip_and_fee_indicator;
                    CITY_NAME = city_name;
                    MERCHANT_NAME = merchant_name;
                    COUNTRY_CODE = country_code;
                    CURRENCY_CODE = currency_code; // devise initiale
                    MERCHANT_CATEGORY_CODE = merchain_category_code;
                    MERCHANT_ID = merchant_id;


                    // An amount present in the QR is used as it is, without isAmountCorrect.
                    // TOTAL_AMOUNT stays null on this path until updateAmount or a fee method runs
                    // in the currency-lookup callback, so the regler click depends on that
                    // callback having succeeded.
                    if (map.get(QRCodeTag.TRANSACTION_AMOUNT.tagName) != null) {

                        String transaction_amount = map.get(QRCodeTag.TRANSACTION_AMOUNT.tagName).toString();
                        TRANSACTION_AMOUNT = transaction_amount;

                    } else {
                        // no amount in the QR code: it will be prompted
                        isStatic = true;

                    }

                    // The amount prompt is used for service and cashier codes that have no amount.
                    // Pressing "Annuler" leaves the activity open without an amount,
                    // qr_payment_process never runs, and regler gets no listener, so only the back
                    // button remains.
                    if (isStatic) {

                        View mView = getLayoutInflater().inflate(R.layout.dialog_police, null);
                        final EditText mMontant = (EditText) mView.findViewById(R.id.et_montant_dialog);


                        AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(this);
                        alertDialogBuilderUserInput.setTitle("Montant de la transaction"); // statique
                        alertDialogBuilderUserInput.setView(mView);


                        alertDialogBuilderUserInput
                                .setNegativeButton("Annuler", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogBox, int id) {
                                        dialogBox.cancel();
                                    }
                                })
                                .setPositiveButton("Valider",
                                        null);


                        AlertDialog dialog1_s = alertDialogBuilderUserInput.create();
                        dialog1_s.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                        dialog1_s.show();

                        // The listener is replaced after show so that invalid input leaves the
                        // prompt open with an error instead of closing it.
                        dialog1_s.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Validity is checked before length. "0" and "abc" get the "not
                                // valid" error, "12345678901" passes isAmountCorrect but fails the
                                // 10-character limit, and "1500" is accepted.
                                if (!isAmountCorrect(mMontant.getText().toString())) {
                                    mMontant.setError("Le montant saisi n'est pas valide");
                                    return;
                                }
                                if (mMontant.getText().toString().length() <= 10) {
                                    dialog1_s.hide();
                                    TRANSACTION_AMOUNT = mMontant.getText().toString();
                                    TOTAL_AMOUNT = TRANSACTION_AMOUNT;
                                    // show frais si true

                                    if (promptTip) {
                                        ll_tip.setVisibility(View.VISIBLE);
                                    } else {
                                        ll_tip.setVisibility(View.GONE);
                                    }

                                    // show convenience Fees
                                    if (CONVENIENCE_FEE_AMOUNT != null && !CONVENIENCE_FEE_AMOUNT.isEmpty()) {
                                        ll_frais.setVisibility(View.VISIBLE);
                                        tv_frais.setText(CONVENIENCE_FEE_AMOUNT);
                                    } else {
                                        ll_frais.setVisibility(View.GONE);
                                    }

                                    if (CONVENIENCE_FEE_PERCENTAGE != null && !CONVENIENCE_FEE_PERCENTAGE.isEmpty()) {
                                        ll_frais.setVisibility(View.VISIBLE);
                                        tv_frais.setText(CONVENIENCE_FEE_PERCENTAGE);
                                    } else {
                                        ll_frais.setVisibility(View.GONE);
                                    }

                                    // process function
                                    qr_payment_process();
                                } else {
                                    mMontant.setError("Le montant saisi d\u00e9passe la limite autoris\u00e9e");
                                }

                            }
                        });
                    } else {
                        // show frais si true

                        if (promptTip) {
                            ll_tip.setVisibility(View.VISIBLE);
                        } else {
                            ll_tip.setVisibility(View.GONE);
                        }

                        // show convenience Fees
                        if (CONVENIENCE_FEE_AMOUNT != null && !CONVENIENCE_FEE_AMOUNT.isEmpty()) {
                            ll_frais.setVisibility(View.VISIBLE);
                            tv_frais.setText(CONVENIENCE_FEE_AMOUNT);
                        } else {
                            ll_frais.setVisibility(View.GONE);
                        }

                        if (CONVENIENCE_FEE_PERCENTAGE != null && !CONVENIENCE_FEE_PERCENTAGE.isEmpty()) {
                            ll_frais.setVisibility(View.VISIBLE);
                            tv_frais.setText(CONVENIENCE_FEE_PERCENTAGE);
                        } else {
                            ll_frais.setVisibility(View.GONE);
                        }
                        // When the QR already carries an amount, processing continues at once,
                        // with no prompt.
                        qr_payment_process();
                    }

                } else {

                    // PAYLOAD INDICATOR verification
                    Object payloadIndicator = map.get(QRCodeTag.PAYLOAD_FORMAT_INDICATOR.tagName);
                    // From here on, isVisaQr codes go through strict checks. Each failure calls
                    // throwError, which sets RESULT_CANCELED and calls finish, but finish does not
                    // leave this method. Later checks therefore still run unless a return follows,
                    // as it does after the merchant id and amount checks.
                    String paylod_indicator;
                    // The payload format indicator must be exactly two digits. Its value is kept
                    // only in this local variable.
                    if (payloadIndicator != null && isNumeric(payloadIndicator.toString()) && payloadIndicator.toString().length() == 2) {
                        paylod_indicator = payloadIndicator.toString();

                    } else {
                        throwError(QRCodeTag.PAYLOAD_FORMAT_INDICATOR.tagName);
                    }
                    // POINT OF INITIATION verification (Optionnel)
                    Object pointInitiation = map.get(QRCodeTag.POINT_OF_INITIATION.tagName);

                    // The point of initiation is optional. When present it must be "11" or "12",
                    // and it is stored for the request's pointOfInitiation. Below, "11" combined
                    // with no amount marks a code without an amount.
                    if (pointInitiation != null) {
                        if (isNumeric(pointInitiation.toString()) && pointInitiation.toString().length() == 2 && (pointInitiation.toString().equals("11") || pointInitiation.toString().equals("12"))) {
                            POINT_OF_INITIATION = pointInitiation.toString();

                        } else {
                            throwError(QRCodeTag.POINT_OF_INITIATION.tagName);
                        }

                    }

                    // merchant id verification
                    Object merchantId = map.get(QRCodeTag.MERCHANT_ID.tagName);
                    // The merchant id must be 8 to 16 digits. This failure returns at once, which
                    // also keeps qr_payment_process from masking an id that is shorter than its
                    // substring indexes need.
                    if (merchantId != null && isNumeric(merchantId.toString()) && merchantId.toString().length() >= 8 && merchantId.toString().length() <= 16) {
                        MERCHANT_ID = merchantId.toString();

                    } else {
                        throwError(QRCodeTag.MERCHANT_ID.tagName);
                        return;
                    }

                    // merchant_pan verification
                    Object merchantPan = map.get(QRCodeTag.MERCHANT_PAN.tagName);
                    // The merchant account must be 8 to 16 digits. A failure here does not return,
                    // so mVisaMerchantPan keeps its "" default.
                    if (merchantPan != null && isNumeric(merchantPan.toString()) && merchantPan.toString().length() >= 8 && merchantPan.toString().length() <= 16) {
                        mVisaMerchantPan = merchantPan.toString();

                    } else {
                        throwError(QRCodeTag.MERCHANT_PAN.tagName);
                    }

                    // ALIAS_ID (OPTIONNEL)
                    Object aliasID = map.get(QRCodeTag.ALIAS_ID.tagName);
                    // The alias id is optional and must be 6 to 8 digits when present. Its value
                    // is checked but not stored.
                    if (aliasID != null) {
                        if (isNumeric(aliasID.toString()) && aliasID.toString().length() >= 6 && aliasID.toString().length() <= 8) {

                        } else {
                            throwError(QRCodeTag.ALIAS_ID.tagName);
                        }
                    }

                    // MERCHANT_CATEGORY_CODE verification
                    Object merchantCategoryCode = map.get(QRCodeTag.MERCHANT_CATEGORY_CODE.tagName);
                    // The merchant category code must be exactly four digits, such as "1234". It
                    // is sent as merchantCategoryCode.
                    if (merchantCategoryCode != null && isNumeric(merchantCategoryCode.toString()) && merchantCategoryCode.toString().length() == 4) {
                        MERCHANT_CATEGORY_CODE = merchantCategoryCode.toString();

                    } else {
                        throwError(QRCodeTag.MERCHANT_CATEGORY_CODE.tagName);
                    }

                    // CURRENCY_CODE verification
                    Object currencyCode = map.get(QRCodeTag.CURRENCY_CODE.tagName);
                    // The currency code must be exactly three digits. It is sent to the currency
                    // lookup and compared with client_currency_code in process_to_payment.
                    if (currencyCode != null && isNumeric(currencyCode.toString()) && currencyCode.toString().length() == 3) {
                        CURRENCY_CODE = currencyCode.toString();

                    } else {
                        throwError(QRCodeTag.CURRENCY_CODE.tagName);
                    }

                    // Transaction amount verification
                    Object transactionAmount = map.get(QRCodeTag.TRANSACTION_AMOUNT.tagName);
                    Object PointOfInit = map.get(QRCodeTag.POINT_OF_INITIATION.tagName);

                    // Worked cases: point of initiation "11" with no amount gives a code that
                    // needs an amount prompt. A valid amount of up to 13 characters, such as
                    // "250.00", becomes both TRANSACTION_AMOUNT and TOTAL_AMOUNT. "12" with no
                    // amount, or an amount such as "abc", causes an error and a return. No point
                    // of initiation and no amount also leads to the amount prompt.
                    if (PointOfInit != null && PointOfInit.toString().equals("11") && transactionAmount == null) {
                        // static QR code: amount to be entered
                        isStatic = true;
                        ib_montant.setVisibility(View.VISIBLE);

                    } else if (transactionAmount != null && isAmountCorrect(transactionAmount.toString()) && transactionAmount.toString().length() <= 13) {
                        TRANSACTION_AMOUNT = transactionAmount.toString();
                        TOTAL_AMOUNT = TRANSACTION_AMOUNT;

                    } else {

                        if (PointOfInit != null || transactionAmount != null) {
                            throwError(QRCodeTag.TRANSACTION_AMOUNT.tagName);
                            return;
                        } else if (PointOfInit == null && transactionAmount == null) {

                            isStatic = true;
                            ib_montant.setVisibility(View.VISIBLE);
                        }

                    }

                    // TIP_AND_FEE_INDICATOR verification
                    Object tipAndFeeIndicator = map.get(QRCodeTag.TIP_AND_FEE_INDICATOR.tagName);
                    // Tip indicator "01" turns on the tip prompt, and "02" or "03" is only
                    // recorded. Any other value causes an error. If the tag is absent,
                    // TIP_AND_FEE_INDICATOR stays "", and the regler click and the payment request
                    // then add no tip or fee.
                    if (tipAndFeeIndicator != null) {
                        if (isNumeric(tipAndFeeIndicator.toString()) && tipAndFeeIndicator.toString().length() == 2 && (tipAndFeeIndicator.toString().equals("01"))) {

                            promptTip = true;
                            TIP_AND_FEE_INDICATOR = tipAndFeeIndicator.toString();

                        } else if (isNumeric(tipAndFeeIndicator.toString()) && tipAndFeeIndicator.toString().length() == 2 && (tipAndFeeIndicator.toString().equals("02") || tipAndFeeIndicator.toString().equals("03"))) {

                            TIP_AND_FEE_INDICATOR = tipAndFeeIndicator.toString();


                        } else {
                            throwError(QRCodeTag.TIP_AND_FEE_INDICATOR.tagName);
                        }
                    }

                    // CONVENIENCE_FEE_AMOUNT verification
                    Object convenientFeeAmount = map.get(QRCodeTag.CONVENIENCE_FEE_AMOUNT.tagName);
                    Object tipAndFeeIndicat = map.get(QRCodeTag.TIP_AND_FEE_INDICATOR.tagName);

                    // A flat fee is needed only with indicator "02". It must pass isAmountCorrect
                    // and be at most 13 characters, for example "100". Under "02", a missing or
                    // invalid fee causes an error. Under any other indicator the fee tag is
                    // ignored and CONVENIENCE_FEE_AMOUNT is left as it was.
                    if (tipAndFeeIndicat != null && tipAndFeeIndicat.toString().equals("02") && convenientFeeAmount != null && isAmountCorrect(convenientFeeAmount.toString()) && convenientFeeAmount.toString().length() <= 13) {

                        CONVENIENCE_FEE_AMOUNT = convenientFeeAmount.toString();

                    } else {
                        if (tipAndFeeIndicat != null && tipAndFeeIndicat.toString().equals("02")) {
                            throwError(QRCodeTag.CONVENIENCE_FEE_AMOUNT.tagName);
                        }

                    }

                    // CONVENIENCE_FEE_PERCENTAGE Verification
                    Object convenientFeePer = map.get(QRCodeTag.CONVENIENCE_FEE_PERCENTAGE.tagName);
                    Object tipAndFeeIndicat_ = map.get(QRCodeTag.TIP_AND_FEE_INDICATOR.tagName);

                    // A percentage fee is needed only with indicator "03" and follows the same
                    // rules as the flat fee, for example "2.5". Under any other indicator it is
                    // ignored.
                    if (tipAndFeeIndicat_ != null && tipAndFeeIndicat_.toString().equals("03") && convenientFeePer != null && isAmountCorrect(convenientFeePer.toString()) && convenientFeePer.toString().length() <= 13) {

                        CONVENIENCE_FEE_PERCENTAGE = convenientFeePer.toString();


                    } else {

                        if (tipAndFeeIndicat_ != null && tipAndFeeIndicat_.toString().equals("03")) {
                            throwError(QRCodeTag.CONVENIENCE_FEE_PERCENTAGE.tagName);
                        }
                    }

                    // COUNTRY_CODE verification
                    Object countryCode = map.get(QRCodeTag.COUNTRY_CODE.tagName);
                    // Only the length of the country code is checked: it must be exactly two
                    // characters, letters or digits.
                    if (countryCode != null && countryCode.toString().length() == 2) {
                        COUNTRY_CODE = countryCode.toString();

                    } else {

                        throwError(QRCodeTag.COUNTRY_CODE.tagName);
                    }

                    // MERCHANT_NAME verification
                    Object merchantName = map.get(QRCodeTag.MERCHANT_NAME.tagName);
                    // The merchant name must be present and at most 25 characters. An empty name
                    // passes.
                    if (merchantName != null && merchantName.toString().length() <= 25) {
                        MERCHANT_NAME = merchantName.toString();

                    } else {

                        throwError(QRCodeTag.MERCHANT_NAME.tagName);
                    }

                    // CITY_NAME verification
                    Object cityName = map.get(QRCodeTag.CITY_NAME.tagName);
                    // The city name must be present and at most 13 characters. It is shown in
                    // ss_service and tv_localisation and sent as city.
                    if (cityName != null && cityName.toString().length() <= 13) {
                        CITY_NAME = cityName.toString();

                    } else {
                        throwError(QRCodeTag.CITY_NAME.tagName);
                    }

                    // postal code verification (Optionnel)

                    Object postalCode = map.get(QRCodeTag.POSTAL_CODE.tagName);
                    // The postal code is optional and at most 10 characters. Its value is checked
                    // but not stored.
                    if (postalCode != null) {
                        if (postalCode.toString().length() <= 10) {

                        } else {
                            throwError(QRCodeTag.POSTAL_CODE.tagName);
                        }

                    }
                    // CRC verification
                    Object crc_tag = map.get(QRCodeTag.CRC.tagName);
                    // The CRC tag must be present and at most 4 characters. It is not recomputed
                    // here, only stored and sent as "crc".
                    if (crc_tag != null && crc_tag.toString().length() <= 4) {
                        CRC = crc_tag.toString();

                    } else {

                        throwError(QRCodeTag.CRC.tagName);
                    }

                    // ADDITIONAL DATA VERIFICATION
                    HashMap<String, Object> additionnalDataHashMap2 = (HashMap<String, Object>) map.get("additionalDataFieldTemplate");
                    // verifier qu'a chaque balise de cette dernier
                    if (additionnalDataHashMap2 != null) {
                        // Every non-null template value must be at most 25 characters, and their
                        // lengths must add up to at most 99. Four values of 25 characters total
                        // 100 and cause an error. A single 26-character value stops the loop at
                        // once. Null values are skipped and count as zero.
                        int add_temp_l = 0;
                        for (Map.Entry<String, Object> entries : additionnalDataHashMap2.entrySet()) {
                            if (entries.getValue() != null) {
                                if (entries.getValue().toString().length() <= 25) {
                                    add_temp_l += entries.getValue().toString().length();
                                } else {
                                    throwError("Taille " + entries.getKey() + " exc\u00e8de 25");
                                    break;
                                }
                            }
                        }
                        if (add_temp_l > 99) {
                            throwError("Nombre total additionalDataFieldTemplate exc\u00e8de 99");
                        }
                        // bill id
                        Object billID = additionnalDataHashMap2.get("billID");
                        // The same rule applies to each known key. A concrete value is stored,
                        // shown, and its edit button hidden. "***" shows the row but leaves the
                        // value null, so the user must enter it. A key present with a null value
                        // shows both the row and the button. An absent key leaves the row as laid
                        // out. For example, billID "INV42" is fixed, while "***" must be typed in.
                        if (billID != null) {
                            String billID_s = billID.toString();

                            ll_bill_number.setVisibility(View.VISIBLE);

                            // For "***", BILL_NUMBER is left unset, and the regler check rejects
                            // null, so payment waits until the user fills it in with
                            // ib_bill_number.
                            if (!billID_s.equals("***")) {
                                BILL_NUMBER = billID_s;
                                tv_bill_number.setText(billID_s);
                                ib_bill_number.setVisibility(View.GONE);
                            }

                        } else {
                            // containsKey tells a key stored with a null value apart from a key
                            // that is missing, which a null result from get cannot do.
                            if (additionnalDataHashMap2.containsKey("billID")) {
                                ll_bill_number.setVisibility(View.VISIBLE);
                                ib_bill_number.setVisibility(View.VISIBLE);
                            }

                        }
                        // mobile number
                        Object mobileNumber = additionnalDataHashMap2.get("mobileNumber");
                        // The mobile number follows the billID rule and fills MOBILE_NUMBER and
                        // tv_mobile_number.
                        if (mobileNumber != null) {
                            String mNumber = mobileNumber.toString();
                            ll_mobile_number.setVisibility(View.VISIBLE);

                            if (!mNumber.equals("***")) {
                                MOBILE_NUMBER = mNumber;
                                tv_mobile_number.setText(mNumber);
                                ib_mobile_number.setVisibility(View.GONE);
                            }

                        } else {
                            if (additionnalDataHashMap2.containsKey("mobileNumber")) {
                                ll_mobile_number.setVisibility(View.VISIBLE);
                                ib_mobile_number.setVisibility(View.VISIBLE);
                            }

                        }
                        // store id
                        Object storeID = additionnalDataHashMap2.get("storeID");
                        // The store id follows the billID rule and fills STORE_ID.
                        if (storeID != null) {
                            String sID = storeID.toString();
                            ll_store_id.setVisibility(View.VISIBLE);

                            if (!sID.equals("***")) {
                                STORE_ID = sID;
                                tv_store_id.setText(sID);
                                ib_store_id.setVisibility(View.GONE);
                            }

                        } else {
                            if (additionnalDataHashMap2.containsKey("storeID")) {
                                ll_store_id.setVisibility(View.VISIBLE);
                                ib_store_id.setVisibility(View.VISIBLE);
                            }

                        }

                        // loyalty number
                        Object loyaltyNumber = additionnalDataHashMap2.get("loyaltyNumber");
                        // The loyalty number follows the billID rule and fills LOYALTY_NUMBER.
                        if (loyaltyNumber != null) {
                            String lNumber = loyaltyNumber.toString();
                            ll_loyalty_number.setVisibility(View.VISIBLE);

                            if (!lNumber.equals("***")) {
                                LOYALTY_NUMBER = lNumber;
                                tv_loyalty_number.setText(lNumber);
                                ib_loyalty_number.setVisibility(View.GONE);
                            }

                        } else {
                            if (additionnalDataHashMap2.containsKey("loyaltyNumber")) {
                                ll_loyalty_number.setVisibility(View.VISIBLE);
                                ib_loyalty_number.setVisibility(View.VISIBLE);
                            }

                        }
                        // reference id
                        Object referenceID = additionnalDataHashMap2.get("referenceID");
                        // The reference id follows the billID rule and fills REFERENCE_ID.
                        if (referenceID != null) {
                            String rID = referenceID.toString();
                            ll_reference_id.setVisibility(View.VISIBLE);

                            if (!rID.equals("***")) {
                                REFERENCE_ID = rID;
                                tv_reference_id.setText(rID);
                                ib_reference_id.setVisibility(View.GONE);
                            }

                        } else {
                            if (additionnalDataHashMap2.containsKey("referenceID")) {
                                ll_reference_id.setVisibility(View.VISIBLE);
                                ib_reference_id.setVisibility(View.VISIBLE);
                            }

                        }
                        // consumer id
                        Object consumerID = additionnalDataHashMap2.get("consumerID");
                        // The consumer id follows the billID rule and fills CONSUMER_ID.
                        if (consumerID != null) {
                            String cID = consumerID.toString();
                            ll_consumer_id.setVisibility(View.VISIBLE);

                            if (!cID.equals("***")) {
                                CONSUMER_ID = cID;
                                tv_consumer_id.setText(cID);
                                ib_consumer_id.setVisibility(View.GONE);
                            }

                        } else {
                            if (additionnalDataHashMap2.containsKey("consumerID")) {
                                ll_consumer_id.setVisibility(View.VISIBLE);
                                ib_consumer_id.setVisibility(View.VISIBLE);
                            }

                        }

                        // terminal id
                        Object terminalID = additionnalDataHashMap2.get("terminalID");
                        // The terminal id follows the billID rule and fills TERMINAL_ID.
                        if (terminalID != null) {
                            String tID = terminalID.toString();
                            ll_terminal_id.setVisibility(View.VISIBLE);

                            if (!tID.equals("***")) {
                                TERMINAL_ID = tID;
                                tv_terminal_id.setText(tID);
                                ib_terminal_id.setVisibility(View.GONE);
                            }

                        } else {
                            if (additionnalDataHashMap2.containsKey("terminalID")) {
                                ll_terminal_id.setVisibility(View.VISIBLE);
                                ib_terminal_id.setVisibility(View.VISIBLE);
                            }

                        }

                        // purpose
                        Object purpose = additionnalDataHashMap2.get("purpose");
                        // The purpose follows the billID rule and fills PURPOSE.
                        if (purpose != null) {
                            String pPose = purpose.toString();
                            ll_purpose.setVisibility(View.VISIBLE);

                            if (!pPose.equals("***")) {
                                PURPOSE = pPose;
                                tv_purpose.setText(pPose);
                                ib_purpose.setVisibility(View.GONE);
                            }

                        } else {
                            if (additionnalDataHashMap2.containsKey("purpose")) {
                                ll_purpose.setVisibility(View.VISIBLE);
                                ib_purpose.setVisibility(View.VISIBLE);
                            }

                        }

                        // additional consumer data request
                        Object ACR = additionnalDataHashMap2.get("additionalConsumerDataRequest");
                        // The consumer data request asks the payer for an address, an email or a
                        // mobile number. The switch compares the whole string, so only exactly
                        // "A", "E" or "M" shows a row. Any other value shows nothing.
                        if (ACR != null) {
                            String acr = ACR.toString();

                            switch (acr) {
                                case "A":
                                    ll_adresse.setVisibility(View.VISIBLE);
                                    // "Obligatoire" is only the label text. ADRESSE stays null
                                    // until the dialog sets it, and the regler check rejects both
                                    // null and that word, so payment waits for real input.
                                    tv_adresse.setText("Obligatoire");
                                    ib_adresse.setVisibility(View.VISIBLE);
                                    break;
                                case "E":
                                    ll_email.setVisibility(View.VISIBLE);
                                    tv_email.setText("Obligatoire");
                                    ib_email.setVisibility(View.VISIBLE);
                                    break;
                                case "M":
                                    ll_mobile.setVisibility(View.VISIBLE);
                                    tv_mobile.setText("Obligatoire");
                                    ib_mobile.setVisibility(View.VISIBLE);
                                    break;
                            }

                        }
                        // This first fill of the list does not last, because each regler click
                        // clears additionnalsData and rebuilds it from the visible rows.
                        for (Object value : additionnalDataHashMap2.values().toArray()) {
                            additionnalsData.add((String) value);
                        }

                    }

                    // END ADDITIONAL INFORMATION VERIFICATION
                    if (isStatic) {

                        // This amount prompt for isVisaQr codes works like the one in the other
                        // branch. Cancelling leaves the activity open without an amount, and
                        // regler is never armed.
                        View mView = getLayoutInflater().inflate(R.layout.dialog_police, null);
                        final EditText mMontant = (EditText) mView.findViewById(R.id.et_montant_dialog);


                        AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(this);
                        alertDialogBuilderUserInput.setTitle("Montant de la transaction");
                        alertDialogBuilderUserInput.setView(mView);


                        alertDialogBuilderUserInput
                                .setNegativeButton("Annuler", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogBox, int id) {
                                        dialogBox.cancel();
                                    }
                                })
                                .setPositiveButton("Valider",
                                        null);


                        final AlertDialog dialog1_ = alertDialogBuilderUserInput.create();
                        dialog1_.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                        dialog1_.show();
                        // The listener is replaced after show so that an invalid or too-long
                        // amount leaves the prompt open with an error.
                        dialog1_.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                if (!isAmountCorrect(mMontant.getText().toString())) {
                                    mMontant.setError("Le montant saisi n'est pas valide");
                                    return;
                                }
                                // Worked limits: "1500" is accepted. An amount with more than 10
                                // characters is refused here, although a QR amount may have up to
                                // 13 characters.
                                if (mMontant.getText().toString().length() <= 10) {
                                    dialog1_.hide();
                                    TRANSACTION_AMOUNT = mMontant.getText().toString();
                                    TOTAL_AMOUNT = TRANSACTION_AMOUNT;
                                    // process function
                                    if (promptTip) {
                                        ll_tip.setVisibility(View.VISIBLE);
                                    } else {
                                        ll_tip.setVisibility(View.GONE);
                                    }

                                    // show convenience Fees
                                    if (CONVENIENCE_FEE_AMOUNT != null && !CONVENIENCE_FEE_AMOUNT.isEmpty()) {
                                        ll_frais.setVisibility(View.VISIBLE);
                                        tv_frais.setText(CONVENIENCE_FEE_AMOUNT);
                                    } else {
                                        ll_frais.setVisibility(View.GONE);
                                    }

                                    if (CONVENIENCE_FEE_PERCENTAGE != null && !CONVENIENCE_FEE_PERCENTAGE.isEmpty()) {
                                        ll_frais.setVisibility(View.VISIBLE);
                                        tv_frais.setText(CONVENIENCE_FEE_PERCENTAGE);
                                    } else {
                                        ll_frais.setVisibility(View.GONE);
                                    }
                                    qr_payment_process();
                                } else {
                                    mMontant.setError("Le montant saisi d\u00e9passe la limite autoris\u00e9e");
                                }

                            }
                        });
                    } else {
                        // show frais si true

                        if (promptTip) {
                            ll_tip.setVisibility(View.VISIBLE);
                        } else {
                            ll_tip.setVisibility(View.GONE);
                        }

                        // show convenience Fees
                        if (CONVENIENCE_FEE_AMOUNT != null && !CONVENIENCE_FEE_AMOUNT.isEmpty()) {
                            ll_frais.setVisibility(View.VISIBLE);
                            tv_frais.setText(CONVENIENCE_FEE_AMOUNT);
                        } else {
                            ll_frais.setVisibility(View.GONE);
                        }

                        if (CONVENIENCE_FEE_PERCENTAGE != null && !CONVENIENCE_FEE_PERCENTAGE.isEmpty()) {
                            ll_frais.setVisibility(View.VISIBLE);
                            tv_frais.setText(CONVENIENCE_FEE_PERCENTAGE);
                        } else {
                            ll_frais.setVisibility(View.GONE);
                        }
                        // When the QR carries a valid amount, processing continues at once, with
                        // no prompt.
                        qr_payment_process();
                    }

                }
            }

        }

        // The back button ends the activity with RESULT_CANCELED and no extras.
        ImageButton ib_back = (ImageButton) findViewById(R.id.ibBack);
        ib_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

    }

    /**
     * Ends the activity with RESULT_CANCELED and extras "result" set to "QRError" and "tag" set to
     * the argument. Some callers pass a tag name and others a French message about sizes or
     * limits, so "tag" does not always name a tag. Control returns to the caller after finish.
     */
    public final void throwError(String tag) {
        Intent intent = new Intent();
        intent.putExtra("result", "QRError");
        intent.putExtra("tag", tag);
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    /**
     * Used when there is no fee. TOTAL_AMOUNT is passed through BigDecimal, so "1500" stays "1500"
     * and "12.50" stays "12.50". The tip and additional-amount labels show "devise 0". It is
     * called only from the currency-lookup callback, after devise is set.
     */
    public final void updateAmount() {

        TOTAL_AMOUNT = new BigDecimal(TRANSACTION_AMOUNT).toString();
        tv_tip.setText(devise + " 0");
        tv_total_additionnals.setText(devise + " 0");
        tv_total_amount.setText(devise + " " + TOTAL_AMOUNT);

        SpannableString str = new SpannableString(devise + " " + TOTAL_AMOUNT);
        str.setSpan(new ForegroundColorSpan(Color.GREEN), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        regler.setText("R\u00e9gler" + "   " + str);

    }

    /**
     * Adds the flat fee to the base amount. For example, 1500 plus 100 gives TOTAL_AMOUNT "1600",
     * with both fee labels showing "devise 100".
     */
    public final void updateFeesFlat() {

        TOTAL_AMOUNT = new BigDecimal(TRANSACTION_AMOUNT).add(new BigDecimal(CONVENIENCE_FEE_AMOUNT)).toString();


        tv_frais.setText(devise + " " + CONVENIENCE_FEE_AMOUNT);
        tv_total_additionnals.setText(devise + " " + CONVENIENCE_FEE_AMOUNT);
        tv_total_amount.setText(devise + " " + TOTAL_AMOUNT);

        SpannableString str = new SpannableString(devise + " " + TOTAL_AMOUNT);
        str.setSpan(new ForegroundColorSpan(Color.GREEN), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        regler.setText("R\u00e9gler" + "   " + str);


    }

    // functions between initial amount and others fees
    public final void updateFeesPercentage() {

        // Worked example: 333.33 × 1.5 = 499.995, which divided by 100 gives 4.99995. CEILING at
        // scale 2 rounds this up to 5.00, so the total is 338.33. Dividing by 100 always ends, so
        // divide needs no MathContext. The regler click repeats this calculation for indicator
        // "03".
        BigDecimal part_pourcentage = new BigDecimal(TRANSACTION_AMOUNT).multiply(new BigDecimal(CONVENIENCE_FEE_PERCENTAGE)).divide(new BigDecimal(100)).setScale(2, RoundingMode.CEILING);
        BigDecimal somme_total = new BigDecimal(TRANSACTION_AMOUNT).add(part_pourcentage);

        CONVENIENCE_FEE_AMOUNT = part_pourcentage.toString();
        TOTAL_AMOUNT = somme_total.toString();

        tv_frais.setText(devise + " " + CONVENIENCE_FEE_AMOUNT);
        tv_total_additionnals.setText(devise + " " + CONVENIENCE_FEE_AMOUNT);
        tv_total_amount.setText(devise + " " + TOTAL_AMOUNT);

        SpannableString str = new SpannableString(devise + " " + TOTAL_AMOUNT);
        str.setSpan(new ForegroundColorSpan(Color.GREEN), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        regler.setText("R\u00e9gler" + "   " + str);


    }

    // when the QR CODE payment process starts
    public final void qr_payment_process() {

        // Amounts that are not above zero are refused here, so "0.00", which passes
        // isAmountCorrect, still gets only a toast and never arms regler. TRANSACTION_AMOUNT must
        // be set and parseable before this runs.
        if (new BigDecimal(TRANSACTION_AMOUNT).compareTo(new BigDecimal(0)) > 0) {

            // Service codes show the service label and hide details. Cashier codes show `other`
            // and hide ss_service. Both use ent_raison as the merchant name.
            if (!isVisaQr) {
                if (isFromService.equals("true")) {
                    ss_service.setText(lib_sservice);
                    details.setVisibility(View.GONE);

                } else {
                    details.setText(other);
                    ss_service.setVisibility(View.GONE);

                }

                marchand.setText(ent_raison);
            } else {
                marchand.setText(MERCHANT_NAME);
                ss_service.setText(CITY_NAME);
                // Worked mask: MERCHANT_ID "1234567890123456" is shown as "1234 56** **** 3456",
                // keeping four digits, then two, then the last four. The 8-to-16-digit check in
                // onCreate keeps these indexes in range.
                tv_merchant_id.setText("ID Marchand : " + MERCHANT_ID.substring(0, 4) + " " + MERCHANT_ID.substring(4, 6) + "** **** " + MERCHANT_ID.substring(MERCHANT_ID.length() - 4));
                details.setVisibility(View.GONE);

            }

            montant.setText(TRANSACTION_AMOUNT);
            HashMap<String, String> params1 = new HashMap<>();
            // The numeric CURRENCY_CODE is sent to the currency endpoint. Its answer provides
            // devise, the alphabetic code, and pays, the label shown after CITY_NAME.
            params1.put("code_devise", CURRENCY_CODE);

            Utils.api_call(this, "https://internal.payments.example/v4-003/devises.php", 1, params1, new Utils.ResponseCallback() {
                @Override
                public void OnSuccess(String response) {
                    try {
                        JSONObject json = new JSONObject(response);
                        // Only success 1 fills devise and pays and updates the totals. On any
                        // other answer the labels keep their layout text, and TOTAL_AMOUNT may
                        // still be null for codes whose amount came from the QR.
                        if (json.getInt("success") == 1) {
                            JSONObject json_devise = json.getJSONObject("data");
                            devise = json_devise.getString("code_alpha_devise");
                            pays = json_devise.getString("entite_devise");
                            tv_localisation.setText(CITY_NAME + ", " + pays);
                            ccy.setText(devise);

                            // A flat fee takes priority over a percentage, and updateAmount is
                            // used only when neither is set. For example, amount "100" with
                            // percentage "2.5" gives fee 2.50 and total 102.50.
                            if (CONVENIENCE_FEE_AMOUNT != null && !CONVENIENCE_FEE_AMOUNT.isEmpty()) {
                                updateFeesFlat();
                            } else if (CONVENIENCE_FEE_PERCENTAGE != null && !CONVENIENCE_FEE_PERCENTAGE.isEmpty()) {
                                updateFeesPercentage();
                            } else {
                                updateAmount();
                            }

                            progressDialog.dismiss();

                        } else {
                            Toast.makeText(QrPaiementActivity.this, json.getString("msg"), Toast.LENGTH_LONG).show();
                            progressDialog.dismiss();
                        }

                    } catch (JSONException ex) {
                        ex.printStackTrace();
                        progressDialog.dismiss();
                    }

                }

                @Override
                public void OnError(String response) {

                }
            });


            // Each run of qr_payment_process sets a new listener on regler, replacing the last
            // one, so only the latest amount and fee values are used.
            regler.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    ArrayList<String> additionnalsData_ = new ArrayList<>();
                    // The list is rebuilt from scratch on every click, in a fixed order from bill
                    // number through address. The order matters because visa_call_merchant sends
                    // element 0 and element 1 as separate identifiers. For example, visible bill
                    // and store rows give [BILL_NUMBER, STORE_ID].
                    additionnalsData.clear();
                    if (ll_bill_number.getVisibility() == View.VISIBLE) {
                        additionnalsData.add(BILL_NUMBER);
                    }
                    if (ll_mobile_number.getVisibility() == View.VISIBLE) {
                        additionnalsData.add(MOBILE_NUMBER);
                    }
                    if (ll_store_id.getVisibility() == View.VISIBLE) {
                        additionnalsData.add(STORE_ID);
                    }
                    if (ll_loyalty_number.getVisibility() == View.VISIBLE) {
                        additionnalsData.add(LOYALTY_NUMBER);
                    }
                    if (ll_reference_id.getVisibility() == View.VISIBLE) {
                        additionnalsData.add(REFERENCE_ID);
                    }
                    if (ll_consumer_id.getVisibility() == View.VISIBLE) {
                        additionnalsData.add(CONSUMER_ID);
                    }
                    if (ll_terminal_id.getVisibility() == View.VISIBLE) {
                        additionnalsData.add(TERMINAL_ID);
                    }
                    if (ll_purpose.getVisibility() == View.VISIBLE) {
                        additionnalsData.add(PURPOSE);
                    }
                    if (ll_email.getVisibility() == View.VISIBLE) {
                        additionnalsData.add(EMAIL);
                    }
                    if (ll_mobile.getVisibility() == View.VISIBLE) {
                        additionnalsData.add(MOBILE);
                    }
                    if (ll_adresse.getVisibility() == View.VISIBLE) {
                        additionnalsData.add(ADRESSE);
                    }
                    // calcule des sommes
                    if (TIP_AND_FEE_INDICATOR.equals("01")) {

                        // For indicator "01" the current tip is added. "02" adds the flat fee, and
                        // "03" recomputes the percentage fee and writes it back to
                        // CONVENIENCE_FEE_AMOUNT. With "" the total stays as the update methods
                        // left it. For example, 1500 with tip "200" gives "1700".
                        BigDecimal somme = new BigDecimal(TRANSACTION_AMOUNT).add(new BigDecimal(TIP));
                        TOTAL_AMOUNT = somme.toString();
                    } else if (TIP_AND_FEE_INDICATOR.equals("02")) {
                        BigDecimal somme = new BigDecimal(TRANSACTION_AMOUNT).add(new BigDecimal(CONVENIENCE_FEE_AMOUNT));
                        TOTAL_AMOUNT = somme.toString();
                    } else if (TIP_AND_FEE_INDICATOR.equals("03")) {
                        BigDecimal part_pourcentage = new BigDecimal(TRANSACTION_AMOUNT).multiply(new BigDecimal(CONVENIENCE_FEE_PERCENTAGE)).divide(new BigDecimal(100)).setScale(2, RoundingMode.CEILING);
                        BigDecimal somme_total = new BigDecimal(TRANSACTION_AMOUNT).add(part_pourcentage);
                        CONVENIENCE_FEE_AMOUNT = part_pourcentage.toString();
                        TOTAL_AMOUNT = somme_total.toString();
                    }
                    // Payment goes ahead only if every collected value is non-null, not blank, and
                    // not the word "obligatoire" in any letter case after trimming. A single
                    // missing value shows the toast and nothing is sent. An empty list skips the
                    // check.
                    if (additionnalsData.size() != 0) {
                        boolean isOk = true;
                        for (String ele : additionnalsData) {
                            if (ele == null || ele.trim().isEmpty() || ele.trim().toLowerCase().equals("obligatoire")) {
                                isOk = false;
                            }

                        }
                        if (isOk) {
                            process_to_payment();
                        } else {
                            Toast.makeText(QrPaiementActivity.this, "Les infos additionnelles sont obligatoires", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        process_to_payment();
                    }


                }
            });

            Log.e("Parsing effectue ", jsonResponse);


        } else {
            // A non-positive amount only shows a toast and logs the problem. Nothing is displayed
            // and regler is not armed.
            Toast.makeText(getApplicationContext(), "Soucis de reception des donn\u00e9es ", Toast.LENGTH_LONG).show();
            Log.e("Soucis de reception", "donn\u00e9es non re\u00e7u");
        }
    }

    /**
     * When CURRENCY_CODE equals client_currency_code, TOTAL_AMOUNT is copied to TOTAL_AMOUNT_LOCAL
     * and the PIN step starts at once. Otherwise the conversion endpoint is asked first, and its
     * destinationAmount becomes TOTAL_AMOUNT_LOCAL. Any failure dismisses the spinner, and the
     * user can press regler again.
     */
    public final void process_to_payment() {

        if (!CURRENCY_CODE.equals(client_currency_code)) { // si differentes devises

            // init devise conversion INFOS
            HashMap<String, String> params = new HashMap<>();
            // The conversion request sends TOTAL_AMOUNT, tip or fee included, from the QR currency
            // into the client currency, with markuprate fixed at "1".
            params.put("destinationcurrencycode", client_currency_code);
            params.put("markuprate", "1");
            params.put("sourceamount", TOTAL_AMOUNT);
            params.put("sourcecurrencycode", CURRENCY_CODE);

            progressDialog.show();

            Utils.api_call(QrPaiementActivity.this, "https://internal.payments.example/v4-003/conversion.php", 1, params, new Utils.ResponseCallback() {
                @Override
                public void OnSuccess(String response) {

                    try {
                        JSONObject json = new JSONObject(response);
                        if (json.getBoolean("status")) {
                            JSONObject json_conversion = json.getJSONObject("data");
                            // TOTAL_AMOUNT_LOCAL must be set before visa_call_merchant runs,
                            // because the payment request sends it as transaction_montant.
                            TOTAL_AMOUNT_LOCAL = json_conversion.getString("destinationAmount");

                            visa_call_merchant();
                        } else {
                            Toast.makeText(QrPaiementActivity.this, json.getString("msg"), Toast.LENGTH_LONG).show();

                            progressDialog.dismiss();
                        }

                    } catch (JSONException ex) {
                        ex.printStackTrace();
                        progressDialog.dismiss();
                    }

                }

                @Override
                public void OnError(String response) {
                    progressDialog.dismiss();
                    Toast.makeText(QrPaiementActivity.this, "Erreur de connexion", Toast.LENGTH_LONG).show();
                }
            });
        } else {
            // envoyer vers visa directement
            TOTAL_AMOUNT_LOCAL = TOTAL_AMOUNT;
            visa_call_merchant();
        }
    }


    // call visa with payment data
    public final void visa_call_merchant() {
        // Shows the PIN dialog. Nothing happens until six digits have been entered. A matching PIN
        // triggers a chain of three requests: alias lookup, push payment, and, if needed, a status
        // query.
        final LayoutInflater inflater = LayoutInflater.from(QrPaiementActivity.this);
        final View dialogView = inflater.inflate(R.layout.dialog_pin, null);
        final IndicatorDots indicatorDots = (IndicatorDots) dialogView.findViewById(R.id.indicator_dotsD);
        final PinLockView pinLockView = (PinLockView) dialogView.findViewById(R.id.pin_lock_viewD);

        AlertDialog.Builder builder =
                new AlertDialog.Builder(QrPaiementActivity.this);
        builder.setView(dialogView);
        alertDialogPaie = builder.create();
        alertDialogPaie.setCancelable(true);
        alertDialogPaie.show();


        pinLockView.attachIndicatorDots(indicatorDots);
        // setPinLength(6) makes onComplete fire after the sixth digit. onEmpty and onPinChange do
        // nothing.
        pinLockView.setPinLength(6);


        pinLockView.setPinLockListener(new PinLockListener() {
            @Override
            public void onComplete(String pin) {
                // The view is reset before checking, so after a wrong PIN the user can type again
                // in the same dialog.
                pinLockView.resetPinLockView();

                try {
                    String mpin = Utils.getUser_mdp();
                    String pinEncrpte = pin;
                    // The typed PIN is compared as plain text with Utils.getUser_mdp(). A mismatch
                    // shows a toast and keeps the dialog open. Any exception thrown while the
                    // lookup request is built is caught and only printed, so the dialog and
                    // spinner are left as they were.
                    if (pinEncrpte.equals(mpin)) {


                        progressDialog.show();

                        String Alias;

                        // The alias is the country dialling prefix without its "+" followed by the
                        // client contact. For example, "+99" and "12345" give "9912345".
                        Alias = Utils.user_data.pays_indicatif.replace("+", "") + Utils.user_data.client_contact;
                        HashMap<String, String> params = new HashMap<>();

                        params.put("alias", Alias);
                        params.put("businessApplicationId", "PP");
                        progressDialog.show();
                        Utils.api_call(QrPaiementActivity.this, "https://mvs.payments.example/index.php/api_v1/VD/Alias/ResolveAlias", 1, params, new Utils.ResponseCallback() {
                            @Override
                            public void OnSuccess(String response) {

                                try {
                                    // The PIN dialog is closed as soon as the alias answer
                                    // arrives, whatever its content.
                                    alertDialogPaie.dismiss();
                                    JSONObject json = new JSONObject(response);
                                    if (json.getBoolean("status")) {
                                        JSONObject json_data = json.getJSONObject("data");
                                        progressDialog.dismiss();

                                        // The resolved account becomes senderAccountNumber in the
                                        // request and moyen_paiement in the success result.
                                        client_pan = json_data.getString("recipientPrimaryAccountNumber");

                                        // preparation de la data vers visa
                                        DateFormat tdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
                                        tdf.setTimeZone(TimeZone.getTimeZone("GMT"));
                                        String transmissionDateTimePurchase = tdf.format(new Date());

                                        // This copy is used only to take the last four digits for
                                        // the masked merchant_pan field below.
                                        RECIPIENT_PRIMARY_ACCOUNT_NUMBER = mVisaMerchantPan;
                                        HashMap<String, String> params_ = new HashMap<>();
                                        Random rand = new Random();
                                        // Several acquirer and identity values are fixed in the
                                        // request. amount carries TOTAL_AMOUNT in the code's
                                        // currency, while transaction_montant below carries
                                        // TOTAL_AMOUNT_LOCAL in the client currency.
                                        params_.put("acquirerCountryCode", "384"); // pays d'origine
                                        params_.put("acquiringBin", "429890");
                                        params_.put("amount", TOTAL_AMOUNT);
                                        params_.put("city", CITY_NAME);
                                        params_.put("country", COUNTRY_CODE);
                                        params_.put("idCode", "CA-IDCode-77765");
                                        params_.put("name", MERCHANT_NAME);
                                        params_.put("recipientPrimaryAccountNumber", mVisaMerchantPan);

                                        // Only the first two collected values are sent. With three
                                        // visible rows, the third value is dropped, so the order
                                        // fixed in the regler click decides which values travel.
                                        if (additionnalsData.size() == 1) {
                                            params_.put("referenceNumberPurchaseIdentifier", additionnalsData.get(0));
                                        } else if (additionnalsData.size() >= 2) {
                                            params_.put("referenceNumberPurchaseIdentifier", additionnalsData.get(0));
                                            params_.put("secondaryId", additionnalsData.get(1));
                                        }

                                        params_.put("senderAccountNumber", client_pan); // compte emetteur
                                        params_.put("senderName", Utils.user_data.client_name + " " + Utils.user_data.client_prenom);
                                        params_.put("transactionCurrencyCode", CURRENCY_CODE);
                                        params_.put("merchantCategoryCode", MERCHANT_CATEGORY_CODE);
                                        params_.put("transaction_montant", TOTAL_AMOUNT_LOCAL);
                                        params_.put("transaction_frais", "0");

                                        params_.put("sous_service_id", "64");
                                        params_.put("trans_type", "C");

                                        params_.put("id_client", Utils.user_data.client_id);
                                        // These optional keys are added only when set, which
                                        // happens only for cashier codes.
                                        if (id_caisse != null) {
                                            params_.put("id_caisse", id_caisse);
                                        }


                                        // Service and cashier codes add merchant-side identifiers.
                                        // isVisaQr codes add merchant details in the clear plus
                                        // masked copies of the account. For example,
                                        // "4000123412341234" becomes "4000 **** **** 1234", and
                                        // merchant_pan ends in "....1234".
                                        if (!isVisaQr) {
                                            params_.put("trans_type_recepteur", "M");
                                            params_.put("trans_details", other);
                                            params_.put("ent_id", ent_id);
                                            params_.put("matricule_client", matricule);

                                        } else {
                                            params_.put("trans_type_recepteur", "V"); // V = TYPE QRCODE VISA
                                            params_.put("mVisaMerchantID", MERCHANT_ID);
                                            //partial data
                                            params_.put("mVisaMerchantPan", mVisaMerchantPan.substring(0, 4) + " **** **** " + mVisaMerchantPan.substring(mVisaMerchantPan.length() - 4));
                                            params_.put("merchantName", MERCHANT_NAME);
                                            params_.put("merchantCategoryCode", MERCHANT_CATEGORY_CODE);
                                            params_.put("cityName", CITY_NAME);
                                            params_.put("crc", CRC);
                                            params_.put("countryCode", COUNTRY_CODE);
                                            params_.put("pointOfInitiation", POINT_OF_INITIATION);

                                            params_.put("transaction_amount", TOTAL_AMOUNT);
                                            params_.put("currency_code_alpha", devise);

                                            //partial data
                                            params_.put("merchant_pan", "Carte VISA ...." + RECIPIENT_PRIMARY_ACCOUNT_NUMBER.substring(RECIPIENT_PRIMARY_ACCOUNT_NUMBER.length() - 4));

                                            // Indicator "01" sends the tip unless it is exactly
                                            // "0". "02" and "03" both send CONVENIENCE_FEE_AMOUNT,
                                            // which for "03" was computed in the regler click.
                                            if (TIP_AND_FEE_INDICATOR.equals("01")) {
                                                if (!TIP.equals("0")) {
                                                    params_.put("transactionFeeAmt", TIP);
                                                }
                                            } else if (TIP_AND_FEE_INDICATOR.equals("02")) {
                                                params_.put("transactionFeeAmt", CONVENIENCE_FEE_AMOUNT);
                                            } else if (TIP_AND_FEE_INDICATOR.equals("03")) {
                                                params_.put("transactionFeeAmt", CONVENIENCE_FEE_AMOUNT);
                                            }

                                        }
                                        if (contact_recepteur != null) {
                                            params_.put("client_contact_recepteur", contact_recepteur);
                                        }

                                        params_.put("client_contact", Utils.user_data.client_contact);

                                        // The full merchant account is encrypted with
                                        // Utils.encryptionKey and Utils.iv through Java_AES_Cipher
                                        // and sent as pan_encrypt.
                                        progressDialog.show();
                                        // encryptage du pan
                                        params_.put("pan_encrypt", Java_AES_Cipher.encrypt(Utils.encryptionKey, Utils.iv, mVisaMerchantPan));

                                        // The push payment is the last step. A boolean "status"
                                        // true ends the activity with RESULT_OK and the payment
                                        // details as extras, and any other answer goes through the
                                        // failure checks below.
                                        Utils.api_call(QrPaiementActivity.this, "https://internal.payments.example/v4-003/merchant_push_payment.php", 1, params_, new Utils.ResponseCallback() {
                                            @Override
                                            public void OnSuccess(String response) {
                                                try {
                                                    JSONObject json = new JSONObject(response);

                                                    if (json.getBoolean("status")) {
                                                        progressDialog.dismiss();
                                                        Intent it = new Intent();
                                                        it.putExtra("result", "Success");
                                                        it.putExtra("isService", false);
                                                        it.putExtra("marchand", MERCHANT_NAME);
                                                        it.putExtra("montant", TOTAL_AMOUNT);
                                                        it.putExtra("moyen_paiement", client_pan); // moyen de paiement
                                                        it.putExtra("devise", devise); // devise
                                                        it.putExtra("merchant_id", MERCHANT_ID);
                                                        it.putExtra("localisation", CITY_NAME + ", " + pays);
                                                        it.putExtra("type_paiement", "VISA");

                                                        setResult(RESULT_OK, it);
                                                        finish();
                                                    } else {

                                                        // Failures are matched by plain text in the raw
                                                        // response. "API Internal Error: 1001" ends with
                                                        // result "PaymentError", and "errorMessage" ends
                                                        // through throwError with a limit message. After
                                                        // these checks the nested data of the answer is
                                                        // examined.
                                                        if (response.contains("API Internal Error: 1001")) {
                                                            Intent intent = new Intent();
                                                            intent.putExtra("result", "PaymentError");
                                                            setResult(RESULT_CANCELED, intent);
                                                            finish();

                                                        } else if (response.contains("errorMessage")) {
                                                            throwError("Le montant de la transaction depasse la limite autoris\u00e9e");
                                                        }

                                                        // transaction still in progress: query its status
                                                        if (!json.isNull("data") && !json.getJSONObject("data").isNull("data") && !json.getJSONObject("data").getJSONObject("data").isNull("statusCode") && json.getJSONObject("data").getJSONObject("data").getString("statusCode").equals("IN_PROGRESS")) {
                                                            // A nested data.data.statusCode of "IN_PROGRESS"
                                                            // makes the code copy the acquiring BIN, trace audit
                                                            // number and retrieval reference number into a
                                                            // single status query. There is no retry.
                                                            String acquirerBin_ = json.getJSONObject("data").getJSONObject("data").getString("acquiringBin");
                                                            String transactionStanN_ = json.getJSONObject("data").getJSONObject("data").getString("systemsTraceAuditNumber");
                                                            String retrievalReferenceN_ = json.getJSONObject("data").getJSONObject("data").getString("retrievalReferenceNumber");

                                                            // check transaction query

                                                            HashMap<String, String> params_1 = new HashMap<>();

                                                            params_1.put("acquiringBin", acquirerBin_);
                                                            params_1.put("systemsTraceAuditNumber", transactionStanN_);
                                                            params_1.put("retrievalReferenceNumber", retrievalReferenceN_);

                                                            Utils.api_call(QrPaiementActivity.this, "https://mvs.payments.example/index.php/api_v1/VD/Query/transactionquery", 1, params_1, new Utils.ResponseCallback() {
                                                                @Override
                                                                public void OnSuccess(String response) {
                                                                    try {
                                                                        JSONObject json = new JSONObject(response);
                                                                        if (json.getBoolean("status")) {
                                                                            // The query's statusCode decides the outcome.
                                                                            // "COMPLETED" finishes with the same extras as a
                                                                            // direct success, and any other status goes through
                                                                            // the same text checks as the push payment.
                                                                            String statusCode = json.getJSONObject("data").getString("statusCode");

                                                                            if (statusCode.equals("COMPLETED")) {
                                                                                progressDialog.dismiss();
                                                                                Intent intent = new Intent();
                                                                                intent.putExtra("result", "Success");
                                                                                intent.putExtra("isService", false);
                                                                                intent.putExtra("marchand", MERCHANT_NAME);
                                                                                intent.putExtra("montant", TOTAL_AMOUNT);
                                                                                intent.putExtra("moyen_paiement", client_pan);
                                                                                intent.putExtra("devise", devise);
                                                                                intent.putExtra("merchant_id", MERCHANT_ID);
                                                                                intent.putExtra("localisation", CITY_NAME + ", " + pays);
                                                                                intent.putExtra("type_paiement", "VISA");
                                                                                setResult(RESULT_OK, intent);
                                                                                finish();

                                                                            } else {
                                                                                if (response.contains("API Internal Error: 1001")) {
                                                                                    // Transaction Pending
                                                                                    Intent intent = new Intent();
                                                                                    intent.putExtra("result", "PaymentError");
                                                                                    setResult(RESULT_CANCELED, intent);
                                                                                    finish();
                                                                                } else if (response.contains("errorMessage")) {
                                                                                    throwError("Le montant de la transaction depasse la limite autoris\u00e9e");
                                                                                } else {
                                                                                    progressDialog.dismiss();
                                                                                    Toast.makeText(QrPaiementActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
                                                                                }

                                                                            }

                                                                        } else {
                                                                            progressDialog.dismiss();
                                                                            Toast.makeText(QrPaiementActivity.this, json.getString("msg"), Toast.LENGTH_LONG).show();
                                                                        }

                                                                    } catch (JSONException ex) {
                                                                        progressDialog.dismiss();
                                                                        ex.printStackTrace();
                                                                    }
                                                                }

                                                                @Override
                                                                public void OnError(String response) {
                                                                    progressDialog.dismiss();
                                                                    Toast.makeText(QrPaiementActivity.this, "Erreur de connexion", Toast.LENGTH_LONG).show();
                                                                }
                                                            });

                                                        } else if (!json.isNull("data") && !json.getJSONObject("data").isNull("data")) {
                                                            // Other failures that have nested data show the
                                                            // server message followed by its actionCode. For
                                                            // example, msg "Declined" and actionCode "XX" give
                                                            // "Declined code: XX".
                                                            progressDialog.dismiss();

                                                            JSONObject json_error = json.getJSONObject("data").getJSONObject("data");

                                                            String msg = json.getString("msg") + " code: " + json_error.getString("actionCode");
                                                            Toast.makeText(QrPaiementActivity.this, msg, Toast.LENGTH_SHORT).show();

                                                        } else {
                                                            progressDialog.dismiss();
                                                            Toast.makeText(QrPaiementActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
                                                        }
                                                    }

                                                } catch (JSONException ex) {
                                                    ex.printStackTrace();
                                                    progressDialog.dismiss();
                                                }

                                            }

                                            @Override
                                            public void OnError(String response) {
                                                progressDialog.dismiss();
                                                Toast.makeText(QrPaiementActivity.this, "Erreur de connexion", Toast.LENGTH_LONG).show();
                                            }
                                        });

                                    } else {
                                        // A lookup answer with status false means the sender has
                                        // no account linked to that alias, so no payment request
                                        // is sent.
                                        Toast.makeText(QrPaiementActivity.this, "Aucun alias trouv\u00e9", Toast.LENGTH_LONG).show();

                                        progressDialog.dismiss();
                                    }

                                } catch (JSONException ex) {
                                    // A lookup answer that cannot be parsed as JSON is reported as
                                    // a connection error, and the spinner is dismissed.
                                    Toast.makeText(QrPaiementActivity.this, "Erreur de connexion", Toast.LENGTH_LONG).show();
                                    ex.printStackTrace();
                                    progressDialog.dismiss();
                                }
                            }

                            @Override
                            public void OnError(String response) {
                                progressDialog.dismiss();
                                Toast.makeText(QrPaiementActivity.this, "Erreur de connexion", Toast.LENGTH_LONG).show();
                            }
                        });


                    } else {
                        // A wrong PIN shows only this toast. The dialog stays open and the view
                        // has already been reset.
                        Toast.makeText(QrPaiementActivity.this, "Le PIN est incorrect", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            // Only a complete PIN triggers checking. Clearing the field or changing digits has no
            // effect.
            @Override
            public void onEmpty() {
            }

            @Override
            public void onPinChange() {
            }
        });
    }

}

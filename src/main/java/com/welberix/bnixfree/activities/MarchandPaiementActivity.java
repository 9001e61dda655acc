/*
 * Shows a payment screen for a merchant whose details arrive as Intent extras, asks the user for
 * an amount, and pushes a card payment for that amount to a gateway. Confirming the amount dialog
 * fetches the alphabetic currency code, refreshes the totals through updateAmount and binds the
 * "Régler" button. That button may first call a conversion service when the merchant currency
 * differs from the client currency, then calls visa_call_merchant. Outcomes go back to the caller
 * through setResult with extras such as "result", "tag", "montant" and "devise". A separate
 * webview result path records a mobile money transfer. All of these share the String fields as
 * mutable state.
 */
package com.welberix.bnixfree.activities;

import static com.welberix.bnixfree.Util.Utils.REQUEST_WEBVIEW_CODE;
import static com.welberix.bnixfree.Util.Utils.ResponseCallback;
import static com.welberix.bnixfree.Util.Utils.api_call;
import static com.welberix.bnixfree.Util.Utils.user_data;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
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

import com.welberix.bnixfree.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state is kept in public fields that the dialog listeners and the network callbacks
 * rewrite. The values seen at any moment therefore depend on the order in which the user confirmed
 * dialogs and responses arrived.
 */
public class MarchandPaiementActivity extends AppCompatActivity {

    public ImageButton ib_tip, ib_montant;
    public LinearLayout ll_tip;

    /**
     * Static, so the reference outlives a single instance; onCreate reassigns it every time the
     * layout is inflated.
     */
    public static Button regler;
    public TextView tv_total_additionnals, tv_total_amount, tv_tip;

    /**
     * Raw text from the amount dialog. It is overwritten even when the input later fails
     * validation, so it can briefly hold "", "abc" or "0".
     */
    public String TRANSACTION_AMOUNT = null;
    /**
     * TOTAL_AMOUNT holds the amount plus tip after the tip dialog, but the button click resets it
     * to TRANSACTION_AMOUNT before any payment request is built.
     */
    public String SENDER_ACCOUNT_NUMBER, TRANSACTION_CURRENCY_CODE, TIP, TOTAL_AMOUNT = null;
    public String MERCHANT_ID, RECIPIENT_PRIMARY_ACCOUNT_NUMBER, MERCHANT_CATEGORY_CODE, MERCHANT_NAME, CITY_NAME, COUNTRY, COUNTRY_CODE;
    public String CRC, POINT_OF_INITIATION, PAYLOAD_FORMAT_INDICATOR;

    public boolean IS_ALIAS;
    public TextView tv_marchand, tv_city, montant,  tv_merchant_id, tv_localisation, tv_lib_localisation;
    public TextView ccy;
    /**
     * Compared with TRANSACTION_CURRENCY_CODE when the button is clicked; any other merchant
     * currency code triggers the conversion call first.
     */
    public String client_currency_code = "566";
    /**
     * One spinner is shared by every request; each success, failure and parse branch is
     * responsible for dismissing it.
     */
    public ProgressDialog progressDialog;
    /**
     * Stays null until the currency lookup succeeds, so any text built from it before then shows
     * "null".
     */
    public String devise;

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_WEBVIEW_CODE ) {
            if (resultCode == RESULT_OK) {
                String result = data.getStringExtra("result");
                Toast.makeText(this, "Votre paiement est un succès", Toast.LENGTH_SHORT).show();
                progressDialog.show();
                // Several keys are deliberately given null or the literal text "null". How they
                // are serialised is up to api_call.
                HashMap<String, String> params = new HashMap<>();
                params.put("transaction_montant", TRANSACTION_AMOUNT);
                params.put("transaction_frais", "0");
                params.put("trans_type", "C");
                params.put("id_client", user_data.client_id);
                params.put("trans_type_recepteur", "");
                params.put("client_contact_recepteur", null);
                params.put("sous_service_id", "null");
                params.put("id_caisse", null);
                params.put("trans_details", null);
                params.put("ent_id", null);
                params.put("client_contact", user_data.client_contact);

                api_call(MarchandPaiementActivity.this, "https://internal.payments-api.example/v4-003/transfert.php", 1, params, new ResponseCallback() {
                    @Override
                    public void OnSuccess(String message) {
                        try {
                            JSONObject json = new JSONObject(message);

                            // A success of 1 returns RESULT_OK with type "MOBILE MONEY" and an
                            // empty payment means. Any other value keeps the screen open and shows
                            // the server's "msg".
                            if(json.getInt("success") == 1){
                                Intent intent = new Intent();
                                intent.putExtra("result", "Success");
                                intent.putExtra("isService", false);
                                intent.putExtra("marchand", MERCHANT_NAME);
                                intent.putExtra("montant", TRANSACTION_AMOUNT);
                                intent.putExtra("moyen_paiement", "");
                                intent.putExtra("devise", devise);
                                intent.putExtra("type_paiement", "MOBILE MONEY");
                                setResult(Activity.RESULT_OK, intent);
                                finish();
                            }else{
                                Toast.makeText(MarchandPaiementActivity.this, json.getString("msg"), Toast.LENGTH_LONG).show();
                                progressDialog.dismiss();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressDialog.dismiss();
                            Toast.makeText(MarchandPaiementActivity.this, "Erreur de connexion", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void OnError(String error) {
                        progressDialog.dismiss();
                        Toast.makeText(MarchandPaiementActivity.this, "Erreur de connexion", Toast.LENGTH_LONG).show();
                    }
                });
            }
            // Only a toast is shown here; no result is set and the activity stays open.
            if (resultCode == RESULT_CANCELED ) {
                Toast.makeText(this, "Paiement échoué reessayez ou contactez le support si le probème persiste", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_marchand_paiement);

        progressDialog = new ProgressDialog(MarchandPaiementActivity.this);
        progressDialog.setMessage("Chargement...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Not cancelable, so the spinner disappears only when a callback dismisses it.
        progressDialog.setCancelable(false);

        String pan = getIntent().getStringExtra("pan");
        IS_ALIAS = getIntent().getBooleanExtra("IS_ALIAS", false);

        COUNTRY = getIntent().getStringExtra("COUNTRY");
        RECIPIENT_PRIMARY_ACCOUNT_NUMBER = getIntent().getStringExtra("RECIPIENT_PRIMARY_ACCOUNT_NUMBER");
        MERCHANT_CATEGORY_CODE = getIntent().getStringExtra("MERCHANT_CATEGORY_CODE");
        MERCHANT_ID = getIntent().getStringExtra("MERCHANT_ID");
        String mVisaMerchantPan = getIntent().getStringExtra("mVisaMerchantPan");
        MERCHANT_NAME = getIntent().getStringExtra("MERCHANT_NAME");
        CITY_NAME = getIntent().getStringExtra("CITY_NAME");
        CRC = getIntent().getStringExtra("CRC");
        COUNTRY_CODE = getIntent().getStringExtra("COUNTRY_CODE");
        POINT_OF_INITIATION = getIntent().getStringExtra("POINT_OF_INITIATION");
        PAYLOAD_FORMAT_INDICATOR = getIntent().getStringExtra("PAYLOAD_FORMAT_INDICATOR");
        TRANSACTION_CURRENCY_CODE = getIntent().getStringExtra("TRANSACTION_CURRENCY_CODE");

        tv_lib_localisation = findViewById(R.id.tv_lib_localisation);
        tv_localisation = findViewById(R.id.tv_localisation);

        tv_merchant_id = findViewById(R.id.tv_merchant_id);
        tv_marchand = findViewById(R.id.tv_marchand);
        tv_city = findViewById(R.id.tv_city);
        montant = findViewById(R.id.tv_montant);
        ccy = findViewById(R.id.tv_devise);
        TextView details = findViewById(R.id.details);
        TextView tv_ss_service = findViewById(R.id.tv_ss_service);
        // Name, city and location rows are made visible and filled only for alias payloads;
        // otherwise they keep their layout visibility.
        if(IS_ALIAS){
            tv_marchand.setVisibility(View.VISIBLE);
            tv_city.setVisibility(View.VISIBLE);

            tv_lib_localisation.setVisibility(View.VISIBLE);
            tv_localisation.setVisibility(View.VISIBLE);

            tv_marchand.setText(MERCHANT_NAME);
            tv_city.setText(CITY_NAME);
            tv_localisation.setText(String.format("%s, %s", CITY_NAME, COUNTRY));
        }
        // Masks the recipient PAN. A 16-character value keeps characters 0 to 5, adds "....", and
        // keeps characters 12 to 15. The extra must be non-null and at least 12 characters long,
        // or this line throws and onCreate fails.
        tv_merchant_id.setText("Merchant PAN: " +""+ RECIPIENT_PRIMARY_ACCOUNT_NUMBER.substring(0,6) +"...." +RECIPIENT_PRIMARY_ACCOUNT_NUMBER.substring(12));

        ll_tip = findViewById(R.id.ll_tip);
        ib_tip = findViewById(R.id.ib_tip);
        tv_tip = findViewById(R.id.tv_tip);

        LinearLayout ll_frais = findViewById(R.id.ll_frais);
        ImageButton ib_frais = findViewById(R.id.ib_frais);
        TextView tv_frais = findViewById(R.id.tv_frais);

        LinearLayout ll_total_additionnals = findViewById(R.id.ll_total_additionnals);
        tv_total_additionnals = findViewById(R.id.tv_total_additionnals);

        ib_montant = findViewById(R.id.ib_montant);

        tv_total_amount = findViewById(R.id.tv_total_amount);

        regler = findViewById(R.id.regler);

        // The tip dialog adds the entered tip to the current amount as floats. For example, "1500"
        // and "200" give TOTAL_AMOUNT "1700.0". It only changes the displayed totals.
        ib_tip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater inflater = getLayoutInflater();
                final View dialogLayout = inflater.inflate(R.layout.dialog_police, null);

                final EditText mMontant = dialogLayout.findViewById(R.id.et_montant_dialog);

                AlertDialog.Builder builder = new AlertDialog.Builder(MarchandPaiementActivity.this);
                builder.setTitle("Montant du pourboire");
                builder.setView(dialogLayout);
                builder.setNegativeButton("Annuler",  new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        arg0.dismiss();
                    }
                });
                builder.setPositiveButton("Valider",  new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        TIP = mMontant.getText().toString();
                        try {
                            // An empty or non-numeric tip throws NumberFormatException; the early
                            // return keeps the dialog's previous totals and shows "Montant
                            // invalide".
                            TOTAL_AMOUNT = Float.valueOf(Float.parseFloat(TRANSACTION_AMOUNT)+Float.parseFloat(TIP)).toString();
                        } catch (NumberFormatException e) {
                            Toast.makeText(MarchandPaiementActivity.this, "Montant invalide", Toast.LENGTH_LONG).show();
                            return;
                        }

                        //format des montants
                        tv_tip.setText(devise+" "+TIP);
                        tv_total_additionnals.setText(devise+" "+TIP);
                        tv_total_amount.setText(devise+" "+TOTAL_AMOUNT);
                        String textTemp = devise+" "+TOTAL_AMOUNT;
                        SpannableString ss = new SpannableString(textTemp);
                        ForegroundColorSpan fcsGreen = new ForegroundColorSpan(Color.GREEN);
                        ss.setSpan(fcsGreen, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // Concatenating the SpannableString turns it into plain text, so the
                        // button reads "Régler   " followed by the currency and the total.
                        regler.setText("Régler   "+ss);
                        dialogInterface.dismiss();
                    }
                });
                builder.show();
            }
        });
        // The amount dialog is the entry point of the payment flow. A valid amount triggers the
        // currency lookup and installs the button listener that starts payment.
        ib_montant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater inflater = getLayoutInflater();
                final View dialogLayout = inflater.inflate(R.layout.dialog_police, null);

                final EditText et_montant = dialogLayout.findViewById(R.id.et_montant_dialog);

                //recuperation et traitement des informations qui seront utilisees par d'autres activity
                //dont le montant
                AlertDialog.Builder builder = new AlertDialog.Builder(MarchandPaiementActivity.this);
                builder.setTitle("Montant de la transaction");
                builder.setView(dialogLayout);
                builder.setNegativeButton("Annuler",  new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        arg0.dismiss();
                    }
                });
                builder.setPositiveButton("Valider",  new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        String montant = et_montant.getText().toString();

                        // Both fields take the raw input before validation, so a rejected entry
                        // still replaces the previous amount.
                        TRANSACTION_AMOUNT = montant;
                        TOTAL_AMOUNT = montant;

                        // Hides the tip row after every amount confirmation, valid or not.
                        ll_tip.setVisibility(View.GONE);

                        boolean montantValide;
                        try {
                            // Only strictly positive numbers pass. "0", "-5", "" and "abc" all set
                            // montantValide to false.
                            montantValide = Float.parseFloat(TRANSACTION_AMOUNT) > 0;
                        } catch (NumberFormatException e) {
                            montantValide = false;
                        }
                        if(montantValide)
                        {
                            // Qualified with the activity because the local String montant shadows
                            // the TextView field of the same name.
                            MarchandPaiementActivity.this.montant.setText(TRANSACTION_AMOUNT);
                            //recuperation de la devise de la transaction
                            HashMap<String, String> params = new HashMap<>();
                            params.put("code_devise", TRANSACTION_CURRENCY_CODE);
                            // The reply's data.code_alpha_devise becomes devise. updateAmount must
                            // run after it is set, because it builds every label from devise.
                            api_call(MarchandPaiementActivity.this, "https://internal.payments-api.example/v4-003/devises.php", 1, params, new ResponseCallback() {
                                @Override
                                public void OnSuccess(String message) {
                                    try {
                                        JSONObject json = new JSONObject(message);

                                        if (json.getInt("success") == 1) {
                                            JSONObject data = json.getJSONObject("data");

                                            devise = data.getString("code_alpha_devise");
                                            ccy.setText(devise);

                                            updateAmount();
                                            progressDialog.dismiss();

                                        } else {
                                            Toast.makeText(MarchandPaiementActivity.this, json.getString("msg"), Toast.LENGTH_LONG).show();
                                            progressDialog.dismiss();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        progressDialog.dismiss();
                                    }
                                }

                                @Override
                                public void OnError(String error) {

                                }
                            });

                            //call visa
                            regler.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Resets the total to the entered amount, so any tip from the
                                    // tip dialog is not part of the payment request.
                                    TOTAL_AMOUNT = TRANSACTION_AMOUNT;
                                    // TRANSACTION_CURRENCY_CODE comes from the extras and must be
                                    // non-null here, or equals throws.
                                    if(!TRANSACTION_CURRENCY_CODE.equals(client_currency_code))
                                    {
                                        //conversion vers la devise du client avant le paiement VISA
                                        HashMap<String, String> params = new HashMap<>();
                                        params.put("destinationcurrencycode", client_currency_code);
                                        params.put("markuprate", "1");
                                        params.put("sourceamount", TOTAL_AMOUNT);
                                        params.put("sourcecurrencycode", TRANSACTION_CURRENCY_CODE);
                                        api_call(MarchandPaiementActivity.this, "https://internal.payments-api.example/v4-003/conversion.php", 1, params, new ResponseCallback() {
                                            @Override
                                            public void OnSuccess(String message) {
                                                try {
                                                    JSONObject json = new JSONObject(message);

                                                    // A true "status" proceeds to visa_call_merchant,
                                                    // which still sends TRANSACTION_AMOUNT in the
                                                    // merchant currency. A false status shows "msg".
                                                    if (json.getBoolean("status")) {
                                                        JSONObject data = json.getJSONObject("data");
                                                        String frais_conversion = data.getString("destinationAmount");
                                                        visa_call_merchant();
                                                    } else {
                                                        Toast.makeText(MarchandPaiementActivity.this, json.getString("msg"), Toast.LENGTH_LONG).show();
                                                        progressDialog.dismiss();
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                    progressDialog.dismiss();
                                                }
                                            }

                                            @Override
                                            public void OnError(String error) {

                                            }
                                        });
                                    }
                                    else
                                    {
                                        visa_call_merchant();
                                    }
                                }
                            });

                        }else{
                            // The button keeps whatever listener an earlier valid amount
                            // installed, or none on the first attempt.
                            Toast.makeText(getApplicationContext(), "Soucis de reception des données ", Toast.LENGTH_LONG).show();
                            Log.e("Soucis de reception", "données non reçu");
                        }
                    }
                });
                AlertDialog dialog = builder.create();
                // The window exists once create() has run; the flag asks for the keyboard to open
                // with the dialog.
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                dialog.show();
            }
        });

        //action back
        ImageButton ibBack = findViewById(R.id.ibBack);
        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns RESULT_CANCELED with no extras, which the caller receives as a plain
                // cancellation.
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });

        // Opens the amount dialog as soon as the screen is built, through the same listener a tap
        // would run.
        ib_montant.callOnClick();
    }

    /**
     * Normalises the amount through a float, so "1500" becomes "1500.0", and shows a zero tip. It
     * relies on the caller having already checked that TRANSACTION_AMOUNT parses.
     */
    public final void updateAmount(){
        TOTAL_AMOUNT = Float.valueOf(Float.parseFloat(TRANSACTION_AMOUNT)).toString();

        //format des montants
        tv_tip.setText(devise+" "+0);
        tv_total_additionnals.setText(devise+" "+0);
        tv_total_amount.setText(devise+" "+TOTAL_AMOUNT);
        String textTemp = devise+" "+TOTAL_AMOUNT;
        SpannableString ss = new SpannableString(textTemp);
        ForegroundColorSpan fcsGreen = new ForegroundColorSpan(Color.GREEN);
        ss.setSpan(fcsGreen, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        regler.setText("Régler   "+ss);
    }

    /**
     * Builds one request that carries both the card push fields and the internal transaction
     * fields, sends it, and maps the reply to a result for the caller. Only actionCode "00" closes
     * the screen with RESULT_OK.
     */
    public final void visa_call_merchant(){

        SENDER_ACCOUNT_NUMBER = "4590503002307412";

        //creation de la date du moment
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));

        //sans alias le code QR ne donne pas de ville, on met une valeur constante
        if(IS_ALIAS)
        {
            COUNTRY_CODE = COUNTRY;
        }
        else {
            CITY_NAME = "Merchant City";
        }
        String currentTime = sdf.format(new Date());

        Random rand = new Random();

        //appel VISA
        HashMap<String, String> params = new HashMap<>();
        params.put("acquirerCountryCode", "384");
        params.put("acquiringBin", "429890");
        params.put("amount", TRANSACTION_AMOUNT);
        params.put("city", CITY_NAME);
        params.put("country", COUNTRY_CODE);
        params.put("idCode", "CA-IDCode-77765");
        params.put("name", MERCHANT_NAME);
        params.put("recipientPrimaryAccountNumber", RECIPIENT_PRIMARY_ACCOUNT_NUMBER);
        params.put("senderAccountNumber", SENDER_ACCOUNT_NUMBER);
        params.put("senderName", user_data.client_name+" "+user_data.client_prenom);
        params.put("transactionCurrencyCode", TRANSACTION_CURRENCY_CODE);
        params.put("merchantCategoryCode", MERCHANT_CATEGORY_CODE);

        //les informations specifiques pour l'api de paiement
        params.put("transaction_montant", TRANSACTION_AMOUNT);
        params.put("transaction_frais", "0");
        params.put("sous_service_id", "64");
        params.put("trans_type", "C");
        params.put("id_client", user_data.client_id);
        params.put("trans_type_recepteur", "V");
        params.put("mVisaMerchantID", MERCHANT_ID);
        params.put("mVisaMerchantPan", RECIPIENT_PRIMARY_ACCOUNT_NUMBER);
        params.put("merchantName", MERCHANT_NAME);
        params.put("cityName", CITY_NAME);
        params.put("crc", CRC);
        params.put("countryCode", COUNTRY_CODE);
        params.put("pointOfInitiation", POINT_OF_INITIATION);
        params.put("payloadFormatIndicator", PAYLOAD_FORMAT_INDICATOR);
        // Equals TRANSACTION_AMOUNT at this point, because the click handler reset TOTAL_AMOUNT
        // before calling this method.
        params.put("transaction_amount", TOTAL_AMOUNT);
        params.put("currency_code_alpha", devise);
        // Keeps the last four characters of the recipient PAN; for example, a 16-character PAN
        // contributes characters 12 to 15.
        params.put("merchant_pan", String.format("Carte VISA ....%s", RECIPIENT_PRIMARY_ACCOUNT_NUMBER.substring(RECIPIENT_PRIMARY_ACCOUNT_NUMBER.length()-4)));

        //contact du client
        params.put("client_contact", user_data.client_contact);

        // Shown before sending; every branch of the callback below dismisses it.
        progressDialog.show();

        //envoyer la demande de visa payment
        api_call(MarchandPaiementActivity.this, "https://api.merchant-gateway.example/V1.0/api/merchant_push_payment.php", 1, params, new ResponseCallback() {
            @Override
            public void OnSuccess(String message) {
                try {
                    JSONObject json = new JSONObject(message);

                    // With status true, only actionCode "00" finishes the screen. Any other code
                    // just dismisses the spinner, and the user stays here and can press the button
                    // again.
                    if(json.getBoolean("status")){

                        progressDialog.dismiss();
                        String code_action = json.getJSONObject("data").getString("actionCode");
                        if(code_action.equals("00"))
                        {
                            Intent intent = new Intent();
                            intent.putExtra("result", "Success");
                            intent.putExtra("isService", false);

                            // The merchant name, city and country returned in data.cardAcceptor
                            // replace the scanned values before they go into the result.
                            MERCHANT_NAME = json.getJSONObject("data").getJSONObject("cardAcceptor").getString("name");
                            CITY_NAME = json.getJSONObject("data").getJSONObject("cardAcceptor").getJSONObject("address").getString("city");
                            COUNTRY = json.getJSONObject("data").getJSONObject("cardAcceptor").getJSONObject("address").getString("country");

                            intent.putExtra("marchand", MERCHANT_NAME);
                            intent.putExtra("localisation",CITY_NAME+", "+COUNTRY);
                            // Uses the same first-six, "....", from-index-12 masking as onCreate,
                            // so it needs a PAN of at least 12 characters.
                            intent.putExtra("merchant_id", RECIPIENT_PRIMARY_ACCOUNT_NUMBER.substring(0,6) +"...." +RECIPIENT_PRIMARY_ACCOUNT_NUMBER.substring(12));
                            intent.putExtra("montant", TRANSACTION_AMOUNT);
                            intent.putExtra("moyen_paiement", SENDER_ACCOUNT_NUMBER);
                            intent.putExtra("devise", devise);
                            intent.putExtra("type_paiement", "VISA");
                            setResult(Activity.RESULT_OK, intent);
                            finish();

                        }
                    } else {
                        try{
                            // A failed push is expected to carry data.data.actionCode. That code
                            // is returned as "tag" with RESULT_CANCELED.
                            String message_error = json.getJSONObject("data").getJSONObject("data").getString("actionCode");

                            Intent intent = new Intent();
                            intent.putExtra("tag", message_error);
                            setResult(Activity.RESULT_CANCELED, intent);
                            finish();
                            progressDialog.dismiss();

                        }catch (Exception r){
                            //sans code d'action on affiche le message du serveur
                            progressDialog.dismiss();
                            // Reached when the nested action code is missing. If "msg" is missing
                            // too, the JSONException goes to the outer catch, which closes the
                            // screen with "Erreur inatendue".
                            Toast.makeText(MarchandPaiementActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    // A reply that is not JSON, or lacks "status", closes the screen with
                    // RESULT_CANCELED and a generic "tag".
                    e.printStackTrace();
                    Intent intent = new Intent();
                    intent.putExtra("tag", "Erreur inatendue");
                    setResult(Activity.RESULT_CANCELED, intent);
                    finish();
                    progressDialog.dismiss();
                }
            }

            @Override
            public void OnError(String error) {
                // On a transport failure the screen stays open, so the same button can resend the
                // request.
                progressDialog.dismiss();
                Toast.makeText(MarchandPaiementActivity.this, "Erreur de connexion", Toast.LENGTH_LONG).show();
            }
        });

    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
    }
}

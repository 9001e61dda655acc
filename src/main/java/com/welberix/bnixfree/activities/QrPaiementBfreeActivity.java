/*
 * Runs a merchant QR payment: it fills a payment screen from intent extras, asks the server for
 * the fees, shows a confirmation dialog, checks the balance and a six-digit PIN, then chains a
 * token request, a transfer request and a balance refresh before showing a success dialog. That
 * dialog can switch the screen to a receipt panel, which can be shared as a PNG image. Later steps
 * read values back from the TextViews that onCreate filled, so the amount, currency, merchant name
 * and order number shown on screen are what gets sent. The dialogSuccess field always points at
 * the latest dialog, and the static Utils fields user_data, actu_solde, actu_solde_bonus and
 * airtime_token are read and written along the way.
 */
package com.welberix.bnixfree.activities;

import static com.welberix.bnixfree.Util.Utils.actu_solde;
import static com.welberix.bnixfree.Util.Utils.actu_solde_bonus;
import static com.welberix.bnixfree.Util.Utils.airtime_token;
import static com.welberix.bnixfree.Util.Utils.api_call;
import static com.welberix.bnixfree.Util.Utils.api_callSolde;
import static com.welberix.bnixfree.Util.Utils.getUser_mdp;
import static com.welberix.bnixfree.Util.Utils.user_data;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.content.FileProvider;

import com.andrognito.pinlockview.IndicatorDots;
import com.andrognito.pinlockview.PinLockListener;
import com.andrognito.pinlockview.PinLockView;
import com.welberix.bnixfree.R;
import com.welberix.bnixfree.Util.Utils.ResponseCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class QrPaiementBfreeActivity extends AppCompatActivity {

    /**
     * Both come from intent extras in onCreate; payload is later sent as payloadFormatIndicator
     * and qrRef as trans_commentaire in the transfer request.
     */
    public String payload, qrRef;
    public ImageButton ibBack, ibBackRecu;
    public Button bt_valid_pay, bt_continuer_recu, bt_share_recu;
    /**
     * Parsed from the "Qr" extra; its keys business_name, montant, num_commande, devise and
     * created_at feed the payment panel.
     */
    public JSONObject dataJsonObj;
    /**
     * ln_pay_info is visible first, and ln_recu replaces it once "Voir le réçu" is tapped;
     * ln_recu_ok is the area drawn into the shared receipt image.
     */
    public LinearLayout ln_pay_info, ln_recu, ln_recu_ok;
    /**
     * Reassigned for each step (recap, then PIN, then success), so every dismiss() acts only on
     * the dialog created most recently.
     */
    public Dialog dialogSuccess;
    public AppCompatSpinner sp_categorie;
    public TextView tv_nom_marchant, tv_mnt_pay, tv_devise_pay, tv_date_pay, tv_num_com_pay, tv_info_client_pay, tv_desc_recu, tv_date_recu, tv_num_com_recu, tv_info_client_recu, tv_trans_id_recu, tv_nom_marchand_recu, tv_mnt_recu, tv_status_recu;

    /**
     * Passed to setResult; 0 is the value of Activity.RESULT_CANCELED.
     */
    private static final int ZERO = 0;
    /**
     * Shared by the fee request and the whole payment chain; each callback branch dismisses it
     * itself.
     */
    public ProgressDialog progressDialog;

    @SuppressLint("ResourceType")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_paiement_bfree);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Chargement...");

        ibBack = findViewById(R.id.ibBackBfree);
        ibBackRecu = findViewById(R.id.ibBackRecu);
        bt_valid_pay = findViewById(R.id.bt_valid_pay);
        bt_share_recu = findViewById(R.id.bt_share_recu);
        bt_continuer_recu = findViewById(R.id.bt_continuer_recu);
        ln_pay_info = findViewById(R.id.ln_pay_info);
        ln_recu = findViewById(R.id.ln_recu);
        ln_recu_ok = findViewById(R.id.ln_recu_ok);
        // Gives the captured receipt area an opaque white background, so the shared PNG does not
        // show through to whatever lies under the view.
        ln_recu_ok.setBackgroundColor(Color.parseColor("#FFFFFF"));
        sp_categorie = findViewById(R.id.sp_categorie);
        tv_nom_marchant = findViewById(R.id.tv_nom_marchant);
        tv_mnt_pay = findViewById(R.id.tv_mnt_pay);
        tv_devise_pay = findViewById(R.id.tv_devise_pay);
        tv_date_pay = findViewById(R.id.tv_date_pay);
        tv_num_com_pay = findViewById(R.id.tv_num_com_pay);
        tv_info_client_pay = findViewById(R.id.tv_info_client_pay);
        tv_date_recu = findViewById(R.id.tv_date_recu);
        tv_num_com_recu = findViewById(R.id.tv_num_com_recu);
        tv_desc_recu = findViewById(R.id.tv_desc_recu);
        tv_info_client_recu = findViewById(R.id.tv_info_client_recu);
        tv_trans_id_recu = findViewById(R.id.tv_trans_id_recu);
        tv_nom_marchand_recu = findViewById(R.id.tv_nom_marchand_recu);
        tv_mnt_recu = findViewById(R.id.tv_mnt_recu);
        tv_status_recu = findViewById(R.id.tv_status_recu);


        Log.i("b2kDataQr", getIntent().getStringExtra("Qr")+" ref-> "+getIntent().getStringExtra("QrRef"));
        // When the "Qr" extra is absent, the panel keeps its layout defaults and the activity
        // stays open, so the fee request sends whatever text tv_mnt_pay already holds.
        if (getIntent().getStringExtra("Qr") != null) {
            try {
                payload = getIntent().getStringExtra("payload");
                // Any missing key makes getString throw JSONException, which goes to the catch
                // below and closes the screen.
                dataJsonObj = new JSONObject(getIntent().getStringExtra("Qr"));
                qrRef = getIntent().getStringExtra("QrRef");
                tv_nom_marchant.setText(dataJsonObj.getString("business_name"));
                // An open-amount QR (montant "" or "0") takes its amount from the QrMnt extra and
                // gets a local order number "QSB-" plus the current milliseconds; for example,
                // montant "5000" instead shows 5000 together with the QR's own num_commande.
                if(dataJsonObj.getString("montant").isEmpty() || "0".equals(dataJsonObj.getString("montant"))|| dataJsonObj.getString("montant") == null) {
                    tv_mnt_pay.setText(getIntent().getStringExtra("QrMnt"));
                    tv_num_com_pay.setText("QSB-"+ System.currentTimeMillis());
                }else {
                    tv_mnt_pay.setText(dataJsonObj.getString("montant"));
                    tv_num_com_pay.setText(dataJsonObj.getString("num_commande"));
                }
                tv_devise_pay.setText(dataJsonObj.getString("devise"));
                tv_date_pay.setText(dataJsonObj.getString("created_at"));
                // Shown as "name prenom(contact)" with no space before the parenthesis; the same
                // format is reused on the receipt.
                tv_info_client_pay.setText(user_data.client_name + " " + user_data.client_prenom + "(" + user_data.client_contact + ")");
            } catch (JSONException e) {
                e.printStackTrace();
                // A QR that cannot be parsed closes the screen with result 0 before any request is
                // made.
                setResult(ZERO);
                finish();
            }
        }

        sp_categorie.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // The selected category is read but not acted upon
                if (adapterView.getSelectedItemPosition() == 0) {

                } else {
                    adapterView.getSelectedItem().toString();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports result 0 to the caller before closing the payment screen.
                setResult(ZERO);
                finish();
            }
        });

        ibBackRecu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes without calling setResult, so the caller receives the last result that
                // was set, which is RESULT_CANCELED by default.
                finish();
            }
        });

        bt_valid_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    // The amount is read back from the screen, so it is either the QR's montant or
                    // the QrMnt extra, as chosen in onCreate.
                    String mnt_pay = tv_mnt_pay.getText().toString();
                            try {
                                Map<String, String> getFeesBfreeMap = new HashMap<String, String>();
                                getFeesBfreeMap.put("mt", mnt_pay);
                                // The same code "175" is passed on to showRecapPaiement and ends
                                // up as sous_service_id in the transfer request.
                                getFeesBfreeMap.put("ss_svces", "175");
                                getFeesBfreeMap.put("id_client", user_data.client_id);
                                Log.i("PaiementFragment", "rechargerCard: " + getFeesBfreeMap);
                                progressDialog.show();
                                api_call(getApplicationContext(), "https://transport.paygate.example/ws_v2/BFree/GetFeesDev", 1, getFeesBfreeMap, new ResponseCallback() {
                                    @Override
                                    public void OnSuccess(String result) {
                                        try {
                                            Log.i("PaiementFragment", "result rechargerCard: " + result);
                                            JSONObject resultRechargerCard = new JSONObject(result);
                                            // On success, data.mtht, data.mtttc and data.frais
                                            // become showRecapPaiement's getMnt, mnt and getFrais
                                            // respectively.
                                            if (resultRechargerCard.getBoolean("status")) {
                                                progressDialog.dismiss();
                                                showRecapPaiement(resultRechargerCard.getJSONObject("data").getString("mtht"), resultRechargerCard.getJSONObject("data").getString("mtttc"), resultRechargerCard.getJSONObject("data").getString("frais"),"175");

                                            } else {
                                                progressDialog.dismiss();
                                                // The server's own message is shown, and the user
                                                // stays on the payment panel and can retry.
                                                Toast.makeText(getApplicationContext(), resultRechargerCard.getString("message"), Toast.LENGTH_LONG).show();
                                            }
                                        } catch (JSONException e) {
                                            // Any missing key or malformed body is reported as a
                                            // generic connection error.
                                            Toast.makeText(getApplicationContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
                                            progressDialog.dismiss();
                                        }
                                    }

                                    @Override
                                    public void OnError(String error) {
                                        // A transport failure only hides the spinner and shows no
                                        // message to the user.
                                        progressDialog.dismiss();
                                    }
                                });
                            } catch (Exception e) {
                                // Catches exceptions thrown synchronously while building or
                                // sending the request, so the spinner does not stay up.
                                progressDialog.dismiss();
                            }

            }
        });

        bt_continuer_recu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves the receipt screen without setting a result.
                finish();
            }
        });

        bt_share_recu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                View view_to_share = ln_recu_ok;
                view_to_share.setDrawingCacheEnabled(true);
                // The cache bitmap is copied first because turning drawing-cache off on the next
                // line releases the cached bitmap.
                Bitmap bitmap = Bitmap.createBitmap(view_to_share.getDrawingCache());
                view_to_share.setDrawingCacheEnabled(false);

                // The fixed name means every share overwrites the previous receipt in the app's
                // external files directory.
                File file = new File(getApplicationContext().getExternalFilesDir(null), "receipt.png");
                try {
                    FileOutputStream fos = new FileOutputStream(file);
                    // PNG is lossless, so the quality argument of 100 has no effect on the output.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.close();
                } catch (IOException e) {
                    // A write failure is only logged, and the share intent is still sent for that
                    // file.
                    e.printStackTrace();
                }

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/*");
                // getUriForFile needs a FileProvider registered under this authority whose paths
                // cover the external files directory; otherwise it throws
                // IllegalArgumentException.
                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getApplicationContext(), "com.welberix.bnixfree.provider", file));
                // Request code 2024 is matched in onActivityResult to decide whether to close
                // after sharing.
                startActivityForResult(Intent.createChooser(intent, "Partager le reçu"), 2024);
            }
        });

    }

    /**
     * Shows the full-screen success dialog once the transfer has succeeded. Here the qrRef
     * parameter hides the field and carries the transfer's returned "data" value, which is shown
     * as the transaction id. The amount label is always prefixed "XOF" whatever currency the QR
     * gave.
     */
    @SuppressLint("SetTextI18n")
    public void payBfree(String mtn, String nomMarchant, String qrRef) {
        dialogSuccess = new Dialog(QrPaiementBfreeActivity.this);
        dialogSuccess.setContentView(R.layout.fragment_success);
        dialogSuccess.getWindow().setGravity(Gravity.CENTER);
        dialogSuccess.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialogSuccess.setCancelable(true);
        dialogSuccess.show();
        Button qrPayBfree = dialogSuccess.findViewById(R.id.bt_qr);
        Button btRetour = dialogSuccess.findViewById(R.id.bt_retour_one);
        TextView qrNomMch = dialogSuccess.findViewById(R.id.tv_marchand);
        TextView qrNomMont = dialogSuccess.findViewById(R.id.tv_montant);
        TextView localisationTv = dialogSuccess.findViewById(R.id.tv_localisation);
        qrNomMch.setText(nomMarchant);
        qrNomMont.setText("XOF " + mtn);
        localisationTv.setVisibility(View.GONE);
        qrPayBfree.setVisibility(View.VISIBLE);
        // The QR button is reused as the entry point to the receipt panel.
        qrPayBfree.setText("Voir le réçu");

        qrPayBfree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogSuccess.dismiss();
                // Swaps the panels in place instead of starting another activity, so the receipt
                // buttons and the share flow act on this same screen.
                ln_pay_info.setVisibility(View.GONE);
                ln_recu.setVisibility(View.VISIBLE);
                // The pattern uses hh, the 12-hour hour field, and has no am/pm marker.
                DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy hh:mm");
                Date date = new Date();
                tv_date_recu.setText(dateFormat.format(date));
                // Copies the order number from the payment panel, so either the generated QSB
                // value or the QR's num_commande appears on the receipt.
                tv_num_com_recu.setText(tv_num_com_pay.getText().toString());
                tv_desc_recu.setText("Paiement Marchant Bfree");
                tv_info_client_recu.setText(user_data.client_name + " " + user_data.client_prenom + "(" + user_data.client_contact + ")");
                // Uses the method parameter, the transfer reference, not the qrRef field taken
                // from the intent.
                tv_trans_id_recu.setText(qrRef);
                tv_nom_marchand_recu.setText(nomMarchant);
                tv_mnt_recu.setText(mtn + " XOF");
                tv_status_recu.setText("Succès");

            }
        });

        btRetour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes both the dialog and the activity without setting a result.
                dialogSuccess.dismiss();
                finish();
            }
        });


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only the share chooser started with code 2024 is handled; a RESULT_CANCELED from it
        // closes the screen, and any other result leaves the receipt visible.
        if (requestCode == 2024) {
            if (resultCode == Activity.RESULT_CANCELED) {
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);

    }


    /**
     * Shows the fee recap and drives the rest of the payment. getMnt is the amount before fees
     * (mtht), mnt the total with fees (mtttc), getFrais the fee and ss_service the service code.
     * Accepting checks the balance against mnt, then opens a PIN dialog whose completion starts
     * the token, transfer and balance calls in that order.
     */
    public void showRecapPaiement(String getMnt, String mnt, String getFrais, String ss_service){
        dialogSuccess = new Dialog(QrPaiementBfreeActivity.this);
        dialogSuccess.setContentView(R.layout.dialog_recap_paiement);
        dialogSuccess.getWindow().setGravity(Gravity.CENTER);
        dialogSuccess.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialogSuccess.setCancelable(true);
        dialogSuccess.show();
        TextView tv_titreOperat = dialogSuccess.findViewById(R.id.tv_titreOperat);
        TextView tv_recapAuteur = dialogSuccess.findViewById(R.id.tv_recapAuteur);
        TextView tv_recapDest = dialogSuccess.findViewById(R.id.tv_recapDest);
        TextView tv_recapMotif = dialogSuccess.findViewById(R.id.tv_recapMotif);
        TextView tv_Recapmont = dialogSuccess.findViewById(R.id.tv_Recapmont);
        TextView tv_recapFrais = dialogSuccess.findViewById(R.id.tv_recapFrais);
        TextView tv_resultMtTotal = dialogSuccess.findViewById(R.id.tv_resultMtTotal);
        TextView tv_text_mt = dialogSuccess.findViewById(R.id.tv_text_mt);
        TextView tv_warning = dialogSuccess.findViewById(R.id.tv_warning);

        Button btn_accept = dialogSuccess.findViewById(R.id.btn_accept);
        Button btn_refuser = dialogSuccess.findViewById(R.id.btn_refuser);

        tv_titreOperat.setText("Confirmation du paiement");
        tv_text_mt.setText("Montant à payer");
        tv_warning.setText("*** Des frais opérateur peuvent être prélévés sur le montant à payer");
        tv_recapAuteur.setText(user_data.client_name+" "+user_data.client_prenom);
        tv_recapDest.setText(tv_nom_marchant.getText().toString());
        // The amount and fee get the QR currency appended, while the total is shown as the raw
        // server string.
        tv_Recapmont.setText(getMnt+" "+tv_devise_pay.getText().toString());
        tv_recapMotif.setText("Paiement QrBfree");
        tv_recapFrais.setText(getFrais+" "+ tv_devise_pay.getText().toString());
        tv_resultMtTotal.setText(mnt);


        btn_accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Balances come from the shared static Utils fields, which are last updated by
                // whatever screen refreshed them.
                String soldePrinc = actu_solde;
                String soldeAct = actu_solde_bonus;
                // Payment is refused only when both the main and bonus balances are below the
                // total. For example, main 1000, bonus 3000 and total 2000 passes.
                // Integer.parseInt requires whole-number strings for all three values.
                if(Integer.parseInt(actu_solde) < Integer.parseInt(mnt) && Integer.parseInt(actu_solde_bonus) < Integer.parseInt(mnt)){
                    Toast.makeText(getApplicationContext(), "Votre solde est insuffisant", Toast.LENGTH_LONG).show();
                }else {
                    // The recap must be dismissed before the field is overwritten, or its
                    // reference would be lost and it would stay on screen.
                    dialogSuccess.dismiss();
                    dialogSuccess = new Dialog(QrPaiementBfreeActivity.this);
                    dialogSuccess.setContentView(R.layout.dialog_pin);
                    dialogSuccess.getWindow().setGravity(Gravity.CENTER);
                    dialogSuccess.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    dialogSuccess.setCancelable(true);
                    dialogSuccess.show();

                    IndicatorDots mIndicatorDots = dialogSuccess.findViewById(R.id.indicator_dotsD);
                    PinLockView mPinLockView = dialogSuccess.findViewById(R.id.pin_lock_viewD);
                    mPinLockView.attachIndicatorDots(mIndicatorDots);
                    // onComplete fires once the sixth digit is entered.
                    mPinLockView.setPinLength(6);
                    mPinLockView.setPinLockListener(new PinLockListener() {
                        @Override
                        public void onComplete(String pin) {
                            Log.i("Utils", "lock code entered");
                            // Cleared before checking, so after a wrong PIN the pad is empty and
                            // ready for another attempt.
                            mPinLockView.resetPinLockView();
                            try {
                                // A wrong PIN only shows a toast and leaves the PIN dialog open; a
                                // match starts the network chain.
                                if (pin.equals(getUser_mdp())) {
                                    progressDialog.show();
                                    Map<String, String> mapAirTime = new HashMap<String, String>();
                                    mapAirTime.put("apikey", "YOUR_API_KEY");
                                    mapAirTime.put("merchandid", "YOUR_MERCHANT_ID");
                                    mapAirTime.put("curr", "XOF");
                                    // The token is requested for the amount before fees, while the
                                    // transfer below sends the total.
                                    mapAirTime.put("amount", getMnt);
                                    Log.i("Paiement", "param token_airtime: " + mapAirTime);
                                    api_call(getApplicationContext(), "https://topup.payhub.example/api_v2/Authentification/getToken", 1, mapAirTime, new ResponseCallback() {
                                        @Override
                                        public void OnSuccess(String result) {
                                            try {
                                                JSONObject resultToken = new JSONObject(result);
                                                Log.i("tokenPay", "result token_airtime: " + result);
                                                if (resultToken.getBoolean("status")) {
                                                    // Stored in the shared static field before the
                                                    // transfer call is made.
                                                    airtime_token = resultToken.getString("token");
                                                    Map<String, String> mapAirTimePay = new HashMap<String, String>();

                                                    Log.i("Paiement", "Taux: " + getFrais);
                                                    // Sends the fee-inclusive total and the fee
                                                    // separately, along with the service code passed
                                                    // into this method.
                                                    mapAirTimePay.put("transaction_montant", mnt);
                                                    mapAirTimePay.put("transaction_frais", getFrais);
                                                    mapAirTimePay.put("trans_type", "C");
                                                    mapAirTimePay.put("sous_service_id",ss_service);
                                                    mapAirTimePay.put("id_client", user_data.client_id);
                                                    mapAirTimePay.put("trans_type_recepteur", "F");
                                                    mapAirTimePay.put("client_contact_recepteur", "2700000000");
                                                    mapAirTimePay.put("trans_details", "Paiement Marchant Bfree: "+tv_nom_marchant.getText().toString());
                                                    // Refers to the field set from the QrRef extra, not
                                                    // to any method parameter.
                                                    mapAirTimePay.put("trans_commentaire", qrRef);
                                                    mapAirTimePay.put("payloadFormatIndicator", payload);
                                                    mapAirTimePay.put("client_contact", user_data.client_contact);
                                                    Log.i("PaiementMacrchant", "param paiement marchant: " + mapAirTimePay);

                                                    api_call(getApplicationContext(), "https://internal.paygate.example/v4-003/transfert.php", 1, mapAirTimePay, new ResponseCallback() {
                                                        @Override
                                                        public void OnSuccess(String result) throws JSONException {
                                                            Log.i("PaiementResult", result);
                                                            progressDialog.dismiss();
                                                            JSONObject resultObj = new JSONObject(result);
                                                            // Only success == 1 triggers the balance refresh and
                                                            // the success dialog; any other value shows the
                                                            // server's msg and leaves the PIN dialog open.
                                                            if(resultObj.getInt("success") == 1){
                                                                // The contact parameter is built as "syca:" plus the
                                                                // contact, reversed, then ":" plus the client id.
                                                                // For example, contact "0102" and id "7" give
                                                                // "2010:acys:7", which is then UTF-8 encoded and
                                                                // Base64 encoded.
                                                                String login= "syca:"+user_data.client_contact;
                                                                login = new StringBuilder(login).reverse().toString();
                                                                login+=":"+user_data.client_id;
                                                                // Starts empty so that a failed encoding still gives
                                                                // a value to encode; UTF-8 is always supported in
                                                                // Java, so the catch is not reached in practice.
                                                                byte[] data = new byte[0];
                                                                try {
                                                                    data = login.getBytes("UTF-8");
                                                                } catch (UnsupportedEncodingException e) {
                                                                    e.printStackTrace();
                                                                }
                                                                String base64 = Base64.encodeToString(data, Base64.DEFAULT);
                                                                Log.e("ResultUrlSolde", "https://internal.paygate.example/v4-003/recup_solde.php?contact="+base64);
                                                                String url = "https://internal.paygate.example/v4-003/recup_solde.php?contact=" + base64;
                                                                // Sends no parameter map because the contact travels
                                                                // in the query string.
                                                                api_callSolde(getApplicationContext(), url, 0, null,  new ResponseCallback() {
                                                                    @Override
                                                                    public void OnSuccess(String result) {
                                                                        // At this point the field refers to the PIN dialog,
                                                                        // which is closed whatever the balance reply
                                                                        // contains.
                                                                        dialogSuccess.dismiss();
                                                                        try {
                                                                            JSONObject resultObjSuccess = new JSONObject(result);
                                                                            Log.e("ResultSolde",resultObjSuccess.toString());

                                                                            if (resultObjSuccess.getInt("success") == 1) {
                                                                                // The main balance goes through setClient_solde,
                                                                                // while the bonus is written both to the static
                                                                                // actu_solde_bonus and to user_data.
                                                                                user_data.setClient_solde(resultObjSuccess.getString("solde"));
                                                                                actu_solde_bonus = resultObjSuccess.getString("solde_bonus");
                                                                                user_data.client_solde_bonus = resultObjSuccess.getString("solde_bonus");
                                                                                Log.e("Success Solde recup", result);
                                                                                // Every outcome of the balance call still opens the
                                                                                // success dialog, because the transfer itself has
                                                                                // already succeeded; a failed refresh only adds a
                                                                                // toast.
                                                                                payBfree(mnt, tv_nom_marchant.getText().toString(), resultObj.getString("data"));

                                                                            }else {

                                                                                payBfree(mnt, tv_nom_marchant.getText().toString(), resultObj.getString("data"));
                                                                                Toast.makeText(getApplicationContext(), "Impossible de récupérer le solde", Toast.LENGTH_LONG).show();
                                                                                Log.e("GET SOLDE", "Impossible de récupérer le solde "+resultObjSuccess);
                                                                            }

                                                                        } catch (JSONException e) {
                                                                            e.printStackTrace();
                                                                            Log.e("GET SOLDE", e.getMessage());
                                                                            // optString returns "" for a missing key instead of
                                                                            // throwing inside this catch block.
                                                                            payBfree(mnt, tv_nom_marchant.getText().toString(), resultObj.optString("data"));
                                                                            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();

                                                                        }

                                                                    }

                                                                    @Override
                                                                    public void OnError(String error) {
                                                                        dialogSuccess.dismiss();
                                                                        // A failed balance request still shows success,
                                                                        // using the transfer reference when it is present.
                                                                        payBfree(mnt, tv_nom_marchant.getText().toString(), resultObj.optString("data"));
                                                                        Toast.makeText(getApplicationContext(), "Erreur get Solde", Toast.LENGTH_LONG).show();
                                                                    }
                                                                });


                                                            }else {
                                                                // The PIN dialog stays open, so the user can enter
                                                                // the PIN again to retry the whole chain.
                                                                Toast.makeText(getApplicationContext(), resultObj.getString("msg"), Toast.LENGTH_LONG).show();
                                                                progressDialog.dismiss();
                                                            }
                                                        }

                                                        @Override
                                                        public void OnError(String error) {
                                                            // A transport failure on the transfer only hides the
                                                            // spinner and shows no message.
                                                            progressDialog.dismiss();
                                                        }
                                                    });
                                                } else {
                                                    // A refused token stops the chain before any
                                                    // transfer is attempted.
                                                    Toast.makeText(getApplicationContext(), resultToken.getString("message"), Toast.LENGTH_LONG).show();
                                                    progressDialog.dismiss();
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                progressDialog.dismiss();
                                            }

                                        }

                                        @Override
                                        public void OnError(String error) {
                                            progressDialog.dismiss();
                                        }

                                    });

                                } else {
                                    Toast.makeText(getApplicationContext(), "Le PIN est incorrect", Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                // Any unexpected exception in the PIN handling is only logged, and
                                // the PIN dialog stays open.
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onEmpty() {
                        }

                        @Override
                        public void onPinChange() {
                        }
                    });
                }
            }
        });

        btn_refuser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing the recap leaves the payment panel in place, so Valider can fetch the
                // fees again.
                dialogSuccess.dismiss();

            }
        });


    }



}

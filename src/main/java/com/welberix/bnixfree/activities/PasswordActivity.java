/*
 * Lets a user set a new password from a deep link that carries a reset key. onCreate reads the "h"
 * query parameter, strips any "h=" text from it and sends it to a key-verification endpoint. The
 * password form is revealed only if the server answers success 1; otherwise the screen closes. The
 * validate button's listener then checks both password fields and, when they agree, posts the
 * SHA-1 of the stored key and the encrypted new password to a reset endpoint. The key2 field
 * carries the key from onCreate to the click handler, so the form only works after onCreate has
 * parsed the link. A Utils loader covers each network call and is dismissed in its callbacks.
 */
package com.welberix.bnixfree.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.welberix.bnixfree.R;
import com.welberix.bnixfree.Util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordActivity extends AppCompatActivity {

    /**
     * key is the raw "h" query value; key2 is the same value with "h=" removed, and it is read
     * later as the reset secret.
     */
    public String key,key2;
    /**
     * EdMdp holds the new password and EdMdp2 its repetition; they must match exactly before
     * anything is sent.
     */
    public EditText EdMdp,EdMdp2;
    /**
     * Hidden in onCreate and made visible only once the server confirms the key.
     */
    public LinearLayout ln_succes;
    /**
     * These are static, so a single pair of values is shared by every instance of this activity.
     * Each validation pass resets them.
     */
    public static boolean numberFlag,capitalFlag;

    /**
     * Only the btn_validMdp id is handled; any other view id falls through the switch with no
     * effect.
     */
    public View.OnClickListener mEventListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_validMdp:

                    String testPassword = EdMdp.getText().toString();
                    if (testPassword != null && !testPassword.equals("")) {
                        for (int i = 0; i < testPassword.length(); i++) {
                            char charAtIndex = testPassword.charAt(i);
                            if ((charAtIndex >= 'A' && charAtIndex <= 'Z') || (charAtIndex >= 'a' && charAtIndex <= 'z'))
                                ;
                            else
                                break;
                        }
                    }

                    ArrayList<EditText> editList = new ArrayList<>();
                    editList.add(EdMdp);
                    editList.add(EdMdp2);
                    // Utils.isformValid over both fields gates everything below. If it returns
                    // false, the click does nothing further here.
                    if (Utils.isformValid(editList)) {

                        String passwordPass = EdMdp.getText().toString();
                        // Resetting both flags first keeps an earlier click's result from carrying
                        // over into this evaluation.
                        numberFlag = false;
                        capitalFlag = false;

                        //loop to evaluate the password
                        for (int i = 0; i < passwordPass.length(); i++) {
                            // A digit sets numberFlag, otherwise an uppercase letter sets
                            // capitalFlag, and the loop stops once both are set. For "aB3x", 'B'
                            // sets capitalFlag at index 1 and '3' sets numberFlag at index 2,
                            // where it breaks.
                            char ch = passwordPass.charAt(i);
                            if (Character.isDigit(ch)) {
                                numberFlag = true;
                            } else if (Character.isUpperCase(ch)) {
                                capitalFlag = true;
                            }
                            if (numberFlag && capitalFlag)
                                break;

                        }

                        // The password is rejected if Utils.isValidPassword fails or if it is
                        // shorter than 8 characters. For example, the 7-character "Abc1!xy" is
                        // refused by the length test whatever isValidPassword says. On rejection
                        // the requirements dialog and a field error are shown, and the method
                        // returns before any network call.
                        if (!Utils.isValidPassword(EdMdp.getText().toString()) || EdMdp.getText().toString().length() < 8) {
                            Log.i("Verif", "Pas de majuscules");
                            showPasswordRequirements();
                            EdMdp.setError ("Le mot de passe doit contenir au moins une majuscule, une minuscule, un caractère spécial, un chiffre et doit être d'au moins 8 caractères");

                            return;
                        } else {
                            // The comparison is exact and case-sensitive. A mismatch puts the
                            // error on the repeat field and stops.
                            if (!EdMdp.getText().toString().equals(EdMdp2.getText().toString())){
                                EdMdp2.setError("Vérifiez que vous avez entré le même mot de passe");
                                Log.i("Verif","Vérifiez que vous avez entré le même mot de passe");
                                return;
                            } else {
                                Log.i("Verif","new=mp2");
                                PasswordActivity activity = PasswordActivity.this;
                                // key2 was set in onCreate from the deep link. It is the only link
                                // between the verified key and this reset request.
                                String recup_secret_key = key2;
                                String new_password = EdMdp.getText().toString();
                                try {
                                    Map<String, String> deepParam = new HashMap<>();
                                    // The key is sent only as its SHA-1 and the password only
                                    // through Utils.encryptPassword; the log call below prints
                                    // just the map's key names.
                                    deepParam.put("auth", Utils.SHA1(recup_secret_key));
                                    deepParam.put("newpassword", Utils.encryptPassword(new_password));
                                    Log.i("deepParam", deepParam.keySet().toString());
                                    // The loader is created for this activity before it is shown,
                                    // the same order onCreate uses.
                                    Utils.loader(activity);
                                    Utils.showLoader();
                                    Utils.api_call(activity, "https://api.service.example" + "/v4-003/resetPassword.php",
                                            1, deepParam, new Utils.ResponseCallback() {
                                                @Override
                                                public void OnError(String errorMessage) {
                                                    Utils.dismissLoader();
                                                    Toast.makeText(getApplicationContext(), "Une erreur est survenue", Toast.LENGTH_LONG).show();
                                                }

                                                @Override
                                                public void OnSuccess(String jsonResponse) {

                                                    Log.i("deepReset", jsonResponse);
                                                    try {
                                                        final JSONObject jsonObject = new JSONObject(jsonResponse);
                                                        // A "success" of 1 leads to the confirmation dialog;
                                                        // any other value shows the server's "msg" text. A
                                                        // missing field makes getInt or getString throw,
                                                        // which the catch below turns into an update-error
                                                        // toast.
                                                        if (jsonObject.getInt("success") == (1)) {
                                                            Utils.dismissLoader();

                                                            AlertDialog.Builder builder = new AlertDialog.Builder(PasswordActivity.this);
                                                            builder.setTitle("Succès");
                                                            builder.setMessage("Votre mot de passe a été modifié avec succès.\nMerci");
                                                            // Add the buttons
                                                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which) {

                                                                    Intent intent = new Intent(PasswordActivity.this, MainActivity.class);
                                                                    startActivity(intent);
                                                                    finish();

                                                                }
                                                            });

                                                            // With cancel disabled, OK is the only way out: it
                                                            // opens MainActivity and finishes this screen.
                                                            builder.setCancelable(false);
                                                            builder.show();

                                                        } else {
                                                            Toast.makeText(getApplicationContext(), jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                                                            Utils.dismissLoader();
                                                        }
                                                    } catch (JSONException e) {
                                                        Toast.makeText(getApplicationContext(), "Erreur de lors de la mis à jour", Toast.LENGTH_LONG).show();
                                                        e.printStackTrace();
                                                        Utils.dismissLoader();
                                                    }


                                                }
                                            });
                                } catch (Exception e) {
                                    // Catches exceptions raised while building or sending the
                                    // request, such as from hashing or encryption, and reports a
                                    // generic error.
                                    Toast.makeText(activity, "Une erreur est survenue", Toast.LENGTH_LONG).show();
                                }

                            }
                        }

                        break;
                    }
            }
        }
    };

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_password);


            EdMdp = findViewById(R.id.ed_newMdp);
            EdMdp2 = findViewById(R.id.ed_newMdpRepeat);
            ln_succes = findViewById(R.id.ln_succes);
            ln_succes.setVisibility(View.GONE);
            Button btn_validMdp = findViewById(R.id.btn_validMdp);
            btn_validMdp.setOnClickListener(mEventListener);

            if (getSupportActionBar() != null) {
                getSupportActionBar().hide();
            }


            // The loader goes up before the intent is inspected, and the no-data, error and catch
            // branches below each dismiss it.
            Utils.loader(PasswordActivity.this);
            Utils.showLoader();
            try {
                Uri data = getIntent().getData();
                if (data != null) {
                    // If the link has no "h" parameter this returns null, and the contains call
                    // throws; the outer catch then shows a toast and closes the activity.
                    key = data.getQueryParameter("h");
                    Map<String, String> deepParam = new HashMap<>();
                    // String.replace removes every "h=" occurrence, so "h=abc" becomes "abc". The
                    // stripped value goes both into key2 and into the "key" request parameter.
                    if (key.contains("h=")) {
                        key2 = key.replace("h=", "");
                        deepParam.put("key", key.replace("h=", ""));
                        Log.i("deepParam", deepParam.keySet().toString());
                    } else {
                        key2 = key;
                        deepParam.put("key", key);
                        Log.i("deepParam", deepParam.keySet().toString());
                    }


                    Utils.api_call(PasswordActivity.this, "https://api.service.example" + "/v4-003/" + "key_verif.php",
                            1, deepParam, new Utils.ResponseCallback() {
                                @Override
                                public void OnError(String errorMessage) {
                                    Utils.dismissLoader();
                                    Toast.makeText(getApplicationContext(), "Erreur ??? Accès non autorisé " + errorMessage, Toast.LENGTH_LONG).show();
                                    finish();
                                }

                                @Override
                                public void OnSuccess(String jsonResponse) throws JSONException {
                                    Utils.dismissLoader();
                                    Log.i("deepResult", "deepVerif: " + jsonResponse);
                                    final JSONObject jsonObject = new JSONObject(jsonResponse);
                                    // A success of 1 reveals the password form. Anything else
                                    // shows the raw response and closes the screen, so the form
                                    // cannot be used with an unverified key.
                                    if (jsonObject.getInt("success") == (1)) {
                                        ln_succes.setVisibility(View.VISIBLE);
                                        Toast.makeText(getApplicationContext(), "Action autorisé ", Toast.LENGTH_LONG).show();

                                    } else {
                                        Toast.makeText(getApplicationContext(), "Alerte ??? Action non autorisé " + jsonResponse, Toast.LENGTH_LONG).show();
                                        finish();

                                    }

                                }
                            });


                } else {
                    // Opening the activity without a data URI, for example not from a link, ends
                    // it at once.
                    Utils.dismissLoader();
                    Toast.makeText(getApplicationContext(), "Accès non autorisé", Toast.LENGTH_LONG).show();
                    finish();

                }
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "Action non autorisé", Toast.LENGTH_LONG).show();
                e.printStackTrace();
                Utils.dismissLoader();
                finish();
            }

        }

    /**
     * Shows a modal list of the password rules; its OK button only dismisses it, leaving the typed
     * text and field error in place.
     */
    private void showPasswordRequirements () {
        AlertDialog.Builder builder = new AlertDialog.Builder ( this );
        builder.setMessage ( "Votre mot de passe doit contenir au moins :\n.8 caractères \n.un chiffre \n.un caractère spécial \n.une lettre miniscule \n.une lettre majuscule " );

        builder.setPositiveButton ( "OK", new DialogInterface.OnClickListener () {
            public void onClick ( DialogInterface dialog, int id ) {
                dialog.dismiss ();
            }
        } );

        AlertDialog dialog = builder.create ();
        dialog.show ();
    }

}

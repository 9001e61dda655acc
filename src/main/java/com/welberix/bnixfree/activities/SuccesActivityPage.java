/*
 * Shows the success page, asks the server for the client's balance and stores it in the shared
 * user data, then waits for the back button. The balance request sends one query value, built by
 * reversing the text "syca:" plus the client contact, then appending ":" and the client id, then
 * Base64-encoding the UTF-8 bytes. For example, contact "123" and id "7" give "321:acys:7" before
 * encoding. The request runs asynchronously through the callback, so the page is shown before any
 * balance arrives.
 */
package com.welberix.bnixfree.activities;

import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.welberix.bnixfree.R;
import com.welberix.bnixfree.Util.Utils;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class SuccesActivityPage extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_succes_page);

        Button bt_retour = (Button) findViewById(R.id.bt_retour);


        //Récupération du solde
        String reverse_contact_id = new StringBuilder("syca:"+Utils.user_data.client_contact).reverse().toString()+":"+ Utils.user_data.client_id;

        // Starts as an empty array so that, if UTF-8 encoding fails, the Base64 step still has
        // input and encodes nothing.
        byte[] data = new byte[0];
        try {
            data = reverse_contact_id.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String variable = Base64.encodeToString(data, Base64.DEFAULT);

        String urlApi_solde = "https://internal.api-host.example/v4-003/recup_solde.php?contact="+variable;
        Utils.api_callSolde(this, urlApi_solde, 0, null, new Utils.ResponseCallback() {
            @Override
            public void OnSuccess(String result) {
                try {
                    // A missing "success" or "solde" key throws JSONException, which is caught
                    // below, and the stored balance stays as it was.
                    JSONObject jsonObject = new JSONObject(result);
                    Log.i("totoUrl", jsonObject.toString());
                    if (jsonObject.getInt("success") == 1) {
                        Utils.user_data.setClient_solde(jsonObject.getString("solde"));
                    }else {
                        Log.e("GET SOLDE", "Impossible de récupérer le solde "+jsonObject);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Errors are ignored, so the previously stored balance is kept.
            @Override
            public void OnError(String result) {

            }
        });

        bt_retour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dashboard and its back stack belong to the activity below, not to this one:
                // closing this page goes back there.
                finish();
            }
        });
    }

}

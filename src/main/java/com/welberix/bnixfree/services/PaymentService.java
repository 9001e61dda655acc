/*
 * onStartCommand resets the round counter and posts mCheck on the main looper. mCheck runs
 * checkPending, which reads the pending rows, sends one status request per row and returns how
 * many rows there were, then reposts itself or stops the service. Answers arrive through each
 * request's callback, which calls setStatut and shows a toast, so a row's change is only seen by
 * the next round's query. The Handler, the counter and the database table are the state the rounds
 * share.
 */
package com.welberix.bnixfree.services;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.models.Paiements_attente;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Follows the cash-outs that PaiementFragment records in the paiements_attente table with statut
 * "pending": every 15 seconds it asks the server where each one stands by its trans_reference
 * (the payment operator's reference, as get_status_pay.php takes for a top-up), writes the
 * final code into statut once it is no longer pending (code -200) and tells the user its message.
 * It stops when no row is pending or after 8 rounds.
 */
public class PaymentService extends Service {

    private static final long PERIOD = 15000;
    /**
     * The first check runs at once, so the counter allows up to nine checks, the last one 120
     * seconds after the start (8 × 15 s), before stopSelf.
     */
    private static final int MAX_ROUNDS = 8;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private int compteur;
    private final Runnable mCheck = new Runnable() {
        @Override
        public void run() {
            // The count comes from the query, taken before this round's answers are handled.
            if (checkPending() > 0 && compteur < MAX_ROUNDS) {
                compteur++;
                mHandler.postDelayed(this, PERIOD);
            } else {
                stopSelf();
            }
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        compteur = 0;
        // A second start restarts the count and drops the waiting run, so only one chain of checks
        // exists.
        mHandler.removeCallbacks(mCheck);
        mHandler.post(mCheck);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Without this, a posted run would still fire after the service stopped.
        mHandler.removeCallbacks(mCheck);
        super.onDestroy();
    }

    /**
     * Asks the status of each pending row and returns how many were pending.
     */
    public int checkPending() {
        Paiements_attente pa = new Paiements_attente(this);
        pa.open();
        Cursor cursor = pa.database.query("paiements_attente", pa.allColumns, "statut = ?",
                new String[]{"pending"}, null, null, null);
        int pending = cursor.getCount();
        while (cursor.moveToNext()) {
            // Captured by the callback so it can find the row later.
            final long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
            String trans_reference = cursor.getString(cursor.getColumnIndexOrThrow("trans_reference"));
            HashMap<String, String> params = new HashMap<>();
            params.put("ref", trans_reference);
            Utils.api_call(this, "https://internal.payhub.example/v4-003/get_status_pay.php", 1, params, new Utils.ResponseCallback() {
                @Override
                public void OnSuccess(String response) throws JSONException {
                    JSONObject json = new JSONObject(response);
                    if (json.getInt("success") == 1) {
                        JSONObject data = json.getJSONObject("data");
                        String code = data.getString("code");
                        // Code -200 leaves the row pending, so it is asked about again next round.
                        if (!code.equals("-200")) {
                            setStatut(id, code);
                            Toast.makeText(PaymentService.this, data.getString("message"), Toast.LENGTH_LONG).show();
                        }
                    }
                }

                @Override
                public void OnError(String error) {
                    Log.w("PaymentService", error);
                }
            });
        }
        cursor.close();
        pa.dbHelper.close();
        return pending;
    }

    public void setStatut(long id, String statut) {
        // Opens its own access because the one in checkPending is closed once its loop ends.
        Paiements_attente pa = new Paiements_attente(this);
        pa.open();
        ContentValues values = new ContentValues();
        values.put("statut", statut);
        // The new statut no longer matches "pending", so the row drops out of later rounds.
        pa.database.update("paiements_attente", values, "_id = ?", new String[]{String.valueOf(id)});
        pa.dbHelper.close();
    }
}

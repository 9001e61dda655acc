/*
 * A Runnable that reposts itself on the main looper calls refresh at once and then every 30
 * seconds, until onDestroy removes it. refresh asks for the balances of the contact in
 * Utils.user_data, and its callback writes them back into that same object. Clients that bind get
 * the service itself through MyBinder and can call refresh directly.
 */
package com.welberix.bnixfree.services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.welberix.bnixfree.Util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the signed-in client's balances up to date: asks the server for them when started and
 * every 30 seconds after, and writes them into Utils.user_data, which the dashboard reads.
 */
public class SoldeUpdateService extends Service {

    private static final long PERIOD = 30000;

    private final IBinder mBinder = new MyBinder();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mRefresh = new Runnable() {
        @Override
        public void run() {
            refresh();
            // Reposted whatever the answer, and also while no one is signed in.
            mHandler.postDelayed(this, PERIOD);
        }
    };

    public class MyBinder extends Binder {
        public SoldeUpdateService getService() {
            return SoldeUpdateService.this;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Removing the pending run first keeps a repeated start from running two chains.
        mHandler.removeCallbacks(mRefresh);
        mHandler.post(mRefresh);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        mHandler.removeCallbacks(mRefresh);
        super.onDestroy();
    }

    public void refresh() {
        // With no session there is nothing to ask this round; the timer keeps going.
        if (Utils.user_data == null) return;
        Utils.api_callSolde(this, "https://payments.example/v4-003/recup_solde.php?contact=" + Utils.user_data.client_contact, 0, null, new Utils.ResponseCallback() {
            @Override
            public void OnSuccess(String result) throws JSONException {
                JSONObject json = new JSONObject(result);
                // Checked again because the session may end between the request and its answer.
                if (json.getInt("success") == 1 && Utils.user_data != null) {
                    Utils.user_data.setClient_solde(json.getString("solde"));
                    Utils.user_data.client_solde_bonus = json.getString("solde_bonus");
                }
            }

            @Override
            public void OnError(String error) {
                Log.w("SoldeUpdateService", error);
            }
        });
    }
}

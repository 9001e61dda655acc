/*
 * Handles the reply that starts a recharge. When "success" is 1 it sets the fragment's compteur to
 * 1, gives the fragment a new Handler and schedules a StatusPollRunnable for the returned
 * transactionId 15 seconds later; otherwise, and on any failure, it closes the fragment's dialog.
 */
package com.welberix.bnixfree;

import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.welberix.bnixfree.Util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

final class RechargementResponseCallback implements Utils.ResponseCallback {

    /**
     * Package-private so that StatusPollRunnable and the click listeners reach the fragment
     * through it.
     */
    final RechargementDetailsActivityFragment owner;

    RechargementResponseCallback(RechargementDetailsActivityFragment owner) {
        this.owner = owner;
    }

    public final void OnSuccess(String result) {
        try {
            Log.i("Rechargement", "result rechargement: " + result);
            JSONObject jsonObj = new JSONObject(result);
            if (jsonObj.getInt("success") == 1) {
                String transactionId = jsonObj.getJSONObject("data").getString("transactionId");
                owner.compteur = 1;
                // new Handler() binds to the looper of the thread running this callback, so that
                // thread needs a Looper. The handler and the runnable are stored on the fragment,
                // which lets the cancel path remove the pending post.
                owner.handler = new Handler();
                // Check the payment status after 15 seconds
                owner.r = new StatusPollRunnable(this, transactionId);
                owner.handler.postDelayed(owner.r, 15000L);
            } else {
                Toast.makeText(owner.getContext(), jsonObj.getString("msg"), Toast.LENGTH_LONG).show();
                owner.dialog.dismiss();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            owner.dialog.dismiss();
        }
    }

    public final void OnError(String result) {
        owner.dialog.dismiss();
    }
}

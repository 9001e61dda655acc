/*
 * Turns each connectivity broadcast into a single true or false for one static listener. Whoever
 * assigns that listener last replaces it for every receiver.
 */
package com.welberix.bnixfree.Util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells the registered listener when the network is lost or comes back.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    /**
     * Static and shared by all instances; while it is null, broadcasts are read and then dropped.
     */
    public static ConnectivityReceiverListener connectivityReceiverListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and no active network both count as disconnected.
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        if (connectivityReceiverListener != null) {
            connectivityReceiverListener.onNetworkConnectionChanged(network != null && network.isConnected());
        }
    }

    public interface ConnectivityReceiverListener {
        void onNetworkConnectionChanged(boolean isConnected);

        /** A new push token was made for this device. */
        void onNewToken(String token);
    }
}

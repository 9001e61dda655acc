/*
 * Stand-in for com.freshchat.consumer.sdk.device.Logger, a helper of the Freshchat Android SDK
 * (served from JitPack and not by the Maven registry) that the copied
 * com/freshchat/consumer/sdk/device/DeviceUtils.java calls.
 * A small working replacement written from that caller, not from the SDK's source: writes an
 * exception to the Android log.
 */
package com.freshchat.consumer.sdk.device;

import android.util.Log;

public final class Logger {

    private static final String TAG = "Freshchat";

    private Logger() {
    }

    public static void logException(Exception e) {
        Log.e(TAG, e == null ? "null exception" : e.toString(), e);
    }
}

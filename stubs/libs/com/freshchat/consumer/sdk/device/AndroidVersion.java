/*
 * Stand-in for com.freshchat.consumer.sdk.device.AndroidVersion, a helper of the Freshchat Android
 * SDK (served from JitPack and not by the Maven registry) that the copied
 * com/freshchat/consumer/sdk/device/DeviceUtils.java calls.
 * A small working replacement written from that caller, not from the SDK's source: tells whether
 * the device runs at least a given Android version.
 */
package com.freshchat.consumer.sdk.device;

import android.os.Build;

public final class AndroidVersion {

    private AndroidVersion() {
    }

    /** Android 4.0 (API 14) or later. */
    public static boolean isAtLeastIceCreamSandwich() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    /** Android 4.2 (API 17) or later. */
    public static boolean isAtLeastJellyBeanMr1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }
}

/*
 * Stand-in for com.freshchat.consumer.sdk.device.AppInfo, a helper of the Freshchat Android SDK
 * (served from JitPack and not by the Maven registry) that the copied
 * com/freshchat/consumer/sdk/device/DeviceUtils.java calls.
 * A small working replacement written from that caller, not from the SDK's source: the app's own
 * version name and version code, from the package manager.
 */
package com.freshchat.consumer.sdk.device;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

public final class AppInfo {

    private AppInfo() {
    }

    /**
     * The app's versionName, or null when the package manager doesn't know the app.
     */
    public static String getAppVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? null : info.versionName;
    }

    /**
     * The app's version code, or -1 when the package manager doesn't know the app.
     */
    @SuppressWarnings("deprecation")
    public static long getAppVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        if (info == null) {
            return -1;
        }
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? info.getLongVersionCode() : info.versionCode;
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logException(e);
            return null;
        }
    }
}

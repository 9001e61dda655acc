/*
 * Stand-in for com.freshchat.consumer.sdk.device.LocaleUtils, a helper of the Freshchat Android
 * SDK (served from JitPack and not by the Maven registry) that the copied
 * com/freshchat/consumer/sdk/device/DeviceUtils.java calls.
 * A small working replacement written from that caller, not from the SDK's source: the locale
 * the app's resources are shown in.
 */
package com.freshchat.consumer.sdk.device;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import java.util.Locale;

public final class LocaleUtils {

    private LocaleUtils() {
    }

    /**
     * The first locale of the context's configuration, or the JVM default without a context.
     */
    @SuppressWarnings("deprecation")
    public static Locale getLocale(Context context) {
        if (context == null) {
            return Locale.getDefault();
        }
        Configuration configuration = context.getResources().getConfiguration();
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = configuration.getLocales().isEmpty() ? null : configuration.getLocales().get(0);
        } else {
            locale = configuration.locale;
        }
        return locale != null ? locale : Locale.getDefault();
    }
}

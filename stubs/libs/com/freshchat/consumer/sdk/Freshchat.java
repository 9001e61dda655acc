/*
 * Stand-in for com.freshchat.consumer.sdk.Freshchat, from the Freshchat Android SDK (a
 * support-chat service, served from JitPack and not by the Maven registry).
 * A small working replacement written from the app's callers (DashboardParticulierActivityFragment,
 * BottomButtonDashActivityFragment, MainActivity, device/DeviceUtils), not from the SDK's source.
 *
 * The chat service is not rebuilt: one instance per process keeps what the app gives it
 * (configuration, user, identity, push token, notification settings), and showConversations
 * only tells the user that the support chat isn't available here.
 */
package com.freshchat.consumer.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

public class Freshchat {

    /** The version code of this stand-in, reported by DeviceUtils.getDeviceInfo. */
    private static final int SDK_VERSION_CODE = 1;

    private static final String UNAVAILABLE = "Le chat du support n'est pas disponible ici.";

    private static Freshchat sInstance;

    private final Context mContext;
    private FreshchatConfig mConfig;
    private FreshchatUser mUser = new FreshchatUser();
    private String mExternalId;
    private String mRestoreId;
    private String mPushRegistrationToken;
    private FreshchatNotificationConfig mNotificationConfig;

    private Freshchat(Context context) {
        mContext = context;
    }

    public static synchronized Freshchat getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Freshchat(context == null ? null : context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * This stub returns a fixed 1, while the SDK reports its own version code.
     */
    public static int getSDKVersionCode() {
        return SDK_VERSION_CODE;
    }

    /**
     * Tells the user that the support chat isn't available here: a dialog over an activity,
     * a toast otherwise.
     */
    public static void showConversations(Context context) {
        // The SDK opens its conversation screen here. This stub only shows a dialog, or a toast
        // when the context is not an activity, and does nothing for null.
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            new AlertDialog.Builder(context)
                    .setTitle("Support")
                    .setMessage(UNAVAILABLE)
                    .setPositiveButton("OK", (dialog, which) -> dialog.dismiss())
                    .show();
        } else if (context != null) {
            Toast.makeText(context, UNAVAILABLE, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * This stub only stores the config, while the SDK uses it to start its chat service.
     */
    public void init(FreshchatConfig config) {
        mConfig = config;
    }

    /**
     * The user kept so far (empty until setUser).
     */
    public FreshchatUser getUser() {
        return mUser;
    }

    public void setUser(FreshchatUser user) {
        if (user != null) {
            mUser = user;
        }
    }

    /**
     * Keeps the app's identifier of the user and the chat's restore id (may be null).
     */
    public void identifyUser(String externalId, String restoreId) {
        mExternalId = externalId;
        mRestoreId = restoreId;
    }

    public void setPushRegistrationToken(String token) {
        mPushRegistrationToken = token;
    }

    public void setNotificationConfig(FreshchatNotificationConfig notificationConfig) {
        mNotificationConfig = notificationConfig;
    }
}

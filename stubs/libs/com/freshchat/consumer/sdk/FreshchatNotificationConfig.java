/*
 * Stand-in for com.freshchat.consumer.sdk.FreshchatNotificationConfig, from the Freshchat Android
 * SDK (a support-chat service, served from JitPack and not by the Maven registry). A small working
 * replacement written from the app's callers (DashboardParticulierActivityFragment), not from the
 * SDK's source. No chat notification is ever shown: the setting is only kept.
 */
package com.freshchat.consumer.sdk;

public class FreshchatNotificationConfig {

    private boolean mNotificationSoundEnabled;

    public FreshchatNotificationConfig() {
    }

    /**
     * This stub only stores the flag, and no notification ever uses it.
     */
    public FreshchatNotificationConfig setNotificationSoundEnabled(boolean enabled) {
        mNotificationSoundEnabled = enabled;
        return this;
    }
}

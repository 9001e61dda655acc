/*
 * Stand-in for com.freshchat.consumer.sdk.FreshchatConfig, from the Freshchat Android SDK (a
 * support-chat service, served from JitPack and not by the Maven registry). A small working
 * replacement written from the app's callers (DashboardParticulierActivityFragment), not from the
 * SDK's source. The chat service is not rebuilt: the configuration is only kept.
 */
package com.freshchat.consumer.sdk;

public class FreshchatConfig {

    private final String mAppId;
    private final String mAppKey;
    private boolean mCameraCaptureEnabled;
    private boolean mGallerySelectionEnabled;

    /**
     * The values are only stored and never read in this stub, unlike in the SDK, where init uses
     * them.
     */
    public FreshchatConfig(String appId, String appKey) {
        mAppId = appId;
        mAppKey = appKey;
    }

    public void setCameraCaptureEnabled(boolean enabled) {
        mCameraCaptureEnabled = enabled;
    }

    public void setGallerySelectionEnabled(boolean enabled) {
        mGallerySelectionEnabled = enabled;
    }
}

/*
 * Stand-in for com.freshchat.consumer.sdk.FreshchatUser, from the Freshchat Android SDK (a
 * support-chat service, served from JitPack and not by the Maven registry). A small working
 * replacement written from the app's callers (DashboardParticulierActivityFragment), not from the
 * SDK's source: the user's details as the app gives them, kept by Freshchat.
 */
package com.freshchat.consumer.sdk;

public class FreshchatUser {

    private String mFirstName;
    private String mLastName;
    private String mEmail;
    private String mPhoneCountryCode;
    private String mPhone;

    FreshchatUser() {
    }

    public void setFirstName(String firstName) {
        mFirstName = firstName;
    }

    public void setLastName(String lastName) {
        mLastName = lastName;
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    /**
     * Sets the phone number, with its dial code apart (e.g. "+225" and the local number).
     */
    public void setPhone(String countryCode, String phone) {
        mPhoneCountryCode = countryCode;
        mPhone = phone;
    }
}

package com.google.internal.firebase.inappmessaging.v1.sdkserving;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the campaigns answer of Firebase In-App Messaging (com.google.firebase:
 * firebase-inappmessaging, which the registry doesn't serve), written from the app's one caller
 * (AirtimeServiceHelper.accept): the list of messages the backend sent.
 */
public class FetchEligibleCampaignsResponse {

    private final List<Object> messages = new ArrayList<>();

    /**
     * This is always the same list, empty unless a caller adds to it, whatever the backend sent.
     */
    public List<Object> getMessagesList() {
        return messages;
    }
}

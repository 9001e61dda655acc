/*
 * Stand-in for com.google.firebase.messaging.FirebaseMessaging, from Firebase Cloud Messaging
 * (com.google.firebase:firebase-messaging, a push service that is not rebuilt).
 * A small working replacement written from the app's callers (MainActivity,
 * DashboardParticulierActivityFragment), not from the library's source.
 *
 * firebase-messaging is served by the registry, but it needs a Firebase project configuration
 * (the google-services file and its values) that can't be had here, so the real getInstance()
 * would fail at start. This stand-in hands out a push token made on the device instead: a random
 * UUID, made once per process, given through a play-services-tasks Task as getToken() does.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {

    private static FirebaseMessaging sInstance;

    private final String mToken = UUID.randomUUID().toString();

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseMessaging();
        }
        return sInstance;
    }

    /**
     * The device's push token, as a Task already completed with it.
     */
    public Task<String> getToken() {
        return Tasks.forResult(mToken);
    }
}

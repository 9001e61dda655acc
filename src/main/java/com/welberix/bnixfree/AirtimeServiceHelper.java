/*
 * Static helpers that append a Sous_service built from a label and drawable id, add four strings
 * to a set, or join three strings into a new StringBuilder. The class is also an RxJava Consumer
 * that logs how many messages a FetchEligibleCampaignsResponse holds. It keeps no state, so the
 * single INSTANCE can be shared.
 */
package com.welberix.bnixfree;

import android.util.Log;

import com.google.internal.firebase.inappmessaging.v1.sdkserving.FetchEligibleCampaignsResponse;
import com.welberix.bnixfree.models.Sous_service;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;

/** Helper methods for filling service lists and string sets and for building strings. */
public final class AirtimeServiceHelper implements Consumer<FetchEligibleCampaignsResponse> {
    public static final AirtimeServiceHelper INSTANCE = new AirtimeServiceHelper();

    public static void addService(String string, int id, ArrayList list) {
        list.add(new Sous_service(string, id));
    }

    public static void addAllToSet(
            HashSet<String> set,
            String s1,
            String s2,
            String s3,
            String s4) {
        // A HashSet stores duplicates only once, so the set grows by one to four entries.
        set.add(s1);
        set.add(s2);
        set.add(s3);
        set.add(s4);
    }

    public static StringBuilder buildString(String url, String chave, String par) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(url);
        stringBuilder.append(chave);
        stringBuilder.append(par);
        return stringBuilder;
    }

    @Override
    public void accept(FetchEligibleCampaignsResponse response) {
        Log.i("AirtimeServiceHelper",
                String.format(
                        Locale.US,
                        "Successfully fetched %d messages from backend",
                        response.getMessagesList().size()));
    }
}

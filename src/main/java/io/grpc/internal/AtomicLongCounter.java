/*
 * A single Object field, counter, serves several interfaces, and each method casts it to what it
 * expects: an AtomicLong for add, a Context for zza, an AnalyticsConnector for logEvent and a View
 * for setVisibility. Calling a method on an instance built with another kind of object fails with
 * ClassCastException. zza lazily computes one process-wide result, caches it in zzho.zza under a
 * lock on zzho.class, and parses an overrides file only on eng or userdebug builds signed with dev
 * or test keys. The static GhostView fields hold reflective lookups, filled once by
 * fetchGhostViewClass.
 */
package io.grpc.internal;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.collection.SimpleArrayMap;
import androidx.transition.GhostView;

import com.google.android.gms.internal.measurement.zzhh;
import com.google.android.gms.internal.measurement.zzho;
import com.google.android.gms.internal.measurement.zzib;
import com.google.android.gms.internal.measurement.zzie;
import com.google.android.gms.internal.measurement.zzig;
import com.google.android.gms.internal.measurement.zzih;
import com.google.android.gms.internal.measurement.zzii;
import com.google.firebase.analytics.connector.AnalyticsConnector;
import com.google.firebase.crashlytics.internal.analytics.AnalyticsEventLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class AtomicLongCounter implements GhostView, zzii, AnalyticsEventLogger, LongCounter {
    /**
     * Set after the first attempt whether it succeeded or not, so a missing class is never looked
     * up again.
     */
    public static boolean sGhostViewClassFetched;

    public static Class sGhostViewClass;

    public static boolean sAddGhostMethodFetched;

    public static Method sAddGhostMethod;

    public static boolean sRemoveGhostMethodFetched;

    public static Method sRemoveGhostMethod;

    public final Object counter;

    /**
     * On ClassNotFoundException the error is logged, sGhostViewClass stays null, and the fetched
     * flag is still set.
     */
    public static void fetchGhostViewClass() {
        if (!sGhostViewClassFetched) {
            try {
                sGhostViewClass = Class.forName("android.view.GhostView");
            } catch (ClassNotFoundException e) {
                Log.i("GhostViewApi21", "Failed to retrieve GhostView class", e);
            }
            sGhostViewClassFetched = true;
        }
    }

    /**
     * Stores the object as given; which methods work depends on its runtime type.
     */
    public AtomicLongCounter(Object context) {
        this.counter = context;
    }

    @Override
    public Object zza() {
        Context context = (Context) counter;
        Object ignored = zzib.zzd;
        zzig result;
        // Holding the lock on zzho.class makes concurrent callers compute the result once; later
        // calls return the cached zzho.zza without touching the file system.
        synchronized (zzho.class) {
            result = zzho.zza;
            if (result == null) {
                String buildType = Build.TYPE;
                String buildTags = Build.TAGS;
                // Override files are only read on debug builds signed with dev or test keys
                if (!buildType.equals("eng") && !buildType.equals("userdebug")
                        || !buildTags.contains("dev-keys") && !buildTags.contains("test-keys")) {
                    // Example: Build.TYPE "user" fails the first test, so the result is zzie.zza
                    // and no file is read.
                    result = zzie.zza;
                } else {
                    // Resolves the directory through a device-protected storage context when the
                    // given context is not already one.
                    if (!context.isDeviceProtectedStorage()) {
                        context = context.createDeviceProtectedStorageContext();
                    }
                    // Disk reads and writes are allowed for this thread while the file is probed
                    // and parsed; the finally block restores the earlier policy even when parsing
                    // throws.
                    StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskReads();
                    try {
                        StrictMode.allowThreadDiskWrites();
                        zzig overridesFile;
                        lookup: {
                            File candidate;
                            try {
                                // If getDir throws, the labelled break skips the exists check and
                                // falls back to zzie.zza.
                                candidate = new File(context.getDir("phenotype_hermetic", 0), "overrides.txt");
                            } catch (RuntimeException e) {
                                Log.e("HermeticFileOverrides", "no data dir", e);
                                overridesFile = zzie.zza;
                                break lookup;
                            }
                            if (candidate.exists()) {
                                overridesFile = new zzih(candidate);
                            } else {
                                overridesFile = zzie.zza;
                            }
                        }
                        // When zzb on the probe returns false the result is zzie.zza; otherwise
                        // its zza value is the file to parse.
                        if (!overridesFile.zzb()) {
                            result = zzie.zza;
                        } else {
                            File file = (File) overridesFile.zza();
                            zzhh parsed;
                            try (BufferedReader reader =
                                         new BufferedReader(new InputStreamReader(new FileInputStream(file)))) {
                                SimpleArrayMap groups = new SimpleArrayMap<>();
                                HashMap decodeCache = new HashMap<>();
                                while (true) {
                                    String line = reader.readLine();
                                    if (line == null) {
                                        break;
                                    }
                                    // Splitting with limit 3 keeps any further spaces in the
                                    // value. Example: "grp a%20b x y" yields group "grp", key "a
                                    // b", value "x y"; lines with fewer than three parts are
                                    // logged and skipped.
                                    String[] parts = line.split(" ", 3);
                                    if (parts.length != 3) {
                                        Log.e("HermeticFileOverrides", "Invalid: " + line);
                                        continue;
                                    }
                                    String groupKey = new String(parts[0]);
                                    String flagKey = Uri.decode(new String(parts[1]));
                                    // Decoded values are cached by raw text, so a repeated value
                                    // is decoded once; a decoded value is cached only when it is
                                    // shorter than 1024 characters or Uri.decode returned the raw
                                    // string itself.
                                    String flagValue = (String) decodeCache.get(parts[2]);
                                    if (flagValue == null) {
                                        String rawValue = new String(parts[2]);
                                        flagValue = Uri.decode(rawValue);
                                        if (flagValue.length() < 1024 || flagValue == rawValue) {
                                            decodeCache.put(rawValue, flagValue);
                                        }
                                    }
                                    // A group map is created on first use; a later line with the
                                    // same group and key overwrites the earlier value.
                                    if (!groups.containsKey(groupKey)) {
                                        groups.put(groupKey, new SimpleArrayMap<>());
                                    }
                                    ((SimpleArrayMap) groups.getOrDefault(groupKey, null)).put(flagKey, flagValue);
                                }
                                Log.w("HermeticFileOverrides",
                                        "Parsed " + file.toString() + " for Android package "
                                        + context.getPackageName());
                                parsed = new zzhh(groups);
                            } catch (IOException e) {
                                // A read failure is rethrown unchecked, and nothing is stored in
                                // zzho.zza, so the next call tries again.
                                throw new RuntimeException(e);
                            }
                            result = new zzih(parsed);
                        }
                    } finally {
                        StrictMode.setThreadPolicy(policy);
                    }
                }
                // The fallback result is cached too, so build checks and file access run at most
                // once per process.
                zzho.zza = result;
            }
        }
        return result;
    }


    /**
     * Makes counter an AtomicLong, the form add works with.
     */
    public AtomicLongCounter() {
        this.counter = new AtomicLong();
    }

    @Override
    public void add() {
        ((AtomicLong) counter).getAndAdd(1L);
    }

    /**
     * Each bundle is logged with origin "clx" and event name "_ae" through the connector held in
     * counter.
     */
    @Override
    public void logEvent(Bundle bundle) {
        ((AnalyticsConnector) counter).logEvent("clx", "_ae", bundle);
    }

    /**
     * Intentionally does nothing with either argument.
     */
    @Override
    public void reserveEndViewTransition(ViewGroup viewGroup, View endView) {
    }

    /**
     * Forwards straight to the View held in counter.
     */
    @Override
    public void setVisibility(int visibility) {
        ((View) counter).setVisibility(visibility);
    }
}

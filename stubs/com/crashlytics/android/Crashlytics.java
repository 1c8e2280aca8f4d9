package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Crashlytics crash-reporting kit (not served; no server): keeps the keys it is
 * given and writes logged exceptions, with those keys, to the Android log.
 */
public class Crashlytics extends Kit {
    private static final String TAG = "Crashlytics";

    public final Core core = new Core();

    /**
     * The kit that Fabric.with registered, or null before that.
     */
    public static Crashlytics getInstance() {
        return Fabric.getKit(Crashlytics.class);
    }

    public static void logException(Throwable throwable) {
        Crashlytics instance = getInstance();
        Log.e(TAG, "Logged exception, keys " + (instance == null ? "{}" : instance.core.mKeys), throwable);
    }

    public static final class Core {
        private final Map<String, String> mKeys = new HashMap<>();

        public synchronized void setBool(String key, boolean value) {
            mKeys.put(key, String.valueOf(value));
        }

        public synchronized void setString(String key, String value) {
            mKeys.put(key, value);
        }

        public synchronized void setUserIdentifier(String identifier) {
            mKeys.put("userIdentifier", identifier);
        }
    }
}

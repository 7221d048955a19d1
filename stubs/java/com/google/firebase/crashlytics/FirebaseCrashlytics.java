// Stand-in for Firebase Crashlytics (crash reporting service; not served here). It keeps what
// the app hands it in memory and sends nothing. Only the members the app calls.
package com.google.firebase.crashlytics;

import java.util.HashMap;
import java.util.Map;

public class FirebaseCrashlytics {
    private static FirebaseCrashlytics instance;
    private boolean collectionEnabled;
    private String userId = "";
    private final Map<String, String> customKeys = new HashMap<String, String>();

    public static synchronized FirebaseCrashlytics getInstance() {
        if (instance == null) {
            instance = new FirebaseCrashlytics();
        }
        return instance;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public void setUserId(String identifier) {
        userId = identifier;
    }

    public void setCustomKey(String key, String value) {
        customKeys.put(key, value);
    }
}

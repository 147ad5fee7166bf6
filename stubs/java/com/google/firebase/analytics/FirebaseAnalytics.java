// Stand-in for Firebase Analytics, a tracking service that is not rebuilt: it keeps the user
// properties in memory and sends nothing.
package com.google.firebase.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class FirebaseAnalytics {
    private static FirebaseAnalytics instance;
    private final Map<String, String> userProperties = new HashMap<>();

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    public synchronized void setUserProperty(String name, String value) {
        userProperties.put(name, value);
    }

    public synchronized String getUserProperty(String name) {
        return userProperties.get(name);
    }
}

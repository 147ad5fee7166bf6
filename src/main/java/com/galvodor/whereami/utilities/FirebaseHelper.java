package com.galvodor.whereami.utilities;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseHelper {

    /**
     * Sets a Firebase Analytics user property, e.g. "uuid" or "isLocServEnabled".
     */
    public static void setPropertyValue(Context context, String name, String value) {
        FirebaseAnalytics.getInstance(context).setUserProperty(name, value);
    }
}

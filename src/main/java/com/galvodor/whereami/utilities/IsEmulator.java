/*
 * Guesses from the Build fields whether the app runs in an emulator; a single matching marker is
 * enough.
 */
package com.galvodor.whereami.utilities;

import android.os.Build;

public class IsEmulator {

    /**
     * True when the build properties carry the markers of the SDK's emulator images.
     */
    public static boolean check() {
        // The checks are ORed, so one field decides. A FINGERPRINT starting with "unknown" is
        // enough on its own, but "generic" in BRAND counts only together with DEVICE.
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT)
                || Build.PRODUCT.startsWith("sdk_")
                || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu");
    }
}

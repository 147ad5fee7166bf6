package com.galvodor.whereami.utilities;

/**
 * Callers still build their message strings, but nothing is output.
 */
public class L {

    // Logging is disabled; messages are dropped.
    public static void d (String tag, String message) {
    }

}

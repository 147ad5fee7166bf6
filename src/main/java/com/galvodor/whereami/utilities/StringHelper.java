/*
 * Upper-cases only the first character of a string and leaves the rest as is; null input throws,
 * and empty input is returned unchanged.
 */
package com.galvodor.whereami.utilities;

public class StringHelper {
    public static String capitalize(String str /* "test" */) {
        if (str == null) {
            throw new RuntimeException("capitalize input paramiter can not be null");
        }

        if (str.isEmpty()) {
            return str;
        }

        return str.substring(0, 1).toUpperCase() + str.substring(1); //"Test"
    }
}

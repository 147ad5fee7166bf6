/*
 * Rounds numbers to a given count of decimal places and converts metres and metres per second by
 * fixed factors.
 */
package com.galvodor.whereami.utilities;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class CustomMath {

    public static double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();

        // BigDecimal holds the double's exact binary value, so 2.675, stored slightly below that,
        // rounds to 2.67 rather than 2.68; negative places throw.
        BigDecimal bd = new BigDecimal(value);
        bd = bd.setScale(places, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }

    public static double round(float value, int places) {
        if (places < 0) throw new IllegalArgumentException();

        BigDecimal bd = new BigDecimal(value);
        bd = bd.setScale(places, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }

    public static double metersToFeet(double meters){
        return meters * 3.28084;
    }

    public static double metersToYards(double meters){ return meters * 1.09361; }

    public static double mpsToKph(double mps) { return mps * 3.6; }

    public static double mpsToMph(double mps) { return mps * 2.237; }
}

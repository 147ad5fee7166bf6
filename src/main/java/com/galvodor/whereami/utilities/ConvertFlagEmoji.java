/*
 * Turns a two-letter uppercase country code into its flag emoji by mapping each letter to its
 * Unicode regional indicator symbol; an empty code leaves the emoji null.
 */
package com.galvodor.whereami.utilities;

public class ConvertFlagEmoji {

    private String country;
    private String countryEmoji;

    public ConvertFlagEmoji() {}
    public ConvertFlagEmoji(String place) {
        this.country = place;

        if (!country.equals(""))
            countryEmoji = this.getEmojiFlag(country);
    }

    public String getCountry() {
        return country;
    }

    public String getCountryEmoji() {
        return countryEmoji;
    }


    /**
     * Adding a letter gives its indicator, e.g. 'U' becomes U+1F1FA and 'S' U+1F1F8; these lie
     * above U+FFFF, so toChars returns a surrogate pair.
     */
    private static final int REGIONAL_INDICATOR_OFFSET = 0x1F1E6 - 'A';

    private static String getRegionalIndicatorSymbol(char letter) {
        if (letter < 'A' || letter > 'Z') {
            throw new IllegalArgumentException("Invalid character: you must use A-Z");
        }
        return String.valueOf(Character.toChars(REGIONAL_INDICATOR_OFFSET + letter));
    }

    /**
     * Reads only the first two characters, and lowercase throws.
     */
    public String getEmojiFlag(String countryCode) {
        return getRegionalIndicatorSymbol(countryCode.charAt(0))
                + getRegionalIndicatorSymbol(countryCode.charAt(1));
    }
}

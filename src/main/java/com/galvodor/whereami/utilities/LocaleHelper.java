/*
 * Answers locale questions: whether a country uses metric units, which locales to offer as
 * language choices, the default language id and a locale's display name.
 */
package com.galvodor.whereami.utilities;

import java.util.ArrayList;
import java.util.Locale;

public class LocaleHelper {

    public static boolean isMetric(Locale locale) {
        String countryCode = locale.getCountry();

        // USA, Liberia and Myanmar are treated as not using the metric system
        if ("US".equals(countryCode))
            return false;
        if ("LR".equals(countryCode))
            return false;
        if ("MM".equals(countryCode))
            return false;

        return true;
    }

    /**
     * True only for tags of exactly two characters such as "en"; "en-US" and three-letter codes
     * such as "fil" fail.
     */
    private static boolean isCorrectLocale(Locale locale){
        return locale.toLanguageTag().length() == 2;
    }

    private static boolean isException(Locale locale){
        return locale.toLanguageTag().equals("zh-Hant") || locale.toLanguageTag().equals("zh-Hans");
    }

    /**
     * Detects tags such as "de-AT", whose hyphen sits right after a two-letter language.
     */
    private static boolean isSubLanguage(Locale locale){
        return locale.toLanguageTag().indexOf("-") == 2;
    }


    /**
     * Keeps bare two-letter languages plus the Traditional and Simplified Chinese script tags,
     * dropping regional variants.
     */
    public static ArrayList<Locale> getLocales(){
        ArrayList<Locale> locales = new ArrayList<>();
        for (Locale locale : Locale.getAvailableLocales()) {
            if (isCorrectLocale(locale) || isException(locale))
                locales.add(locale);
        }
        return locales;
    }



    /**
     * Returns a qualifying default tag as is, the first two letters of a regional tag, e.g.
     * "en-US" gives "en", and "en" in every other case, including on error.
     */
    static String getDefaultLanguageId(){
        try {
            Locale locale = Locale.getDefault();
            if (isCorrectLocale(locale) || isException(locale))
                return locale.toLanguageTag();
            else if (isSubLanguage(locale))
                return locale.toLanguageTag().substring(0,2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "en";
    }

    public static String getLocaleDisplayLanguageById(String id){
        return getLocaleDisplayLanguageById(id, Locale.getDefault());
    }


    /**
     * With a null id or locale, the default locale's name in its own language is returned instead,
     * e.g. "Deutsch (Deutschland)" for a German default.
     */
    private static String getLocaleDisplayLanguageById(String id, Locale forLocale){
        String language = "";
        if (id != null && forLocale != null) {
            language = Locale.forLanguageTag(id).getDisplayName(forLocale);
        }else{
            language = Locale.getDefault().getDisplayName(Locale.getDefault());
        }
        return language;
    }

}

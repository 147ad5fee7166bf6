/*
 * Checks ReverseGeocodeModel's isEqual, isInChina and toString on models built with a fixed
 * longitude of 11.575.
 */
package com.galvodor.whereami.mainWindow.model;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.*;

/** The comparison, China and text rules of the geocode answer. */
public class ReverseGeocodeModelTest {

    /**
     * Copies the entries into a new ArrayList, so only latitude, country code and entries vary
     * between compared models.
     */
    private static ReverseGeocodeModel model(float latitude, String countryCode, AdministrativeModel... administrative) {
        return new ReverseGeocodeModel(latitude, 11.575f, countryCode,
                new LocalityInfo(new ArrayList<>(Arrays.asList(administrative))));
    }

    private static final AdministrativeModel CHINA = new AdministrativeModel(2, "China", "country", "CN", "Q148");
    private static final AdministrativeModel GUANGDONG = new AdministrativeModel(4, "Guangdong", null, "CN-GD", "Q15175");

    @Test
    public void equalityIgnoresTheCoordinatesButNotTheOrderOfEntries() {
        // Latitudes 23.1 and 24 still compare equal, so the coordinates take no part in isEqual.
        assertTrue(model(23.1f, "CN", CHINA, GUANGDONG).isEqual(model(24f, "CN", CHINA, GUANGDONG)));
        // An empty description and GUANGDONG's null one are expected to compare equal.
        assertTrue(model(23.1f, "CN", new AdministrativeModel(4, "Guangdong", "", "CN-GD", "Q15175"))
                .isEqual(model(23.1f, "CN", GUANGDONG)));
        assertFalse(model(23.1f, "CN", CHINA, GUANGDONG).isEqual(model(23.1f, "CN", GUANGDONG, CHINA)));
        assertFalse(model(23.1f, "CN", CHINA).isEqual(model(23.1f, "CN", CHINA, GUANGDONG)));
        assertFalse(model(23.1f, "CN", CHINA).isEqual(model(23.1f, "HK", CHINA)));
        assertFalse(model(23.1f, "CN", CHINA).isEqual(null));
        assertFalse(model(23.1f, null, CHINA).isEqual(model(23.1f, "CN", CHINA)));
    }

    @Test
    public void chinaIsTheLastTwoLetterCode() {
        assertTrue(model(23.1f, "CN", GUANGDONG, CHINA).isInChina());
        assertFalse(model(23.1f, "CN", GUANGDONG).isInChina());
        // A trailing two-letter code other than CN rules out China, even though CHINA comes
        // earlier.
        assertFalse(model(23.1f, "CN", CHINA, new AdministrativeModel(2, "Hong Kong", null, "HK", null)).isInChina());
        // A null LocalityInfo with an empty country code gives false.
        assertFalse(new ReverseGeocodeModel(0, 0, "", null).isInChina());
    }

    @Test
    public void textHasTheRoundedCoordinatesThenNamesAndDescriptions() {
        // 23.123456f prints as 23.12346, with five decimals, and GUANGDONG's null description adds
        // no line.
        assertEquals("Location: 23.12346, 11.575\nChina\ncountry\nGuangdong",
                model(23.123456f, "CN", CHINA, GUANGDONG).toString());
    }
}

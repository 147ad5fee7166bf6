/*
 * Result of one reverse-geocoding lookup: the coordinates, a country code and the locality's
 * region lists. It formats itself as text. It decides from the region ISO codes whether the
 * location is in China. It can also compare itself with another result.
 */
package com.galvodor.whereami.mainWindow.model;

import com.galvodor.whereami.utilities.CustomMath;

public class ReverseGeocodeModel {
    public final float latitude;
    public final float longitude;
    public final String countryCode;
    public final LocalityInfo localityInfo;

    public ReverseGeocodeModel(float latitude,
                               float longitude,
                               String countryCode,
                               LocalityInfo localityInfo) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.countryCode = countryCode;
        this.localityInfo = localityInfo;
    }

    @Override
    public String toString() {
        // Both coordinates pass through CustomMath.round with 5 before printing; localityInfo is
        // read here without a null check.
        double roundLat = CustomMath.round(latitude, 5);
        double roundLong = CustomMath.round(longitude, 5);

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("Location: ").append(roundLat).append(", ").append(roundLong);
        // Each administrative name and description goes on its own line; null values are skipped,
        // while empty strings still add a blank line.
        for (AdministrativeModel a : localityInfo.administrative) {
            if (a.name != null) {
                stringBuilder.append("\n").append(a.name);
            }
            if (a.description != null) {
                stringBuilder.append("\n").append(a.description);
            }
        }
        return stringBuilder.toString();
    }

    public boolean isInChina() {
        String countryIsoCode = "";
        if (localityInfo != null && localityInfo.administrative != null) {
            // the last two-letter ISO code is the country code
            for (AdministrativeModel a : localityInfo.administrative) {
                // When no region has a two-letter code, the string stays empty and the method
                // returns false.
                if (a.isoCode != null && a.isoCode.length() == 2) {
                    countryIsoCode = a.isoCode;
                }
            }
        }
        return countryIsoCode.equals("CN");
    }

    public boolean isEqual(ReverseGeocodeModel obj) {
        // Any exception, such as a null countryCode or localityInfo on this object, is caught and
        // reported as not equal; the result is true only when the country codes match and
        // LocalityInfo.isEqual holds.
        try {
            if (obj != null) {
                if (countryCode.equals(obj.countryCode))
                    if (localityInfo.isEqual(obj.localityInfo))
                        return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }
}

/*
 * Immutable record of one named region in a location result, with getters that turn null strings
 * into empty ones.
 */
package com.galvodor.whereami.mainWindow.model;

public class AdministrativeModel {
    public final int order;
    public final String name;
    public final String description;
    /**
     * Package-private; ReverseGeocodeModel reads it directly to find the country code.
     */
    final String isoCode;
    public final String wikidataId;

    public AdministrativeModel(int order, String name, String description, String isoCode, String wikidataId) {
        this.order = order;
        this.name = name;
        this.description = description;
        this.isoCode = isoCode;
        this.wikidataId = wikidataId;
    }

    /**
     * Compares field by field through the getters, so a null string and an empty one count as
     * equal; obj must not be null.
     */
    boolean isEqual(AdministrativeModel obj) {

        return order == obj.order &&
                getName().equals(obj.getName()) &&
                getDescription().equals(obj.getDescription()) &&
                getIsoCode().equals(obj.getIsoCode()) &&
                getWikidataId().equals(obj.getWikidataId());
    }

    public int getOrder() {
        return order;
    }

    public String getName() {
        return name == null ? "" : name;
    }

    public String getDescription() {
        return description == null ? "" : description;
    }

    public String getIsoCode() {
        return isoCode == null ? "" : isoCode;
    }

    public String getWikidataId() {
        return wikidataId == null ? "" : wikidataId;
    }
}

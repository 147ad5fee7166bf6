/*
 * Holds the title and description for a coordinate row, plus an optional alternative description.
 */
package com.galvodor.whereami.mainWindow.model;

public class CoordinateCellModel {
    public final String title;
    public final String description;
    public String altDescription;

    /**
     * Leaves altDescription null; it is the only field that can be set later.
     */
    public CoordinateCellModel(String title, String description) {
        this.title = title;
        this.description = description;
    }

    public CoordinateCellModel(String title, String description, String altDescription) {
        this.title = title;
        this.description = description;
        this.altDescription = altDescription;
    }
}

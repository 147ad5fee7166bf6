/*
 * Holds a row's title, description, the int hyperlinkColor and a wikidata string that can be
 * replaced after construction; it implements ICell.
 */
package com.galvodor.whereami.mainWindow.model;

public class MainCellModel implements ICell {
    public final String title;
    public final int hyperlinkColor;
    public final String description;
    public String wikidata;

    public MainCellModel(String title, int hyperlinkColor, String description, String wikidata) {
        this.title = title;
        this.hyperlinkColor = hyperlinkColor;
        this.description = description;
        this.wikidata = wikidata;
    }
}

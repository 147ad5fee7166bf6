/*
 * Top-level response holder with entities keyed by string, an int success value, an error and a
 * servedby string, all in public, non-final fields that the constructor fills.
 */
package com.galvodor.whereami.mainWindow.model.wikiData;

import java.util.HashMap;

public class WikiModel {
    public HashMap<String, WikiEntity> entities;
    public int success;
    public WikiError error;
    public String servedby;

    public WikiModel(HashMap<String, WikiEntity> entities, int success, WikiError error, String servedby) {
        this.entities = entities;
        this.success = success;
        this.error = error;
        this.servedby = servedby;
    }
}

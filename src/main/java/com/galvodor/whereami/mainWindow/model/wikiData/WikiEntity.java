/*
 * Holds one entity's type, id and its site links keyed by string, in final fields that the
 * constructor sets once.
 */
package com.galvodor.whereami.mainWindow.model.wikiData;

import java.util.HashMap;

public class WikiEntity {
    public final String type;
    public final String id;
    public final HashMap<String, WikiSiteLink> sitelinks;

    public WikiEntity(String type, String id, HashMap<String, WikiSiteLink> sitelinks) {
        this.type = type;
        this.id = id;
        this.sitelinks = sitelinks;
    }
}

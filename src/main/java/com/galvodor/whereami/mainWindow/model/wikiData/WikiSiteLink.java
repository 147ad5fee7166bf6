package com.galvodor.whereami.mainWindow.model.wikiData;

/**
 * One sitelink of a Wikidata entity, e.g. site "enwiki". image is the drawable shown for it,
 * set through withImage.
 */
public class WikiSiteLink {
    public final String site;
    public final String title;
    public final String url;
    public int image;

    public WikiSiteLink(String site, String title, String url) {
        this.site = site;
        this.title = title;
        this.url = url;
    }

    public WikiSiteLink withImage(int image) {
        this.image = image;
        return this;
    }
}

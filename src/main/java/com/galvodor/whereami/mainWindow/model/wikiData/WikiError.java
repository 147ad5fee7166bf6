/*
 * Package-private holder for an error's code, info text and id, in final fields that the
 * constructor sets once.
 */
package com.galvodor.whereami.mainWindow.model.wikiData;

class WikiError {
    public final String code;
    public final String info;
    public final String id;

    public WikiError(String code, String info, String id) {
        this.code = code;
        this.info = info;
        this.id = id;
    }
}

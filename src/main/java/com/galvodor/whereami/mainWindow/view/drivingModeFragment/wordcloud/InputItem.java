/*
 * Serializable value object for one word-cloud entry: its text, a description and an order number,
 * all set once in the constructor and read through getters.
 */
package com.galvodor.whereami.mainWindow.view.drivingModeFragment.wordcloud;

import java.io.Serializable;

public class InputItem implements Serializable {
    private int order;
    private String text;
    private String description;

    public InputItem(int order, String text, String description) {
        this.order = order;
        this.text = text;
        this.description = description;
    }

    public int getOrder() {
        return order;
    }

    public String getText() {
        return text;
    }

    public String getDescription() {
        return description;
    }
}

/*
 * Host activity callbacks: map style settings, plus drag and ready notices.
 */
package com.galvodor.whereami.mainWindow.view;

public interface IMapHost {
    void onMapDragged();

    void onMapReady();

    boolean isDarkMode();

    int getMapType();
}

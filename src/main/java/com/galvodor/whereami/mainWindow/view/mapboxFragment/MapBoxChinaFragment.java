/*
 * Declares a package-private class with no fields, methods or behaviour.
 */
package com.galvodor.whereami.mainWindow.view.mapboxFragment;

class MapBoxChinaFragment {

}

// Stand-in for the Mapbox Maps SDK's UiSettings: keeps the compass gravity.
package com.mapbox.mapboxsdk.maps;

public class UiSettings {
    private int compassGravity;

    public void setCompassGravity(int gravity) {
        compassGravity = gravity;
    }

    public int getCompassGravity() {
        return compassGravity;
    }
}

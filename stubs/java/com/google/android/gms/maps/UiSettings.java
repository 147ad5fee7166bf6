// Stand-in for the Google Maps SDK's UiSettings: keeps the toolbar flag.
package com.google.android.gms.maps;

public class UiSettings {
    private boolean mapToolbarEnabled = true;

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }

    public boolean isMapToolbarEnabled() {
        return mapToolbarEnabled;
    }
}

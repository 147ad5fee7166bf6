/*
 * Contract for a map view: it takes location fixes, follow flags, base-map and tilt choices, and
 * bearing updates through BearingProvider.Callback. The IntDef annotations below limit the tilt
 * and map-type ints.
 */
package com.galvodor.whereami.mainWindow.view;

import android.location.Location;

import androidx.annotation.IntDef;

import com.galvodor.whereami.utilities.BearingProvider;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface IMapFragment extends BearingProvider.Callback {
    String KEY_MAP_TYPE = "KEY_MAP_TYPE";

    int MAP_STREETS_STYLE = 0;
    int MAP_SATELLITE_STYLE = 1;

    int TILT_NONE = 0;
    int TILT_MEDIUM = 1;

    void showLocation(Location location, int trackingType);

    void followLocation(boolean follow);

    void followBearing(boolean follow);

    void changeBaseMap(@Map_Type int map);

    void changeCameraTilt(@Tilt_Type int tilt);

    void focusOnLocation(Location location);

    /**
     * Source retention means lint alone checks these, so at runtime any int can still arrive.
     */
    @IntDef({TILT_NONE, TILT_MEDIUM})
    @Retention(RetentionPolicy.SOURCE)
    @interface Tilt_Type {
    }

    @IntDef({MAP_SATELLITE_STYLE, MAP_STREETS_STYLE})
    @Retention(RetentionPolicy.SOURCE)
    @interface Map_Type {
    }
}

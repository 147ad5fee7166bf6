// Stand-in for the Mapbox Maps SDK's camera modes of the location component.
package com.mapbox.mapboxsdk.location.modes;

public class CameraMode {
    public static final int NONE = 0;
    public static final int TRACKING = 1;
}

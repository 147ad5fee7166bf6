// Stand-in for the Mapbox Maps SDK's render modes of the location component.
package com.mapbox.mapboxsdk.location.modes;

public class RenderMode {
    public static final int NORMAL = 0;
    public static final int COMPASS = 1;
}

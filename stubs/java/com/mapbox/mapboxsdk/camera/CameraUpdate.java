// Stand-in for the Mapbox Maps SDK's CameraUpdate: gives the camera position to move to.
package com.mapbox.mapboxsdk.camera;

public interface CameraUpdate {
    CameraPosition getCameraPosition(CameraPosition current);
}

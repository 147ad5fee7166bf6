// Stand-in for the Mapbox Maps SDK's LocationComponent: keeps its activation, enabled flag and
// modes; it draws no puck.
package com.mapbox.mapboxsdk.location;

import com.mapbox.mapboxsdk.location.modes.CameraMode;
import com.mapbox.mapboxsdk.location.modes.RenderMode;

public class LocationComponent {
    private boolean activated;
    private boolean enabled;
    private int cameraMode = CameraMode.TRACKING;
    private int renderMode = RenderMode.NORMAL;

    public void activateLocationComponent(LocationComponentActivationOptions options) {
        activated = true;
    }

    /**
     * Like the SDK, it must be activated first.
     */
    public void setLocationComponentEnabled(boolean enabled) {
        if (!activated) throw new IllegalStateException("LocationComponent is not activated");
        this.enabled = enabled;
    }

    public void setCameraMode(int cameraMode) {
        this.cameraMode = cameraMode;
    }

    public void setRenderMode(int renderMode) {
        this.renderMode = renderMode;
    }

    public boolean isLocationComponentActivated() {
        return activated;
    }

    public boolean isLocationComponentEnabled() {
        return enabled;
    }

    public int getCameraMode() {
        return cameraMode;
    }

    public int getRenderMode() {
        return renderMode;
    }
}

// Stand-in for the Mapbox Maps SDK's MapboxMap: it renders nothing, but loads an empty Style for a
// url, keeps the camera and the location component, and reports camera moves to its listeners.
package com.mapbox.mapboxsdk.maps;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.location.LocationComponent;

import java.util.ArrayList;
import java.util.List;

public class MapboxMap {
    private final UiSettings uiSettings = new UiSettings();
    private final LocationComponent locationComponent = new LocationComponent();
    private final List<OnCameraMoveStartedListener> cameraMoveStartedListeners = new ArrayList<>();
    private final List<Style.OnStyleLoaded> awaitingStyle = new ArrayList<>();
    private CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(0, 0)).zoom(1).build();
    private Style style;

    MapboxMap() {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public LocationComponent getLocationComponent() {
        return locationComponent;
    }

    /**
     * Replaces the style with an empty one for the url, calls back, then hands it to the
     * getStyle calls that waited for a style.
     */
    public void setStyle(String url, Style.OnStyleLoaded callback) {
        style = new Style(url);
        if (callback != null) callback.onStyleLoaded(style);
        List<Style.OnStyleLoaded> waiting = new ArrayList<>(awaitingStyle);
        awaitingStyle.clear();
        for (Style.OnStyleLoaded onStyleLoaded : waiting) onStyleLoaded.onStyleLoaded(style);
    }

    /**
     * Calls back at once when a style is loaded, else once one is.
     */
    public void getStyle(Style.OnStyleLoaded callback) {
        if (style != null) callback.onStyleLoaded(style);
        else awaitingStyle.add(callback);
    }

    public Style getStyle() {
        return style;
    }

    public void addOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        cameraMoveStartedListeners.add(listener);
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void animateCamera(CameraUpdate update, int durationMs) {
        moveCamera(update, OnCameraMoveStartedListener.REASON_API_ANIMATION);
    }

    public void easeCamera(CameraUpdate update, int durationMs) {
        moveCamera(update, OnCameraMoveStartedListener.REASON_API_ANIMATION);
    }

    /**
     * A user's drag on the MapView: reported as a gesture, the camera stays.
     */
    void onGesture() {
        for (OnCameraMoveStartedListener listener : cameraMoveStartedListeners)
            listener.onCameraMoveStarted(OnCameraMoveStartedListener.REASON_API_GESTURE);
    }

    private void moveCamera(CameraUpdate update, int reason) {
        for (OnCameraMoveStartedListener listener : cameraMoveStartedListeners)
            listener.onCameraMoveStarted(reason);
        cameraPosition = update.getCameraPosition(cameraPosition);
    }

    public interface OnCameraMoveStartedListener {
        int REASON_API_GESTURE = 1;
        int REASON_DEVELOPER_ANIMATION = 2;
        int REASON_API_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }
}

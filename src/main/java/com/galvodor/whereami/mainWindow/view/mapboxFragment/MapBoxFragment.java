/*
 * Shows the device's reported position on a Mapbox map as a marker, plus a filled circle and an
 * outline whose radius is the location's accuracy in meters, and moves the camera to follow that
 * position and heading. onCreateView creates the MapView and asks for the map asynchronously.
 * onMapReady then wires the listeners and picks a style, and each style load adds the three
 * GeoJSON sources and their layers before telling the host the map is ready. showLocation writes
 * into those sources, so an update only appears once a style has loaded. currentLocation and
 * currentBearing, set by showLocation and onBearingChanged, are shared by the tilt and bearing
 * camera moves; the host is the fragment's context when it implements IMapHost.
 */
package com.galvodor.whereami.mainWindow.view.mapboxFragment;

import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galvodor.whereami.Constants;
import com.galvodor.whereami.R;
import com.galvodor.whereami.mainWindow.presenter.MainPresenter;
import com.galvodor.whereami.mainWindow.view.IMapFragment;
import com.galvodor.whereami.mainWindow.view.IMapHost;
import com.mapbox.android.core.permissions.PermissionsManager;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.LineString;
import com.mapbox.geojson.Point;
import com.mapbox.geojson.Polygon;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.location.LocationComponent;
import com.mapbox.mapboxsdk.location.LocationComponentActivationOptions;
import com.mapbox.mapboxsdk.location.modes.CameraMode;
import com.mapbox.mapboxsdk.location.modes.RenderMode;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.mapbox.mapboxsdk.maps.widgets.CompassView;
import com.mapbox.mapboxsdk.style.layers.FillLayer;
import com.mapbox.mapboxsdk.style.layers.LineLayer;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.mapbox.turf.TurfConstants;
import com.mapbox.turf.TurfMeta;
import com.mapbox.turf.TurfTransformation;

import java.util.ArrayList;
import java.util.List;

/**
 * Forwards the fragment's lifecycle to the MapView and implements the presenter-facing map
 * interface; the MissingPermission warning is suppressed because location use is guarded by a
 * runtime permission check.
 */
@SuppressWarnings({"MissingPermission"})
public class MapBoxFragment extends MapBoxBaseFragment implements IMapFragment, OnMapReadyCallback {
    // Each source ID is paired with a layer that reads from it, and the draw methods look the
    // sources up by these IDs, so renaming one side alone makes updates silently find no source.
    private static final String ICON_SOURCE_ID = "ICON_SOURCE_ID";
    private static final String ICON_ID = "ICON_ID";
    private static final String ICON_LAYER_ID = "ICON_LAYER_ID";
    private static final String LINE_SOURCE_ID = "LINE_SOURCE_ID";
    private static final String LINE_LAYER_ID = "LINE-LAYER-ID";
    private static final String TURF_CALCULATION_FILL_LAYER_GEOJSON_SOURCE_ID = "TURF_CALCULATION_FILL_LAYER_GEOJSON_SOURCE_ID";
    private static final String TURF_CALCULATION_FILL_LAYER_ID = "TURF_CALCULATION_FILL_LAYER_ID";
    // Vertex count for the drawn accuracy circle: 180 steps gives one vertex every 2 degrees.
    private static final int STEPS_NUMBER = 180;
    private MapboxMap mapboxMap;
    private MapView mapView;
    // Starts true, so the first fixes move the camera until the presenter turns following off.
    private boolean followLocation = true;
    private boolean followBearing = false;
    // Stays null until the first showLocation, and the tilt and bearing camera moves do nothing
    // until then.
    private Location currentLocation;
    // Defaults to 0, so TILT_MEDIUM faces north until a bearing arrives.
    private double currentBearing;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map_box, container, false);
        mapView = view.findViewById(R.id.mapView);
        // MapView needs the fragment's lifecycle forwarded to it; onCreate must come first, and
        // the remaining calls are in the overrides below.
        mapView.onCreate(savedInstanceState);
        // The map arrives later through onMapReady; until then mapboxMap is null and the methods
        // that use it return early.
        mapView.getMapAsync(this);
        return view;
    }

    @Override
    public void onMapReady(MapboxMap mapboxMap) {
        this.mapboxMap = mapboxMap;
        mapboxMap.getUiSettings().setCompassGravity(Gravity.START);
        initCameraMoveListener();
        initCompassTouchListener();
        // Called before any style is set, but getStyle queues its callback until a style has
        // loaded, so activation waits for the first style.
        enableLocationComponent();
        // Without a host there is no saved preference, so the street style is used. Every path
        // calls setStyle, which is what creates the drawing layers.
        if (getContext() == null || !(getContext() instanceof IMapHost)) {
            changeBaseMap(MAP_STREETS_STYLE);
            return;
        }
        IMapHost mapHost = (IMapHost) getContext();
        if(mapHost.isDarkMode()){
            setDarkMode();
        } else{
            changeBaseMap(mapHost.getMapType());
        }
    }

    @SuppressWarnings({"MissingPermission"})
    private void enableLocationComponent() {
        if (mapboxMap == null) return;
        mapboxMap.getStyle(style -> {
            try {
                if (getContext() == null) return;
                // Without permission the built-in location puck stays off, but showLocation still
                // draws this fragment's own marker and circle.
                if (PermissionsManager.areLocationPermissionsGranted(getContext())) {
                    LocationComponent locationComponent = mapboxMap.getLocationComponent();
                    locationComponent.activateLocationComponent(LocationComponentActivationOptions.builder(getContext(), style).build());
                    locationComponent.setLocationComponentEnabled(true);
                    // CameraMode.NONE keeps the component from moving the camera, leaving all
                    // camera moves to showLocation, changeCameraTilt and onBearingChanged;
                    // RenderMode.COMPASS draws the puck with a heading arrow.
                    locationComponent.setCameraMode(CameraMode.NONE);
                    locationComponent.setRenderMode(RenderMode.COMPASS);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    private void initCompassTouchListener() {
        // Looked up inside the MapView; if no such view is found, the compass gets no click
        // handling.
        CompassView mapboxCompass = mapView.findViewById(R.id.compassView);
        if (mapboxCompass == null) return;
        mapboxCompass.setOnClickListener(v -> {
            if (getContext() == null || !(getContext() instanceof IMapHost)) return;
            ((IMapHost) getContext()).onMapDragged();
            changeCameraTilt(TILT_NONE);
        });
    }

    private void initCameraMoveListener() {
        if (mapboxMap == null) return;
        mapboxMap.addOnCameraMoveStartedListener(reason -> {
            // Only user gestures count as a drag; camera moves started by this class's own
            // animateCamera calls have other reasons and are not reported.
            if (reason == MapboxMap.OnCameraMoveStartedListener.REASON_API_GESTURE && getContext() != null && getContext() instanceof IMapHost) {
                ((IMapHost) getContext()).onMapDragged();
            }
        });
    }

    private void setStyle(String styleUrl) {
        if (mapboxMap == null) return;
        try {
            // Setting a new style discards the previous style's sources and layers, so they are
            // added again on every load. Layers stack in the order they are added: fill, then
            // outline, then marker on top.
            mapboxMap.setStyle(styleUrl, style -> {
                initPolygonCircleFillLayer();
                initPolygonOutlineLayer();
                initMarkerLayer();
                // The host hears about readiness only after the sources exist, so the locations it
                // sends can be drawn.
                if (getContext() != null && getContext() instanceof IMapHost) ((IMapHost) getContext()).onMapReady();
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initMarkerLayer() {
        if (mapboxMap == null) return;
        mapboxMap.getStyle(style -> {
            try {
                // The bitmap is registered under ICON_ID, which the symbol layer's iconImage
                // refers to.
                style.addImage(ICON_ID, BitmapFactory.decodeResource(getResources(), R.drawable.mapbox_marker_icon_default));
                // The source starts empty, so no marker shows until drawMarker sets a point.
                style.addSource(new GeoJsonSource(ICON_SOURCE_ID));
                style.addLayer(new SymbolLayer(ICON_LAYER_ID, ICON_SOURCE_ID)
                        .withProperties(PropertyFactory.iconImage(ICON_ID), PropertyFactory.iconAllowOverlap(true)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    private void initPolygonCircleFillLayer() {
        if (mapboxMap == null) return;
        mapboxMap.getStyle(style -> {
            try {
                style.addSource(new GeoJsonSource(TURF_CALCULATION_FILL_LAYER_GEOJSON_SOURCE_ID));
                // The fill layer draws whatever polygon drawPolygonCircle puts into the source.
                FillLayer turfCalcFillLayer = new FillLayer(TURF_CALCULATION_FILL_LAYER_ID, TURF_CALCULATION_FILL_LAYER_GEOJSON_SOURCE_ID);
                turfCalcFillLayer.setProperties(PropertyFactory.fillColor(Constants.CONFIDENCE_AREA_COLOR));
                style.addLayer(turfCalcFillLayer);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    private void initPolygonOutlineLayer() {
        if (mapboxMap == null) return;
        mapboxMap.getStyle(style -> {
            try {
                style.addSource(new GeoJsonSource(LINE_SOURCE_ID));
                style.addLayer(new LineLayer(LINE_LAYER_ID, LINE_SOURCE_ID)
                        .withProperties(PropertyFactory.lineColor(Constants.CONFIDENCE_AREA_OUTLINE_COLOR), PropertyFactory.lineWidth(2f)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // mapView is null if the view was never created, so each lifecycle call is skipped then.
        if (mapView != null) mapView.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null) mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null) mapView.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mapView != null) mapView.onStop();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null) mapView.onLowMemory();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The MapView belongs to the view hierarchy, so it is destroyed with the view rather than
        // with the fragment.
        if (mapView != null) mapView.onDestroy();
    }

    @Override
    public void showLocation(Location location, int trackingType) {
        // A null fix changes nothing: the old marker, circle and camera stay.
        if (location == null) return;
        currentLocation = location;
        // GeoJSON points take longitude first.
        Point point = Point.fromLngLat(location.getLongitude(), location.getLatitude());
        drawMarker(point);
        // Accuracy is in meters and the circle is built in meters, so an accuracy of 25 draws a
        // ring 25 m from the point.
        drawPolygonCircle(point, location.getAccuracy());
        drawOutline(point, location.getAccuracy());
        // Zoom 17 with bearing and tilt 0 also undoes any rotation or tilt left by bearing mode. A
        // FOLLOW tracking type, as focusOnLocation gives, moves the camera even when not following.
        if ((followLocation || trackingType == MainPresenter.TRACKING_TYPE_FOLLOW) && mapboxMap != null) {
            CameraPosition position = new CameraPosition.Builder()
                    .target(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()))
                    .zoom(17.0)
                    .tilt(0)
                    .bearing(0)
                    .build();
            // The camera animates over 1000 ms to the new position.
            mapboxMap.animateCamera(CameraUpdateFactory.newCameraPosition(position), 1000);
        }
    }

    private void drawMarker(Point markerCenter) {
        if (mapboxMap == null || markerCenter == null) return;
        mapboxMap.getStyle(style -> {
            try {
                Feature marker = Feature.fromGeometry(markerCenter);
                // getSourceAs gives null when the style has no source with that ID, and then the
                // update is skipped.
                GeoJsonSource source = style.getSourceAs(ICON_SOURCE_ID);
                if (source != null) source.setGeoJson(marker);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    private void drawPolygonCircle(Point polygonCircleCenter, double circleRadius) {
        if (mapboxMap == null) return;
        mapboxMap.getStyle(style -> {
            try {
                GeoJsonSource source = style.getSourceAs(TURF_CALCULATION_FILL_LAYER_GEOJSON_SOURCE_ID);
                // The Turf circle's coordinates are flattened with the closing point kept, and
                // used as the outer ring of the filled polygon.
                if (source != null)
                    source.setGeoJson(Polygon.fromOuterInner(LineString.fromLngLats(TurfMeta.coordAll(getTurfPolygon(polygonCircleCenter, circleRadius, STEPS_NUMBER), false))));
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    private void drawOutline(Point polygonCircleCenter, float radius) {
        if (mapboxMap == null || polygonCircleCenter == null) return;
        mapboxMap.getStyle(style -> {
            try {
                GeoJsonSource source = style.getSourceAs(LINE_SOURCE_ID);
                if (source != null)
                    source.setGeoJson(LineString.fromLngLats(TurfMeta.coordAll(getTurfPolygon(polygonCircleCenter, radius, STEPS_NUMBER), false)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    private void focusOn(Location location) {
        if (location == null) return;
        focusOn(Point.fromLngLat(location.getLongitude(), location.getLatitude()), location.getAccuracy());
    }

    private void focusOn(LatLngBounds latLngBounds) {
        if (mapboxMap == null || latLngBounds == null) return;
        mapboxMap.easeCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 0, 0, 100), 1000);
    }

    private void focusOn(List<Point> points) {
        if (points == null) return;
        List<LatLng> latLngList = new ArrayList<>();
        for (Point point : points)
            latLngList.add(new LatLng(point.latitude(), point.longitude()));
        focusOn(new LatLngBounds.Builder().includes(latLngList).build());
    }

    private void focusOn(Point center, double circleRadius) {
        if (mapboxMap == null) return;
        Polygon polygonArea = getTurfPolygon(center, circleRadius, 20);
        focusOn(TurfMeta.coordAll(polygonArea, false));
    }

    private Polygon getTurfPolygon(Point center, double circleRadius, int steps) {
        // Turf approximates the circle with the given number of vertices at the given radius in
        // meters; with 180 steps and radius 10, the vertices lie 10 m from the centre, 2 degrees
        // apart.
        return TurfTransformation.circle(center, circleRadius, steps, TurfConstants.UNIT_METERS);
    }

    @Override
    public void changeBaseMap(int mapType) {
        // Other values are ignored and the current style stays.
        switch (mapType) {
            case MAP_STREETS_STYLE:
                setStyle("mapbox://styles/mapbox/streets-v11");
                break;
            case MAP_SATELLITE_STYLE:
                setStyle("mapbox://styles/mapbox/satellite-streets-v11");
                break;
        }
    }

    private void setDarkMode() {
        // The dark style is picked in onMapReady whenever the host reports dark mode, ahead of its
        // saved map type.
        setStyle("mapbox://styles/mapbox/dark-v10");
    }

    @Override
    public void focusOnLocation(Location location) {
        // Passing TRACKING_TYPE_FOLLOW makes showLocation move the camera even while following is
        // off.
        showLocation(location, MainPresenter.TRACKING_TYPE_FOLLOW);
    }
    @Override
    public void changeCameraTilt(int mapTilt) {
        // Without a known location there is nothing to centre on, so the request is dropped.
        // Other values are ignored.
        if (mapboxMap == null || currentLocation == null) return;
        switch (mapTilt) {
            // TILT_NONE keeps the user's zoom and lays the map flat, facing north.
            case TILT_NONE:
                CameraPosition position = new CameraPosition.Builder()
                        .target(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()))
                        .zoom(mapboxMap.getCameraPosition().zoom)
                        .bearing(0)
                        .tilt(0)
                        .build();
                // Animates over 1000 ms while keeping the current zoom.
                mapboxMap.animateCamera(CameraUpdateFactory.newCameraPosition(position), 1000);
                break;
            // TILT_MEDIUM uses a fixed zoom 17 and 40° tilt, facing the last reported bearing.
            case TILT_MEDIUM:
                CameraPosition tiltedPosition = new CameraPosition.Builder()
                        .target(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()))
                        .zoom(17.0)
                        .bearing(currentBearing)
                        .tilt(40.0)
                        .build();
                mapboxMap.animateCamera(CameraUpdateFactory.newCameraPosition(tiltedPosition), 1000);
                break;
        }
    }

    @Override
    public void followLocation(boolean follow) {
        // Only later showLocation calls read this; the camera does not move now.
        followLocation = follow;
    }

    @Override
    public void followBearing(boolean follow){
        // Only later onBearingChanged calls read this; the camera does not move now.
        followBearing = follow;
    }

    @Override
    public void onBearingChanged(float bearing) {
        // The bearing is stored even when not following, so TILT_MEDIUM can use the latest value.
        currentBearing = bearing;
        // A bearing move needs the mode on, a map and a known position to centre on; otherwise
        // only the stored bearing changes.
        if (followBearing && mapboxMap != null && currentLocation != null) {
            CameraPosition position = new CameraPosition.Builder()
                    .target(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()))
                    .zoom(17.0)
                    .bearing(currentBearing)
                    .tilt(40.0)
                    .build();
            mapboxMap.animateCamera(CameraUpdateFactory.newCameraPosition(position), 1000);
        }
    }
}

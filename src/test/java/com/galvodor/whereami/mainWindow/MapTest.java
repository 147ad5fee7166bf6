/*
 * Checks which map library MainActivity picks and how each one draws a fix. Mapbox is used without
 * Play services or at a point in Guangzhou, Google Maps otherwise, and the ArcGIS MapFragment is
 * tested on its own. Each test sets up the environment first (Play services package, saved map
 * type, night qualifier, rotation sensor); launchAt then starts the activity, sends one fix and
 * waits for the map fragment. googleMap and mapboxMap get the map through getMapAsync and wait
 * with idleUntil, so each call returns the map of the fragment's current view. The assertions
 * compare markers, the accuracy area, the camera and styles against the fix, with distance giving
 * metres on the ground.
 */
package com.galvodor.whereami.mainWindow;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;

import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.geometry.Polygon;
import com.esri.arcgisruntime.mapping.Basemap;
import com.esri.arcgisruntime.mapping.view.GraphicsOverlay;
import com.galvodor.whereami.Constants;
import com.galvodor.whereami.R;
import com.galvodor.whereami.mainWindow.view.GoogleMapFragment;
import com.galvodor.whereami.mainWindow.view.MainActivity;
import com.galvodor.whereami.mainWindow.view.mapFragment.MapFragment;
import com.galvodor.whereami.mainWindow.view.mapboxFragment.MapBoxFragment;
import com.galvodor.whereami.utilities.SharedPreferencesHelper;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.Marker;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.LineString;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import java.util.concurrent.atomic.AtomicReference;

import static com.galvodor.whereami.AppHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Map, tracking and compass, and the ArcGIS MapFragment. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {

    /**
     * Registering a package under the Play services name is enough for the activity to choose
     * Google Maps, as the tests below show; it must run before launch.
     */
    private static void installPlayServices() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.google.android.gms";
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    /**
     * The fix is sent first, then the loop waits until the container holds a map fragment, whether
     * Google or Mapbox.
     */
    private static MainActivity launchAt(double latitude, double longitude) {
        MainActivity activity = launch(true).get();
        sendFix(fix(latitude, longitude, 12, 0));
        idleUntil("the map", () -> activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container_map) != null);
        return activity;
    }

    private static Fragment mapFragment(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container_map);
    }

    /**
     * The callback may fire later, so the map is passed out through an AtomicReference and waited
     * for. It is looked up on the fragment's current view on every call.
     */
    private static GoogleMap googleMap(MainActivity activity) {
        AtomicReference<GoogleMap> map = new AtomicReference<>();
        ((com.google.android.gms.maps.MapView) mapFragment(activity).getView().findViewById(R.id.mapView)).getMapAsync(map::set);
        idleUntil("the Google map", () -> map.get() != null);
        return map.get();
    }

    /**
     * Same as googleMap, but for the Mapbox MapView.
     */
    private static MapboxMap mapboxMap(MainActivity activity) {
        AtomicReference<MapboxMap> map = new AtomicReference<>();
        ((com.mapbox.mapboxsdk.maps.MapView) mapFragment(activity).getView().findViewById(R.id.mapView)).getMapAsync(map::set);
        idleUntil("the Mapbox map", () -> map.get() != null);
        return map.get();
    }

    @Test
    public void withoutPlayServicesMapboxShowsTheFix() {
        MainActivity activity = launchAt(MUNICH_LAT, MUNICH_LON);
        assertTrue(mapFragment(activity) instanceof MapBoxFragment);
        Style style = mapboxMap(activity).getStyle();
        // The style is already loaded, but the marker source fills in only after waiting.
        idleUntil("the marker", () -> ((GeoJsonSource) style.getSourceAs("ICON_SOURCE_ID")).getGeoJson() != null);
        // No map type is saved, so the streets style is used.
        assertEquals("mapbox://styles/mapbox/streets-v11", style.getUri());

        com.mapbox.geojson.Point marker = (com.mapbox.geojson.Point) ((Feature) ((GeoJsonSource) style.getSourceAs("ICON_SOURCE_ID")).getGeoJson()).geometry();
        assertEquals(MUNICH_LAT, marker.latitude(), 1e-9);
        assertEquals(MUNICH_LON, marker.longitude(), 1e-9);
        com.mapbox.geojson.Polygon area = (com.mapbox.geojson.Polygon) ((GeoJsonSource) style.getSourceAs("TURF_CALCULATION_FILL_LAYER_GEOJSON_SOURCE_ID")).getGeoJson();
        LineString outline = (LineString) ((GeoJsonSource) style.getSourceAs("LINE_SOURCE_ID")).getGeoJson();
        // Each ring point lies 12 m from the fix, within 0.2 m; 12 m is the fix's accuracy, so the
        // shaded area is a circle of that radius.
        for (com.mapbox.geojson.Point p : area.coordinates().get(0))
            assertEquals(12, distance(MUNICH_LAT, MUNICH_LON, p.latitude(), p.longitude()), 0.2);
        // The outline uses exactly the same ring as the filled area.
        assertEquals(area.coordinates().get(0), outline.coordinates());
        assertTrue(mapboxMap(activity).getLocationComponent().isLocationComponentEnabled());
        assertEquals(MUNICH_LAT, mapboxMap(activity).getCameraPosition().target.getLatitude(), 1e-9);

        // Not following, an explicit focus still moves the camera.
        MapBoxFragment fragment = (MapBoxFragment) mapFragment(activity);
        // Following is turned off first, so the camera move below can only come from
        // focusOnLocation.
        fragment.followLocation(false);
        fragment.focusOnLocation(fix(MUNICH_LAT + 0.01, MUNICH_LON, 12, 0));
        idle();
        // The camera target moves by the 0.01 degrees given and does not stay at the earlier fix.
        assertEquals(MUNICH_LAT + 0.01, mapboxMap(activity).getCameraPosition().target.getLatitude(), 1e-9);
    }

    @Test
    public void inChinaMapboxIsUsedEvenWithPlayServicesAndSatelliteIsKept() {
        installPlayServices();
        // Type 1 is the satellite choice, which Mapbox shows as satellite-streets.
        new SharedPreferencesHelper(app()).saveMapType(1);
        // The Guangzhou position takes priority over the installed Play services, so the fragment
        // is still Mapbox.
        MainActivity activity = launchAt(GUANGZHOU_LAT, GUANGZHOU_LON);
        assertTrue(mapFragment(activity) instanceof MapBoxFragment);
        assertEquals("mapbox://styles/mapbox/satellite-streets-v11", mapboxMap(activity).getStyle().getUri());
    }

    @Test
    public void withPlayServicesGoogleMapShowsTheFixInTheSavedTypeAndDarkStyle() {
        installPlayServices();
        new SharedPreferencesHelper(app()).saveMapType(1);
        // The night qualifier makes the fragment apply a map style, which is checked as non-null.
        RuntimeEnvironment.setQualifiers("+night");
        MainActivity activity = launchAt(MUNICH_LAT, MUNICH_LON);
        assertTrue(mapFragment(activity) instanceof GoogleMapFragment);
        GoogleMap map = googleMap(activity);
        // Waits for a single marker at the fix's latitude, not for just any marker.
        idleUntil("the marker", () -> map.getMarkers().size() == 1
                && map.getMarkers().get(0).getPosition().latitude == MUNICH_LAT);
        // Saved type 1 maps to MAP_TYPE_HYBRID here.
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
        assertNotNull(map.getMapStyle());
        Circle circle = map.getCircles().get(0);
        // The circle's radius is the fix's accuracy, 12 m, and it is filled with the shared area
        // colour.
        assertEquals(12, circle.getRadius(), 1e-6);
        assertEquals(Constants.CONFIDENCE_AREA_COLOR, circle.getFillColor());
        assertEquals(MUNICH_LON, map.getCameraPosition().target.longitude, 1e-9);

        // A later fix's accuracy becomes the circle's radius.
        sendFix(fix(MUNICH_LAT, MUNICH_LON, 30, 0));
        // The same circle object read earlier now has radius 30, the new fix's accuracy.
        assertEquals(30, circle.getRadius(), 1e-6);

        // The saved map type changes: the map follows it.
        new SharedPreferencesHelper(activity).saveMapType(0);
        // Saving type 0 straight to preferences, with no UI involved, is enough; after idle() the
        // map is normal.
        idle();
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());

        // The fragment's view is made anew: its new map shows the marker.
        Fragment fragment = mapFragment(activity);
        // Detaching and reattaching makes the fragment rebuild its view, which yields a new
        // GoogleMap that must receive the marker again.
        activity.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        GoogleMap newMap = googleMap(activity);
        assertNotSame(map, newMap);
        idleUntil("the marker on the new map", () -> newMap.getMarkers().size() == 1);
    }

    @Test
    public void focusButtonCyclesTrackingDragStopsItAndBearingTurnsTheMarker() {
        SensorManager sensorManager = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
        // The rotation-vector sensor is added before launch; the bearing part of this test needs
        // it.
        Sensor rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
        shadowOf(sensorManager).addSensor(rotation);
        installPlayServices();
        MainActivity activity = launchAt(MUNICH_LAT, MUNICH_LON);
        GoogleMap map = googleMap(activity);
        idleUntil("the marker", () -> map.getMarkers().size() == 1);
        ImageButton focus = activity.findViewById(R.id.focusOnLocationImageButton);

        focus.performClick(); // FOLLOW -> FOLLOW_AND_ROTATE_MAP
        assertEquals(R.drawable.baseline_near_me_white_24, shadowOf(focus.getDrawable()).getCreatedFromResId());
        // The rotating mode tilts the camera to 40 degrees.
        assertEquals(40, map.getCameraPosition().tilt, 0);

        // The device turns east: the marker turns, and the camera with it while rotating.
        double half = Math.toRadians(-90.5) / 2;
        // Worked numbers: this quaternion turns -90.5 degrees about the vertical axis, with x and
        // y zero, z = sin(half) and w = cos(half). The test expects a marker rotation and a camera
        // bearing of exactly 90.
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(rotation)
                .setTimestamp(SystemClock.elapsedRealtimeNanos())
                .setValues(new float[]{0, 0, (float) Math.sin(half), (float) Math.cos(half)}).build());
        Marker marker = map.getMarkers().get(0);
        // The test waits for the marker rotation to reach 90 before it reads the camera bearing.
        idleUntil("the marker to turn", () -> marker.getRotation() == 90);
        assertEquals(90, map.getCameraPosition().bearing, 0);

        focus.performClick(); // FOLLOW_AND_ROTATE_MAP -> FOLLOW
        // Back in plain following mode, the icon changes and the border stays active.
        assertEquals(R.drawable.outline_gps_fixed_white_24, shadowOf(focus.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.round_corners_tint_border_active, shadowOf(focus.getBackground()).getCreatedFromResId());

        // A drag on the map drops tracking: the button turns inactive and new fixes don't move the camera.
        android.view.View mapView = mapFragment(activity).getView().findViewById(R.id.mapView);
        // A single ACTION_MOVE at (5, 5) is enough to count as a drag.
        mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 5, 5, 0));
        assertEquals(R.drawable.round_corners_tint_border, shadowOf(focus.getBackground()).getCreatedFromResId());
        sendFix(fix(MUNICH_LAT + 0.001, MUNICH_LON, 12, 0));
        idle();
        // The fix 0.001 degrees further north leaves the camera target at MUNICH_LAT.
        assertEquals(MUNICH_LAT, map.getCameraPosition().target.latitude, 1e-9);
    }

    @Test
    public void arcgisMapFragmentShowsAFixAsMarkerAndBuffer() {
        MainActivity activity = launch(true).get();
        // Added by hand to the content view, bypassing the activity's own choice of map.
        MapFragment fragment = new MapFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, "MapFragment").commitNow();
        com.esri.arcgisruntime.mapping.view.MapView mapView = fragment.getView().findViewById(R.id.mapView);

        fragment.showLastLocation(fix(MUNICH_LAT, MUNICH_LON, 30, 0));
        // Overlay 0 holds the accuracy buffer and overlay 1 holds the marker.
        GraphicsOverlay area = mapView.getGraphicsOverlays().get(0), markers = mapView.getGraphicsOverlays().get(1);
        Point marker = (Point) markers.getGraphics().get(0).getGeometry();
        // ArcGIS points store longitude as x and latitude as y.
        assertEquals(MUNICH_LON, marker.getX(), 1e-9);
        assertEquals(MUNICH_LAT, marker.getY(), 1e-9);
        for (Point p : ((Polygon) area.getGraphics().get(0).getGeometry()).getPoints())
            assertEquals(30, distance(MUNICH_LAT, MUNICH_LON, p.getY(), p.getX()), 0.5);
        assertEquals(MUNICH_LAT, mapView.getViewpointCenter().getY(), 1e-9);

        fragment.showLastLocation(fix(MUNICH_LAT + 0.01, MUNICH_LON, 30, 0));
        // The second fix replaces the marker and the buffer, so each overlay still holds exactly
        // one graphic.
        assertEquals(1, markers.getGraphics().size());
        assertEquals(1, area.getGraphics().size());

        // Type 1 selects imagery with labels and type 0 selects OpenStreetMap.
        fragment.changeBaseMap(1);
        assertEquals(Basemap.Type.IMAGERY_WITH_LABELS_VECTOR, mapView.getMap().getBasemap().getType());
        fragment.changeBaseMap(0);
        assertEquals(Basemap.Type.OPEN_STREET_MAP, mapView.getMap().getBasemap().getType());
    }

    /**
     * Returns the distance in metres on the earth's surface, which Location.distanceBetween writes
     * into the first slot of the array.
     */
    private static float distance(double lat1, double lon1, double lat2, double lon2) {
        float[] result = new float[1];
        Location.distanceBetween(lat1, lon1, lat2, lon2, result);
        return result[0];
    }
}

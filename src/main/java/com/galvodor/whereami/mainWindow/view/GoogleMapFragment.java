/*
 * Shows the device's position on a Google Maps MapView inside a Fragment, as a flat arrow marker
 * and a circle sized to the fix's accuracy. The fragment forwards its lifecycle to the MapView,
 * which later calls onMapReady. Until then mMap is null and the public methods return early. Once
 * the map is ready, the fragment reads dark mode and map type from the host activity (IMapHost)
 * and reports user drags back to it. Fixes arrive through showLocation and bearings through
 * onBearingChanged. Both share currentBearing, which the marker animation reads on each frame, and
 * the follow flags decide whether the camera tracks them.
 */
package com.galvodor.whereami.mainWindow.view;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.galvodor.whereami.Constants;
import com.galvodor.whereami.R;
import com.galvodor.whereami.utilities.L;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.SphericalUtil;

public class GoogleMapFragment extends Fragment implements OnMapReadyCallback, IMapFragment {
    /**
     * Zoom level used whenever this class moves the camera itself, except the flat tilt, which
     * keeps the user's zoom.
     */
    private static final int MAP_ZOOM_SCALE = 18;
    private MapView mapView;

    private GoogleMap mMap;
    /**
     * When true, each fix animates the camera onto it; the host switches it through
     * followLocation.
     */
    private boolean followLocation = true;
    /**
     * When true, each bearing update also turns the camera to that bearing.
     */
    private boolean followBearing = false;
    /**
     * True until the first fix creates the marker and circle; showLocation dereferences both
     * afterwards, so this must stay true while they don't exist.
     */
    private boolean isFirstUpdate = true;
    private Marker currentMarker;
    private Circle circle;
    /**
     * Latest bearing from onBearingChanged; animateMarker aims at it and changeCameraTilt keeps
     * it.
     */
    private float currentBearing;
    /**
     * Used only to delay revealing the map after onMapReady; the animations make their own
     * handlers.
     */
    private Handler handler = new Handler();


    public GoogleMapFragment() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_google_map, container, false);

        mapView = view.findViewById(R.id.mapView);
        // The MapView must get onCreate with the saved state before getMapAsync; it stays hidden
        // until onMapReady shows it.
        mapView.onCreate(savedInstanceState);
        mapView.setVisibility(View.INVISIBLE);
        mapView.getMapAsync(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each lifecycle callback is forwarded to the MapView, as the Maps library requires; the
        // null check covers calls made before onCreateView set it.
        if (mapView != null)
            mapView.onDestroy();
        // Marker and circle belonged to the destroyed map, so a new view's map starts over.
        mMap = null;
        isFirstUpdate = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null)
            mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null)
            mapView.onPause();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null)
            mapView.onLowMemory();
    }

    @Override
    public void onMapReady(GoogleMap mMap) {
        L.d(this.getClass().getSimpleName(), "Map ready");
        // Stored first so that the listeners and host calls below act on this map.
        this.mMap = mMap;
        // Hides the toolbar the Maps SDK otherwise shows when a marker is tapped.
        mMap.getUiSettings().setMapToolbarEnabled(false);
        initCameraMoveListener();
        initCompassClickListener();
        try {
            // The host is the activity behind getContext(); any exception from it is printed and
            // setup carries on, so the map still becomes visible.
            if (getContext() != null && getContext() instanceof IMapHost) {
                IMapHost mapHost = (IMapHost) getContext();
                mapHost.onMapReady();
                if (mapHost.isDarkMode()) {
                    setDarkMode();
                }
                // Applies the host's saved map type; any value other than the two styles falls
                // back to streets.
                changeBaseMap(mapHost.getMapType());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reveals the view hidden in onCreateView 200 ms after setup.
        handler.postDelayed(() -> mapView.setVisibility(View.VISIBLE), 200);
    }

    private void setDarkMode() {
        boolean success = false;
        String tag = "GoogleMapFragment";
        try {
            if (getContext() != null && mMap != null) {
                // Loads the raw JSON style; setMapStyle returns false if the style can't be
                // parsed, which is only logged, and a missing resource is caught below.
                success = mMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(
                        getContext(), R.raw.style_json));

                if (!success) {
                    L.d(tag, "Style parsing failed.");
                }
            }
        } catch (Resources.NotFoundException e) {
            L.d(tag, "Can't find style. Error: " + e);
        }
    }

    private boolean isUsingNightModeResources() {
        int nightMode = getContext().getResources().getConfiguration().uiMode &
                Configuration.UI_MODE_NIGHT_MASK;
        return nightMode == Configuration.UI_MODE_NIGHT_YES;
    }

    private void initCompassClickListener() {
        if (mapView == null) return;
        // The compass is found by the tag the Maps SDK gives its compass view; if none is found,
        // no listener is set.
        ImageView compassImage = mapView.findViewWithTag("GoogleMapCompass");
        if (compassImage != null) {
            compassImage.setOnTouchListener((view, motionEvent) -> {
                try {
                    if (getContext() != null && getContext() instanceof IMapHost) {
                        ((IMapHost) getContext()).onMapDragged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Returning false leaves the touch unconsumed, so the compass still handles it
                // after the host has been told of the drag.
                return false;
            });
        }
    }

    private void initCameraMoveListener() {
        if (mMap == null) return;
        mMap.setOnCameraMoveStartedListener(reason -> {
            // Only user gestures count as drags; camera moves this class starts with moveCamera or
            // animateCamera report other reasons and are ignored.
            if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
                L.d("GoogleMapFragment", "onCameraMoveStarted");
                try {
                    if (getContext() != null && getContext() instanceof IMapHost) {
                        ((IMapHost) getContext()).onMapDragged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void showLocation(Location location, int trackingType) {
        // Fixes that arrive before the map is ready, or while the fragment is detached, are
        // dropped.
        if (mMap == null || location == null || getActivity() == null) return;
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());

        if (isFirstUpdate) {
            // Flat and anchored at its centre, so setRotation turns the arrow about the fix point,
            // measured against the map's north.
            currentMarker = mMap.addMarker(new MarkerOptions()
                    .position(latLng)
                    .flat(true)
                    .anchor(0.5f, 0.5f)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.round_navigation_blue_36)));
            circle = drawCircle(latLng, location.getAccuracy());
            isFirstUpdate = false;
            // The first fix jumps the camera there with no animation.
            showLocation(latLng);
        }

        // Both glide from their current spot to the fix over 500 ms; the circle takes the fix's
        // accuracy as its radius.
        circle.setRadius(location.getAccuracy());
        // On the first fix the start and end points match, so the animation only turns the marker
        // toward currentBearing.
        animateCircle(circle, location);
        animateMarker(currentMarker, location);

        if (followLocation && !isFirstUpdate) {
            focusOn(latLng);
        }
    }

    //draws circle with center at latLng and radius equal to location.accuracy
    private Circle drawCircle(LatLng latLng, double radius) {
        CircleOptions options = new CircleOptions();
        options.center(latLng);
        options.radius(radius);
        options.strokeColor(Constants.CONFIDENCE_AREA_OUTLINE_COLOR);
        options.fillColor(Constants.CONFIDENCE_AREA_COLOR);
        options.strokeWidth(5);
        return mMap.addCircle(options);
    }

    @Override
    public void changeBaseMap(@IMapFragment.Map_Type int map) {

        // Satellite selects the hybrid type, which is imagery with roads and labels; an unknown
        // value falls back to normal streets.
        switch (map) {
            case IMapFragment.MAP_STREETS_STYLE:
                if (mMap != null)
                    mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                break;
            case IMapFragment.MAP_SATELLITE_STYLE:
                if (mMap != null)
                    mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                break;
            default:
                if (mMap != null)
                    mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        }
    }

    @Override
    public void focusOnLocation(Location location) {
        if (location != null) {
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            focusOn(latLng);
        }
    }

    @Override
    public void changeCameraTilt(int tilt) {
        // Needs both the map and the marker, because the camera is centred on the marker's current
        // position.
        if (mMap == null) return;
        if (currentMarker == null) return;
        switch (tilt) {
            case TILT_NONE:
                // The flat view keeps the user's current zoom and the latest bearing at tilt 0,
                // animated over one second.
                CameraPosition flatPosition = new CameraPosition(currentMarker.getPosition(), mMap.getCameraPosition().zoom, 0, currentBearing);
                mMap.animateCamera(CameraUpdateFactory.newCameraPosition(flatPosition), 1000, null);

                break;
            case TILT_MEDIUM:
                // Medium tilt resets the zoom to 18 and tilts 40 degrees; any other tilt value
                // does nothing.
                CameraPosition cameraPosition = new CameraPosition(currentMarker.getPosition(), MAP_ZOOM_SCALE, 40, currentBearing);
                mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 1000, null);
                break;
        }
    }

    @Override
    public void followLocation(boolean follow) {
        followLocation = follow;
    }

    @Override
    public void followBearing(boolean follow) {
        followBearing = follow;
    }

    @Override
    public void onBearingChanged(float bearing) {
        if (currentMarker == null || mMap == null) return;
        // Stored before rotating, so a running animateMarker takes it as its new target.
        currentBearing = bearing;
        currentMarker.setRotation(currentBearing);
        if (followBearing) {
            // Same 40-degree, zoom-18 camera as TILT_MEDIUM but over 500 ms, so following the
            // bearing also brings the tilted view.
            CameraPosition cameraPosition = new CameraPosition(currentMarker.getPosition(), MAP_ZOOM_SCALE, 40, bearing);
            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 500, null);
        }
    }


    /**
     * Slides the circle's centre from its current point to the fix over 500 ms by linear
     * interpolation of latitude and longitude, stepping about every 16 ms on the calling thread's
     * looper. Example: 250 ms in, t is 0.5 and the centre sits halfway; the loop stops at the
     * first frame where t is at least 1, after about 31 steps.
     */
    public void animateCircle(final Circle circle, final Location location) {
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        final LatLng startLatLng = circle.getCenter();
        final long duration = 500;
        final Interpolator interpolator = new LinearInterpolator();
        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                float t = interpolator.getInterpolation((float) elapsed / duration);
                double lng = t * location.getLongitude() + (1 - t) * startLatLng.longitude;
                double lat = t * location.getLatitude() + (1 - t) * startLatLng.latitude;
                circle.setCenter(new LatLng(lat, lng));

                // Repeat till progress is complete.
                if (t < 1.0) {
                    // Post again 16ms later.
                    handler.postDelayed(this, 16);
                }
            }
        });
    }

    /**
     * Moves the marker in the same way as animateCircle, and over the same 500 ms turns it from
     * its starting rotation toward currentBearing.
     */
    public void animateMarker(final Marker marker, final Location location) {
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        final LatLng startLatLng = marker.getPosition();
        final double startRotation = marker.getRotation();
        final long duration = 500;

        final Interpolator interpolator = new LinearInterpolator();

        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                float t = interpolator.getInterpolation((float) elapsed / duration);

                double lng = t * location.getLongitude() + (1 - t) * startLatLng.longitude;
                double lat = t * location.getLatitude() + (1 - t) * startLatLng.latitude;

                // currentBearing is read on every frame, so a bearing change mid-animation becomes
                // the new target, reached by the shorter turn.
                float rotation = (float) (startRotation + t * ((currentBearing - startRotation + 540) % 360 - 180));

                // For the rotation above, starting at 350 with a bearing of 10 gives (10 - 350 +
                // 540) % 360 - 180 = 20, so the arrow turns +20 to 370, which draws as 10, rather
                // than -340.
                marker.setPosition(new LatLng(lat, lng));
                marker.setRotation(rotation);

                // Repeat till progress is complete.
                if (t < 1.0) {
                    // Post again 16ms later.
                    handler.postDelayed(this, 16);
                }
            }
        });
    }

    /******************
     * Navigation
     ******************/
    private void showLocation(LatLng latLng) {
        // Instant jump to the point at zoom 18, used for the first fix.
        if (latLng == null || mMap == null) return;
        CameraUpdate cameraUpdate = CameraUpdateFactory
                .newCameraPosition(new CameraPosition.Builder()
                        .target(latLng)
                        .zoom(MAP_ZOOM_SCALE)
                        .build());
        mMap.moveCamera(cameraUpdate);
    }

    private void focusOn(LatLng latLng) {
        // Same target and zoom as showLocation but animated; the builder leaves tilt and bearing
        // at 0, so those are reset too.
        if (latLng == null || mMap == null) return;
        CameraUpdate cameraUpdate = CameraUpdateFactory
                .newCameraPosition(new CameraPosition.Builder()
                        .target(latLng)
                        .zoom(MAP_ZOOM_SCALE)
                        .build());
        mMap.animateCamera(cameraUpdate);
    }

    private void focusOn(LatLng latLng, double accuracy) {
        if (latLng == null || mMap == null) return;
        try {
            // Fits the square around the accuracy radius with 50 px of padding; the camera call
            // throws if the map has no size yet, which is caught and printed.
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(getBounds(latLng, accuracy), 50);
            mMap.animateCamera(cameraUpdate);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void focusOn(Circle circle) {
        if (circle == null || mMap == null) return;
        try {
            // Same as the overload above, but sized from the drawn circle.
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(getBounds(circle), 50);
            mMap.animateCamera(cameraUpdate);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private LatLngBounds getBounds(LatLng coordinate, double radiusInMeters) {
        LatLngBounds bounds = null;
        if (coordinate != null) {
            // The corners of a square whose half-side is the radius lie radius × √2 away on the
            // diagonals. For 100 m, the corners are about 141 m away to the north-east (45°) and
            // south-west (225°), which is about 100 m north and east of the centre.
            double distanceFromCenterToCorner = radiusInMeters * Math.sqrt(2.0);
            LatLng southwestCorner =
                    SphericalUtil.computeOffset(coordinate, distanceFromCenterToCorner, 225.0);
            LatLng northeastCorner =
                    SphericalUtil.computeOffset(coordinate, distanceFromCenterToCorner, 45.0);
            bounds = new LatLngBounds.Builder()
                    .include(northeastCorner)
                    .include(southwestCorner).build();
        }
        // Null when the coordinate is null.
        return bounds;
    }

    private LatLngBounds getBounds(Circle circle) {
        LatLngBounds bounds = null;
        if (circle != null) {
            // Same square as the other getBounds, built from the circle's own centre and radius.
            bounds = new LatLngBounds.Builder()
                    .include(SphericalUtil.computeOffset(circle.getCenter(), circle.getRadius() * Math.sqrt(2.0), 45))
                    .include(SphericalUtil.computeOffset(circle.getCenter(), circle.getRadius() * Math.sqrt(2.0), 225)).build();
        }
        return bounds;
    }

}

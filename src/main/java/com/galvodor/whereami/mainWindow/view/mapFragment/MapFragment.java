package com.galvodor.whereami.mainWindow.view.mapFragment;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.galvodor.whereami.Constants;
import com.galvodor.whereami.R;
import com.esri.arcgisruntime.ArcGISRuntimeEnvironment;
import com.esri.arcgisruntime.geometry.GeodeticCurveType;
import com.esri.arcgisruntime.geometry.GeometryEngine;
import com.esri.arcgisruntime.geometry.LinearUnit;
import com.esri.arcgisruntime.geometry.LinearUnitId;
import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.geometry.Polygon;
import com.esri.arcgisruntime.geometry.SpatialReferences;
import com.esri.arcgisruntime.mapping.ArcGISMap;
import com.esri.arcgisruntime.mapping.Basemap;
import com.esri.arcgisruntime.mapping.view.Graphic;
import com.esri.arcgisruntime.mapping.view.GraphicsOverlay;
import com.esri.arcgisruntime.mapping.view.MapView;
import com.esri.arcgisruntime.symbology.SimpleFillSymbol;
import com.esri.arcgisruntime.symbology.SimpleLineSymbol;
import com.esri.arcgisruntime.symbology.SimpleMarkerSymbol;

/**
 * Fragment hosting an ArcGIS map that shows the latest location as a marker with an accuracy
 * circle and can switch basemaps.
 */
public class MapFragment extends Fragment {

    private OnMapFragmentInteractionListener mListener;
    private MapView mMapView;
    private ArcGISMap map;

    private GraphicsOverlay confidenceAreaOverlay;
    private GraphicsOverlay markersOverlay;

    private Location lastLocation;
    // 0 - OpenStreetMap, 1 - Satellite Map
    private int baseMapId=0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_map, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This runs after onAttach, so mListener is already set when setupMap raises onMapReady.
        mMapView = view.findViewById(R.id.mapView);
        setupMap();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener, otherwise attaching fails immediately.
        if (context instanceof OnMapFragmentInteractionListener) {
            mListener = (OnMapFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnMapFragmentInteractionListener");
        }
    }

    @Override
    public void onPause() {
        if (mMapView != null) mMapView.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mMapView != null) mMapView.resume();
    }

    @Override
    public void onDestroyView() {
        // Disposed with the fragment's view, as a recreated view brings a new MapView. After
        // dispose the view stays non-null but must not be used again.
        if (mMapView != null) mMapView.dispose();
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drop the activity reference so the detached fragment does not keep it.
        mListener = null;
    }

    /* Setup the initial map settings (zoom, base map, overlay layers for markers and confidence areas) */
    /* Raises OnMapFragmentInteractionListener.onMapReady after the map has been inited */
    private void setupMap() {
        // Only if has been previously created
        if (mMapView != null) {
            // Set ArcGIS licence
            ArcGISRuntimeEnvironment.setLicense("YOUR_ARCGIS_RUNTIME_LICENSE");
            // Create a map with the OSM basemap
            map = new ArcGISMap(Basemap.Type.OPEN_STREET_MAP, 0, 0, 2);
            // Show the map
            mMapView.setMap(map);
            // Initiate overlay layers for confidence area
            confidenceAreaOverlay = new GraphicsOverlay();
            // Overlays draw in list order with later ones on top, so the confidence area is added
            // first and stays beneath the marker.
            mMapView.getGraphicsOverlays().add(confidenceAreaOverlay);
            // Initiate overlay layers for markers
            markersOverlay = new GraphicsOverlay();
            // Added last, so markers draw above the confidence circles.
            mMapView.getGraphicsOverlays().add(markersOverlay);
            // Raise fragment initialization callback
            mListener.onMapReady();
        }
    }

    /******************************************************************************************************/
    /* Map actions                                                                                        */
    /******************************************************************************************************/
    /* Select new location: place a red marker with confidence area on the location returned */
    public void showLastLocation(Location location) {
        // Before setupMap has created the overlays, the call is ignored entirely and lastLocation
        // is not updated either.
        if (location != null && markersOverlay != null && confidenceAreaOverlay != null) {
            // Store location for possible FocusOn action
            lastLocation = location;
            // Remove previous markers
            clearOverlay(markersOverlay);
            // Remove previous confidence areas
            clearOverlay(confidenceAreaOverlay);
            // Extract location data for mapping
            double lat = location.getLatitude();
            double lng = location.getLongitude();
            // Android reports accuracy as a radius in meters, which is used directly as the buffer
            // distance.
            double accuracy = location.getAccuracy();
            // Create marker graphic
            Graphic marker = getPointGraphics(lat, lng);
            // Create confidence area circle based on the accuracy
            Graphic circle = getAccuracyAreaCircle(lat, lng, accuracy);
            // Add marker to the layer
            markersOverlay.getGraphics().add(marker);
            // Add circle to the layer
            confidenceAreaOverlay.getGraphics().add(circle);
            focusOnLocation(lat, lng);
        }
    }

    /* Focus on the last retrieved location */
    public void focusOnLastLocation() {
        // Does nothing until showLastLocation has stored a location.
        if (lastLocation != null)
            focusOnLocation(lastLocation.getLatitude(), lastLocation.getLongitude());
    }

    /* Focus on the location (lat, lng) */
    private void focusOnLocation(double lat, double lng) {
        if (mMapView!=null) {
            // Point takes x before y, so longitude goes first and latitude second; swapping them
            // would put the marker in the wrong place.
            Point markerPoint = new Point(lng, lat, SpatialReferences.getWgs84());
            // The second argument is the map scale to zoom to, so every new location also resets
            // the zoom level.
            mMapView.setViewpointCenterAsync(markerPoint, 2500.0);
        }
    }

    private void clearOverlay(GraphicsOverlay overlay) {
        // Removes all graphics but keeps the overlay attached to the map view, ready for reuse.
        if (overlay!=null) overlay.getGraphics().clear();
    }

    /* Create marker as map graphic */
    private Graphic getPointGraphics(double lat, double lon) {
        // Create point representing the location
        Point point = new Point(lon, lat, SpatialReferences.getWgs84());
        // Red circle marker with a white outline
        SimpleMarkerSymbol pointSymbol =
                new SimpleMarkerSymbol(SimpleMarkerSymbol.Style.CIRCLE,
                        Color.RED,
                        20.0f);
        pointSymbol.setOutline(new SimpleLineSymbol(SimpleLineSymbol.Style.SOLID, Color.WHITE, 2));
        // Add graphic of the point
        return new Graphic(point, pointSymbol);
    }

    /* Add circle showing confidence area */
    private Graphic getAccuracyAreaCircle(double lat, double lon, double accuracy) throws ClassCastException {
        // create a point from location syntax
        Point point = new Point(lon, lat, SpatialReferences.getWgs84());
        return getBufferGraphic(point, accuracy);
    }

    private Graphic getBufferGraphic(Point mapPoint, double accuracy) {
        // define the simple fill symbol for the buffer graphic
        SimpleLineSymbol bufferOutlineSymbol = new SimpleLineSymbol(SimpleLineSymbol.Style.SOLID,
                Constants.CONFIDENCE_AREA_OUTLINE_COLOR, 2);
        SimpleFillSymbol bufferFillSymbol = new SimpleFillSymbol(SimpleFillSymbol.Style.SOLID,
                Constants.CONFIDENCE_AREA_COLOR,
                bufferOutlineSymbol);
        // create a new polygon graphic using the created fill symbol and the buffered geometry
        Polygon bufferGeometry = GeometryEngine.bufferGeodetic(mapPoint,
                accuracy,
                new LinearUnit(LinearUnitId.METERS),
                Double.NaN,
                GeodeticCurveType.GEODESIC);
        return new Graphic(bufferGeometry, bufferFillSymbol);
    }

    /******************************************************************************************************/
    /* Map setting actions                                                                                */
    /******************************************************************************************************/
    public void changeBaseMap(int baseMapType) {
        // Values other than 0 and 1 are ignored. baseMapId starts at 0 to match the OpenStreetMap
        // basemap built in setupMap, and it skips reloading a basemap that is already shown.
        switch(baseMapType) {
            case 0:
                if (baseMapId!=0) {
                    map.setBasemap(Basemap.createOpenStreetMap());
                    baseMapId =0;
                }
                break;
            case 1:
                if (baseMapId!=1) {
                    map.setBasemap(Basemap.createImageryWithLabelsVector());
                    baseMapId =1;
                }
                break;
        }
    }

    /**
     * Implemented by the host activity, which is told once the map and its overlays exist.
     */
    public interface OnMapFragmentInteractionListener {
        void onMapReady();
    }
}

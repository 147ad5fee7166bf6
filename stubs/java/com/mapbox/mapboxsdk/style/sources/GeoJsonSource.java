// Stand-in for the Mapbox Maps SDK's GeoJsonSource: keeps the GeoJSON (mapbox-sdk-geojson types)
// that it is given.
package com.mapbox.mapboxsdk.style.sources;

import com.mapbox.geojson.GeoJson;

public class GeoJsonSource extends Source {
    private GeoJson geoJson;

    public GeoJsonSource(String id) {
        super(id);
    }

    public void setGeoJson(GeoJson geoJson) {
        this.geoJson = geoJson;
    }

    public GeoJson getGeoJson() {
        return geoJson;
    }
}

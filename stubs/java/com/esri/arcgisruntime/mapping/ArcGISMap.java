// Stand-in for ArcGIS Runtime's ArcGISMap: its basemap and initial viewpoint.
package com.esri.arcgisruntime.mapping;

public class ArcGISMap {
    private Basemap basemap;
    public final double initialLatitude;
    public final double initialLongitude;
    public final int initialLevelOfDetail;

    /**
     * ArcGIS Runtime makes a viewpoint from these values; here they stay raw fields.
     */
    public ArcGISMap(Basemap.Type basemapType, double latitude, double longitude, int levelOfDetail) {
        basemap = new Basemap(basemapType);
        initialLatitude = latitude;
        initialLongitude = longitude;
        initialLevelOfDetail = levelOfDetail;
    }

    public Basemap getBasemap() {
        return basemap;
    }

    public void setBasemap(Basemap basemap) {
        this.basemap = basemap;
    }
}

// Stand-in for ArcGIS Runtime's MapView: an empty view that holds its map, its graphics overlays
// and the viewpoint last asked for. It renders nothing.
package com.esri.arcgisruntime.mapping.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.mapping.ArcGISMap;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
    private final List<GraphicsOverlay> graphicsOverlays = new ArrayList<>();
    private ArcGISMap map;
    private Point viewpointCenter;
    private double viewpointScale;
    private boolean paused;
    private boolean disposed;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMap(ArcGISMap map) {
        this.map = map;
    }

    public ArcGISMap getMap() {
        return map;
    }

    public List<GraphicsOverlay> getGraphicsOverlays() {
        return graphicsOverlays;
    }

    /**
     * Stores the values at once and returns nothing, unlike ArcGIS Runtime, which animates and
     * returns a future.
     */
    public void setViewpointCenterAsync(Point center, double scale) {
        viewpointCenter = center;
        viewpointScale = scale;
    }

    public Point getViewpointCenter() {
        return viewpointCenter;
    }

    public double getViewpointScale() {
        return viewpointScale;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void dispose() {
        disposed = true;
    }

    public boolean isDisposed() {
        return disposed;
    }
}

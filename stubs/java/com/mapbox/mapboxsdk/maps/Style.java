// Stand-in for the Mapbox Maps SDK's Style: an empty style for its url that keeps the sources,
// layers and images added to it.
package com.mapbox.mapboxsdk.maps;

import android.graphics.Bitmap;

import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.sources.Source;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Style {
    private final String uri;
    private final Map<String, Source> sources = new HashMap<>();
    private final List<Layer> layers = new ArrayList<>();
    private final Map<String, Bitmap> images = new HashMap<>();

    Style(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }

    public void addImage(String name, Bitmap image) {
        images.put(name, image);
    }

    public Bitmap getImage(String name) {
        return images.get(name);
    }

    /**
     * A source with the same id replaces the old one; the SDK throws instead.
     */
    public void addSource(Source source) {
        sources.put(source.getId(), source);
    }

    @SuppressWarnings("unchecked")
    public <T extends Source> T getSourceAs(String id) {
        return (T) sources.get(id);
    }

    /**
     * Duplicate ids are kept; the SDK throws for a layer id already taken.
     */
    public void addLayer(Layer layer) {
        layers.add(layer);
    }

    public List<Layer> getLayers() {
        return layers;
    }

    public interface OnStyleLoaded {
        void onStyleLoaded(Style style);
    }
}

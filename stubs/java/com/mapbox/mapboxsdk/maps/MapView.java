// Stand-in for the Mapbox Maps SDK's MapView: an empty view holding a CompassView (id compassView)
// that hands its MapboxMap to getMapAsync on the main looper, takes the lifecycle calls and turns a
// touch drag into a camera gesture. It draws no map.
package com.mapbox.mapboxsdk.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.mapbox.mapboxsdk.maps.widgets.CompassView;

public class MapView extends FrameLayout {
    private final MapboxMap mapboxMap = new MapboxMap();
    private String lifecycleState = "new";

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        CompassView compassView = new CompassView(context);
        compassView.setId(context.getResources().getIdentifier("compassView", "id", context.getPackageName()));
        addView(compassView);
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(mapboxMap));
    }

    public void onCreate(Bundle savedInstanceState) {
        lifecycleState = "created";
    }

    public void onStart() {
        lifecycleState = "started";
    }

    public void onResume() {
        lifecycleState = "resumed";
    }

    public void onPause() {
        lifecycleState = "paused";
    }

    public void onStop() {
        lifecycleState = "stopped";
    }

    public void onDestroy() {
        lifecycleState = "destroyed";
    }

    public void onLowMemory() {
    }

    public String getLifecycleState() {
        return lifecycleState;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) mapboxMap.onGesture();
        return true;
    }
}

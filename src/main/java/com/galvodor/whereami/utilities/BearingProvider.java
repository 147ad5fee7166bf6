/*
 * Turns rotation-vector sensor readings into a whole-degree compass bearing relative to the
 * screen's current orientation and pushes each change to the hosting context. The constructor
 * wires up the sensor and listener but reads nothing. Readings flow only between onResume, which
 * registers the listener, and onPause, which removes it, so these two calls must follow the host's
 * lifecycle.
 */
package com.galvodor.whereami.utilities;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import java.lang.ref.WeakReference;

public class BearingProvider{
    private SensorManager mSensorManager;

    private android.hardware.Sensor rotationVector;

    private SensorEventListener sensorEventListener;
    private WeakReference<Callback> callback;

    private Display mDisplay;

    private int lastBearing = 0;

    /**
     * The context must itself implement Callback or construction fails; it is held weakly so this
     * object does not keep an activity alive.
     */
    public BearingProvider(Context context) {
        if (!(context instanceof BearingProvider.Callback)) {
            throw new RuntimeException(context.getClass().getSimpleName() + "must implement BearingProvider.Callback");
        }else {
            callback = new WeakReference<>((BearingProvider.Callback)context);
        }
        mDisplay = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

        rotationVector = mSensorManager.getDefaultSensor(android.hardware.Sensor.TYPE_ROTATION_VECTOR);

        // Allocated once and shared by every sensor event rather than created per reading.
        final float[] orientation = new float[3];
        final float[] rotationMatrix = new float[9];

        sensorEventListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                if (event.sensor.getType() == android.hardware.Sensor.TYPE_ROTATION_VECTOR) {
                    SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values);

                    float[] remappedRotationMatrix = new float[9];
                    // Remaps device axes to screen axes so the azimuth follows the direction the
                    // top of the screen points in each display rotation; at ROTATION_0 the matrix
                    // is used unchanged.
                    switch (mDisplay.getRotation()) {
                        case Surface.ROTATION_0:
                            remappedRotationMatrix = rotationMatrix.clone();
                            break;
                        case Surface.ROTATION_90:
                            SensorManager.remapCoordinateSystem(rotationMatrix,
                                    SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X, remappedRotationMatrix);
                            break;
                        case Surface.ROTATION_180:
                            SensorManager.remapCoordinateSystem(rotationMatrix,
                                    SensorManager.AXIS_MINUS_X, SensorManager.AXIS_MINUS_Y, remappedRotationMatrix);
                            break;
                        case Surface.ROTATION_270:
                            SensorManager.remapCoordinateSystem(rotationMatrix,
                                    SensorManager.AXIS_MINUS_Y, SensorManager.AXIS_X, remappedRotationMatrix);
                            break;
                    }

                    SensorManager.getOrientation(remappedRotationMatrix, orientation);

                    // orientation[0] is the azimuth in radians from -π to π; adding 360 and taking
                    // the remainder maps it to 0..359, e.g. -90° becomes 270, and the int cast
                    // truncates, so 359.7 gives 359.
                    int bearing = (int)((Math.toDegrees(orientation[0]) + 360) % 360);
                    // Only a change of whole degree triggers the callback; because lastBearing
                    // starts at 0, a first reading of 0 is not reported.
                    if (lastBearing != bearing) {
                        lastBearing = bearing;
                        callback.get().onBearingChanged(lastBearing);
                    }
                }
            }

            @Override
            public void onAccuracyChanged(android.hardware.Sensor sensor, int accuracy) { }
        };

    }

    public void onPause() {
        mSensorManager.unregisterListener(sensorEventListener);
    }

    public void onResume() {
        mSensorManager.registerListener(sensorEventListener, rotationVector, SensorManager.SENSOR_DELAY_NORMAL);
    }

    public interface Callback {

        void onBearingChanged(float trueNorth);

    }
}

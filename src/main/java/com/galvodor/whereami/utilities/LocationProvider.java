/*
 * Delivers device location fixes to a listener, drawing on both the GPS and network providers and
 * passing on only fixes that pass isBetterLocation. The caller constructs it with a context and
 * listener, then calls startLocationUpdates, which checks permission and lazily creates the
 * LocationManager and both provider listeners; stopLocationUpdates removes them. The GPS listener
 * stays registered until stopped, while the network listener unregisters itself after its first
 * fix. lastGoodLocation is the state both listeners compare against and update. Static helpers
 * check and request the location permissions.
 */
package com.galvodor.whereami.utilities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import java.lang.ref.WeakReference;
import java.util.Date;

public class LocationProvider {

    /**
     * Both the listener and the context are held weakly, so delivery quietly stops once the caller
     * is garbage collected.
     */
    private WeakReference<LocationProvider.LocationListener> mListener;
    private WeakReference<Context> context;

    private Location lastGoodLocation;

    private android.location.LocationListener locationListenerGPS;
    private android.location.LocationListener locationListenerNetwork;
    private LocationManager locationManager;


    /**
     * Throws at once on a null context or listener rather than failing later when updates start.
     */
    public LocationProvider(Context context, LocationListener callback) {

        if (context == null)
            throw new RuntimeException("LocationProvider context value can not be null");

        if (callback == null) {
            throw new RuntimeException("LocationProvider listener value can not be null");
        }else {
            this.mListener = new WeakReference<>(callback);
        }

        this.context = new WeakReference<>(context);

    }

    private void initLocationListener() {


        if (locationListenerGPS == null) {
            //Location listener for GPS
            locationListenerGPS = new android.location.LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    L.d("LocationProvider","onLocationReceived via GPS");
                    if (mListener != null && mListener.get() != null && location != null) {
                        // The listener is told before lastGoodLocation is replaced, so each fix is
                        // judged against the previously accepted one.
                        if (isBetterLocation(lastGoodLocation, location)) {
                            mListener.get().onLocationReceived(location);
                            lastGoodLocation = location;
                        }
                    }
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {

                }
            };
        }

        if (locationListenerNetwork == null) {
            //Location listener for NETWORK, stops after the first received location
            locationListenerNetwork = new android.location.LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    L.d("LocationProvider","onLocationReceived via Network");
                    if (mListener != null && mListener.get() != null && location != null) {
                        if (isBetterLocation(lastGoodLocation, location)) {
                            mListener.get().onLocationReceived(location);
                            lastGoodLocation = location;
                        }
                        // Removes only the network listener, after any non-null fix received while
                        // a listener is present, whether or not that fix was accepted; GPS updates
                        // continue.
                        stopLocationUpdatesNetwork();
                    }
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {

                }
            };
        }

    }

    private void initLocationManager() {
        L.d("LocationProvider","initLocationManager");
        // Created on the first start and reused on later starts.
        if(locationManager != null) return;
        locationManager = (LocationManager) this.context.get().getSystemService(Context.LOCATION_SERVICE);
    }

    @SuppressLint("MissingPermission")
    public void startLocationUpdates() {
        // Without a live context or both location permissions nothing is registered, and the
        // caller gets no error.
        if (context == null || context.get() == null || !isLocationServicesPermissionGranted(context.get())) {
            L.d("LocationProvider.class.getSimpleName()","Failed to start location updates");
            return;
        }

        initLocationManager();
        initLocationListener();

        if (isGpsProviderEnabled()){
            L.d("LocationProvider","startLocationUpdates GPS Provider");
            // Asks for updates at most every 5000 ms with no minimum distance, so fixes keep
            // arriving for isBetterLocation even when the device has not moved.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 0, locationListenerGPS);
        }


        if (isNetworkProviderEnabled()) {
            L.d("LocationProvider","startLocationUpdates Network Provider");
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000, 0, locationListenerNetwork);
        }
    }

    /**
     * Returns false until startLocationUpdates has created the listeners, since that check
     * short-circuits before the manager is touched; otherwise the provider must exist on the
     * device and be switched on.
     */
    public boolean isGpsProviderEnabled(){
        return (locationListenerNetwork != null && locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER) && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER));
    }

    private boolean isNetworkProviderEnabled(){
        return (locationListenerNetwork != null && locationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER) && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    public void stopLocationUpdates() {
        L.d("LocationProvider","stopLocationUpdates");
        stopLocationUpdatesGPS();
        stopLocationUpdatesNetwork();
    }

    /**
     * Each stop method does nothing while the manager or its listener has not been created, so
     * stopping before starting has no effect.
     */
    private void stopLocationUpdatesGPS(){ if (locationManager != null && locationListenerGPS != null) locationManager.removeUpdates(locationListenerGPS); }

    private void stopLocationUpdatesNetwork(){ if (locationManager != null && locationListenerNetwork != null) locationManager.removeUpdates(locationListenerNetwork); }




    /**
     * Rules in order: reject a fix whose timestamp is more than 180000 ms (three minutes) behind
     * the wall clock, e.g. a 200 s old cached fix; accept any fix when none has been accepted yet;
     * accept a fix with a smaller accuracy radius, e.g. 8 m after 20 m.
     */
    private boolean isBetterLocation(Location lastGoodLocation, Location newLastKnownLocation) {

        if (newLastKnownLocation == null) return false;

        Date date = new Date();

        long different = date.getTime() - newLastKnownLocation.getTime();

        if (different > 1000 * 180)
            return false;

        if (lastGoodLocation == null) return true;

        // Check if new location is more accurate. Accuracy radius is less has greater accuracy.
        if (newLastKnownLocation.getAccuracy() < lastGoodLocation.getAccuracy()) {
            return true;
        }

        // Accept any location with a valid distance to the last one.
        return newLastKnownLocation.distanceTo(lastGoodLocation) >= 0;
    }

    /**
     * Below API 23 permissions are granted at install, so the answer is always true; from API 23
     * both fine and coarse location must be granted. Each outcome is also passed to
     * FirebaseHelper.setPropertyValue under isLocServEnabled.
     */
    public static boolean isLocationServicesPermissionGranted(Context context){
        if (context == null) return false;
        if (Build.VERSION.SDK_INT < 23) {
            FirebaseHelper.setPropertyValue(context, "isLocServEnabled","true");
            return true;
        }else{
            int permissionFineLocationState = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
            int permissionCoarseLocationState = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
            if (permissionFineLocationState == PackageManager.PERMISSION_GRANTED && permissionCoarseLocationState == PackageManager.PERMISSION_GRANTED){
                FirebaseHelper.setPropertyValue(context, "isLocServEnabled","true");
                return true;
            } else {
                FirebaseHelper.setPropertyValue(context, "isLocServEnabled","false");
                return false;
            }
        }
    }

    /**
     * On API 23 and later shows the system dialog for fine and coarse location with request code
     * 100, which reaches the activity's onRequestPermissionsResult; on older versions does
     * nothing.
     */
    public static void requestLocationServicesPermission(Activity activity){
        if (Build.VERSION.SDK_INT >= 23) {
            L.d("LocationProvider", "requestLocationServicesPermission");
            activity.requestPermissions(
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 100
            );
        }
    }

    public interface LocationListener {

        void onLocationReceived(Location lastKnownLocation);

    }


    /**
     * Null until a fix has been accepted.
     */
    public Location getLastGoodLocation() {
        return lastGoodLocation;
    }
}

/*
 * Drives the main screen: it gathers location fixes, network changes, compass bearing and
 * preference changes, and pushes the results to the hosting activity through Callback. Each
 * location fix goes into the drive-mode queue and then to the activity. If a connection is up, the
 * fix is also sent to a reverse-geocode request, and the activity gets each result that differs
 * from the last one. The activity must construct the presenter, then call onResume and onPause so
 * location updates and the GPS-switch receiver start and stop, and onDestroy to drop the
 * preference and network subscriptions. The last geocode result is kept for sharing and for the
 * sunrise/sunset dark-mode check, and a uuid persisted in preferences goes with every device
 * request.
 */
package com.galvodor.whereami.mainWindow.presenter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.net.Network;

import androidx.annotation.IntDef;
import androidx.appcompat.app.AppCompatDelegate;

import com.galvodor.whereami.mainWindow.model.ReverseGeocodeModel;
import com.galvodor.whereami.mainWindow.view.drivingModeFragment.DriveModeQueue;
import com.galvodor.whereami.retrofit.RetrofitClient;
import com.galvodor.whereami.retrofit.RxApi;
import com.galvodor.whereami.utilities.BearingProvider;
import com.galvodor.whereami.utilities.FirebaseHelper;
import com.galvodor.whereami.utilities.IntentHelper;
import com.galvodor.whereami.utilities.IsEmulator;
import com.galvodor.whereami.utilities.L;
import com.galvodor.whereami.utilities.LocationProvider;
import com.galvodor.whereami.utilities.NetworkStatus;
import com.galvodor.whereami.utilities.SharedPreferencesHelper;
import com.luckycatlabs.sunrisesunset.SunriseSunsetCalculator;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.UUID;

/**
 * Acts as the listener for location, network, preference, bearing and drive-mode events at once,
 * so those sources all report back into this one object.
 */
public class MainPresenter implements LocationProvider.LocationListener, NetworkStatus.Callback,
        SharedPreferences.OnSharedPreferenceChangeListener, BearingProvider.Callback, DriveModeQueue.Callback {

    /**
     * Tracking-mode constants are plain static ints, not final, and they are only read through
     * locationTrackingType, which starts at FOLLOW.
     */
    public static int TRACKING_TYPE_NONE = 0;
    public static int TRACKING_TYPE_FOLLOW = 1;
    public static int TRACKING_TYPE_FOLLOW_AND_ROTATE_MAP = 2;

    private ReverseGeocodeModel lastReverseGeocodeModel;
    private NetworkStatus networkStatus;
    private LocationProvider locationProvider;
    private SharedPreferencesHelper sharedPreferencesHelper;
    private DriveModeQueue driveModeQueue;
    private BearingProvider bearingProvider;

    public int locationTrackingType = TRACKING_TYPE_FOLLOW;

    /**
     * The callback and activity are held weakly so the presenter does not keep a destroyed
     * activity alive, which is why most uses first check get() for null.
     */
    private WeakReference<Callback> callback;
    private WeakReference<Activity> activity;

    /**
     * Identifier loaded from preferences, or created on first launch, and sent with every
     * getWhereAmI request.
     */
    private String uuid;

    /**
     * Fails fast with a RuntimeException unless the activity implements Callback, because every UI
     * update goes through that interface.
     */
    public MainPresenter(Activity activity) {
        if (activity instanceof Callback) {
            this.callback = new WeakReference<>((Callback) activity);
        } else {
            throw new RuntimeException(activity.getClass().getSimpleName() + "must implement MainPresenter.Callback");
        }
        this.activity = new WeakReference<>(activity);

        // The preferences helper must exist before enableDarkMode and initUuid run, since initUuid
        // throws when it is null.
        sharedPreferencesHelper = new SharedPreferencesHelper(activity);
        sharedPreferencesHelper.registerOnChangeListener(this);

        // Applies the stored dark-mode choice before any UI update, and registering the listener
        // above keeps it current afterwards.
        enableDarkMode(sharedPreferencesHelper.getDarkModeValue());

        initUuid();
        driveModeQueue = new DriveModeQueue(this);
        // Network monitoring must be set up before the connection check below, which dereferences
        // networkStatus.
        initNetworkStatusMonitoring();

        if (LocationProvider.isLocationServicesPermissionGranted(activity)) {
            startLocationUpdates();
        }

        // With no connection at start-up, the spinner shown by startLocationUpdates is hidden
        // again and the user is told why.
        if (!networkStatus.isConnectionAvailable()) {
            callback.get().showAlert(Callback.ALERT_NO_INTERNET_CONNECTION);
            callback.get().showProgressBar(false);
        }

        // A device without the needed sensors may fail here; the failure is only logged and
        // bearingProvider stays null, which onResume and onPause check for.
        try {
            bearingProvider = new BearingProvider(activity);
        } catch (Exception e) {
            L.d("MainPresenter", "failed to init bearing provider");
        }
    }

    /**
     * Listens for location-provider switch changes so that turning GPS on or off while the screen
     * is visible restarts updates or raises an alert.
     */
    private void initGpsStatusMonitoring() {
        if (activity != null && activity.get() != null) {
            IntentFilter filter = new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION);
            filter.addAction("android.intent.action.PROVIDER_CHANGED");
            activity.get().registerReceiver(locationSwitchStateReceiver, filter);
        }
    }


    /**
     * Subscribes to a shared NetworkStatus instance; onDestroy must unsubscribe, or the instance
     * keeps a reference to this presenter.
     */
    private void initNetworkStatusMonitoring() {
        if (activity != null && activity.get() != null) {
            networkStatus = NetworkStatus.getInstance(activity.get());
            networkStatus.subscribe(this);
        }
    }

    // NetworkStatus.Callback
    @Override
    public void onAvailable(Network network) {
        // Network callbacks may arrive off the UI thread, so both branches post their work to the
        // activity's UI thread. With permission granted, updates restart on regaining a
        // connection; without it, the permission alert is shown.
        if (activity != null && activity.get() != null && LocationProvider.isLocationServicesPermissionGranted(activity.get())) {
            activity.get().runOnUiThread(this::startLocationUpdates);
        } else if (activity != null && activity.get() != null) {
            activity.get().runOnUiThread(() -> {
                if (callback.get() != null) callback.get().showAlert(Callback.ALERT_LOCATION_PERMISSIONS);
            });
        }
    }

    @Override
    public void onLost(Network network) {
    }


    /**
     * The checkGPS alert can only fire once a LocationProvider exists, so on the very first resume
     * it is skipped until startLocationUpdates has created one.
     */
    public void onResume() {
        if (LocationProvider.isLocationServicesPermissionGranted(activity.get())) {
            checkGPS();
            initGpsStatusMonitoring();
            startLocationUpdates();
            // Replays the last known good fix so the screen and address refresh right away,
            // without waiting for a new location.
            if (locationProvider != null && locationProvider.getLastGoodLocation() != null) {
                onLocationReceived(locationProvider.getLastGoodLocation());
            }
        } else {
            callback.get().showAlert(Callback.ALERT_LOCATION_PERMISSIONS);
        }

        if (bearingProvider != null)
            bearingProvider.onResume();
    }

    /**
     * Hides the spinner and stops updates, then unregisters the GPS-switch receiver, reversing
     * what onResume set up.
     */
    public void onPause() {
        stopLocationUpdates();
        stopMonitoringGpsStatus();
        if (bearingProvider != null)
            bearingProvider.onPause();
    }

    public void onDestroy() {
        sharedPreferencesHelper.unregisterOnChangeListener(this);
        if (networkStatus != null) networkStatus.unsubscribe(this);
    }

    /**
     * unregisterReceiver throws when the receiver was never registered, for example when onResume
     * skipped registration because permission was missing, so the exception is caught and printed.
     */
    private void stopMonitoringGpsStatus() {
        try {
            if (activity != null && activity.get() != null)
                activity.get().unregisterReceiver(locationSwitchStateReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only once a location provider exists. When GPS comes back on, updates restart; when it
     * goes off, the no-GPS alert is shown.
     */
    private final BroadcastReceiver locationSwitchStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (LocationManager.PROVIDERS_CHANGED_ACTION.equals(intent.getAction())) {
                if (locationProvider != null) {
                    if (locationProvider.isGpsProviderEnabled()) {
                        locationProvider.startLocationUpdates();
                    } else if (callback != null && callback.get() != null) {
                        callback.get().showAlert(Callback.ALERT_NO_GPS);
                    }
                }
            }
        }
    };

    private void checkGPS() {
        if (callback.get() != null && locationProvider != null)
            if (!locationProvider.isGpsProviderEnabled())
                callback.get().showAlert(Callback.ALERT_NO_GPS);
    }

    /**
     * Creates the provider lazily and only once, so repeated start calls reuse the same instance.
     */
    private void initLocationProvider() {
        if (locationProvider == null)
            locationProvider = new LocationProvider(activity.get(), this);
    }

    public void requestLocationPermissions() {
        if (activity.get() != null && !LocationProvider.isLocationServicesPermissionGranted(activity.get())) {
            LocationProvider.requestLocationServicesPermission(activity.get());
        }
    }

    // Location Provider
    private void stopLocationUpdates() {
        if (callback != null && callback.get() != null)
            callback.get().showProgressBar(false);

        if (locationProvider != null)
            locationProvider.stopLocationUpdates();
    }

    /**
     * Shows the spinner until the first fix arrives, where onLocationReceived hides it. Nothing
     * starts while the callback is gone.
     */
    private void startLocationUpdates() {
        if (callback != null && callback.get() != null) {
            callback.get().showProgressBar(true);
            initLocationProvider();
            locationProvider.startLocationUpdates();
        }
    }

    private String getLanguageId() {
        return sharedPreferencesHelper.getLocalityLanguageId();
    }

    /**
     * The order matters: the drive-mode queue sees every fix, even offline ones, and the activity
     * gets the raw location before any network check can return early.
     */
    @Override
    public void onLocationReceived(Location location) {
        if (callback != null && callback.get() != null) {
            // May call back into startedMoving when the queue decides the device is moving.
            driveModeQueue.addAndCheck(location);

            callback.get().showProgressBar(false);
            callback.get().onLocationReceived(location);

            if (networkStatus == null || !networkStatus.isConnectionAvailable()) {
                callback.get().showAlert(Callback.ALERT_NO_INTERNET_CONNECTION);
                return;
            }

            // Emulators use the plain reverse-geocode call on the default client; real devices use
            // getWhereAmI, which needs a bound network and transport details.
            if (IsEmulator.check()) {
                getReverseGeocode(location);
            } else {
                getWhereAmI(location);
            }
        }
    }

    /**
     * Runs the request on an IO thread and delivers the result on the main thread. A result goes
     * through handleReverseGeocode, and a failure shows the geocode alert.
     */
    private void getReverseGeocode(Location location) {

        RetrofitClient.getInstance()
                .create(RxApi.class)
                .getReverseGeocode(
                        location.getLatitude(),
                        location.getLongitude(),
                        getLanguageId(),
                        "YOUR_REVERSE_GEOCODE_API_KEY"
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ReverseGeocodeModel>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(ReverseGeocodeModel reverseGeocodeModel) {
                        handleReverseGeocode(reverseGeocodeModel);
                    }

                    @Override
                    public void onError(Throwable e) {
                        L.d("MainPresenter", e.getMessage());
                        if (callback.get() != null) callback.get().showAlert(Callback.ALERT_FAILED_TO_RECEIVE_GEOCODE);
                    }

                    @Override
                    public void onComplete() {
                        networkStatus.clearBindNetworkToInterface();
                    }
                });
    }

    /**
     * Needs an active network with a socket factory, and returns silently without sending anything
     * if either is missing or binding fails.
     */
    private void getWhereAmI(Location location) {
        if (networkStatus == null) {
            return;
        }

        Network network = networkStatus.getActiveNetwork();
        if (network == null || network.getSocketFactory() == null) {
            L.d("Location service", "retrofit post location network == null");
            return;
        }

        // The process stays bound to this network until onComplete or onError clears the binding
        // after the request.
        if (!networkStatus.bindToNetwork(network)) {
            return;
        }

        // Example: a cellular transport behind a proxy gives isCellular false and proxy true,
        // while a VPN transport sets only hasVpn.
        int transportId = networkStatus.getNetworkTypeCompat(network);
        boolean roaming = networkStatus.isRoaming(network);
        boolean proxy = networkStatus.isProxy(network);
        // A proxied connection is never reported as cellular, even on a cellular transport.
        boolean isCellular = transportId == NetworkStatus.CELLULAR && !proxy;
        boolean hasVpn = transportId == NetworkStatus.VPN;


        L.d("MainPresenter", "///////////////////////////////////////////////////////");
        L.d("MainPresenter", "onLocationReceived:");
        L.d("MainPresenter", "Transport ID: " + transportId);
        L.d("MainPresenter", "Has Proxy: " + proxy);
        L.d("MainPresenter", "Has Roaming: " + roaming);
        L.d("MainPresenter", "Has VPN: " + hasVpn);
        L.d("MainPresenter", "Is Cellular: " + isCellular);
        L.d("MainPresenter", "UUID: " + uuid);
        L.d("MainPresenter", "///////////////////////////////////////////////////////");

        // The client is built on this network's socket factory, so the request goes through the
        // same network whose flags are reported.
        RetrofitClient.getInstance(network.getSocketFactory())
                .create(RxApi.class)
                .getWhereAmI(
                        location.getLatitude(),
                        location.getLongitude(),
                        location.getAccuracy(),
                        hasVpn,
                        isCellular,
                        roaming,
                        proxy,
                        uuid,
                        getLanguageId(),
                        "YOUR_WHERE_AM_I_API_KEY"
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ReverseGeocodeModel>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(ReverseGeocodeModel reverseGeocodeModel) {
                        handleReverseGeocode(reverseGeocodeModel);
                    }

                    // The binding is cleared on both failure and completion, so the process is not
                    // left tied to this network after the request ends.
                    @Override
                    public void onError(Throwable e) {
                        L.d("MainPresenter", e.getMessage());
                        networkStatus.clearBindNetworkToInterface();
                        if (callback.get() != null) callback.get().showAlert(Callback.ALERT_FAILED_TO_RECEIVE_GEOCODE);
                    }

                    @Override
                    public void onComplete() {
                        networkStatus.clearBindNetworkToInterface();
                    }
                });
    }

    /**
     * Drops null results and results that isEqual judges the same as the previous one, so the
     * activity is told only about changed addresses; lastReverseGeocodeModel starts null, so the
     * first result is compared against null.
     */
    private void handleReverseGeocode(ReverseGeocodeModel reverseGeocodeModel) {
        if (reverseGeocodeModel != null && !reverseGeocodeModel.isEqual(lastReverseGeocodeModel)) {
            lastReverseGeocodeModel = reverseGeocodeModel;
            if (callback.get() != null) callback.get().onReverseGeocodeReceived(reverseGeocodeModel);
        }
    }

    /**
     * Only request code 100 is handled. Each result is acted on in turn, so a mix of granted and
     * denied results both starts updates and shows the permission alert.
     */
    public void onRequestPermissionResult(int requestCode, int[] grantResults) {
        if (requestCode == 100) {
            for (int grantResult : grantResults) {
                if (grantResult == PackageManager.PERMISSION_GRANTED) {
                    startLocationUpdates();
                } else {
                    callback.get().showAlert(Callback.ALERT_LOCATION_PERMISSIONS);
                }
            }
        }
    }

    /**
     * Reuses the stored uuid and generates and saves one only when none is stored, so it stays
     * stable across launches; it is also set as a Firebase user property on every construction.
     */
    private void initUuid() {
        if (activity == null || activity.get() == null || sharedPreferencesHelper == null) {
            throw new RuntimeException("MainPresenterinit uuid input value must not be null");
        }

        uuid = sharedPreferencesHelper.getUuid();
        if (uuid == null) {
            uuid = generateUUID();
            sharedPreferencesHelper.saveUuid(uuid);
        }

        if (uuid != null) {
            FirebaseHelper.setPropertyValue(activity.get(), "uuid", uuid);
        }
    }

    private String generateUUID() {
        // A random UUID string has 36 characters with four hyphens; removing them leaves a
        // 32-character hex string.
        return UUID.randomUUID().toString().replace("-", "");
    }

    public void shareLastGeocodeModel() {
        if (activity.get() != null && lastReverseGeocodeModel != null)
            IntentHelper.shareLocation(activity.get(), lastReverseGeocodeModel);
    }

    /**
     * Returns 0 when no preferences helper exists, and otherwise the stored map type.
     */
    public int getMapType() {
        if (sharedPreferencesHelper == null)
            return 0;
        return sharedPreferencesHelper.getMapType();
    }

    public Location getLastLocation() {
        if (locationProvider != null) {
            return locationProvider.getLastGoodLocation();
        }
        return null;
    }

    public ReverseGeocodeModel getLastReverseGeocodeModel() {
        return lastReverseGeocodeModel;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        L.d("MainPresenter", "onSharedPreferenceChanged " + key);

        // Only three keys are handled and the rest are ignored. A language change replays the last
        // good fix, so the address is fetched again in the new language.
        switch (key) {
            case SharedPreferencesHelper.KEY_MAP_TYPE:
                int mapType = sharedPreferencesHelper.getMapType();
                callback.get().changeBaseMap(mapType);
                break;

            case SharedPreferencesHelper.KEY_LOCALITY_LANGUAGE:
                if (locationProvider != null && locationProvider.getLastGoodLocation() != null)
                    onLocationReceived(locationProvider.getLastGoodLocation());
                break;

            case SharedPreferencesHelper.KEY_DARK_MODE:
                enableDarkMode(sharedPreferencesHelper.getDarkModeValue());
                break;
        }
    }

    /**
     * Turning the option off follows the system setting rather than forcing light mode.
     */
    private void enableDarkMode(boolean enable) {
        if (enable)
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        else
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    @Override
    public void onBearingChanged(float bearing) {
        callback.get().onBearingChanged(bearing);
    }

    /**
     * Switches to the driving screen on movement only when the drive-mode preference is on.
     */
    @Override
    public void startedMoving() {
        if (sharedPreferencesHelper.getDriveModeType())
            callback.get().showDrivingModeScreen();
    }

    /**
     * True only when the adaptive colour option is on and the sun is down at the last geocoded
     * position.
     */
    public boolean shouldForceScreenToDarkMode() {
        return sharedPreferencesHelper.getAdaptiveColorSchemeValue() && isDarkOutside();
    }

    /**
     * Uses the coordinates from the last geocode result and the device's current time zone, and
     * returns false until a result exists.
     */
    private boolean isDarkOutside() {
        ReverseGeocodeModel lastGeocodeModel = getLastReverseGeocodeModel();
        if (lastGeocodeModel != null) {
            Calendar calendar = Calendar.getInstance();
            com.luckycatlabs.sunrisesunset.dto.Location myLocation = new com.luckycatlabs.sunrisesunset.dto.Location(
                    getLastReverseGeocodeModel().latitude, getLastReverseGeocodeModel().longitude);
            SunriseSunsetCalculator sunriseSunsetCalculator = new SunriseSunsetCalculator(myLocation, calendar.getTimeZone());
            Calendar officialSunrise = sunriseSunsetCalculator.getOfficialSunriseCalendarForDate(calendar);
            Calendar officialSunset = sunriseSunsetCalculator.getOfficialSunsetCalendarForDate(calendar);
            // Dark means now is at or before sunrise, or at or after sunset. Example: with sunrise
            // at 06:30 and sunset at 20:00, 21:15 is not before sunset, so this is true; 12:00 is
            // after sunrise and before sunset, so this is false.
            return !calendar.after(officialSunrise) || !calendar.before(officialSunset);
        } else {
            return false;
        }
    }

    /**
     * Masks uiMode down to its night bits and compares them with UI_MODE_NIGHT_YES, which tells
     * whether night resources are in effect.
     */
    public boolean isUsingNightModeResources() {
        return (activity.get().getResources().getConfiguration().uiMode &
                Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * Extends BearingProvider.Callback so onBearingChanged can be forwarded to the activity
     * directly.
     */
    public interface Callback extends BearingProvider.Callback {
        int ALERT_LOCATION_PERMISSIONS = 0;
        int ALERT_FAILED_TO_RECEIVE_GEOCODE = 1;
        int ALERT_NO_INTERNET_CONNECTION = 2;
        int ALERT_NO_GPS = 3;

        void onLocationReceived(Location location);

        void onReverseGeocodeReceived(ReverseGeocodeModel reverseGeocodeModel);

        void showProgressBar(boolean visible);

        void showAlert(@Alert_Type int alert_type);

        void changeBaseMap(int mapType);

        void showDrivingModeScreen();

        /**
         * Source-only IntDef that lets lint check that showAlert receives one of the four alert
         * constants.
         */
        @Retention(RetentionPolicy.SOURCE)
        @IntDef(value = {
                ALERT_LOCATION_PERMISSIONS,
                ALERT_FAILED_TO_RECEIVE_GEOCODE,
                ALERT_NO_INTERNET_CONNECTION,
                ALERT_NO_GPS
        })
        @interface Alert_Type {
        }
    }
}

/*
 * Runs the main screen: a map container, a bottom sheet whose two tabs switch between a geocode
 * view and a location view, and buttons for location tracking, settings and driving mode. A
 * MainPresenter created last in onCreate sends locations, reverse geocode results, alerts and
 * progress changes back through its Callback methods, and each is routed to whichever fragment is
 * currently attached. The map fragment is added only once the first reverse geocode result
 * arrives, because that result decides between a Mapbox map and a Google map. The tracking mode
 * lives in the presenter's locationTrackingType field. The focus button cycles it, dragging the
 * map resets it, and each change is pushed to the map fragment found by its container id.
 */
package com.galvodor.whereami.mainWindow.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.galvodor.whereami.Constants;
import com.galvodor.whereami.R;
import com.galvodor.whereami.mainWindow.model.AdministrativeModel;
import com.galvodor.whereami.mainWindow.model.ReverseGeocodeModel;
import com.galvodor.whereami.mainWindow.presenter.MainPresenter;
import com.galvodor.whereami.mainWindow.view.drivingModeFragment.DrivingModeFragment;
import com.galvodor.whereami.mainWindow.view.drivingModeFragment.DrivingModeInterface;
import com.galvodor.whereami.mainWindow.view.drivingModeFragment.wordcloud.InputItem;
import com.galvodor.whereami.mainWindow.view.geocodeFragment.GeocodeFragment;
import com.galvodor.whereami.mainWindow.view.locationFragment.LocationFragment;
import com.galvodor.whereami.mainWindow.view.mapFragment.MapFragment;
import com.galvodor.whereami.mainWindow.view.mapboxFragment.MapBoxFragment;
import com.galvodor.whereami.mainWindow.view.settingsFragment.SettingsFragment;
import com.galvodor.whereami.utilities.ConvertFlagEmoji;
import com.galvodor.whereami.utilities.L;
import com.galvodor.whereami.utilities.PlayHelper;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Collections;

public class MainActivity extends AppCompatActivity implements MainPresenter.Callback, View.OnClickListener, IMapHost,
        MapFragment.OnMapFragmentInteractionListener {

    // Views
    private FrameLayout mapContainer;
    private FrameLayout bottomSheetFragmentContainer;
    private BottomSheetBehavior bottomSheetBehavior;
    private TabLayout tabLayout;
    private ProgressBar progressBar;
    /**
     * Last seen orientation, kept so onConfigurationChanged rebuilds the driving-mode sheet only
     * when the orientation actually flips, not on every configuration change.
     */
    private int orientation;

    // Fragments
    private final GeocodeFragment geocodeFragment = new GeocodeFragment();
    /**
     * Both tab fragments are single instances created with the activity and reused for its whole
     * life. They are toggled with hide/show rather than replaced, so later lookups by tag find
     * these same objects.
     */
    private final LocationFragment locationFragment = new LocationFragment();

    /**
     * Owns location, geocoding and tracking state. It is set to null in onDestroy, which is why
     * several callbacks check it first. Others, such as getMapType, onMapDragged and the
     * tracking-button path, dereference it directly and assume it is still alive.
     */
    private MainPresenter presenter;

    private ImageButton focusOnLocationButton;

    /**
     * Becomes false after the first reverse geocode result, so the delayed sheet expansion and the
     * map fragment creation happen only once per activity instance.
     */
    private boolean isFirstGeocode = true;
    /**
     * Guards against stacking a second permission dialog while one is showing. The dialog is not
     * cancelable, so only its button resets this flag.
     */
    private boolean isLocationRequestAlertVisible = false;
    /**
     * The same one-dialog-at-a-time guard for the GPS-disabled alert, reset only by its close
     * button.
     */
    private boolean isGpsAlertVisible = false;
    /**
     * Extra pixels added to the tab bar height for both the sheet's peek height and the map's
     * bottom padding. For example, a 48 px tab bar gives 63 px.
     */
    private int handleHeight = 15;

    /**
     * Created during construction on the main thread, so runnables posted here, such as the
     * delayed sheet expansion, run on the UI thread.
     */
    private Handler handler = new Handler();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The font scale is clamped before the layout is inflated, so every view measures text
        // with the capped scale.
        adjustFontScale(getResources().getConfiguration());

        setContentView(R.layout.activity_main);

        orientation = getResources().getConfiguration().orientation;

        mapContainer = findViewById(R.id.fragment_container_map);
        bottomSheetFragmentContainer = findViewById(R.id.bottomSheetFragmentContainer);
        bottomSheetBehavior = BottomSheetBehavior.from(findViewById(R.id.location_bottom_sheet));
        tabLayout = findViewById(R.id.tabLayout);


        // The listeners must be attached after the views above are looked up, because each one
        // bails out when its view field is still null.
        tabLayoutChangeListener();
        tabLayoutOnTabSelectedListener();
        initBottomSheetStateListener();
        // The tab fragments are attached to the sheet container here, before the presenter exists,
        // so they are in the fragment manager when the first location or geocode callback looks
        // them up.
        initBottomSheetFragments();

        // Buttons
        focusOnLocationButton = findViewById(R.id.focusOnLocationImageButton);
        focusOnLocationButton.setOnClickListener(this);
        findViewById(R.id.settingsImageButton).setOnClickListener(this);
        findViewById(R.id.drivingModeImageButton).setOnClickListener(this);

        progressBar = findViewById(R.id.progressBar);

        // The presenter is created last because it reports back through this activity's Callback
        // methods, which use the views set up above.
        presenter = new MainPresenter(this);
    }

    /**
     * Caps the system font scale at 1.2 and recomputes scaledDensity to match. For example, a
     * scale of 1.5 on a density of 3.0 becomes 1.2 with scaledDensity 3.6. Scales at or below 1.2
     * leave the configuration untouched. Any exception is printed and the original scale is kept.
     */
    private void adjustFontScale(Configuration configuration) {
        try {
            if (configuration.fontScale > 1.2) {
                configuration.fontScale = (float) 1.2;
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                if (wm != null) {
                    wm.getDefaultDisplay().getMetrics(metrics);
                    metrics.scaledDensity = configuration.fontScale * metrics.density;
                    getBaseContext().getResources().updateConfiguration(configuration, metrics);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Triggers when tablayout changes size, so we can take it height and use it as padding
     */
    private void tabLayoutChangeListener() {
        if (tabLayout == null) return;
        // Runs on every layout pass of the tab bar, so the peek height and map padding follow the
        // tab bar's measured height, which is unknown until layout has run.
        tabLayout.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            if (bottomSheetBehavior != null) {
                bottomSheetBehavior.setPeekHeight(tabLayout.getHeight() + handleHeight);
            }

            if (mapContainer != null) {
                mapContainer.setPadding(0, 0, 0, tabLayout.getHeight() + handleHeight);
            }
        });
    }

    /**
     * Tap listener for both tabs (geocode and location)
     */
    private void tabLayoutOnTabSelectedListener() {
        if (tabLayout == null) return;
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Selecting or reselecting any tab opens the sheet fully, so tapping a tab while
                // the sheet is collapsed always reveals its content.
                expandBottomSheet();
                tabActionHandler(tab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                expandBottomSheet();
            }
        });
    }

    /**
     * Handles tap actions for tabs
     *
     * @param tab tab that has been tapped
     */
    private void tabActionHandler(TabLayout.Tab tab) {
        // Position 0 shows the geocode fragment and position 1 shows the location fragment. Any
        // other position changes nothing. In both cases the container's current height becomes its
        // minimum first, so it does not shrink while the shorter fragment fades in.
        switch (tab.getPosition()) {
            case 0:
                setBottomSheetMinimumHeight(bottomSheetFragmentContainer.getHeight());
                fragmentTransaction(locationFragment, geocodeFragment);
                break;

            case 1:
                setBottomSheetMinimumHeight(bottomSheetFragmentContainer.getHeight());
                fragmentTransaction(geocodeFragment, locationFragment);
                break;
        }
    }

    /**
     * Sets the bottom sheet fragment container minimum height
     *
     * @param minimumHeight bottom sheet minimum height
     */
    private void setBottomSheetMinimumHeight(int minimumHeight) {
        if (bottomSheetFragmentContainer != null)
            bottomSheetFragmentContainer.setMinimumHeight(minimumHeight);
    }

    /**
     * Does nothing if either fragment is null. Nested scrolling is switched on the incoming list
     * and off the outgoing one before the swap, so the sheet's drag interacts only with the
     * visible fragment's list.
     */
    private void fragmentTransaction(Fragment fragmentToHide, Fragment fragmentToShow) {
        // Hides the first fragment and shows the second one with a fade animation
        if (fragmentToShow != null && fragmentToHide != null) {
            setNestedScrolling(fragmentToShow, true);
            setNestedScrolling(fragmentToHide, false);

            try {
                // Both fragments are already added in initBottomSheetFragments, so this only
                // toggles visibility. A commit that throws, for example after state has been
                // saved, is logged and skipped rather than crashing.
                getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out)
                        .hide(fragmentToHide)
                        .setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out)
                        .show(fragmentToShow)
                        .commit();
            } catch (Exception e) {
                L.d(getLocalClassName(), "Failed to show/instantiate fragment");
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets nested scrolling in views that are scrollable, geocode and location fragments
     *
     * @param fragment fragment object
     * @param enabled  True or False
     */
    private void setNestedScrolling(Fragment fragment, boolean enabled) {
        try {
            // A fragment whose view has not been created yet is skipped. Only a RecyclerView
            // tagged "nested" inside its layout is changed.
            View view = fragment.getView();
            if (view == null) return;

            View viewTag = view.findViewWithTag("nested");
            if (viewTag instanceof RecyclerView) {
                viewTag.setNestedScrollingEnabled(enabled);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Listens for the bottom sheet slides to scroll the map along with it
     * while the bottom sheet is dragging or settling
     */
    private void initBottomSheetStateListener() {
        if (bottomSheetBehavior == null) return;
        bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                // The slide offset runs from 0 (collapsed) to 1 (expanded), and negative values
                // mean the sheet is moving toward hidden, which is ignored. For example, an 800 px
                // sheet at offset 0.5 gives 400, which setMapPaddingBottom halves to a 200 px map
                // scroll.
                float height = bottomSheet.getHeight() * slideOffset;
                if (slideOffset < 0) return;

                // Either Dragging or Settling
                int state = bottomSheetBehavior.getState();
                // The state check keeps the map moving only while the user drags or the sheet
                // animates. Other slide reports leave the map scroll where it was.
                if (state == BottomSheetBehavior.STATE_DRAGGING ||
                        state == BottomSheetBehavior.STATE_SETTLING) {
                    setMapPaddingBottom(height);
                }
            }
        });
    }


    /**
     * Scrolls the map container by half of the given bottom sheet height
     *
     * @param height float value based on bottom sheet height
     */
    private void setMapPaddingBottom(Float height) {
        // This moves the container with setScrollY rather than changing its padding, so the map
        // content shifts up by half the sheet's slide instead of being resized.
        if (mapContainer == null) return;

        Float percentToScroll = .5f;
        mapContainer.setScrollY(Math.round(height * percentToScroll));
    }


    /**
     * Inits location and geocode fragment, so we can show/hide them later on
     */
    private void initBottomSheetFragments() {
        // Both fragments share one container, and the location fragment starts hidden. Tabs later
        // toggle them with hide/show, so each keeps its views and state instead of being
        // recreated. A recreated activity's restored pair gives way to this instance's.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Fragments restored by tag from a previous instance are removed in the same transaction
        // that adds the new ones, so exactly one fragment exists per tag afterwards.
        for (String tag : new String[]{"GeocodeFragment", "LocationFragment"}) {
            Fragment restored = getSupportFragmentManager().findFragmentByTag(tag);
            if (restored != null) transaction.remove(restored);
        }
        transaction
                .add(R.id.bottomSheetFragmentContainer, geocodeFragment, "GeocodeFragment")
                .add(R.id.bottomSheetFragmentContainer, locationFragment, "LocationFragment")
                .hide(locationFragment)
                .commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The presenter's lifecycle hooks are forwarded one to one. After onDestroy clears the
        // field, the null checks make later calls no-ops.
        if (presenter != null) presenter.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (presenter != null) presenter.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) presenter.onDestroy();
        presenter = null;
    }

    @Override
    public void onLocationReceived(Location location) {
        L.d(getClass().getSimpleName(), "location received");

        if(mapContainer != null) {
            // The map fragment is looked up by container id because it may not exist yet. It is
            // only added after the first geocode result, and location updates before that reach
            // only the location tab.
            IMapFragment mapFragment = (IMapFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container_map);
            // The current tracking mode goes with each fix, so the map decides per update whether
            // to follow, rotate or stay put.
            if(mapFragment != null) mapFragment.showLocation(location, presenter.locationTrackingType);
        }

        // This local shadows the field of the same name. It resolves the instance by tag in the
        // fragment manager, which initBottomSheetFragments registered under "LocationFragment".
        LocationFragment locationFragment = (LocationFragment) getSupportFragmentManager().findFragmentByTag("LocationFragment");
        if(locationFragment != null) locationFragment.showLocationData(location);
    }

    @Override
    public void onReverseGeocodeReceived(ReverseGeocodeModel reverseGeocodeModel) {
        // Every result refreshes the geocode tab and, when open and ready, the driving-mode sheet.
        // Only the first result also triggers the one-time setup below.
        updateReverseGeocodeModel(reverseGeocodeModel);
        updateDrivingModeScreen(reverseGeocodeModel);

        if (isFirstGeocode) {
            // The sheet opens 5000 ms after the first result rather than immediately. The map
            // fragment is added right away in the same call.
            handler.postDelayed(this::expandBottomSheet, 5000);
            initMapFragment(reverseGeocodeModel);
            isFirstGeocode = false;
        }
    }

    /**
     * Expands the bottom sheet
     */
    private void expandBottomSheet() {
        Log.d("MainActivity", "expandBottomSheet");
        // No null check: this relies on onCreate having set bottomSheetBehavior, which happens
        // before any tab listener or presenter callback can fire.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }


    /**
     * Determines whether to use GooglePlay Map or Mapbox Map, depending on
     * device google play services availability and location
     *
     * @param reverseGeocodeModel last reverse geocode result
     */
    private void initMapFragment(ReverseGeocodeModel reverseGeocodeModel) {
        // The "IMapFragment" tag prevents adding a second map if a map fragment already exists,
        // for example one restored after recreation.
        Fragment mapFragment = getSupportFragmentManager().findFragmentByTag("IMapFragment");

        if (mapContainer != null && reverseGeocodeModel != null && mapFragment == null) {
            Fragment newMapFragment;
            // Mapbox is chosen when the result reports a location in China or when Google Play
            // services are unavailable. Only when neither holds is the Google map used.
            if (reverseGeocodeModel.isInChina() || !PlayHelper.isGooglePlayServicesAvailable(this)) {
                newMapFragment = new MapBoxFragment();

            } else {
                newMapFragment = new GoogleMapFragment();

            }


            // commitAllowingStateLoss lets the transaction go through even if the activity's state
            // has already been saved, since this runs from a presenter callback rather than from
            // user input.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container_map, newMapFragment, "IMapFragment")
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Any exception thrown while the geocode fragment renders the model is printed and swallowed,
     * so one bad result does not stop the driving-mode update that follows.
     */
    private void updateReverseGeocodeModel(ReverseGeocodeModel reverseGeocodeModel) {
        try {
            if (geocodeFragment != null)
                geocodeFragment.showReverseGeocodeModel(reverseGeocodeModel);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showAlert(int alertType) {
        // Alert codes map to 0 for the permission dialog, 3 for the GPS dialog, 2 for a
        // no-internet toast and 1 for a fetch-error toast. Any other value shows nothing.
        switch (alertType) {
            case 0:
                showLocationRequestPermissionAlert();
                break;

            case 3:
                showGpsAlert();
                break;

            case 2:
                Toast.makeText(this, R.string.no_internet_connection_error, Toast.LENGTH_SHORT).show();
                break;

            case 1:
                Toast.makeText(this, getString(R.string.fetch_data_error), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public void showProgressBar(boolean visible) {
        if (progressBar != null) {
            if (visible) progressBar.setVisibility(View.VISIBLE);
            else progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void showDrivingModeScreen() {
        showDrivingModeBottomSheet();
    }

    /**
     * Shows a dialog asking location permissions
     * After dialog is dismissed, requests location permission
     */
    private void showLocationRequestPermissionAlert() {
        if (!isLocationRequestAlertVisible) {
            isLocationRequestAlertVisible = true;
            // The dialog cannot be dismissed by back or outside taps. The only way out is the
            // button, which asks the presenter to request permissions and then clears the
            // visibility flag.
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.hello))
                    .setMessage(getString(R.string.this_app_requires_location_access) + "\n\n" +
                            getString(R.string.respect_privacy_of_users))
                    .setPositiveButton(getString(R.string.allow_access_to_continue), (dialog, which) -> {
                        presenter.requestLocationPermissions();
                        isLocationRequestAlertVisible = false;
                        dialog.dismiss();
                    }).setCancelable(false)
                    .show();
        }
    }

    /**
     * Shows a dialog alerting GPS Location is disabled
     */
    private void showGpsAlert() {
        if (!isGpsAlertVisible) {
            isGpsAlertVisible = true;
            new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.gps_not_enabled_error))
                    .setPositiveButton(getString(R.string.close), (dialog, which) -> {
                        isGpsAlertVisible = false;
                        dialog.dismiss();
                    }).setCancelable(false)
                    .show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the request code and grant results are passed on. The presenter decides what a
        // denial or a grant means.
        presenter.onRequestPermissionResult(requestCode, grantResults);
    }

    @Override
    public void onClick(View v) {
        // The three buttons registered in onCreate arrive here. The share button case is handled
        // the same way, by delegating to the presenter, for any view that routes its clicks to
        // this activity.
        switch (v.getId()) {
            case R.id.focusOnLocationImageButton:
                toggleImageButton();
                break;

            case R.id.drivingModeImageButton:
                showDrivingModeBottomSheet();
                break;

            case R.id.settingsImageButton:
                showSettingsBottomSheet();
                break;

            case R.id.shareButton:
                presenter.shareLastGeocodeModel();
                break;
        }
    }

    private void showDrivingModeBottomSheet() {
        try {
            // The sheet is looked up by tag so a second tap while it is open does nothing. The tag
            // used in show is the class's simple name, the same "DrivingModeFragment" string the
            // lookups use.
            DrivingModeFragment drivingModeFragment = (DrivingModeFragment) getSupportFragmentManager().findFragmentByTag("DrivingModeFragment");
            ReverseGeocodeModel reverseGeocodeModel = presenter.getLastReverseGeocodeModel();
            // The dark-mode flag is decided once, when the sheet is created. An open sheet keeps
            // it until it is rebuilt.
            boolean isInNightMode = presenter.shouldForceScreenToDarkMode();

            if (drivingModeFragment == null) {
                DrivingModeFragment newFragment = DrivingModeFragment.newInstance(getDrivingModeItems(reverseGeocodeModel), isInNightMode);
                newFragment.show(getSupportFragmentManager(), newFragment.getClass().getSimpleName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateDrivingModeScreen(ReverseGeocodeModel reverseGeocodeModel) {
        try {
            DrivingModeInterface drivingModeFragmentInterface = (DrivingModeInterface) getSupportFragmentManager().findFragmentByTag("DrivingModeFragment");
            // Updates are pushed only to a sheet that reports itself ready. Results arriving
            // before then are not queued. The sheet shows the items it was created with until the
            // next result.
            if (drivingModeFragmentInterface != null && drivingModeFragmentInterface.isReady())
                drivingModeFragmentInterface.showData(getDrivingModeItems(reverseGeocodeModel));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds an open driving-mode sheet with fresh items from the last geocode result. If no
     * sheet is showing, nothing is created, so a rotation never opens one unexpectedly.
     */
    private void recreateDrivingModeBottomSheetIfVisible() {
        try {
            DrivingModeFragment drivingModeFragment = (DrivingModeFragment) getSupportFragmentManager().findFragmentByTag("DrivingModeFragment");
            ReverseGeocodeModel reverseGeocodeModel = presenter.getLastReverseGeocodeModel();
            boolean isInNightMode = presenter.shouldForceScreenToDarkMode();

            if (drivingModeFragment != null) {
                drivingModeFragment.dismiss();
                DrivingModeFragment.newInstance(getDrivingModeItems(reverseGeocodeModel), isInNightMode).show(getSupportFragmentManager(), "DrivingModeFragment");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a new settings sheet on every tap. Unlike the driving-mode sheet, there is no lookup
     * for one already showing.
     */
    private void showSettingsBottomSheet() {
        SettingsFragment settingsFragment = SettingsFragment.newInstance();
        settingsFragment.show(getSupportFragmentManager(), settingsFragment.getClass().getSimpleName());
    }

    /**
     * Changes image button icon and values to have different results
     * Map that shows on user screen view
     * TRACKING_TYPE_NONE (User moved map, don't follow nor animate to user location)
     * TRACKING_TYPE_FOLLOW (Map follows last location when updated)
     * TRACKING_TYPE_FOLLOW_AND_ROTATE_MAP (Rotates map bearing according to device rotation)
     */
    private void toggleImageButton() {
        // Click listener when None mode is activated (Default)
        if (presenter.locationTrackingType == MainPresenter.TRACKING_TYPE_NONE) {
            presenter.locationTrackingType = MainPresenter.TRACKING_TYPE_FOLLOW;
            focusOnLocationButton.setImageResource(R.drawable.outline_gps_fixed_white_24);
            focusOnLocationButton.setBackground(ContextCompat.getDrawable(this, R.drawable.round_corners_tint_border_active));
            focusOnLocationButton.setColorFilter(Constants.PRIMARY_COLOR);
            setFollowLocation(true);
            setFollowBearing(false);
            // Entering follow mode also recentres on the last known fix right away, instead of
            // waiting for the next location update.
            focusOnLastLocation();
        }

        // Click listener when Follow location mode is activated
        else if (presenter.locationTrackingType == MainPresenter.TRACKING_TYPE_FOLLOW) {
            presenter.locationTrackingType = MainPresenter.TRACKING_TYPE_FOLLOW_AND_ROTATE_MAP;
            focusOnLocationButton.setImageResource(R.drawable.baseline_near_me_white_24);
            focusOnLocationButton.setBackground(ContextCompat.getDrawable(this, R.drawable.round_corners_tint_border_active));
            focusOnLocationButton.setColorFilter(Constants.PRIMARY_COLOR);
            // Rotate mode tilts the camera and hands control to bearing updates. Plain location
            // following is turned off, so the two modes never run together.
            changeTilt(1);
            setFollowLocation(false);
            setFollowBearing(true);
        }

        // Click listener when follow and rotate button is activated
        else if (presenter.locationTrackingType == MainPresenter.TRACKING_TYPE_FOLLOW_AND_ROTATE_MAP) {
            presenter.locationTrackingType = MainPresenter.TRACKING_TYPE_FOLLOW;
            focusOnLocationButton.setImageResource(R.drawable.outline_gps_fixed_white_24);
            focusOnLocationButton.setBackground(ContextCompat.getDrawable(this, R.drawable.round_corners_tint_border_active));
            focusOnLocationButton.setColorFilter(Constants.PRIMARY_COLOR);
            setFollowLocation(true);
            setFollowBearing(false);
            focusOnLastLocation();
        }
    }

    /**
     * This and the three helpers below share one pattern. Each does nothing until a map fragment
     * is attached to the container and while the presenter is alive, so tracking changes made
     * before the map exists are not applied to it.
     */
    private void setFollowBearing(boolean enable) {
        if (mapContainer != null) {
            IMapFragment mapFragment = (IMapFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container_map);
            if (mapFragment != null && presenter != null) {
                mapFragment.followBearing(enable);
            }

        }
    }

    private void setFollowLocation(boolean enable) {
        if (mapContainer != null) {
            IMapFragment mapFragment = (IMapFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container_map);
            if (mapFragment != null && presenter != null) {
                mapFragment.followLocation(enable);
            }
        }
    }

    private void changeTilt(int tilt) {
        if (mapContainer != null) {
            IMapFragment mapFragment = (IMapFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container_map);
            if (mapFragment != null && presenter != null) {
                mapFragment.changeCameraTilt(tilt);
            }
        }
    }

    private void focusOnLastLocation() {
        if (mapContainer != null) {

            IMapFragment mapFragment =
                    (IMapFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container_map);
            // The last location is checked for null first, so tapping before any fix arrives
            // changes the button but does not move the camera.
            if (mapFragment != null && presenter != null && presenter.getLastLocation() != null)
                mapFragment.focusOnLocation(presenter.getLastLocation());
        }
    }

    @Override
    public void changeBaseMap(int mapType) {
        if (mapContainer != null) {
            IMapFragment mapFragment =
                    (IMapFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container_map);

            if (mapFragment != null) mapFragment.changeBaseMap(mapType);
        }
    }

    @Override
    public void onMapReady() {
        // When the map finishes loading, the last known fix is replayed through
        // onLocationReceived, so the map shows the position without waiting for the next update.
        if (presenter != null && presenter.getLastLocation() != null) {
            onLocationReceived(presenter.getLastLocation());
        }
    }

    @Override
    public int getMapType() {
        return presenter.getMapType();
    }

    @Override
    public boolean isDarkMode() {
        return presenter.isUsingNightModeResources();
    }

    @Override
    public void onMapDragged() {
        // An early return when already in NONE avoids reapplying the inactive styling and map
        // settings on every drag event.
        if (presenter.locationTrackingType == MainPresenter.TRACKING_TYPE_NONE) return;
        presenter.locationTrackingType = MainPresenter.TRACKING_TYPE_NONE;
        focusOnLocationButton.setImageResource(R.drawable.outline_gps_fixed_white_24);
        // The inactive background and white tint mark the button as off. Every active mode uses
        // the other background with the primary color.
        focusOnLocationButton.setBackground(ContextCompat.getDrawable(this, R.drawable.round_corners_tint_border));
        focusOnLocationButton.setColorFilter(Color.WHITE);

        setFollowLocation(false);
        setFollowBearing(false);
    }

    @Override
    public void onBearingChanged(float bearing) {
        if (mapContainer != null) {
            IMapFragment mapFragment =
                    (IMapFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container_map);
            if (mapFragment != null) {
                // The map update is posted to the UI thread so it runs there, whatever thread
                // reported the new bearing.
                runOnUiThread(() -> mapFragment.onBearingChanged(bearing));
            }
        }
    }

    /**
     * Builds the driving-mode word list from the administrative and informative entries, drops
     * repeated names, sorts by order from highest to lowest, and puts the country flag in front.
     */
    private ArrayList<InputItem> getDrivingModeItems(ReverseGeocodeModel reverseGeocodeModel) {
        ArrayList<InputItem> items = new ArrayList<>();

        ArrayList<AdministrativeModel> administrativeModels = getAdministrativeModels(reverseGeocodeModel);

        // Checks every item and duplicates
        for (int i = 0; i < administrativeModels.size(); i++) {
            AdministrativeModel adminModel = administrativeModels.get(i);

            boolean isOnList = false;
            // A name is skipped when it appears again later in the list, so the last occurrence
            // wins. For names A, B, A, only B and the second A are kept, in that order before
            // sorting.
            for (int j = i + 1; j < administrativeModels.size(); j++) {
                AdministrativeModel duplicateAdminModel = administrativeModels.get(j);
                if (adminModel.name.equals(duplicateAdminModel.name)) isOnList = true;
            }

            if (!isOnList)
                items.add(new InputItem(adminModel.order, adminModel.name, adminModel.description));
        }

        // Subtracting orders sorts in descending order. For example, orders 2, 7 and 4 become 7,
        // 4, 2.
        Collections.sort(items, (item1, item2) -> item2.getOrder() - item1.getOrder());

        ConvertFlagEmoji convertFlagEmoji = new ConvertFlagEmoji(reverseGeocodeModel.countryCode);
        String flagEmoji = convertFlagEmoji.getEmojiFlag(reverseGeocodeModel.countryCode);

        // First item is the country code flag
        items.add(0, new InputItem(items.size(), flagEmoji, ""));
        return items;
    }

    /**
     * Returns an empty list when the model or its locality info is missing, and each of the two
     * lists is added only when present. Administrative entries come first, which matters for which
     * duplicate survives.
     */
    private ArrayList<AdministrativeModel> getAdministrativeModels(ReverseGeocodeModel reverseGeocodeModel) {
        ArrayList<AdministrativeModel> administrativeModels = new ArrayList<>();
        if (reverseGeocodeModel == null || reverseGeocodeModel.localityInfo == null) return administrativeModels;
        if (reverseGeocodeModel.localityInfo.administrative != null)
            administrativeModels.addAll(reverseGeocodeModel.localityInfo.administrative);
        if (reverseGeocodeModel.localityInfo.informative != null)
            administrativeModels.addAll(reverseGeocodeModel.localityInfo.informative);
        return administrativeModels;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only a real orientation change rebuilds the driving-mode sheet, so its layout is redone
        // for the new shape. Other configuration changes just pass through to the superclass.
        if (orientation != newConfig.orientation) {
            orientation = newConfig.orientation;
            recreateDrivingModeBottomSheetIfVisible();
        }
    }
}

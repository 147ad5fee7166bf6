/*
 * Shows the app's settings as a bottom sheet that opens fully expanded and writes each control
 * change straight to SharedPreferencesHelper. The helper is built in onAttach, which runs before
 * onViewCreated reads stored values into the map-type tabs and the three switches. Language labels
 * are filled in onResume. A preference listener is registered only between onResume and onPause,
 * so a locality language change made while the sheet is showing, such as the reset link, refreshes
 * its label at once. Changes made elsewhere while paused are picked up by the relabel on the next
 * onResume.
 */
package com.galvodor.whereami.mainWindow.view.settingsFragment;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galvodor.whereami.R;
import com.galvodor.whereami.aboutUs.AboutUsActivity;
import com.galvodor.whereami.languages.LanguagesActivity;
import com.galvodor.whereami.utilities.IntentHelper;
import com.galvodor.whereami.utilities.LocaleHelper;
import com.galvodor.whereami.utilities.SharedPreferencesHelper;
import com.galvodor.whereami.utilities.StringHelper;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.tabs.TabLayout;

import java.util.Locale;

public class SettingsFragment extends BottomSheetDialogFragment implements View.OnClickListener, SharedPreferences.OnSharedPreferenceChangeListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Created in onAttach. Every read and write of stored settings in this fragment goes through
     * it, so it must exist before the view is built.
     */
    private SharedPreferencesHelper sharedPreferencesHelper;


    /**
     * Kept after onViewCreated so the labels can be rewritten in onResume and again when the
     * locality preference changes.
     */
    private TextView localityLanguageTextView;
    private TextView interfaceLanguageTextView;

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The sheet view exists only once the dialog is shown, so its behavior is set in the show
        // listener.
        dialog.setOnShowListener(dialogInterface -> {
            BottomSheetDialog d = (BottomSheetDialog) dialogInterface;
            FrameLayout bs = d.findViewById(R.id.design_bottom_sheet);
            // Without the standard bottom sheet frame the dialog keeps its default behavior.
            if (bs == null)
                return;
            BottomSheetBehavior bsb = BottomSheetBehavior.from(bs);
            // Opens at full height. With collapse skipped, a drag down hides the sheet rather than
            // stopping at peek height.
            bsb.setState(BottomSheetBehavior.STATE_EXPANDED);
            bsb.setSkipCollapsed(true);
        });
        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        sharedPreferencesHelper = new SharedPreferencesHelper(context);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.settings_bottom_sheet, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.changeTextView).setOnClickListener(this);
        view.findViewById(R.id.resetLocLangView).setOnClickListener(this);
        view.findViewById(R.id.rateThisAppTextView).setOnClickListener(this);
        view.findViewById(R.id.visitWebsiteTextView).setOnClickListener(this);
        view.findViewById(R.id.versionTextView).setOnClickListener(this);
        view.findViewById(R.id.closeImageView).setOnClickListener(this);

        localityLanguageTextView = view.findViewById(R.id.curLocLangTextView);
        interfaceLanguageTextView = view.findViewById(R.id.curIntLangTextView);


        //MAP TILES
        TabLayout mapTypeTabs = view.findViewById(R.id.maptypeTabLayout);
        // The listener is added before the stored tab is selected. Selecting it, for example
        // stored type 2 while tab 0 is current, therefore fires onTabSelected and saves the same
        // value 2 back.
        addMapTabListener(mapTypeTabs);
        setSelectedTab(mapTypeTabs, sharedPreferencesHelper.getMapType());


        Switch switchDriveMode = view.findViewById(R.id.driveModeSwitch);
        // setChecked runs before the listener is attached, so loading the stored state does not
        // write it back; the same order is kept for the other two switches.
        switchDriveMode.setChecked(sharedPreferencesHelper.getDriveModeType());
        switchDriveMode.setOnCheckedChangeListener(this);


        Switch adaptiveColorsSwitch = view.findViewById(R.id.adaptiveColorsSwitch);
        adaptiveColorsSwitch.setChecked(sharedPreferencesHelper.getAdaptiveColorSchemeValue());
        adaptiveColorsSwitch.setOnCheckedChangeListener(this);


        Switch darkModeSwitch = view.findViewById(R.id.darkModeSwitch);
        darkModeSwitch.setChecked(sharedPreferencesHelper.getDarkModeValue());
        darkModeSwitch.setOnCheckedChangeListener(this);

    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Each switch id maps to its own stored flag, and ids not listed are ignored.
        switch (compoundButton.getId()){
            case R.id.driveModeSwitch:
                sharedPreferencesHelper.saveDriveModeType(b);
                break;
            case R.id.adaptiveColorsSwitch:
                sharedPreferencesHelper.saveAdaptiveColorSchemeValue(b);
                break;
            case R.id.darkModeSwitch:
                sharedPreferencesHelper.saveDarkModeValue(b);
                break;
        }
    }

    /**
     * getTabAt gives null for a position outside the tabs, for example 3 with three tabs. In that
     * case no tab is selected and the layout keeps its current one.
     */
    private void setSelectedTab(TabLayout mapTypeTabs, int mapType) {
        if (sharedPreferencesHelper != null) {
            try {
                TabLayout.Tab tab = mapTypeTabs.getTabAt(mapType);
                if (tab != null) {
                    tab.select();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void addMapTabListener(@NonNull TabLayout mapTypeTabs) {
        mapTypeTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The tab position itself is the stored map type, so the tab order in the layout
                // must match the numbering getMapType returns.
                sharedPreferencesHelper.saveMapType(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // Both labels are rebuilt on each resume, since returning from the languages screen may
        // have changed the stored locality id or the default locale.
        setLocalityLanguage();
        setInterfaceLanguage();
        sharedPreferencesHelper.registerOnChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so the helper holds no listener from this
        // fragment while it is paused.
        sharedPreferencesHelper.unregisterOnChangeListener(this);
    }

    private void setInterfaceLanguage() {
        // Gives the default locale's name in its own language, so a French default yields a French
        // name, which StringHelper then capitalizes.
        String interfaceLanguageStr = Locale.getDefault().getDisplayName(Locale.getDefault());
        interfaceLanguageStr = StringHelper.capitalize(interfaceLanguageStr);
        interfaceLanguageTextView.setText(interfaceLanguageStr);
    }

    private void setLocalityLanguage() {
        // The stored id is turned into a display language by LocaleHelper and then capitalized.
        String localityLanguageStr = sharedPreferencesHelper.getLocalityLanguageId();
        localityLanguageStr = LocaleHelper.getLocaleDisplayLanguageById(localityLanguageStr);
        localityLanguageStr = StringHelper.capitalize(localityLanguageStr);
        localityLanguageTextView.setText(localityLanguageStr);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rateThisAppTextView:
                IntentHelper.rateUs(getContext());
                break;
            case R.id.visitWebsiteTextView:
                IntentHelper.openWebsite(getContext(), "https://www.company.example");
                break;
            case R.id.changeTextView:
                IntentHelper.openActivity(getContext(), LanguagesActivity.class);
                break;
            case R.id.resetLocLangView:
                // Saving null clears the chosen locality language. The change reaches
                // onSharedPreferenceChanged, which rewrites the label.
                sharedPreferencesHelper.saveLocalityLanguageId(null);
                break;
            case R.id.closeImageView:
                dismiss();
                break;
            case R.id.versionTextView:
                IntentHelper.openActivity(getContext(), AboutUsActivity.class);
                break;
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the locality language key affects what this sheet shows. Other keys are ignored,
        // including those written by its own switches and tabs.
        if (key.equals(SharedPreferencesHelper.KEY_LOCALITY_LANGUAGE)) {
            setLocalityLanguage();
        }
    }
}

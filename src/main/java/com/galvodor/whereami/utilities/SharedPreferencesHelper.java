/*
 * Wraps the app's default SharedPreferences with typed getters and setters for a fixed set of
 * keys. Every public save method goes through a private saveString, saveInt or saveBoolean helper,
 * and each of these helpers throws if the key is null before writing the value. Each getter
 * supplies its own default for a key that has never been saved. Change listeners attach to the
 * same preferences object, so they are told about writes made by these save methods.
 */
package com.galvodor.whereami.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SharedPreferencesHelper {
    public static final String KEY_UUID = "KEY_UUID";
    public static final String KEY_LOCALITY_LANGUAGE = "KEY_LOCALITY_LANGUAGE";
    public static final String KEY_MAP_TYPE = "KEY_MAP_TYPE";
    public static final String KEY_DARK_MODE = "KEY_DARK_MODE";
    public static final String KEY_DRIVE_MODE_TYPE = "KEY_DRIVE_MODE_TYPE";
    public static final String KEY_ADAPTIVE_COLOR_SCHEME = "KEY_ADAPTIVE_COLOR_SCHEME";

    /**
     * Default preferences for the given context; every key below is stored in this one store.
     */
    private final SharedPreferences sharedPreferences;

    public SharedPreferencesHelper(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public String getUuid() {
        // Returns null until saveUuid has been called.
        return sharedPreferences.getString(KEY_UUID, null);
    }

    public void saveUuid(String uuid) {
        saveString(KEY_UUID, uuid);
    }

    public void saveLocalityLanguageId(String localityLanguageId) {
        saveString(KEY_LOCALITY_LANGUAGE, localityLanguageId);
    }

    private void saveString(String key, String value) {
        if (key == null) {
            throw new RuntimeException("Shared preferences saveString key can not be null");
        }

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        // apply() updates the in-memory store at once and persists to disk in the background,
        // without reporting a failure.
        editor.apply();
    }

    public void saveMapType(int mapType) {
        saveInt(KEY_MAP_TYPE, mapType);
    }

    public int getMapType() {
        // Defaults to 0 when no map type has been saved.
        return sharedPreferences.getInt(KEY_MAP_TYPE, 0);
    }

    private void saveInt(String key, int value) {
        if (key == null) {
            throw new RuntimeException("Shared preferences saveString key can not be null");
        }

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    private void saveBoolean(String key, boolean value) {
        if (key == null) {
            throw new RuntimeException("Shared preferences saveString key can not be null");
        }

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public String getLocalityLanguageId() {
        // Falls back to LocaleHelper.getDefaultLanguageId() when no language has been saved.
        return sharedPreferences.getString(KEY_LOCALITY_LANGUAGE, LocaleHelper.getDefaultLanguageId());
    }

    /**
     * The Boolean argument is unboxed to boolean, so it must not be null.
     */
    public void saveDriveModeType(Boolean driveModeType) {
        saveBoolean(KEY_DRIVE_MODE_TYPE, driveModeType);
    }

    public boolean getDriveModeType() {
        // Drive mode and adaptive color scheme default to true, while dark mode defaults to false.
        return sharedPreferences.getBoolean(KEY_DRIVE_MODE_TYPE, true);
    }

    public void saveAdaptiveColorSchemeValue(Boolean adaptiveColorScheme) {
        saveBoolean(KEY_ADAPTIVE_COLOR_SCHEME, adaptiveColorScheme);
    }

    public boolean getAdaptiveColorSchemeValue() {
        return sharedPreferences.getBoolean(KEY_ADAPTIVE_COLOR_SCHEME, true);
    }

    public void saveDarkModeValue(Boolean darkMode) {
        saveBoolean(KEY_DARK_MODE, darkMode);
    }

    public boolean getDarkModeValue() {
        return sharedPreferences.getBoolean(KEY_DARK_MODE, false);
    }

    public void registerOnChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        // SharedPreferences holds registered listeners only by weak reference, so the caller must
        // keep its own reference for callbacks to keep arriving.
        sharedPreferences.registerOnSharedPreferenceChangeListener(listener);
    }

    public void unregisterOnChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(listener);
    }
}

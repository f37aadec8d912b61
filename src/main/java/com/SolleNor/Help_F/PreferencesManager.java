package com.SolleNor.Help_F;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The editor's remembered choices (font, aspect, background) in one SharedPreferences file.
 */
public class PreferencesManager {
    private final SharedPreferences preferences;

    private PreferencesManager(Context context) {
        preferences = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
    }

    /** The framework caches the SharedPreferences, so a wrapper per call costs little. */
    public static PreferencesManager getInstance(Context context) {
        return new PreferencesManager(context);
    }

    public void setStringValue(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public String getStringValue(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public boolean contains(String key) {
        return preferences.contains(key);
    }
}

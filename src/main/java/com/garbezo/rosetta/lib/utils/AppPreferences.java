/*
 * Stores and reads string and boolean settings in one private SharedPreferences file named by
 * PREFS. getInstance builds a new wrapper on each call, but every wrapper opens that same file
 * through the application context, so a value written through one is read through any other.
 */
package com.garbezo.rosetta.lib.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The library's settings, kept in its own SharedPreferences file.
 */
public class AppPreferences {

    private static final String PREFS = "com.garbezo.rosetta";

    private final SharedPreferences mPrefs;

    private AppPreferences(Context context) {
        // Going through the application context keeps the wrapper from holding on to an Activity
        // that was passed in.
        mPrefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static AppPreferences getInstance(Context context) {
        return new AppPreferences(context);
    }

    public void putString(String key, String value) {
        // apply() updates memory at once and writes to disk in the background, so a read right
        // after sees the new value.
        mPrefs.edit().putString(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        mPrefs.edit().putBoolean(key, value).apply();
    }

    public String getString(String key, String defaultValue) {
        return mPrefs.getString(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return mPrefs.getBoolean(key, defaultValue);
    }
}

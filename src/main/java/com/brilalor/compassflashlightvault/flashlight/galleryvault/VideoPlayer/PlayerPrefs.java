/*
 * Stores video player settings in one private SharedPreferences file through static getters and
 * setters. getInstance must run before any of them, because it is what fills the static prefs
 * field; until then every static call would hit a null reference. Only the first context passed in
 * is used, since later getInstance calls return the cached object.
 */
package com.brilalor.compassflashlightvault.flashlight.galleryvault.VideoPlayer;

import android.content.Context;
import android.content.SharedPreferences;

public final class PlayerPrefs {
    private static PlayerPrefs instance = null;
    private static String prefsName = "VaultPlayerPref_Track";
    static SharedPreferences prefs = null;
    public static String volumeLevelKey = "vol_lev_video";
    static String brightnessLevelKey = "brightness_level";
    public static String alwaysStartTrackPrefix = "ALWASE_START_TRACK_";
    public static String lastPlayedTrackPrefix = "LP_TRACK_";
    public static String isPlayingPrefix = "IS_PLAY_";
    public static String volumeSuffix = "_volume";
    public static String progressVolumeSuffix = "_progress_volume";

    private PlayerPrefs(final Context context, final String prefsName) {
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public static PlayerPrefs getInstance(final Context context) {
        if (instance == null) {
            instance = new PlayerPrefs(context, prefsName);
        }

        return instance;
    }


    static Float getFloat(String key) {
        // A missing key returns 101f, which callers can compare against to detect an unset value.
        return prefs.getFloat(key, 101f);
    }

    static int saveFloat(String key, float value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putFloat(key, value);
        // apply updates the in-memory values at once and writes to disk in the background; the int
        // result is always 0.
        editor.apply();
        return 0;
    }

    public static long getLong(String key) {
        // Missing longs read as 0 and missing booleans as false, so an absent key and a stored
        // zero look the same.
        return prefs.getLong(key, 0);
    }

    public static int saveLong(String key, long value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        editor.apply();
        return 0;
    }

    public static int saveBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.apply();
        return 0;
    }

    public static boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }

    public static int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public static int saveInt(String key, int value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.apply();
        return 0;
    }
}

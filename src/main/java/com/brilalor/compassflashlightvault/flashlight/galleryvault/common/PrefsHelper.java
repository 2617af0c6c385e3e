/*
 * Wraps one private SharedPreferences file, named by the caller, for reading and writing ints.
 */
package com.brilalor.compassflashlightvault.flashlight.galleryvault.common;

import android.content.Context;
import android.content.SharedPreferences;

public final class PrefsHelper {
    public static PrefsHelper instance;

    public SharedPreferences preferences;

    public PrefsHelper(Context context, String name) {
        this.preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public final int getInt(String key) {
        // A missing key reads as 0.
        return this.preferences.getInt(key, 0);
    }

    public final int putInt(String key, int value) {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putInt(key, value);
        // apply writes asynchronously, and putInt returns 0 whatever happens.
        editor.apply();
        return 0;
    }
}

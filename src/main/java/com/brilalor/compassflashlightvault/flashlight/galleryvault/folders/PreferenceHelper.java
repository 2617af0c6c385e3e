/*
 * Wraps one private SharedPreferences file named "audio_manager_plus" behind a lazily created
 * single instance. It offers typed get and put pairs, keyed by the public key names declared here.
 * Writes use apply(), so they are queued to disk asynchronously. Reads return 0 for a missing int,
 * null for a missing string, and the caller's default for a boolean.
 */
package com.brilalor.compassflashlightvault.flashlight.galleryvault.folders;

import android.content.Context;
import android.content.SharedPreferences;

public final class PreferenceHelper {

    private SharedPreferences preferences;
    public static String vaultKey = "MyVault";

    public static String imageCounterKey = "image_counter";

    public static String videoGalleryCounterKey = "video_gallery_counter";
    public static String homeActivityCounterKey = "home_activty_counter";
    public static String videoCounterKey = "video_counter";
    public static String photoCounterKey = "photo_counter";
    public static String settingCounterKey = "setting_counter";
    public static String galleryCounterKey = "gallery_counter";
    public static String layoutManagerHelperKey = "layout_manager_helper";

    public static String tooltipKey = "dialog_tooltip";
    public static String alertDialogKey = "AlertDialog";
    public static String alertKey = "Alert";
    public static String passcodeKey = "Passcode";
    public static String fakePasscodeKey = "FakePasscode";
    public static String useFingerPrintKey = "useFingerPrint";
    public static String securityAnswerKey = "SecurityAnswer";
    public static String securityQuestionNumberKey = "SecurityQuestionNumber";
    public static String recoveryEmailKey = "recovery_email";
    public static String agreementKey = "_agreement";
    public static String uninstallProtectionKey = "un_install_protection";
    public static String showAdKey = "show_ad";


    /**
     * Set on the first getInstance call. Later calls return the same object and ignore their
     * context argument.
     */
    static PreferenceHelper instance;

    private PreferenceHelper(Context context, String name) {
        this.preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static PreferenceHelper getInstance(Context context) {
        if (instance == null) {
            instance = new PreferenceHelper(context, "audio_manager_plus");
        }
        return instance;
    }

    /**
     * Always returns 0. The write happens in memory at once and reaches disk later.
     */
    public int putInt(String key, int value) {
        SharedPreferences.Editor edit = this.preferences.edit();
        edit.putInt(key, value);
        edit.apply();
        return 0;
    }

    /**
     * A missing key and a stored 0 both return 0, so callers cannot tell them apart.
     */
    public int getInt(String key) {
        return this.preferences.getInt(key, 0);
    }

    public int putString(String key, String value) {
        SharedPreferences.Editor edit = this.preferences.edit();
        edit.putString(key, value);
        edit.apply();
        return 0;
    }

    /**
     * Returns null when the key was never written.
     */
    public String getString(String key) {
        return this.preferences.getString(key, null);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return this.preferences.getBoolean(key, defaultValue);
    }

    /**
     * Always returns 0, like the other put methods.
     */
    public int putBoolean(String key, boolean value) {
        SharedPreferences.Editor edit = this.preferences.edit();
        edit.putBoolean(key, value);
        edit.apply();
        return 0;
    }
}

package com.brilalor.compassflashlightvault.flashlight.galleryvault.folders;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Process-wide wrapper over the "audio_manager_plus" preferences file.
 */
public final class PreferenceHelper {

    private SharedPreferences preferences;
    /**
     * These strings are the stored key names. Changing one leaves data saved under the old name
     * unread.
     */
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
     * Created lazily without locking, so first use should be on one thread. Later calls ignore
     * their context.
     */
    static PreferenceHelper instance;

    private PreferenceHelper(Context context, String str) {
        // Mode 0 is Context.MODE_PRIVATE.
        this.preferences = context.getSharedPreferences(str, 0);
    }

    public static PreferenceHelper getInstance(Context context) {
        if (instance == null) {
            instance = new PreferenceHelper(context, "audio_manager_plus");
        }
        return instance;
    }

    /**
     * apply() updates memory at once and writes to disk asynchronously. Always returns 0.
     */
    public int putInt(String str, int i) {
        SharedPreferences.Editor edit = this.preferences.edit();
        edit.putInt(str, i);
        edit.apply();
        return 0;
    }

    /**
     * Returns 0 when the key is absent. Reading a key stored with another type throws
     * ClassCastException.
     */
    public int getInt(String str) {
        return this.preferences.getInt(str, 0);
    }

    public int putString(String str, String str2) {
        SharedPreferences.Editor edit = this.preferences.edit();
        edit.putString(str, str2);
        edit.apply();
        return 0;
    }

    /**
     * Returns null when the key is absent.
     */
    public String getString(String str) {
        return this.preferences.getString(str, null);
    }

    public boolean getBoolean(String str, boolean z) {
        return this.preferences.getBoolean(str, z);
    }

    public int putBoolean(String str, boolean z) {
        SharedPreferences.Editor edit = this.preferences.edit();
        edit.putBoolean(str, z);
        edit.apply();
        return 0;
    }
}

/*
 * Application subclass that acts as the process-wide entry point. onCreate stores the running
 * instance for getInstance, calls GoogleAdManager.buildAdRequest, initializes AudienceNetworkAds,
 * sets the vault directory path under external storage and obtains the PreferenceHelper. The
 * static helpers format millisecond durations, colour an activity's status bar, show toasts
 * through the stored instance and prepare the vault folders. getInstance returns null until
 * onCreate has run, so showToast depends on that order.
 */
package com.brilalor.compassflashlightvault.flashlight.galleryvault;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.facebook.ads.AudienceNetworkAds;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.admanager.googleads.GoogleAdManager;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.common.VaultFolders;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.folders.PreferenceHelper;

public class MyApplication extends Application {

    public static boolean isActive = false;
    public static boolean isEnabled = true;
    public static String vaultDirectory;
    public PreferenceHelper vaultManager;
    private static Context appContext;

    private static MyApplication instance;


    public static synchronized MyApplication getInstance() {
        return instance;
    }


    // Turns a duration in milliseconds into mm:ss or hh:mm:ss text
    public static String formatDuration(String str) {
        if (str == null) {
            return "";
        }
        // A non-numeric string throws NumberFormatException. Integer division already truncates,
        // so floor changes nothing. For example, "45000" gives "00:45", "125000" gives "02:05"
        // and "3725000" gives "01:02:05".
        long seconds = (long) Math.floor(Long.parseLong(str.trim()) / 1000L);
        String result;
        // Under a minute there is no minutes field to work out, so the text is just "00:" followed
        // by the seconds.
        if (seconds <= 59) {
            result = "00:";
        } else {
            long minutes = (long) Math.floor(seconds / 60L);
            if (minutes <= 59) {
                result = padTwoDigits((int) minutes);
            } else {
                // Hours are not capped at two digits, so 360000000 ms gives "100:00:00".
                result = padTwoDigits((int) ((long) Math.floor(minutes / 60L))) + ":" + padTwoDigits((int) (minutes % 60));
            }
            result = result + ":";
            // This runs only after the minutes were taken from the full count, so it leaves the
            // seconds past the last whole minute.
            seconds %= 60;
        }
        return result + padTwoDigits((int) seconds);
    }

    private static String padTwoDigits(int n) {

        // Only 0 to 9 get a leading zero; larger values pass through unchanged.
        return (n < 10) ? "0" + n : String.valueOf(n);
    }


    @SuppressLint({"NewApi"})
    public static void applyStatusBarColor(Activity activity) {
        // Below Lollipop the method does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // The translucent flag must be cleared and the bar-background flag set, or
            // setStatusBarColor has no visible effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(activity, R.color.colorPrimaryDark));
        }
    }


    public static void showToast(Object obj) {
        // Concatenating with "" turns any object into text, including null, which becomes "null".
        Toast.makeText(getInstance(), obj + "", Toast.LENGTH_SHORT).show();
    }

    public static void initEngines() {
        // The folders are initialized before the share temp area is cleared.
        VaultFolders.init();
        VaultFolders.clearShareTemp();
    }


    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appContext = getApplicationContext();
        GoogleAdManager.buildAdRequest();
        AudienceNetworkAds.initialize(this);
        vaultDirectory = Environment.getExternalStorageDirectory() + "/Android/data/.examplecompassvault";
        this.vaultManager = PreferenceHelper.getInstance(this);
    }
}

/*
 * Serves as a base activity that keeps its window out of screenshots, colours the system bars, and
 * offers toolbar, toast and navigation helpers. In onCreate it wires an ExitManager with a
 * listener that closes the whole task and ends the process, then registers that manager's receiver
 * with its intent filter. onDestroy unregisters the same receiver, so the two calls stay paired.
 * The app field comes from the application's vaultManager in onCreate and is null before that.
 */
package com.brilalor.compassflashlightvault.flashlight.galleryvault.common;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.brilalor.compassflashlightvault.flashlight.galleryvault.MyApplication;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.R;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.font.FontHelper;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.folders.PreferenceHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MainActivity extends AppCompatActivity {
    public PreferenceHelper app;
    /**
     * Checked by both exit callbacks; while it is true they do nothing.
     */
    public Boolean exiting = false;
    ExitManager exitManager;
    Toolbar toolbar;

    /**
     * Formats epoch milliseconds as day/month/year, a comma, then 12-hour time with an AM/PM
     * marker, using the default locale and time zone.
     */
    public static String formatDate(long millis) {
        Date date = new Date(millis);
        return (new SimpleDateFormat("dd/MM/yyyy , hh:mm a")).format(date);
    }

    public final void openIntent(Intent intent) {
        this.startActivity(intent);
    }

    public void showToast(String message) {
        // String.valueOf turns a null message into the text "null" instead of failing.
        Toast.makeText(this, String.valueOf(message), Toast.LENGTH_SHORT).show();
    }

    public final void startIntent(Intent intent) {
        this.startActivity(intent);
    }

    public final void setToolbar(Toolbar toolbar) {
        this.toolbar = toolbar;
        this.toolbar.setTitleTextColor(Color.WHITE);
        this.setSupportActionBar(toolbar);
    }

    /**
     * Needs a support action bar, for example one set through setToolbar, or getSupportActionBar
     * returns null.
     */
    public final void setToolbarTitle(String title) {
        SpannableString spannable = FontHelper.createSpannable(this, title);
        this.getSupportActionBar().setTitle(spannable);
    }

    public final void setNavigationIconRes(int iconRes) {
        // Needs setToolbar to have run first, since toolbar is null until then.
        this.toolbar.setNavigationIcon(iconRes);
    }

    public final void startForResult(Intent intent) {
        // Results come back to onActivityResult with request code 102.
        this.startActivityForResult(intent, 102);
    }

    public final void setToolbarTitleRes(int titleRes) {
        this.setToolbarTitle(this.getString(titleRes));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        FontHelper.applyFontFactory(this);
        // FLAG_SECURE: keep the content out of screenshots and the recents preview
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        super.onCreate(savedInstanceState);
        this.app = MyApplication.getInstance().vaultManager;
        // Setting the bar colours needs API 21 or later, hence the check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.bgColor));
            this.getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.bgColor));
        }

        this.exitManager = new ExitManager(this);
        ExitManager manager = this.exitManager;
        // Both events close the whole app unless an exit is already under way
        manager.listener = new ExitListener() {

            @Override
            public final void onExit() {
                if (!MainActivity.this.exiting) {
                    // From API 22 on, the task is also removed from recents; below that, every
                    // activity of this affinity finishes. System.exit(0) then ends the process
                    // either way.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                        MainActivity.this.finishAndRemoveTask();
                        System.exit(0);
                    } else {
                        MainActivity.this.finishAffinity();
                        System.exit(0);
                    }

                }
            }

            @Override
            public final void onDismiss() {
                if (!MainActivity.this.exiting) {
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                        MainActivity.this.finishAndRemoveTask();
                        System.exit(0);
                    } else {
                        MainActivity.this.finishAffinity();
                        System.exit(0);
                    }

                }
            }
        };
        manager.receiver = manager.new ExitReceiver();
        manager = this.exitManager;
        // Registers only when a receiver exists, matching the check in onDestroy.
        if (manager.receiver != null) {
            manager.context.registerReceiver(manager.receiver, manager.intentFilter);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ExitManager manager = this.exitManager;
        if (manager.receiver != null) {
            manager.context.unregisterReceiver(manager.receiver);
        }

    }

}

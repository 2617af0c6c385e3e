/*
 * Shows the agreement screen and handles its storage permission result. Tapping the bottom button
 * records acceptance in preferences, opens ChangeDirActivity and finishes the older activities of
 * the task. A permission result for request code 101 sets exiting on a grant. On a denial it
 * either shows a dialog with Settings and Exit buttons or asks again. The Settings path sets
 * settingsReturnPending, so that on coming back onResume asks again if permission is still
 * missing.
 */
package com.normerio.galleryvault.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.brilalor.compassflashlightvault.flashlight.galleryvault.R;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.activities.ChangeDirActivity;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.common.MainActivity;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.folders.FileVault;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.folders.PreferenceHelper;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.ids.ViewIds;

import java.util.HashMap;

public final class AgreementActivity extends MainActivity {
    /**
     * Used both to request storage permission and to match its result.
     */
    private final int requestCode = 101;
    private HashMap viewCache;
    /**
     * 1 while a return from the settings screen is awaited, otherwise 0.
     */
    private int settingsReturnPending;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);

        // Look the button up once and keep it in the view cache
        int btnBottomId = ViewIds.btnBottom;
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View btnBottom = (View) viewCache.get(btnBottomId);
        if (btnBottom == null) {
            btnBottom = findViewById(btnBottomId);
            viewCache.put(btnBottomId, btnBottom);
        }

        ((Button) btnBottom).setOnClickListener((View.OnClickListener) (new View.OnClickListener() {
            public final void onClick(View v) {
                // Acceptance is stored before leaving, so it is saved even though this screen
                // finishes at once.
                app.putBoolean(PreferenceHelper.agreementKey, true);
                Intent intent = new Intent((Context) AgreementActivity.this, ChangeDirActivity.class);
                startActivity(intent);
                // finishAffinity runs after startActivity, so the new activity stays while this
                // one and those below it with the same affinity close.
                finishAffinity();
            }
        }));
    }

    @Override
    public final void onBackPressed() {

        try {
            finishAffinity();
        } catch (Throwable throwable) {
            // If finishAffinity throws, only this activity is finished.
            finish();
        }
    }


    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == this.requestCode) {
            // An empty result array, as when the request is cancelled, is ignored; only the first
            // permission's result is checked.
            if (grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    exiting = true;
                } else {
                    // When FileVault.lacksStoragePermission is true, a non-cancelable dialog is
                    // shown; otherwise the request is repeated right away.
                    if (FileVault.lacksStoragePermission((Activity) this)) {
                        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
                        builder.setTitle("Permission needed");
                        builder.setMessage("Grant permission to access storage");
                        builder.setCancelable(false);
                        DialogInterface.OnClickListener settingsListener = (new SettingsClickListener(this));
                        builder.setPositiveButton("Settings", settingsListener);
                        DialogInterface.OnClickListener exitListener = (DialogInterface.OnClickListener) (new ExitClickListener(this));
                        builder.setNegativeButton("Exit", exitListener);
                        androidx.appcompat.app.AlertDialog dialog = builder.create();
                        dialog.show();
                        this.exiting = false;
                    } else {
                        this.exiting = false;
                        FileVault.requestStoragePermission((Context) this, this.requestCode);
                    }
                }
            }
        }
    }


    @Override
    public final void onResume() {
        super.onResume();
        if (this.settingsReturnPending == 1) {
            // Cleared first so that later resumes do not request again.
            this.settingsReturnPending = 0;
            if (!FileVault.hasStoragePermission((Context) this)) {
                FileVault.requestStoragePermission((Context) this, this.requestCode);
            }
        }

    }

    public static final void flagSettingsReturn(AgreementActivity activity) {
        // Lets SettingsClickListener set the private flag before it opens the settings screen.
        activity.settingsReturnPending = 1;
    }
}

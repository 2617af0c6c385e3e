/*
 * Settings button of the storage permission dialog. It clears exiting and flags the activity so
 * onResume checks permission on return. It then opens this app's details page in system settings
 * and dismisses the dialog.
 */
package com.normerio.galleryvault.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class SettingsClickListener implements DialogInterface.OnClickListener {
    final AgreementActivity activity;

    SettingsClickListener(AgreementActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {

        this.activity.exiting = false;
        // Flagged before leaving, since onResume runs when the user comes back.
        AgreementActivity.flagSettingsReturn(this.activity);
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:" + this.activity.getPackageName()));
        intent.addCategory("android.intent.category.DEFAULT");
        this.activity.startActivityForResult(intent, 1112);
        dialog.dismiss();
    }
}

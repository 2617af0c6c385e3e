package com.normerio.galleryvault.activities;

import android.content.DialogInterface;

import com.brilalor.compassflashlightvault.flashlight.galleryvault.activities.ExitActivity;

/**
 * Exit button of the permission dialog. It dismisses the dialog, calls ExitActivity.markInternalNavigation,
 * then finishes every activity in this task's affinity.
 */
final class ExitClickListener implements DialogInterface.OnClickListener {
    final AgreementActivity activity;

    ExitClickListener(AgreementActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {

        dialog.dismiss();
        ExitActivity.markInternalNavigation();
        this.activity.finishAffinity();
    }
}

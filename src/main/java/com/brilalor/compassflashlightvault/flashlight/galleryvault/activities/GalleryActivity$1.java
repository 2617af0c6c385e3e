package com.brilalor.compassflashlightvault.flashlight.galleryvault.activities;

import com.brilalor.compassflashlightvault.flashlight.galleryvault.common.InfoDialog;

final class GalleryActivity$1 implements InfoDialog.ButtonListener {
    final InfoDialog $dialog;
    final GalleryActivity this$0;

    @Override
    public final void onPositiveClick() {
        this.$dialog.dismiss();
    }

    @Override
    public final void onNegativeClick() {
        this.$dialog.dismiss();
    }

    GalleryActivity$1(GalleryActivity activity, InfoDialog dialog) {
        this.this$0 = activity;
        this.$dialog = dialog;
    }
}

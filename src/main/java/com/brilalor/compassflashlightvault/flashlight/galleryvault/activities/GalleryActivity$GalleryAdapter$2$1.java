package com.brilalor.compassflashlightvault.flashlight.galleryvault.activities;

import android.view.View;

final class GalleryActivity$GalleryAdapter$2$1 implements View.OnClickListener {
    final GalleryActivity$GalleryAdapter$2 this$0;

    @Override
    public final void onClick(View it) {
        this.this$0.this$0.this$0.previewContainer.setVisibility(8);
        this.this$0.this$0.this$0.previewContainer.removeAllViews();
    }

    GalleryActivity$GalleryAdapter$2$1(GalleryActivity$GalleryAdapter$2 listener) {
        this.this$0 = listener;
    }
}

package com.brilalor.compassflashlightvault.flashlight.galleryvault.activities;

import android.view.View;

final class GalleryActivity$GalleryAdapter$1 implements View.OnClickListener {
    final int $position;
    final GalleryActivity.GalleryAdapter this$0;

    @Override
    public final void onClick(View it) {
        if (this.this$0.items.get(this.$position).selected) {
            this.this$0.items.get(this.$position).selected = false;
            GalleryActivity galleryActivity = this.this$0.this$0;
            galleryActivity.selectedCount--;
            if (this.this$0.this$0.selectedCount < 0) {
                this.this$0.this$0.selectedCount = 0;
            }
        } else {
            this.this$0.items.get(this.$position).selected = true;
            GalleryActivity galleryActivity = this.this$0.this$0;
            galleryActivity.selectedCount++;
            if (this.this$0.this$0.selectedCount > this.this$0.items.size()) {
                this.this$0.this$0.selectedCount = this.this$0.items.size();
            }
        }

        GalleryActivity.access$500(this.this$0.this$0, this.this$0.this$0.selectedCount);
        this.this$0.notifyItemChanged(this.$position);
    }

    GalleryActivity$GalleryAdapter$1(GalleryActivity.GalleryAdapter adapter, int position) {
        this.this$0 = adapter;
        this.$position = position;
    }
}

package com.brilalor.compassflashlightvault.flashlight.galleryvault.activities;

import android.view.View;
import android.widget.TextView;

import com.brilalor.compassflashlightvault.flashlight.galleryvault.R;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.customeview.ImagePreviewView;

final class GalleryActivity$GalleryAdapter$2 implements View.OnLongClickListener {
   GalleryActivity$GalleryAdapter$2(GalleryActivity.GalleryAdapter adapter, int position) {
      this.this$0 = adapter;
      this.$position = position;
   }

   @Override
   public final boolean onLongClick(View view) {
      ImagePreviewView previewView = new ImagePreviewView(this.this$0.this$0);
      previewView.setImagePreview(this.this$0.items.get(this.$position).path);
      ((TextView)previewView.findViewById(R.id.ttclose)).setOnClickListener(new GalleryActivity$GalleryAdapter$2$1(this));
      this.this$0.this$0.previewContainer.setVisibility(0);
      this.this$0.this$0.previewContainer.removeAllViews();
      this.this$0.this$0.previewContainer.addView((View)previewView);
      return true;
   }

   final GalleryActivity.GalleryAdapter this$0;
   final int $position;
}

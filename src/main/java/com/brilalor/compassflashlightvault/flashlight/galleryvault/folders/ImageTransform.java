/*
 * Passes the context to Glide's CenterCrop and adds no behavior of its own, so its results match a
 * plain CenterCrop.
 */
package com.brilalor.compassflashlightvault.flashlight.galleryvault.folders;

import android.content.Context;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;

/**
 * Thumbnail transformation for the status strip on the home screen: the picture is scaled to fill
 * the thumbnail and the overflow is cropped evenly from both sides (center crop).
 */
public final class ImageTransform extends CenterCrop {

    public ImageTransform(Context context) {
        super(context);
    }
}

package com.brilalor.compassflashlightvault.flashlight.galleryvault.folders;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

/**
 * Thumbnail transformation for the status strip on the home screen: the picture is scaled to fill
 * the thumbnail and the overflow is cropped evenly from both sides (center crop).
 */
public final class ImageTransform extends BitmapTransformation {

    public ImageTransform(Context context) {
        super(context);
    }

    @Override
    protected final Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
        Bitmap.Config config = source.getConfig() != null ? source.getConfig() : Bitmap.Config.ARGB_8888;
        Bitmap reuse = pool.get(outWidth, outHeight, config);
        Bitmap result = TransformationUtils.centerCrop(reuse, source, outWidth, outHeight);
        // A pooled bitmap that was not used goes back to the pool
        if (reuse != null && reuse != result && !pool.put(reuse)) {
            reuse.recycle();
        }
        return result;
    }

    // Cache key for this transformation
    @Override
    public final String getId() {
        return "ImageTransform.centerCrop";
    }
}

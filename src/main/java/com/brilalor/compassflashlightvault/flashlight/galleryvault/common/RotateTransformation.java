/*
 * Rotates images loaded through Glide by a fixed angle in degrees.
 */
package com.brilalor.compassflashlightvault.flashlight.galleryvault.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public final class RotateTransformation extends BitmapTransformation {
    private float degrees = 0.0F;

    public RotateTransformation(Context context, float degrees) {
        super(context);
        this.degrees = degrees;
    }

    @Override
    protected final Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
        Matrix matrix = new Matrix();
        matrix.postRotate(this.degrees);
        // With a rotation matrix, createBitmap sizes the result to the rotated bounds, so 90
        // degrees swaps width and height.
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    // Cache key for this transformation
    @Override
    public final String getId() {
        // For 90 degrees this gives rotate90.0, so each angle gets its own cached result.
        return "rotate" + this.degrees;
    }
}

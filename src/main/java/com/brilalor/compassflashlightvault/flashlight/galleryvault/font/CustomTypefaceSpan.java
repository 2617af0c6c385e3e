/*
 * A text span that sets a typeface loaded from assets/fonts/<name>. Loaded typefaces are shared
 * across all spans through a cache of up to 12 entries keyed by file name. Drawing and measuring
 * both apply the same typeface, so measured widths match the drawn text.
 */
package com.brilalor.compassflashlightvault.flashlight.galleryvault.font;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.util.LruCache;

public final class CustomTypefaceSpan extends MetricAffectingSpan {
    private Typeface typeface;
    private static LruCache<String, Typeface> cache = new LruCache<String, Typeface>(12);

    public CustomTypefaceSpan(Context context, String str) {
        typeface = cache.get(str);
        if (typeface == null) {
            // Loads through the application context's assets. A missing font file makes
            // createFromAsset throw.
            typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), String.format("fonts/%s", str));
            cache.put(str, typeface);
        }
    }

    @Override
    public final void updateDrawState(TextPaint textPaint) {
        textPaint.setTypeface(typeface);
        // ORs in the subpixel flag so that flags set earlier on the paint are kept.
        textPaint.setFlags(textPaint.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

    @Override
    public final void updateMeasureState(TextPaint textPaint) {
        textPaint.setTypeface(typeface);
        textPaint.setFlags(textPaint.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }
}

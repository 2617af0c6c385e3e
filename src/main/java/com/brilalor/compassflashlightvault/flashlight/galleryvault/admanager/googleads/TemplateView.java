/*
 * A frame whose setNativeAd only makes it visible; the NativeAd it receives is not read, so what
 * the frame shows comes from its layout.
 */
package com.brilalor.compassflashlightvault.flashlight.galleryvault.admanager.googleads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.NativeAd;

/**
 * The frame a native ad is shown in.
 */
public class TemplateView extends FrameLayout {
    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNativeAd(NativeAd nativeAd) {
        setVisibility(View.VISIBLE);
    }
}

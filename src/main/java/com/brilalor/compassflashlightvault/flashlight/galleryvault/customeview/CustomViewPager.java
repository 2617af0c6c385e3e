/*
 * Adds nothing to ViewPager; it has only the constructor that takes a context and attributes,
 * which is the one XML inflation uses.
 */
package com.brilalor.compassflashlightvault.flashlight.galleryvault.customeview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The ViewPager of the status preview screen, inflated from its layout.
 */
public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

package com.brilalor.compassflashlightvault.flashlight.galleryvault.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.b.a.e_2;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.R;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.activities.ImagePreviewActivity;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.media.StoredMedia;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.common.RotateTransformation;

import java.util.ArrayList;

/**
 * One page per StoredMedia. The list is kept by reference, not copied, so the page count always
 * follows items.size() of the caller's list.
 */
final public class ImagePagerAdapter extends androidx.viewpager.widget.a_2 {

    private ImagePreviewActivity activity;
    com.a.a.b_2.a_2 zoomListener;
    ArrayList<StoredMedia> items;

    public ImagePagerAdapter(ImagePreviewActivity imagePreviewActivity, ArrayList<StoredMedia> arrayList, com.a.a.b_2.a_2 callback) {
        this.activity = imagePreviewActivity;
        this.items = arrayList;
        this.zoomListener = callback;
    }

    // -2 makes the pager recreate every page when the data changes
    @Override
    public final int b(Object object) {
        return -2;
    }

    @Override
    public final int b() {
        return this.items.size();
    }

    @Override
    public final boolean a(View view, Object o) {
        // instantiate returns the page view itself, so a page matches its key only by identity.
        return view == o;
    }

    @Override
    public final Object a(ViewGroup parent, int position) {
        View view = ((LayoutInflater) this.activity.getSystemService("layout_inflater")).inflate(R.layout.image_view_item, parent, false);
        view.findViewById(R.id.lrlr);
        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.pbGlide);
        ImageView imageView = (ImageView) view.findViewById(R.id.gifImageIV);
        view.findViewById(R.id.rlImagec);
        // Every page loads its file. Both callbacks hide the progress bar, so it clears whether
        // the load succeeds or fails.
        e_2.a(this.activity).a(this.items.get(position).file.getAbsolutePath()).a(new com.b.a.h.d<String, com.b.a.d.d.b.b_2>() {
            @Override
            public final boolean a() {
                progressBar.setVisibility(View.GONE);
                return false;
            }

            @Override
            public final boolean b() {
                progressBar.setVisibility(View.GONE);
                return false;
            }
        }).a(0.1f).a(imageView);
        // For played items, a second request for the same file is issued after the first, into the
        // same ImageView. It applies RotateTransformation with the item's rating, and only this
        // path makes the image visible.
        if (this.items.get(position).played) {
            e_2.a(this.activity).a(this.items.get(position).file.getAbsolutePath()).a(new com.b.a.d.d.a.d[]{new RotateTransformation(this.activity, this.items.get(position).rating)}).a(new com.b.a.h.d<String, com.b.a.d.d.b.b_2>() {
                @Override
                public final boolean a() {
                    progressBar.setVisibility(View.GONE);
                    imageView.setVisibility(View.VISIBLE);
                    return false;
                }

                @Override
                public final boolean b() {
                    progressBar.setVisibility(View.GONE);
                    return false;
                }
            }).a(0.1f).a(imageView);
        }
        // Each page gets its own touch handler, but all of them share the one zoomListener.
        imageView.setOnTouchListener(new com.a.a.b_2(parent.getContext(), this.zoomListener));
        // The page must be attached here, because destroy removes it from the same container.
        parent.addView(view);
        return view;
    }

    @Override
    public final void a(ViewGroup container, Object obj) {
        // The root of image_view_item must be a RelativeLayout, or this cast throws
        // ClassCastException.
        container.removeView((RelativeLayout) obj);
    }
}

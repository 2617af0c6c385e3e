/*
 * Supplies the full-screen pages of a ViewPager that swipes through a list of StoredMedia images.
 * instantiateItem inflates a page for a position and loads that item's file into an ImageView with
 * Glide while a spinner shows. It then attaches a touch listener built from zoomListener, and
 * destroyItem removes the page view again. Because getItemPosition returns POSITION_NONE, a data
 * change rebuilds every page from the items list that the constructor stored without copying.
 */
package com.brilalor.compassflashlightvault.flashlight.galleryvault.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.R;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.activities.ImagePreviewActivity;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.media.StoredMedia;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.common.RotateTransformation;

import java.util.ArrayList;

final public class ImagePagerAdapter extends androidx.viewpager.widget.PagerAdapter {

    private ImagePreviewActivity activity;
    /**
     * Only handed to the touch listener that instantiateItem puts on each page's ImageView.
     */
    com.a.a.b_2.a_2 zoomListener;
    /**
     * Page order and count come straight from this list, so getCount and the position given to
     * instantiateItem index into it.
     */
    ArrayList<StoredMedia> items;

    public ImagePagerAdapter(ImagePreviewActivity imagePreviewActivity, ArrayList<StoredMedia> arrayList, com.a.a.b_2.a_2 callback) {
        this.activity = imagePreviewActivity;
        this.items = arrayList;
        this.zoomListener = callback;
    }

    // POSITION_NONE makes the pager recreate every page when the data changes
    @Override
    public final int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public final int getCount() {
        return this.items.size();
    }

    @Override
    public final boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public final Object instantiateItem(ViewGroup parent, int position) {
        // attachToRoot is false because the view is added to the pager by hand further down.
        View view = ((LayoutInflater) this.activity.getSystemService("layout_inflater")).inflate(R.layout.image_view_item, parent, false);
        view.findViewById(R.id.lrlr);
        final ProgressBar progressBar = view.findViewById(R.id.pbGlide);
        final ImageView imageView = view.findViewById(R.id.gifImageIV);
        view.findViewById(R.id.rlImagec);
        // The first request loads the file at one tenth size as a thumbnail before the full image,
        // and either outcome hides the spinner.
        Glide.with(this.activity).load(this.items.get(position).file.getAbsolutePath()).listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public final boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                progressBar.setVisibility(View.GONE);
                // Returning false leaves Glide to put the image or error drawable on the target as
                // usual.
                return false;
            }

            @Override
            public final boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                progressBar.setVisibility(View.GONE);
                return false;
            }
        }).thumbnail(0.1f).into(imageView);
        // For a played item, a second request on the same ImageView rotates the image by the
        // item's rating value; Glide clears the earlier request on that target, so this one
        // replaces the plain load.
        if (this.items.get(position).played) {
            Glide.with(this.activity).load(this.items.get(position).file.getAbsolutePath()).transform(new BitmapTransformation[]{new RotateTransformation(this.activity, this.items.get(position).rating)}).listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public final boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    progressBar.setVisibility(View.GONE);
                    // On failure the ImageView is made visible so the error drawable shows in
                    // place of the spinner.
                    imageView.setVisibility(View.VISIBLE);
                    return false;
                }

                @Override
                public final boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    progressBar.setVisibility(View.GONE);
                    return false;
                }
            }).thumbnail(0.1f).into(imageView);
        }
        imageView.setOnTouchListener(new com.a.a.b_2(parent.getContext(), this.zoomListener));
        // The inflated page view is both added to the pager and returned as the key object, which
        // is why isViewFromObject can compare by identity.
        parent.addView(view);
        return view;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object obj) {
        // The cast needs the root of image_view_item to be a RelativeLayout, or removal throws
        // ClassCastException.
        container.removeView((RelativeLayout) obj);
    }
}

/*
 * Layout that shows one image from a file path with a progress bar while it loads. The constructor
 * inflates quick_preview and keeps the image and progress views; setImagePreview shows the bar,
 * attaches a touch listener built from com.a.a.b_2 with an empty callback, and starts a Glide
 * load. The bar is hidden only when the resource is ready, so it stays visible if loading fails.
 */
package com.brilalor.compassflashlightvault.flashlight.galleryvault.customeview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.R;

public final class ImagePreviewView extends RelativeLayout {

    ProgressBar progressBar;
    Context context;
    ImageView imageView;

    public ImagePreviewView(Context context) {
        super(context);
        this.context = context;
        // Inflating with a null parent ignores the layout_ attributes on the XML root; addView
        // then gives the view this layout's default parameters.
        View rootView = LayoutInflater.from(context).inflate(R.layout.quick_preview, null);
        this.addView(rootView);
        imageView = rootView.findViewById(R.id.quickimage);
        progressBar = rootView.findViewById(R.id.pbar);
    }

    public void setImagePreview(String imagePath) {

        // Does nothing if either view was missing from the inflated layout.
        if(imageView != null && progressBar !=null ) {

            progressBar.setVisibility(View.VISIBLE);

            // Each call replaces the previous touch listener.
            imageView.setOnTouchListener(new com.a.a.b_2(context, new com.a.a.b_2.a_2() {
                @Override
                public void a() {

                }
            }));

            // Hides the progress bar once the image has loaded.
            Glide.with(context).load(imagePath).listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    // Returning false leaves failure handling to Glide's default behaviour.
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    progressBar.setVisibility(GONE);
                    // Returning false lets Glide still set the loaded drawable into imageView.
                    return false;
                }
            }).into(imageView);
        }
    }
}

/*
 * A Fragment that shows one image whose path is passed in its arguments under "param1".
 * getInstance builds the fragment with that argument, and onAttach keeps the host as a
 * StatusPreviewActivity. onCreateView inflates fragment_image and posts a task on the ImageView
 * that reads the path and loads it with Glide. The load runs only after the view is attached and
 * laid out.
 */
package com.brilalor.compassflashlightvault.flashlight.galleryvault.adapter;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.R;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.activities.StatusPreviewActivity;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

final public class ImagePreviewFragment extends Fragment {

    /**
     * Holds no state; the marker is only created here.
     */
    public static final ConstructorMarker companion = new ConstructorMarker((byte) 0);
    /**
     * Never filled here; onDestroyView only clears it when it exists.
     */
    private HashMap _$_findViewCache;
    private StatusPreviewActivity activity;
    public ImageView imageView;
    private String imagePath;

    /**
     * Use this factory rather than the constructor so the path survives in the arguments Bundle,
     * which onCreateView reads back under the same "param1" key.
     */
    public static ImagePreviewFragment getInstance(String path) {
        ImagePreviewFragment fragment = new ImagePreviewFragment();
        Bundle args = new Bundle();
        args.putString("param1", path);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final void onAttach(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        super.onAttach(context);
        // The cast throws ClassCastException if the host context is not a StatusPreviewActivity.
        this.activity = (StatusPreviewActivity) context;
    }

    @Override
    public final void onCreate(Bundle instanceState) {
        super.onCreate(instanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(inflater, "inflater");
        // attachToRoot is false because the returned view is attached by the fragment machinery.
        View abv = inflater.inflate(R.layout.fragment_image, container, false);
        View view = abv.findViewById(R.id.imgPreview);
        Intrinsics.checkExpressionValueIsNotNull(view, "abv.findViewById<ImageView>(R.id.imgPreview)");
        this.imageView = (ImageView) view;
        ImageView imageView = this.imageView;
        if (imageView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("ssss");
        }
        // Loads the image path passed in the arguments once the view is attached
        imageView.post(new Runnable() {
            public final void run() {
                // With no arguments at all the task does nothing and the ImageView stays empty.
                if (ImagePreviewFragment.this.getArguments() != null) {
                    ImagePreviewFragment imagePreviewFragment = ImagePreviewFragment.this;
                    Bundle bundle = ImagePreviewFragment.this.getArguments();
                    if (bundle == null) {
                        Intrinsics.throwNpe();
                    }
                    // Without a "param1" key, imagePath is null and is still passed on to the load
                    // below.
                    imagePreviewFragment.imagePath = bundle.getString("param1");
                    Log.i("mParam1", Intrinsics.stringPlus(ImagePreviewFragment.this.imagePath, " : "));
                    // Glide shows a half-size thumbnail first, then the full image from the same
                    // path.
                    DrawableRequestBuilder<String> request = Glide.with(ImagePreviewFragment.this.getContext()).load(ImagePreviewFragment.this.imagePath).thumbnail(0.5f);
                    ImageView imageView = ImagePreviewFragment.this.imageView;
                    if (imageView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("ssss");
                    }
                    request.into(imageView);
                }
            }
        });
        return abv;
    }

    @Override
    public final void onDestroyView() {
        // Clearing the cache drops any view references held once the view is destroyed.
        super.onDestroyView();
        if (this._$_findViewCache != null) {
            this._$_findViewCache.clear();
        }
    }

    public static final class ConstructorMarker {
        private ConstructorMarker() {
        }

        public ConstructorMarker(byte b) {
            this();
        }
    }

}

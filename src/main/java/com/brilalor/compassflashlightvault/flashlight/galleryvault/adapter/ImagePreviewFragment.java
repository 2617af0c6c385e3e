package com.brilalor.compassflashlightvault.flashlight.galleryvault.adapter;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.b.a.e_2;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.R;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.activities.StatusPreviewActivity;

import java.util.HashMap;

/**
 * Shows a single image whose path arrives in the "param1" argument. The host must be a
 * StatusPreviewActivity, because attaching casts the context to that type.
 */
final public class ImagePreviewFragment extends androidx.fragment.app.d {

    public static final ConstructorMarker companion = new ConstructorMarker((byte) 0);
    private HashMap _$_findViewCache;
    private StatusPreviewActivity activity;
    public ImageView imageView;
    private String mParam1;

    @Override
    public final void a(Context connect) {
        a.a.a.a_2.b(connect, "context");
        super.a(connect);
        // A host of any other type throws ClassCastException here.
        this.activity = (StatusPreviewActivity) connect;
    }

    @Override
    public final void a(Bundle instanceState) {
        super.a(instanceState);
    }

    @Override
    public final View a(LayoutInflater inflater, ViewGroup container) {
        a.a.a.a_2.b(inflater, "inflater");
        View abv = inflater.inflate(R.layout.fragment_image, container, false);
        View view = abv.findViewById(R.id.imgPreview);
        a.a.a.a_2.a(view, "abv.findViewById<ImageView>(R.id.imgPreview)");
        this.imageView = (ImageView) view;
        ImageView imageView = this.imageView;
        if (imageView == null) {
            a.a.a.a_2.a("ssss");
        }
        // Loads the image path passed in the arguments once the view is attached
        imageView.post((Runnable) new Runnable() {
            public final void run() {
                // With no arguments, nothing is loaded and the ImageView stays empty.
                if (ImagePreviewFragment.this.m() != null) {
                    ImagePreviewFragment imagePreviewFragment = ImagePreviewFragment.this;
                    Bundle bundle = ImagePreviewFragment.this.m();
                    if (bundle == null) {
                        a.a.a.a_2.a();
                    }
                    // Without a "param1" key, mParam1 is null and is still passed on to the load
                    // below.
                    imagePreviewFragment.mParam1 = bundle.getString("param1");
                    Log.i("mParam1", a.a.a.a_2.a(ImagePreviewFragment.this.mParam1, (Object) " : "));
                    com.b.a.a_2<String> apply = e_2.a(ImagePreviewFragment.this.p()).a(ImagePreviewFragment.this.mParam1).a(0.5f);
                    ImageView imageView = ImagePreviewFragment.this.imageView;
                    if (imageView == null) {
                        a.a.a.a_2.a("ssss");
                    }
                    apply.a(imageView);
                }
            }
        });
        // The view is returned before any image loads. The posted runnable runs later on the UI
        // thread.
        return abv;
    }

    @Override
    public final void i() {
        super.i();
        // Nothing here fills this cache, so the null check covers the usual case.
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

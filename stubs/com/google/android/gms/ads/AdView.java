// Stand-in for the Google Mobile Ads SDK's banner view: it never delivers an ad (no ad service
// here); a load reports "no fill" to its listener. b() and c() are the SDK's pause() and destroy()
// under the names the app calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        this.adListener = listener;
    }

    public void loadAd(AdRequest request) {
        post(() -> {
            if (adListener != null) {
                adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }

    /**
     * Empty, unlike the SDK's pause().
     */
    public void b() {
    }

    public void c() {
        destroy();
    }

    /**
     * Only clears the listener, where the SDK's destroy() also releases the ad.
     */
    public void destroy() {
        adListener = null;
    }
}

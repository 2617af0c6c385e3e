// Stand-in for the Google Mobile Ads SDK's native ad.
package com.google.android.gms.ads;

public abstract class NativeAd {
    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd ad);
    }
}

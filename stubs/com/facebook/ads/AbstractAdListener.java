// Stand-in for Facebook Audience Network's listener of an ad's load.
package com.facebook.ads;

public abstract class AbstractAdListener {
    public void onAdLoaded(InterstitialAd ad) {
    }

    /**
     * The real SDK's onError receives an AdError, not a String.
     */
    public void onError(InterstitialAd ad, String errorMessage) {
    }
}

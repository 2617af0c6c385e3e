/*
 * Attaches the listener before calling loadAd, so the callback is already in place when the result
 * arrives; onAdLoaded shows the ad instance it receives.
 */
package com.brilalor.compassflashlightvault.flashlight.galleryvault.admanager.interstitial;

import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.InterstitialAd;

/**
 * Loads a Facebook interstitial and shows it as soon as it has loaded.
 */
public final class InterstitialAdManager {

    public void loadInterstitial(InterstitialAd interstitialAd) {
        interstitialAd.setAdListener(new AbstractAdListener() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                ad.show();
            }
        });
        interstitialAd.loadAd();
    }
}

/*
 * Keeps one static AdRequest, built lazily by initialize and reused by every load, and one static
 * interstitial reference that loadInterstitial sets and showInterstitialIfLoaded reads. Each load
 * method calls initialize first, then attaches a listener, then starts the load, so callers need
 * no separate setup call. Banner and native views switch their own visibility on the result, while
 * the interstitial reports its result through LoadCallback.
 */
package com.brilalor.compassflashlightvault.flashlight.galleryvault.admanager.googleads;

import android.app.Activity;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * AdMob banners, interstitials and native ads, all requested with one shared AdRequest. A view
 * whose ad does not load is hidden.
 */
public final class GoogleAdManager {
    private static AdRequest adRequest;
    private static InterstitialAd interstitial;

    public interface LoadCallback {
        void onLoadResult(boolean loaded);
    }

    /**
     * Always builds a new shared request, whereas initialize builds one only when none exists yet.
     */
    public static AdRequest buildAdRequest() {
        adRequest = new AdRequest.Builder().build();
        return adRequest;
    }

    public static void initialize() {
        if (adRequest == null) {
            buildAdRequest();
        }
    }

    /**
     * Visibility changes only inside the listener, so until a result arrives the view keeps the
     * visibility it already had.
     */
    public static void loadBanner(final AdView adView) {
        initialize();
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                adView.setVisibility(View.GONE);
            }
        });
        adView.loadAd(adRequest);
    }

    /**
     * Keeps the interstitial for showInterstitialIfLoaded and reports whether it loaded.
     */
    public static void loadInterstitial(InterstitialAd ad, final LoadCallback callback) {
        initialize();
        interstitial = ad;
        ad.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                callback.onLoadResult(true);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                callback.onLoadResult(false);
            }
        });
        ad.loadAd(adRequest);
    }

    /**
     * Does nothing if no interstitial has been passed in yet or if it has not finished loading.
     */
    public static void showInterstitialIfLoaded() {
        if (interstitial != null && interstitial.isLoaded()) {
            interstitial.show();
        }
    }

    public static void loadNativeAd(Activity activity, final TemplateView template) {
        initialize();
        // On success the native ad goes to TemplateView.setNativeAd; on failure the template is
        // hidden.
        AdLoader loader = new AdLoader.Builder(activity)
                .forNativeAd(template::setNativeAd)
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        template.setVisibility(View.GONE);
                    }
                })
                .build();
        loader.loadAd(adRequest);
    }
}

/*
 * A public, non-final static string holding the Facebook interstitial placement id, which any code
 * can read or reassign.
 */
package com.brilalor.compassflashlightvault.flashlight.galleryvault.admanager.interstitial;

public final class AdPlacementIds {
    // Placeholder: the app's own placement id is not part of the sources.
    public static String facebookInterstitialPlacementId = "YOUR_PLACEMENT_ID";
}

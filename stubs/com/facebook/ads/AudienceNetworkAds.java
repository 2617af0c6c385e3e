// Stand-in for Facebook's Audience Network SDK entry point: there is no ad service here.
package com.facebook.ads;

import android.content.Context;

public final class AudienceNetworkAds {
    /**
     * Empty here, whereas the real call initializes the SDK.
     */
    public static void initialize(Context context) {
    }
}

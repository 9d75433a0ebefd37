package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the ad service's banner size; the stand-in banner ignores it.
 */
public class AdSize {
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        // Width ignored, unlike the real SDK.
        return new AdSize();
    }
}

package com.ayoubfletcher.consentsdk;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;

/**
 * Stand-in for the ad consent library, which is not rebuilt here: it asks for no consent and
 * hands back a plain request that the stand-in banner ignores.
 */
public class ConsentSDK {
    public static AdRequest getAdRequest(Context context) {
        // Context ignored; the library reads saved consent.
        return new AdRequest();
    }
}

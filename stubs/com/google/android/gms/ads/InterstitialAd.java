/*
 * Stand-in for the ad service's interstitial ad (stubs/, see README): no ad can be had here, so
 * it never loads and callers go straight on to their screen.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public boolean isLoaded() {
        return false;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** Never reached while isLoaded() is false; an ad that cannot show reports a failed load. */
    public void show() {
        if (adListener != null) {
            adListener.onAdFailedToLoad(0);
        }
    }

    /** No ad can be had here, so the ad stays unloaded. */
    public void loadAd(AdRequest adRequest) {
    }
}

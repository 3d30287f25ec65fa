/*
 * Stand-in for the ad service's rewarded ad (stubs/, see README): it is created and never loads.
 */
package com.google.android.gms.ads.rewarded;

import android.content.Context;

public class RewardedAd {
    private final String adUnitId;

    public RewardedAd(Context context, String adUnitId) {
        this.adUnitId = adUnitId;
    }
}

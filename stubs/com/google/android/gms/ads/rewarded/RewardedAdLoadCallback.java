/*
 * Stand-in for the ad service's rewarded-ad callback (stubs/, see README): no ad loads, so it is
 * never called.
 */
package com.google.android.gms.ads.rewarded;

public abstract class RewardedAdLoadCallback {
}

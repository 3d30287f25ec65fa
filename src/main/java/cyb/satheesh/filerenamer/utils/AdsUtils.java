/*
 * Creates adaptive banner ads sized to the screen width and drives one shared interstitial ad on a
 * timer. setupInterstitialAd must run first: it creates the interstitial and the Handler, then
 * schedules AdsRunnable to load an ad 30 seconds later. showInterstitialAd shows that ad only when
 * it has loaded and the user is not premium; otherwise it launches the given intent at once. After
 * the ad closes or fails, the intent launches and the next load is scheduled 123 seconds later,
 * and pauseNextAd cancels a pending load.
 */
package cyb.satheesh.filerenamer.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import cyb.satheesh.filerenamer.R;
import cyb.satheesh.filerenamer.Util;

import java.util.Calendar;

public class AdsUtils {
	private static InterstitialAd interstitialAd;
	/**
	 * Created with the no-argument constructor, so it posts to the Looper of the thread that
	 * called setupInterstitialAd.
	 */
	private static Handler adHandler;
	/**
	 * Holds only the most recently scheduled load, which is the one pauseNextAd removes.
	 */
	private static AdsRunnable adRunnable;

	private static AdRequest getAdRequest() {
		final String android_id = "6002A04364838F8CBE8A7E5F22B39C0E";
		return new AdRequest.Builder().addTestDevice(android_id).build();
	}

	private static AdSize getAdSize(Activity activity) {
		Display display = activity.getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		float widthPixels = outMetrics.widthPixels;
		float density = outMetrics.density;

		// Converts pixels to density-independent pixels as the adaptive size expects: 1080 px at
		// density 2.75 gives 392 dp after the cast truncates.
		int adWidth = (int) (widthPixels / density);
		return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
	}

	public static RewardedAd getRewardAd(Activity activity, RewardedAdLoadCallback callback) {
		RewardedAd rewardedAd = new RewardedAd(activity, activity.getString(R.string.reward_ad_unit_id));
		getAdRequest();
		return rewardedAd;
	}

	public static AdView loadAd(Activity activity) {
		getAdRequest();
		AdView adView = new AdView(activity);
		adView.setAdUnitId(activity.getString(R.string.banner_ad_unit_id));
		adView.setAdSize(getAdSize(activity));
		return adView;
	}

	public static void pauseNextAd() {
		Log.d("cyb", "Ads Paused.");
		if (adRunnable != null && adHandler != null) {
			adHandler.removeCallbacks(adRunnable);
		}
	}

	public static void resetRewardAdTime(SharedPreferences mPrefs) {
		// Stores the current epoch time in milliseconds; apply writes asynchronously, so the call
		// returns before the value reaches disk.
		final long newRewardTime = Calendar.getInstance().getTimeInMillis();
		mPrefs.edit().putLong("lastRewardAdTime", newRewardTime).apply();
	}

	/**
	 * Posts AdsRunnable on adHandler, which must already exist, so this is reached only after
	 * setupInterstitialAd has run.
	 */
	private static void resumeNextAd(boolean initAds) {
		Log.d("cyb", "Resuming Ads...");
		long now = Calendar.getInstance().getTimeInMillis();
		long nextAdShouldBeShown;
		if (initAds) {
			nextAdShouldBeShown = now + 30 * 1000;
		} else {
			nextAdShouldBeShown = now + 123 * 1000;
		}
		// diff is just the chosen delay: 30,000 ms on first setup and 123,000 ms after each ad.
		long diff = (nextAdShouldBeShown - now);
		adRunnable = new AdsRunnable();
		adHandler.postDelayed(adRunnable, diff);
	}

	public static void setupInterstitialAd(Context context) {
		interstitialAd = new InterstitialAd(context);
		interstitialAd.setAdUnitId(context.getString(R.string.interstitial_ad_unit_id));
		adHandler = new Handler();
		resumeNextAd(true);
	}

	public static void showAds(Activity activity, FrameLayout mAdViewHolder) {
		AdView adView = new AdView(activity);
		adView.setAdUnitId(activity.getString(R.string.banner_ad_unit_id));
		adView.setAdSize(getAdSize(activity));
		mAdViewHolder.addView(adView);
		adView.loadAd(getAdRequest());
	}

	/**
	 * A requestCode of 0 means no result is wanted and startActivity is used; any other value goes
	 * through startActivityForResult.
	 */
	public static void showInterstitialAd(Activity activity, Intent intent, int requestCode) {
		// The intent launches only once the ad is dismissed or has failed, so the next screen
		// opens after the ad is gone, and only then is the next load scheduled.
		AdListener adListener = new AdListener() {
			@Override
			public void onAdClosed() {
				startActivity();
				Log.d("cyb", "Ad Closed. Loading Next Ads");
				resumeNextAd(false);
				super.onAdClosed();
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				startActivity();
				Log.d("cyb", "Ad Failed. Loading next Ads");
				resumeNextAd(false);
				super.onAdFailedToLoad(errorCode);
			}

			public void startActivity() {
				if (requestCode == 0) {
					activity.startActivity(intent);
				} else {
					activity.startActivityForResult(intent, requestCode);
				}
			}
		};
		// Premium users, a missing interstitial or one not yet loaded all skip straight to
		// launching the intent.
		if (!Util.isPremium && interstitialAd != null && interstitialAd.isLoaded()) {
			interstitialAd.setAdListener(adListener);
			interstitialAd.show();
		} else {
			if (requestCode == 0) {
				activity.startActivity(intent);
			} else {
				activity.startActivityForResult(intent, requestCode);
			}
		}
	}

	/**
	 * Same flow as the Activity version, but it starts through the Fragment, so a result is
	 * delivered to that Fragment.
	 */
	public static void showInterstitialAd(Fragment fragment, Intent intent, int requestCode) {
		AdListener adListener = new AdListener() {
			@Override
			public void onAdClosed() {
                startActivity();
				Log.d("cyb", "Ad Closed. Loading Next Ads");
				resumeNextAd(false);
				super.onAdClosed();
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
                startActivity();
				Log.d("cyb", "Ad Failed. Loading next Ads");
				resumeNextAd(false);
				super.onAdFailedToLoad(errorCode);
			}

			public void startActivity() {
				if (requestCode == 0) {
					fragment.startActivity(intent);
				} else {
					fragment.startActivityForResult(intent, requestCode);
				}
			}
		};
		if (!Util.isPremium && interstitialAd != null && interstitialAd.isLoaded()) {
			interstitialAd.setAdListener(adListener);
			interstitialAd.show();
		} else {
			if (requestCode == 0) {
				fragment.startActivity(intent);
			} else {
				fragment.startActivityForResult(intent, requestCode);
			}
		}
	}

	private static class AdsRunnable implements Runnable {
		@Override
		public void run() {
			Log.d("cyb", "Loading Ads...");
			interstitialAd.loadAd(getAdRequest());
		}
	}
}

/*
 * Loads one interstitial ad at a time into mInterstitialAd and shows it only when a minimum number
 * of minutes has passed since the last show. The last show time is kept in the "ads" shared
 * preferences, and the interval comes from a string resource. Once an ad has been shown, the field
 * is cleared and the next load starts at once. A failed load leaves the field null, and the next
 * showAd call starts loading again instead of showing.
 */
package com.renvibex.dz.brainwaver;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

class InterstitialAdControl {
    private InterstitialAd mInterstitialAd;
    private final String TAG = "SoundScapes";

    void setUpAndLoadAd(final Context context) {
        AdRequest adRequest = new AdRequest.Builder().build();
        // Cleared before loading so that showAd finds nothing to show until onAdLoaded stores the
        // new ad.
        mInterstitialAd = null;
        InterstitialAd.load(context,context.getString(R.string.interstitial_ad_id), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                mInterstitialAd = interstitialAd;
                Log.i(TAG, "AdLoaded");
                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        Log.i(TAG, "The ad was dismissed.");
                    }
                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        Log.i(TAG, "The ad failed to show.");
                    }
                    @Override
                    public void onAdShowedFullScreenContent() {
                        // An interstitial is shown only once, so it is dropped here and a fresh
                        // one is requested with the same context.
                        mInterstitialAd = null;
                        Log.i(TAG, "The ad was shown, loading next ad");
                        setUpAndLoadAd(context);
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.i(TAG, "Interstitial Ad failed to load: " + loadAdError.getMessage());
                mInterstitialAd = null;
            }
        });
    }

    void showAd(Activity activity, Context context){
        if (mInterstitialAd != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("ads", Context.MODE_PRIVATE);
            long lastTimeIntAdShown = sharedPreferences.getLong("lastTimeIntAdShown", 0);
            // The resource is parsed as a base-10 long, and a non-numeric value throws
            // NumberFormatException.
            long minutesLimit = Long.parseLong(context.getString(R.string.minutes_between_interstitial_ads),10);
            // With a 3-minute limit and a last show at time T, the ad shows from T + 180000 ms on;
            // the default of 0 lets the first call pass.
            if (System.currentTimeMillis() >= lastTimeIntAdShown + (minutesLimit * 60 * 1000)) {
                // The time is written synchronously before show, so it is recorded even if showing
                // then fails.
                sharedPreferences.edit().putLong("lastTimeIntAdShown", System.currentTimeMillis()).commit();
                mInterstitialAd.show(activity);
            } else {
                // The remaining time uses integer division: 3 minutes minus 100000 ms elapsed (1
                // whole minute) logs 2 minutes left.
                Log.i(TAG, "Tried to show Interstitial Ad but " + minutesLimit + " minutes haven't passed since last one shown, " + (minutesLimit - (System.currentTimeMillis() - lastTimeIntAdShown) / (60*1000)) + " minutes left");
            }
        } else {
            Log.i(TAG, "Tried to show Interstitial Ad but it wasn't loaded, loading again");
            setUpAndLoadAd(context);
        }
    }
}

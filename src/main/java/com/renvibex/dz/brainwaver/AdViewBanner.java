/*
 * Builds one anchored adaptive banner ad view for a given width and starts loading it. Callers
 * must call createNewAdView before getAdView, which otherwise returns null.
 */
package com.renvibex.dz.brainwaver;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AdViewBanner {
    private Context context;
    private int width;
    private AdView adView;

    AdViewBanner(Context context, int width){
        this.context = context;
        this.width = width;
    }

    void createNewAdView(){
        // Repeat calls do nothing, so each instance creates its banner and sends an ad request
        // only once.
        if (adView == null) {
            adView = new AdView(context);
            adView.setAdSize(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, width));
            adView.setAdUnitId(context.getString(R.string.banner_ad_id));
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
    }

    AdView getAdView(){
        return adView;
    }
}

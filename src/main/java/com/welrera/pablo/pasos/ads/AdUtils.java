/*
 * Static helpers that load a banner into a given view or load an interstitial and show it straight
 * away. Each call starts Mobile Ads initialization with an empty completion listener and does not
 * wait for it. The request comes from AdRequestBuilder, which also resets the global test-device
 * configuration. The only shared state is the last interstitial received, which is cleared when a
 * load fails.
 */
package com.welrera.pablo.pasos.ads;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class AdUtils {

    /**
     * Holds the most recently loaded interstitial, or null once a load has failed; it is shared by
     * all activities.
     */
    private static InterstitialAd mInterstitialAd;

    public static void showBannerAds(Activity activity, AdView mAdView) {
        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(activity, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        AdRequest request = AdRequestBuilder.getAdRequest();

        // The view is made visible before loading, so it takes up its space even if the load
        // fails.
        mAdView.setVisibility(View.VISIBLE);
        mAdView.loadAd(request);
    }

    public static void showInterstitialAd(Activity activity) {
        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(activity, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        AdRequest adRequest = AdRequestBuilder.getAdRequest();


        // Loading is asynchronous. The callbacks below run later, and the activity passed in is
        // the one used to show the ad.
        InterstitialAd.load(activity, "YOUR_INTERSTITIAL_AD_UNIT_ID", adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        // The mInterstitialAd reference will be null until
                        // an ad is loaded.
                        mInterstitialAd = interstitialAd;
                          // The ad is shown as soon as it arrives instead of being kept for later,
                          // so each call displays at most one ad.
                          mInterstitialAd.show(activity);
                        Log.i("pasos", "onAdLoaded");
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Handle the error
                        Log.d("pasos", loadAdError.toString());
                        // Clearing the field means a failed load does not leave an earlier ad
                        // referenced.
                        mInterstitialAd = null;
                    }
                });
    }
}

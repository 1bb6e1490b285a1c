/*
 * The constructor starts the load at once, and when ads are off it calls onFailedInterstitialAd
 * synchronously, before the subclass's own constructor body and field initialisers have run. A
 * successful load keeps one ad, which ShowInterstitialAd uses at most once.
 */
package com.solvitra.contactbackup.vcfimport.dp.appads;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.solvitra.contactbackup.vcfimport.dp.EUGeneralHelper;

/**
 * Loads one interstitial when built and reports the outcome to the subclass. Showing does nothing
 * when no ad is loaded, so the caller's own back navigation goes on.
 */
public abstract class MyInterstitialAdsManager {
    private InterstitialAd interstitial_ad;

    public MyInterstitialAdsManager(Activity activity) {
        if (!AdNetworkClass.CanShowAd(activity)) {
            onFailedInterstitialAd();
            return;
        }
        // The callbacks arrive later; until onAdLoaded runs, interstitial_ad is null and
        // ShowInterstitialAd does nothing.
        InterstitialAd.load(activity, EUGeneralHelper.ad_mob_interstitial_ad_id, new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        interstitial_ad = interstitialAd;
                        onSuccessInterstitialAd();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        interstitial_ad = null;
                        onFailedInterstitialAd();
                    }
                });
    }

    public abstract void onSuccessInterstitialAd();

    public abstract void onFailedInterstitialAd();

    public void ShowInterstitialAd(Activity activity) {
        if (interstitial_ad != null) {
            interstitial_ad.show(activity);
            // The field is cleared because an interstitial is shown only once; no new load starts
            // here, so later calls do nothing unless another instance is built.
            interstitial_ad = null;
        }
    }
}

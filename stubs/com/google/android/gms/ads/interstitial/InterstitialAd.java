// Stand-in for Google Mobile Ads (see README): it never serves an ad.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;

/** Stand-in for Google Mobile Ads' interstitial: every load reports no fill, so none is ever shown. */
public abstract class InterstitialAd {
    public static void load(Context context, String adUnitId, AdRequest adRequest, InterstitialAdLoadCallback callback) {
        callback.onAdFailedToLoad(AdRequest.noFill());
    }

    public abstract void show(Activity activity);
}

/*
 * Every entry point first calls CanShowAd, which combines the FastSave purchase flag with the
 * connectivity check; a no hides the container and loads nothing. Banners are built fresh on each
 * call and replace whatever the container held. Native ads keep only the latest ad in a static
 * field so it can be destroyed when a new one arrives or when DestroyNativeAd is called. Load
 * failures reported by the ads SDK hide the container, so the screen's ad space collapses.
 */
package com.solvitra.contactbackup.vcfimport.dp.appads;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.solvitra.contactbackup.vcfimport.dp.EUGeneralClass;
import com.solvitra.contactbackup.vcfimport.dp.EUGeneralHelper;
import com.solvitra.contactbackup.vcfimport.dp.FireBaseInitializeApp;

/**
 * Puts banner and native ads into the screens' ad containers. A container is hidden when ads were
 * bought away, when the device is offline, and when the load fails.
 */
public class AdNetworkClass {
    private static NativeAd native_ad;

    public static void ShowBannerAd(Activity activity, RelativeLayout ad_layout) {
        LoadBanner(activity, ad_layout, EUGeneralHelper.ad_mob_banner_ad_id, AdSize.BANNER);
    }

    public static void ShowBannerRectangleAd(Activity activity, RelativeLayout ad_layout) {
        LoadBanner(activity, ad_layout, EUGeneralHelper.ad_mob_banner_rectangle_ad_id, AdSize.MEDIUM_RECTANGLE);
    }

    /**
     * Package-visible so MyInterstitialAdsManager applies the same rule. The purchase flag is
     * checked first; the network check needs the activity only as a Context.
     */
    static boolean CanShowAd(Activity activity) {
        return !FireBaseInitializeApp.IsAdPurchased() && EUGeneralClass.isOnline(activity);
    }

    private static void LoadBanner(Activity activity, final RelativeLayout ad_layout, String ad_unit_id, AdSize ad_size) {
        if (!CanShowAd(activity)) {
            HideAdLayout(ad_layout);
            return;
        }
        AdView ad_view = new AdView(activity);
        ad_view.setAdUnitId(ad_unit_id);
        ad_view.setAdSize(ad_size);
        ad_view.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                HideAdLayout(ad_layout);
            }
        });
        // Clearing the container means repeated calls from onResume leave exactly one AdView in it
        // instead of stacking banners.
        ad_layout.removeAllViews();
        ad_layout.addView(ad_view);
        // The container is made visible again because an earlier call or failure may have hidden
        // it.
        ad_layout.setVisibility(View.VISIBLE);
        ad_view.loadAd(new AdRequest.Builder().build());
    }

    /** Shows a native ad in native_layout, inside the container ad_layout. */
    public static void ShowNativeAd(Activity activity, final FrameLayout native_layout, final RelativeLayout ad_layout, final NativeAdView native_ad_view) {
        if (!CanShowAd(activity)) {
            HideAdLayout(ad_layout);
            return;
        }
        // The container is shown before the load completes; the native view is added only once an
        // ad arrives.
        ad_layout.setVisibility(View.VISIBLE);
        AdLoader ad_loader = new AdLoader.Builder(activity, EUGeneralHelper.ad_mob_native_ad_id)
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {
                        // The previous ad is destroyed before the new one is kept, so at most one
                        // native ad is held.
                        DestroyNativeAd();
                        native_ad = nativeAd;
                        native_ad_view.setNativeAd(nativeAd);
                        native_layout.removeAllViews();
                        native_layout.addView(native_ad_view);
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        HideAdLayout(ad_layout);
                    }
                })
                .build();
        ad_loader.loadAd(new AdRequest.Builder().build());
    }

    public static void HideAdLayout(RelativeLayout ad_layout) {
        ad_layout.setVisibility(View.GONE);
    }

    /** Native ads have no pause in the ads SDK; the shown ad stays as it is. */
    public static void PauseNativeAd() {
    }

    /**
     * Does nothing when no ad is held, and clears the field so a second call also does nothing.
     */
    public static void DestroyNativeAd() {
        if (native_ad != null) {
            native_ad.destroy();
            native_ad = null;
        }
    }
}

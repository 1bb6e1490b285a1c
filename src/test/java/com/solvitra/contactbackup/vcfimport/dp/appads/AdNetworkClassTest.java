/*
 * Checks, under Robolectric, that the ad helper leaves its container hidden in three states:
 * online with ads not removed, ads removed through the stored REMOVE_ADS flag, and no active
 * network. All three cases run in order in one test on one activity. They share the FastSave flag,
 * so it is set back to false before the offline case, and that case only differs by the network.
 */
package com.solvitra.contactbackup.vcfimport.dp.appads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.nativead.NativeAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdNetworkClassTest {
    @Test
    public void adContainerIsHiddenWhenAdsAreRemovedOfflineOrNoAdLoads() {
        // One activity, built through setup() so it is created, started and resumed, supplies the
        // context for every container below.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // Online, ads not bought: ads are asked for, and the failed loads hide the containers.
        RelativeLayout banner = new RelativeLayout(activity);
        AdNetworkClass.ShowBannerAd(activity, banner);
        // The ad view as child 0 shows a request was really made, unlike the two later cases.
        assertTrue(banner.getChildAt(0) instanceof AdView);
        assertEquals(View.GONE, banner.getVisibility());
        RelativeLayout nativeContainer = new RelativeLayout(activity);
        // The native call takes a frame, the container and a native ad view; only the container's
        // visibility is checked.
        AdNetworkClass.ShowNativeAd(activity, new FrameLayout(activity), nativeContainer, new NativeAdView(activity));
        assertEquals(View.GONE, nativeContainer.getVisibility());

        // Ads bought: nothing is asked for and the container is hidden.
        FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
        RelativeLayout bought = new RelativeLayout(activity);
        AdNetworkClass.ShowBannerRectangleAd(activity, bought);
        // No child at all shows that no ad was asked for when the flag is set.
        assertEquals(0, bought.getChildCount());
        assertEquals(View.GONE, bought.getVisibility());

        // Offline: the same.
        FastSave.getInstance().saveBoolean("REMOVE_ADS", false);
        // With the active network info cleared, code that asks ConnectivityManager for the active
        // network sees none and treats the device as offline.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        RelativeLayout offline = new RelativeLayout(activity);
        AdNetworkClass.ShowBannerAd(activity, offline);
        assertEquals(0, offline.getChildCount());
        assertEquals(View.GONE, offline.getVisibility());
    }
}

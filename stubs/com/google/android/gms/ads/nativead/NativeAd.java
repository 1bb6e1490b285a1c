// Stand-in for Google Mobile Ads (see README): it never serves an ad.
package com.google.android.gms.ads.nativead;

/** Stand-in for Google Mobile Ads' native ad; the stand-in loader never delivers one. */
public abstract class NativeAd {
    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    public abstract void destroy();
}

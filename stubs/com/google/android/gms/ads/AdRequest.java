// Stand-in for Google Mobile Ads (see README): it never serves an ad.
package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads' request; it carries nothing. */
public class AdRequest {
    private AdRequest() {
    }

    /** The error every stand-in load reports: no ad is ever served. */
    public static LoadAdError noFill() {
        return new LoadAdError();
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}

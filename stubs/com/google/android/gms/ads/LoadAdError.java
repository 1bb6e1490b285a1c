// Stand-in for Google Mobile Ads (see README): it never serves an ad.
package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads' load error: every stand-in load fails with "No fill". */
public class LoadAdError {
    LoadAdError() {
    }
}

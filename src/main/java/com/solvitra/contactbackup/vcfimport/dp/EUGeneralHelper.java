package com.solvitra.contactbackup.vcfimport.dp;

/**
 * App-wide ad state and the ids of the remove-ads product and the ad units.
 */
public class EUGeneralHelper {
    public static boolean is_show_open_ad = false;
    public static boolean is_ad_closed = false;

    public static final String REMOVE_ADS_PRODUCT_ID = "remove_ads";

    public static String ad_mob_banner_ad_id = "ca-app-pub-3940256099942544/6300978111";
    public static String ad_mob_banner_rectangle_ad_id = "ca-app-pub-3940256099942544/6300978111";
    public static String ad_mob_native_ad_id = "ca-app-pub-3940256099942544/2247696110";
    public static String ad_mob_interstitial_ad_id = "ca-app-pub-3940256099942544/1033173712";
}

/*
 * Each call opens the private "app_pref" file afresh, and writes go through apply, which returns
 * before the value reaches disk.
 */
package com.solvitra.contactbackup.vcfimport.dp;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Boolean flags kept in the app's SharedPreferences, such as "checkactivity".
 */
public class Pref {
    private static final String PREF_NAME = "app_pref";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBooleanValue(Context context, String key) {
        // A missing key reads as false, so a flag that was never set looks the same as one set to
        // false.
        return getPreferences(context).getBoolean(key, false);
    }

    public static void setBooleanValue(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }
}

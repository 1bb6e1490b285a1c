/*
 * Keeps the Application object in a static field so the static checks have a Context, and starts
 * FastSave before any screen reads the purchase flag.
 */
package com.solvitra.contactbackup.vcfimport.dp;

import android.app.Application;

import com.appizona.yehiahd.fastsave.FastSave;

/**
 * The application: initialises FastSave and answers who installed the app and whether ads were
 * bought away.
 */
public class FireBaseInitializeApp extends Application {
    private static final String PLAY_STORE_PACKAGE = "com.android.vending";
    private static FireBaseInitializeApp instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        FastSave.init(getApplicationContext());
    }

    public static boolean IsGooglePlayUser() {
        // The installer name can be null, for example for an app not installed from a store, and
        // then the check is false.
        String installer = instance.getPackageManager().getInstallerPackageName(instance.getPackageName());
        return PLAY_STORE_PACKAGE.equals(installer);
    }

    public static boolean IsAdPurchased() {
        return FastSave.getInstance().getBoolean("REMOVE_ADS", false);
    }
}

package com.solvitra.contactbackup.vcfimport.dp;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * The permissions that the home screen's tiles need, for the activity last given to the
 * constructor.
 */
public class PermissionClass {
    private static final int PERMISSION_REQUEST_CODE = 101;
    /** Up to Android 10 the VCF, backup and saved-files tiles also need shared storage. */
    private static final String[] PERMISSIONS = Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q
            ? new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}
            : new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};
    private static Activity activity;

    public PermissionClass(Activity activity) {
        PermissionClass.activity = activity;
    }

    public static boolean HasPermission() {
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void RequestPermissions() {
        ActivityCompat.requestPermissions(activity, PERMISSIONS, PERMISSION_REQUEST_CODE);
    }

    /**
     * True while the system would still show its own request for at least one permission.
     */
    public static boolean checkRequestPermissionRationale() {
        for (String permission : PERMISSIONS) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Explains that the permissions were refused for good and leads to the app's settings screen.
     */
    public static void openSettingDialog() {
        EUGeneralClass.ShowAlertDialog(activity, R.string.permission_title, R.string.permission_message, new Runnable() {
            @Override
            public void run() {
                activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", activity.getPackageName(), null)));
            }
        });
    }
}

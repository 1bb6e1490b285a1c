package com.solvitra.contactbackup.vcfimport.dp;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * The contacts permissions that the home screen's tiles need, for the activity last given to the
 * constructor.
 */
public class PermissionClass {
    public static final int PERMISSION_REQUEST_CODE = 101;
    private static final String[] PERMISSIONS = {
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS
    };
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
        final Dialog setting_dialog = new Dialog(activity, R.style.TransparentBackground);
        setting_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setting_dialog.setContentView(R.layout.dialog_alert_window);
        TextView header = setting_dialog.findViewById(R.id.dialog_delete_txt_header);
        TextView message = setting_dialog.findViewById(R.id.dialog_conform_txt_message);
        header.setText(R.string.permission_title);
        message.setText(R.string.permission_message);
        setting_dialog.findViewById(R.id.rltv_btn_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setting_dialog.dismiss();
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", activity.getPackageName(), null));
                activity.startActivity(intent);
            }
        });
        setting_dialog.findViewById(R.id.rltv_btn_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setting_dialog.dismiss();
            }
        });
        setting_dialog.show();
    }
}

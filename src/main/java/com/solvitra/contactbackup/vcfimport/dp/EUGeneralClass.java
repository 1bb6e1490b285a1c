package com.solvitra.contactbackup.vcfimport.dp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

/**
 * Helpers shared by the screens: the network check and the exit dialog.
 */
public class EUGeneralClass {

    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Asks whether to leave the app and closes the given activity's task on yes.
     */
    public static void ExitDialog(Context context, final Activity activity) {
        ShowAlertDialog(context, R.string.exit_title, R.string.exit_message, activity::finishAffinity);
    }

    /**
     * Shows dialog_alert_window with the given texts: yes closes it and runs onYes, no only closes it.
     */
    static void ShowAlertDialog(Context context, int header, int message, final Runnable onYes) {
        final Dialog alert_dialog = new Dialog(context, R.style.TransparentBackground);
        alert_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alert_dialog.setContentView(R.layout.dialog_alert_window);
        ((TextView) alert_dialog.findViewById(R.id.dialog_delete_txt_header)).setText(header);
        ((TextView) alert_dialog.findViewById(R.id.dialog_conform_txt_message)).setText(message);
        alert_dialog.findViewById(R.id.rltv_btn_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert_dialog.dismiss();
                onYes.run();
            }
        });
        alert_dialog.findViewById(R.id.rltv_btn_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert_dialog.dismiss();
            }
        });
        alert_dialog.show();
    }
}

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
        final Dialog exit_dialog = new Dialog(context, R.style.TransparentBackground);
        exit_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        exit_dialog.setContentView(R.layout.dialog_alert_window);
        TextView header = exit_dialog.findViewById(R.id.dialog_delete_txt_header);
        TextView message = exit_dialog.findViewById(R.id.dialog_conform_txt_message);
        header.setText(R.string.exit_title);
        message.setText(R.string.exit_message);
        exit_dialog.findViewById(R.id.rltv_btn_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit_dialog.dismiss();
                activity.finishAffinity();
            }
        });
        exit_dialog.findViewById(R.id.rltv_btn_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit_dialog.dismiss();
            }
        });
        exit_dialog.show();
    }
}

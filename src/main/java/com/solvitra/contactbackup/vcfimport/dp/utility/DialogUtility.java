/*
 * Shows a message in a dialog styled TransparentBackground, built from import_dialog_message. The
 * OK button dismisses it.
 */
package com.solvitra.contactbackup.vcfimport.dp.utility;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.solvitra.contactbackup.vcfimport.dp.R;

public class DialogUtility {
    /** A message dialog with one OK button. */
    public static void showDialog(Activity activity, String message) {
        // The dialog is built and shown synchronously, so callers on a worker thread have to post
        // to the UI thread first.
        final Dialog dialog = new Dialog(activity, R.style.TransparentBackground);
        dialog.setContentView(R.layout.import_dialog_message);
        ((TextView) dialog.findViewById(R.id.import_dialog_text)).setText(message);
        dialog.findViewById(R.id.import_dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}

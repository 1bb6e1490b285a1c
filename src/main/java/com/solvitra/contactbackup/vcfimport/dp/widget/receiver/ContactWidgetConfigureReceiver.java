/*
 * Assigns the contact named in a broadcast's extras to one placed contact widget. It picks the
 * last id the widget manager reports and stores name, phone, photo and contact id under that id's
 * "<id>_" keys in "widget_contact_prefs". It then redraws that widget through
 * ContactWidgetProvider.updateWidget.
 */
package com.solvitra.contactbackup.vcfimport.dp.widget.receiver;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class ContactWidgetConfigureReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ComponentName componentName = new ComponentName(context, ContactWidgetProvider.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);

        // With no contact widget placed there is nothing to store or draw.
        if (appWidgetIds.length == 0) return;

        int appWidgetId = appWidgetIds[appWidgetIds.length - 1]; // get latest widget

        String name = intent.getStringExtra("contact_name");
        String phone = intent.getStringExtra("contact_no");
        String photo = intent.getStringExtra("contact_photo");
        // A missing contact id becomes -1, which makes updateWidget skip the contacts-provider
        // photo lookup.
        long id = intent.getLongExtra("contact_id", -1);

        // Save contact info in preferences for this widget
        SharedPreferences.Editor editor = context.getSharedPreferences("widget_contact_prefs", Context.MODE_PRIVATE).edit();
        editor.putString(appWidgetId + "_name", name);
        editor.putString(appWidgetId + "_phone", phone);
        editor.putString(appWidgetId + "_photo", photo);
        editor.putLong(appWidgetId + "_id", id);
        editor.apply();

        // Draws at once with the received values instead of reading the saved keys back.
        ContactWidgetProvider.updateWidget(context, appWidgetManager, appWidgetId, name, phone, photo, id);
    }
}

/*
 * Draws the group widget: a title with the group name, a grid of contacts filled by
 * GroupContactWidgetService, an edit icon and a tappable title. Its settings live in
 * "widget_prefs" under keys ending in the widget id. The first time updateAppWidget sees an id, it
 * copies the global selection into that id's keys, then builds all views and click targets from
 * them. Any broadcast this provider receives also asks every instance's grid to reload.
 */
package com.solvitra.contactbackup.vcfimport.dp.widget.receiver;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

import com.solvitra.contactbackup.vcfimport.dp.R;
import com.solvitra.contactbackup.vcfimport.dp.widget.activity.ContactPopupActivity;
import com.solvitra.contactbackup.vcfimport.dp.widget.activity.GroupWiseContactListActivity;
import com.solvitra.contactbackup.vcfimport.dp.widget.activity.WidgetConfigureActivity;

public class GroupContactWidgetProvider extends AppWidgetProvider {

    private static final String PREFS = "widget_prefs";
    /**
     * GroupContactRemoteViewsFactory reads this same prefix as a literal string, so the two must
     * stay equal.
     */
    private static final String KEY_GROUP_NAME = "widget_group_name_";

    /**
     * Keys are "widget_group_name_" plus the widget id, e.g. "widget_group_name_42", as
     * WidgetConfigureActivity saves them.
     */
    public static void saveGroupName(Context context, int appWidgetId, String groupName) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .edit().putString(KEY_GROUP_NAME + appWidgetId, groupName).apply();
    }

    /**
     * "Group" is used only when no key exists; a widget seeded from an empty global name gets ""
     * instead.
     */
    public static String loadGroupName(Context context, int appWidgetId) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getString(KEY_GROUP_NAME + appWidgetId, "Group");
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager manager, int[] appWidgetIds) {
        for (int id : appWidgetIds) {
            updateAppWidget(context, manager, id);
        }
    }

    public static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {

        // An id with nothing saved under it yet keeps the current selection, so a widget placed
        // later does not change the ones placed before it.
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (!prefs.contains("widget_contacts_" + appWidgetId)) {
            // This runs once per id, because after the copy the contains check holds, so later
            // changes to the global selection do not reach this widget.
            prefs.edit().putString("widget_contacts_" + appWidgetId, prefs.getString("widget_contacts", "")).apply();
            saveGroupName(context, appWidgetId, prefs.getString("widget_group_name", ""));
        }
        String groupName = loadGroupName(context, appWidgetId);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.contact_widget);
        views.setTextViewText(R.id.tvGroupName, groupName);
        // 4 is the layout's column count.
        views.setInt(R.id.widget_contact_list, "setNumColumns", prefs.getInt("grid_columns_" + appWidgetId, 4));

        // Connect list service
        Intent serviceIntent = new Intent(context, GroupContactWidgetService.class);
        serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        serviceIntent.putExtra("groupName", groupName);
        // Setting the intent's own URI as its data makes each widget's service intent distinct,
        // since intent matching ignores extras; without it, widgets could share one factory and
        // one contact list.
        serviceIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)));
        views.setRemoteAdapter(R.id.widget_contact_list, serviceIntent);

        // Popup PendingIntent Template
        Intent templateIntent = new Intent(context, ContactPopupActivity.class);
        templateIntent.putExtra("NO_ANIMATION", true);
        templateIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // Request code 0 is shared by all widgets, which works because the template carries
        // nothing widget-specific. On Android 12 and later it must be mutable so each row's
        // fill-in extras can be merged.
        PendingIntent template = PendingIntent.getActivity(
                context, 0, templateIntent,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ?
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE
                        : PendingIntent.FLAG_UPDATE_CURRENT);

        views.setPendingIntentTemplate(R.id.widget_contact_list, template);

        Intent editIntent = new Intent(context, WidgetConfigureActivity.class);
        editIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
        editIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        editIntent.putExtra("groupName", groupName);
        // Using the widget id as request code keeps each edit icon's PendingIntent, and so its
        // EXTRA_APPWIDGET_ID, separate.
        PendingIntent editPendingIntent = PendingIntent.getActivity(
                context, appWidgetId, editIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE
        );
        views.setOnClickPendingIntent(R.id.widget_edit_icon, editPendingIntent);

        Intent groupIntent = new Intent(context, GroupWiseContactListActivity.class);
        groupIntent.putExtra("groupName", groupName);
        // The request code is offset by 9999, e.g. widget 42 uses 10041, so each widget's title
        // keeps its own group name extra.
        PendingIntent groupPendingIntent = PendingIntent.getActivity(
                context, appWidgetId + 9999, groupIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE
        );
        views.setOnClickPendingIntent(R.id.groupName, groupPendingIntent);


        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super first dispatches the standard widget broadcasts to onUpdate and the other
        // callbacks. Then, for any broadcast, the grid of every placed group widget gets
        // onDataSetChanged.
        super.onReceive(context, intent);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        ComponentName widget = new ComponentName(context, GroupContactWidgetProvider.class);
        int[] ids = manager.getAppWidgetIds(widget);
        manager.notifyAppWidgetViewDataChanged(ids, R.id.widget_contact_list);
    }
}

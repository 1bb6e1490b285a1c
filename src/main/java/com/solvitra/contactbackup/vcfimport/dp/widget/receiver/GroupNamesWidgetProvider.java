/*
 * Runs a home-screen widget that lists contact groups. onReceive lets the base class dispatch the
 * standard widget broadcasts and then handles two custom actions. A pin-success broadcast moves
 * pending CSV data in shared preferences to a key for the widget. A row click opens a contacts
 * popup for the chosen group. After any broadcast, each widget of this provider is rebuilt by
 * updateWidget, which binds the list to GroupNamesWidgetService, routes row clicks back here as
 * broadcasts and points the add button at ContactGroupActivity.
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
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

import com.solvitra.contactbackup.vcfimport.dp.R;
import com.solvitra.contactbackup.vcfimport.dp.widget.activity.ContactGroupActivity;
import com.solvitra.contactbackup.vcfimport.dp.widget.activity.ContactsPopupActivity;

public class GroupNamesWidgetProvider extends AppWidgetProvider {

    /**
     * Preference keys are "pending_<requestCode>" for data waiting on a pin, and the widget id as
     * text for data that belongs to a placed widget.
     */
    public static final String PREFS = "widget_prefs";
    public static final String EXTRA_CSV = "widget_groups";
    /**
     * Handled by handlePinSuccess; the broadcast must carry a "request_code" int or it is ignored.
     */
    public static final String ACTION_PIN_SUCCESS =
            "com.solvitra.contactbackup.vcfimport.PIN_SUCCESS";

    /* ================= RECEIVER ================= */

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class turns standard widget broadcasts into onUpdate and related callbacks;
        // custom actions pass through it untouched.
        super.onReceive(context, intent);

        if (ACTION_PIN_SUCCESS.equals(intent.getAction())) {
            handlePinSuccess(context, intent);
        }

        if ("SHOW_CONTACTS".equals(intent.getAction())) {
            handleGroupClick(context, intent);
        }

        // Runs after every intent, handled or not, so each placed widget is rebuilt on any
        // broadcast this receiver gets.
        refreshAllWidgets(context);
    }

    private void handleGroupClick(Context context, Intent intent) {
        // Precondition: the intent carries extras, since the reads below call methods on this
        // bundle directly.
        Bundle extras = intent.getExtras();

        // The template built in updateWidget adds only the widget id, so the group name and id
        // have to arrive with the clicked row's fill-in intent.
        String groupName = extras.getString("group_name");
        String groupId = extras.getString("group_id");
        // Falls back to -1 when absent, and is used only in the log line.
        int widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);

        // Both values are needed to open the popup; otherwise every extra is logged to trace what
        // the row sent.
        if (groupName != null && groupId != null) {
            Log.d("WidgetDebug", "Showing contacts for " + groupName + " (Widget " + widgetId + ")");
            showContactsPopup(context, groupName, groupId);
        } else {
            Log.e("WidgetDebug", "Missing group data. Full extras:");
            for (String key : extras.keySet()) {
                Log.e("WidgetDebug", key + " = " + extras.get(key));
            }
        }
    }

    /* ================= PIN HANDLERS ================= */

    private void handlePinSuccess(Context context, Intent intent) {

        int requestCode = intent.getIntExtra("request_code", -1);
        if (requestCode == -1) return;

        SharedPreferences prefs =
                context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);

        // For example, request code 7 reads the CSV stored under "pending_7".
        String key = "pending_" + requestCode;
        String csv = prefs.getString(key, null);
        if (csv == null) {
            Log.d("WidgetDebug", "No pending data for request " + requestCode);
            return;
        }

        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        int[] ids = mgr.getAppWidgetIds(
                new ComponentName(context, getClass()));

        // The id the launcher adds to the callback; without it, assume newest widget is last in array
        if (ids.length > 0) {
            // Example: with ids {12, 15, 20} and no id extra, widget 20 is chosen, the CSV is
            // copied from "pending_7" to key "20", and "pending_7" is removed so a repeat
            // broadcast finds nothing.
            int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ids[ids.length - 1]);

            // Save the data
            prefs.edit()
                    .putString(String.valueOf(widgetId), csv)
                    .remove(key)
                    .apply();

            Log.d("WidgetDebug", "Data saved for widget " + widgetId);

            // Immediately update the widget UI
            updateWidget(context, mgr, widgetId);
            // A list the host already bound reloads its rows only when told.
            mgr.notifyAppWidgetViewDataChanged(widgetId, R.id.widget_name_list);
        }
    }

    private void refreshAllWidgets(Context context) {
        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        int[] ids = mgr.getAppWidgetIds(
                new ComponentName(context, getClass()));
        // An empty id array leaves nothing to update.
        for (int id : ids) updateWidget(context, mgr, id);
    }

    /* ================= WIDGET UPDATE ================= */

    public static void updateWidget(Context context,
                                    AppWidgetManager mgr,
                                    int widgetId) {

        // Each call builds a new RemoteViews, and the whole set replaces what the widget showed
        // before.
        RemoteViews views =
                new RemoteViews(context.getPackageName(), R.layout.widget_group_names);

        /* --------- LISTVIEW ADAPTER --------- */
        Intent serviceIntent = new Intent(context, GroupNamesWidgetService.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // Intent.filterEquals ignores extras, so encoding them into the data URI makes each
        // widget's service intent distinct. Otherwise the host could share one list factory across
        // widgets.
        serviceIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)));

        views.setRemoteAdapter(R.id.widget_name_list, serviceIntent);
        views.setEmptyView(R.id.widget_name_list, android.R.id.empty);

        /* --------- ROW CLICK TEMPLATE (WIDGET BROADCAST) --------- */
        Intent clickIntent = new Intent(context, GroupNamesWidgetProvider.class);
        clickIntent.setAction("SHOW_CONTACTS");
        clickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);

        // Using widgetId as the request code keeps one PendingIntent per widget. FLAG_MUTABLE lets
        // the host merge each row's fill-in extras into this template. FLAG_UPDATE_CURRENT
        // refreshes the stored extras.
        PendingIntent template = PendingIntent.getBroadcast(
                context,
                widgetId,
                clickIntent,
                PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
        );

        views.setPendingIntentTemplate(R.id.widget_name_list, template);

        /* --------- ADD BUTTON (OPEN APP) --------- */
        Intent openApp = new Intent(context, ContactGroupActivity.class);
        openApp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // The request code is again the widget id, giving one launcher PendingIntent per widget
        // even though the intent itself carries no widget-specific data.
        PendingIntent appIntent = PendingIntent.getActivity(
                context,
                widgetId,
                openApp,
                PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
        );

        views.setOnClickPendingIntent(R.id.ivAddGroup, appIntent);

        mgr.updateAppWidget(widgetId, views);
    }


    @Override
    public void onUpdate(Context context,
                         AppWidgetManager mgr,
                         int[] ids) {
        // Rebuilds only the ids the system passes in.
        for (int id : ids) {
            updateWidget(context, mgr, id);
        }
    }

    /* ================= CONTACTS POPUP ================= */

    private void showContactsPopup(Context context, String groupName, String groupId) {
        Intent intent = new Intent(context, ContactsPopupActivity.class);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_id", groupId);
        intent.putExtra("NO_ANIMATION", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // NEW_TASK is required because a receiver context is not an activity and has no task to
        // start in.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(intent);
    }
}

/*
 * Supplies rows of group names for one widget id, each row tapping through with that group's name,
 * id and the widget id. onDataSetChanged reads the list stored under the bare widget id in
 * "widget_prefs" and moves a shared "widget_groups" value into it when the widget has none. When
 * both are empty it falls back to two sample names, and getViewAt splits each entry into name and
 * id.
 */
package com.solvitra.contactbackup.vcfimport.dp.widget.receiver;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.solvitra.contactbackup.vcfimport.dp.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GroupNamesRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {

    private final Context ctx;
    private final int widgetId;
    private List<String> items = new ArrayList<>();

    public GroupNamesRemoteViewsFactory(Context ctx, Intent intent) {
        this.ctx = ctx;
        // A missing extra gives -1, and onDataSetChanged then leaves the list empty.
        this.widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
    }

    @Override
    public void onCreate() {}

    @Override
    public void onDataSetChanged() {
        // Replaced rather than cleared, because a list from Arrays.asList below is fixed-size and
        // would throw on clear.
        items = new ArrayList<>();

        if (widgetId == -1) {
            Log.d("WidgetDebug", "Invalid widget ID");
            return;
        }

        SharedPreferences prefs = ctx.getSharedPreferences("widget_prefs", Context.MODE_PRIVATE);

        // Try getting widget-specific data
        String widgetSpecific = prefs.getString(String.valueOf(widgetId), null);

        if (widgetSpecific == null) {
            // Fallback to old key
            widgetSpecific = prefs.getString("widget_groups", "");
            // The shared value moves to the first widget that loads it and is then removed, so a
            // second widget without its own key finds neither and shows the samples.
            if (!widgetSpecific.isEmpty()) {
                // Migrate to widget-specific key
                prefs.edit()
                        .putString(String.valueOf(widgetId), widgetSpecific)
                        .remove("widget_groups")
                        .apply();
            }
        }

        if (widgetSpecific == null || widgetSpecific.isEmpty()) {
            Log.d("WidgetDebug", "No data available for widget " + widgetId);
            // Fall back to sample groups
            items = Arrays.asList("Sample Group 1", "Sample Group 2");
        } else {
            // "Friends::3;;Work::7" gives the entries "Friends::3" and "Work::7".
            items = Arrays.asList(widgetSpecific.split(";;"));
            Log.d("WidgetDebug", "Loaded " + items.size() + " items for widget " + widgetId);
        }
    }

    @Override
    public void onDestroy() {}

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        RemoteViews rv = new RemoteViews(ctx.getPackageName(), R.layout.item_widget_group_name);
        String data = items.get(position);
        String[] parts = data.split("::");
        String name = parts[0];
        // An entry without "::" keeps its whole text as the name and gets an empty id, e.g.
        // "Friends" gives id "".
        String id = parts.length > 1 ? parts[1] : "";

        rv.setTextViewText(R.id.tvGroupName, name);

        Intent fillInIntent = new Intent();
        fillInIntent.putExtra("group_name", name);
        fillInIntent.putExtra("group_id", id);
        // Lets the screen that opens know which widget the group came from.
        fillInIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);

        rv.setOnClickFillInIntent(R.id.llGroupItem, fillInIntent);
        return rv;
    }

    @Override
    public RemoteViews getLoadingView() { return null; }

    @Override
    public int getViewTypeCount() { return 1; }

    @Override
    public long getItemId(int position) { return position; }

    @Override
    public boolean hasStableIds() { return true; }
}

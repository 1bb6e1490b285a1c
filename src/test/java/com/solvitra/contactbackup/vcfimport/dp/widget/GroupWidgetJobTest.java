/*
 * Tests the two group widgets and group creation. The group-names widget is built from ticked
 * groups, and its rows open a popup of that group's contacts, then a contact detail with call and
 * e-mail. Each group-contacts widget is built from contacts picked in one group and keeps its own
 * title, list and settings. setUp seeds Family with Ann, Bob and Cy, and Work with Wes, and turns
 * on pin support. Widgets are pinned through the app's add button, updated by calling the provider
 * directly, and read back through their RemoteViews factories applied to real views.
 */
package com.solvitra.contactbackup.vcfimport.dp.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.SeekBar;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.solvitra.contactbackup.vcfimport.dp.R;
import com.solvitra.contactbackup.vcfimport.dp.TestContacts;
import com.solvitra.contactbackup.vcfimport.dp.widget.activity.ContactGroupActivity;
import com.solvitra.contactbackup.vcfimport.dp.widget.activity.ContactPopupActivity;
import com.solvitra.contactbackup.vcfimport.dp.widget.activity.ContactsPopupActivity;
import com.solvitra.contactbackup.vcfimport.dp.widget.activity.GroupWiseContactListActivity;
import com.solvitra.contactbackup.vcfimport.dp.widget.activity.WidgetConfigureActivity;
import com.solvitra.contactbackup.vcfimport.dp.widget.adapter.GroupContactListAdapter;
import com.solvitra.contactbackup.vcfimport.dp.widget.model.Contact;
import com.solvitra.contactbackup.vcfimport.dp.widget.receiver.GroupContactRemoteViewsFactory;
import com.solvitra.contactbackup.vcfimport.dp.widget.receiver.GroupContactWidgetProvider;
import com.solvitra.contactbackup.vcfimport.dp.widget.receiver.GroupNamesRemoteViewsFactory;
import com.solvitra.contactbackup.vcfimport.dp.widget.receiver.GroupNamesWidgetProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GroupWidgetJobTest {

    private Application app;
    /**
     * The Family group's id and Bob's contact id are kept for the preference check and the photo
     * insert.
     */
    private long family;
    private long bobId;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TestContacts.register();
        family = TestContacts.addGroup("Family");
        long work = TestContacts.addGroup("Work");
        TestContacts.addToGroup(TestContacts.addContact("Ann", "5550101", null), family);
        bobId = TestContacts.addContact("Bob", "5550202", "bob@x.org");
        TestContacts.addToGroup(bobId, family);
        TestContacts.addToGroup(TestContacts.addContact("Cy", "5550303", null), family);
        TestContacts.addToGroup(TestContacts.addContact("Wes", "5550404", null), work);
        // Pin support is on in every test, so add-widget clicks create widget ids.
        shadowOf(AppWidgetManager.getInstance(app)).setRequestPinAppWidgetSupported(true);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The RecyclerView's laid-out rows. */
    private static View row(RecyclerView rv, int position) {
        // Lays out at a fixed 1080 by 1920 so the adapter's rows exist; without a layout pass the
        // holder lookup gives null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /** Applies the row as a collection item, as the host does, and merges its fill-in intent into the click template. */
    private Intent rowClick(GroupNamesRemoteViewsFactory factory, int position, int widgetId) {
        RemoteViews item = factory.getViewAt(position);
        ReflectionHelpers.callInstanceMethod(item, "addFlags", ClassParameter.from(int.class, 2));
        View view = item.apply(app, new FrameLayout(app));
        // The platform's fillInIntent id is looked up by name, and the tag under it holds the
        // row's fill-in intent in its mFillIntent field.
        Object response = view.getTag(Resources.getSystem().getIdentifier("fillInIntent", "id", "android"));
        Intent fillIn = ReflectionHelpers.getField(response, "mFillIntent");
        // A SHOW_CONTACTS broadcast for this widget id, carrying the row's extras, as the host
        // sends when the row is tapped.
        return new Intent(app, GroupNamesWidgetProvider.class).setAction("SHOW_CONTACTS")
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId).putExtras(fillIn);
    }

    @Test
    public void groupNamesWidgetFromTicksToPopupToDial() {
        ContactGroupActivity groups = Robolectric.buildActivity(ContactGroupActivity.class).setup().get();
        RecyclerView grid = groups.findViewById(R.id.recyclerViewGroups);
        // The two groups from setUp.
        assertEquals(2, grid.getAdapter().getItemCount());
        View addWidget = groups.findViewById(R.id.btnAddWidget);
        // The add-widget button is hidden while no group is ticked.
        assertEquals(View.GONE, addWidget.getVisibility());
        assertEquals("Family", text(row(grid, 0).findViewById(R.id.widget_group_title)));
        row(grid, 0).findViewById(R.id.widget_group_check).performClick();
        row(grid, 1).findViewById(R.id.widget_group_check).performClick();
        assertEquals(View.VISIBLE, addWidget.getVisibility());

        // One click pins one widget of GroupNamesWidgetProvider.
        addWidget.performClick();
        idle();
        AppWidgetManager mgr = AppWidgetManager.getInstance(app);
        int[] ids = mgr.getAppWidgetIds(new ComponentName(app, GroupNamesWidgetProvider.class));
        assertEquals(1, ids.length);
        SharedPreferences prefs = app.getSharedPreferences("widget_prefs", Context.MODE_PRIVATE);
        // The ticked groups are stored in widget_prefs under the widget id as name::group-id
        // entries joined by ;;, here Family::<Family's id>;;Work::<Work's id>.
        assertTrue(prefs.getString(String.valueOf(ids[0]), "").startsWith("Family::" + family + ";;Work::"));

        // The factory reads the stored groups for the widget id in its intent; onDataSetChanged
        // must run before getCount, which then gives one row per group.
        GroupNamesRemoteViewsFactory factory = new GroupNamesRemoteViewsFactory(app,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ids[0]));
        factory.onDataSetChanged();
        assertEquals(2, factory.getCount());
        View work = factory.getViewAt(1).apply(app, new FrameLayout(app));
        assertEquals("Work", text(work.findViewById(R.id.tvGroupName)));

        // The broadcast for row 0, Family, makes the provider start ContactsPopupActivity.
        app.sendBroadcast(rowClick(factory, 0, ids[0]));
        idle();
        Intent popupIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(ContactsPopupActivity.class.getName(), popupIntent.getComponent().getClassName());
        popupIntent.removeExtra("NO_ANIMATION"); // the close button must work without it too
        ContactsPopupActivity popup = Robolectric.buildActivity(ContactsPopupActivity.class, popupIntent).setup().get();
        GridView cells = popup.findViewById(R.id.lv_contacts);
        ListAdapter adapter = cells.getAdapter();
        // Family's three contacts, with Bob at index 1.
        assertEquals(3, adapter.getCount());
        assertEquals("5550202", ((Contact) adapter.getItem(1)).getPhoneNumber());
        // getView with a null convertView inflates a new cell, which handles the click below on
        // its own.
        View bobCell = adapter.getView(1, null, cells);
        assertEquals("Bob", text(bobCell.findViewById(R.id.widget_cell_name)));

        // Tapping Bob's cell starts ContactPopupActivity for him.
        bobCell.performClick();
        Intent detailIntent = shadowOf(popup).getNextStartedActivity();
        ContactPopupActivity detail = Robolectric.buildActivity(ContactPopupActivity.class, detailIntent).setup().get();
        assertEquals("Bob", text(detail.findViewById(R.id.tvContactName)));
        assertEquals("5550202", text(detail.findViewById(R.id.tvPhoneNumber)));
        // The e-mail button shows because Bob has an e-mail.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btnEmail).getVisibility());
        detail.findViewById(R.id.btnCall).performClick();
        Intent dial = shadowOf(detail).getNextStartedActivity();
        // Call opens the dialer with a tel: Uri of the number rather than placing the call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5550202", dial.getDataString());
        shadowOf(app).checkActivities(true); // no app here takes mailto:
        detail.findViewById(R.id.btnEmail).performClick();
        // With activity checks on and nothing to handle mailto:, the e-mail tap ends in this
        // toast.
        assertEquals("No email app installed.", ShadowToast.getTextOfLatestToast());
        popup.findViewById(R.id.ivClose).performClick();
        assertTrue(popup.isFinishing());
    }

    @Test
    public void groupContactsWidgetsKeepTheirOwnRowsTitlesAndSettings() throws InterruptedException {
        // The contact list is opened by group name.
        Intent open = new Intent(app, GroupWiseContactListActivity.class).putExtra("groupName", "Family");
        GroupWiseContactListActivity list = Robolectric.buildActivity(GroupWiseContactListActivity.class, open).setup().get();
        RecyclerView rows = list.findViewById(R.id.recyclerViewContacts);
        assertEquals(3, rows.getAdapter().getItemCount());

        EditText search = list.findViewById(R.id.etSearch);
        // Searching by Bob's number leaves one row; awaitRows waits for the filter's result.
        search.setText("5550202");
        awaitRows(rows, 1);
        assertEquals("Bob", text(row(rows, 0).findViewById(R.id.widget_row_name)));
        // Bob's tick survives clearing the search, and row 2, Cy, is ticked as well, so Family's
        // widget gets Bob and Cy.
        row(rows, 0).findViewById(R.id.widget_row_check).performClick();
        search.setText("");
        awaitRows(rows, 3);
        row(rows, 2).findViewById(R.id.widget_row_check).performClick();
        // From here on, family and work hold widget ids, not the Family group id kept in setUp.
        int family = placeWidget(list);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        assertEquals("Family", text(widgets.getViewFor(family).findViewById(R.id.tvGroupName)));

        open = new Intent(app, GroupWiseContactListActivity.class).putExtra("groupName", "Work");
        list = Robolectric.buildActivity(GroupWiseContactListActivity.class, open).setup().get();
        // Work has one contact, Wes, at row 0.
        row(list.findViewById(R.id.recyclerViewContacts), 0).findViewById(R.id.widget_row_check).performClick();
        int work = placeWidget(list);
        assertEquals("Work", text(widgets.getViewFor(work).findViewById(R.id.tvGroupName)));
        // Each widget lists only its own picks, in row order, joined by single spaces.
        assertEquals("Bob Cy", names(family));
        assertEquals("Wes", names(work));

        // A one-byte photo data row tied to bobId is inserted, so the settings screen and rows
        // below are built with photo data present.
        ContentValues photo = new ContentValues();
        photo.put(ContactsContract.Data.RAW_CONTACT_ID, bobId);
        photo.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
        photo.put(ContactsContract.CommonDataKinds.Photo.PHOTO, new byte[]{1});
        app.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, photo);
        // The settings screen is opened for the Family widget by its widget id.
        Intent configure = new Intent(app, WidgetConfigureActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, family);
        WidgetConfigureActivity settings = Robolectric.buildActivity(WidgetConfigureActivity.class, configure).setup().get();
        GridView preview = settings.findViewById(R.id.rvContactsPreview);
        // The preview shows the two contacts picked for that widget.
        assertEquals(2, preview.getAdapter().getCount());
        // Editing the contacts reopens the group list by name, with both earlier picks already
        // selected.
        settings.findViewById(R.id.rlGroupContact).performClick();
        Intent again = shadowOf(settings).getNextStartedActivity();
        assertEquals("Family", again.getStringExtra("groupName"));
        GroupWiseContactListActivity againList = Robolectric.buildActivity(GroupWiseContactListActivity.class, again).setup().get();
        RecyclerView againRows = againList.findViewById(R.id.recyclerViewContacts);
        assertEquals(2, ((GroupContactListAdapter) againRows.getAdapter()).getSelectedContacts().size());
        // Three columns, seek position 50 for colour, a hexagon frame and border size 7 are chosen
        // before saving.
        settings.findViewById(R.id.rlThreeGrid).performClick();
        ((SeekBar) settings.findViewById(R.id.colorSeekBar)).setProgress(50);
        settings.findViewById(R.id.frame_hexagon).performClick();
        ((SeekBar) settings.findViewById(R.id.seekBorderSize)).setProgress(7);
        settings.findViewById(R.id.ivSaveWidget).performClick();
        // Saving returns RESULT_OK with the same widget id in EXTRA_APPWIDGET_ID, as Android
        // widget configuration expects.
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        assertEquals(family, shadowOf(settings).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));

        assertEquals("Family", text(widgets.getViewFor(family).findViewById(R.id.tvGroupName)));
        // Family now has 3 columns while Work keeps 4, so the settings are stored per widget.
        assertEquals(3, columns(widgets.getViewFor(family)));
        assertEquals(4, columns(widgets.getViewFor(work)));
        View bob = row(family, 0);
        // Seek position 50 gives the name colour 0xFF007FFF.
        assertEquals(0xFF007FFF, ((TextView) bob.findViewById(R.id.tvContactName)).getCurrentTextColor());
        // Border size 7 shows as 7 pixels of padding on the profile image.
        assertEquals(7, bob.findViewById(R.id.ivContactProfile).getPaddingLeft());
        // Work's names keep the colorText colour.
        assertEquals(app.getColor(R.color.colorText), ((TextView) row(work, 0).findViewById(R.id.tvContactName)).getCurrentTextColor());
        // No cursor or stream opened by widget code may still be open by the end.
        assertEquals(new ArrayList<String>(), leaks());
    }

    /** The widget code's lines that opened a cursor or stream still open. */
    private static List<String> leaks() {
        List<String> leaks = new ArrayList<>();
        // ShadowCloseGuard records a Throwable where each unclosed resource was opened; the first
        // stack frame in a .widget. package outside test classes names that line.
        for (Throwable open : ShadowCloseGuard.getErrors()) {
            Arrays.stream(open.getStackTrace()).map(String::valueOf)
                    .filter(f -> f.contains(".widget.") && !f.contains("Test.")).findFirst().ifPresent(leaks::add);
        }
        return leaks;
    }

    /** Taps "Add to Widget", then updates the pinned widget as the system does when it binds one. */
    private int placeWidget(GroupWiseContactListActivity list) {
        ComponentName provider = new ComponentName(app, GroupContactWidgetProvider.class);
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        // Counting ids before and after proves one new widget; it is taken as the last id in the
        // returned array.
        int before = manager.getAppWidgetIds(provider).length;
        list.findViewById(R.id.llWidget).performClick();
        idle();
        int[] ids = manager.getAppWidgetIds(provider);
        assertEquals(before + 1, ids.length);
        int id = ids[ids.length - 1];
        // Handed to the provider itself: Robolectric gives an explicit broadcast to every receiver of the action.
        new GroupContactWidgetProvider().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id}));
        return id;
    }

    /** The widget's list service's factory, loaded. */
    private GroupContactRemoteViewsFactory factory(int widgetId) {
        // A new factory per call reads the current stored state; onDataSetChanged loads it before
        // any getCount or getViewAt.
        GroupContactRemoteViewsFactory factory = new GroupContactRemoteViewsFactory(app,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
        factory.onDataSetChanged();
        return factory;
    }

    private View row(int widgetId, int position) {
        return factory(widgetId).getViewAt(position).apply(app, new FrameLayout(app));
    }

    private String names(int widgetId) {
        GroupContactRemoteViewsFactory factory = factory(widgetId);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < factory.getCount(); i++) {
            View row = factory.getViewAt(i).apply(app, new FrameLayout(app));
            names.append(i == 0 ? "" : " ").append(text(row.findViewById(R.id.tvContactName)));
        }
        return names.toString();
    }

    private static int columns(View widget) {
        GridView grid = widget.findViewById(R.id.widget_contact_list);
        // Measuring at a fixed 1080 square lets the GridView resolve how many columns it shows.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY));
        return grid.getNumColumns();
    }

    /** The search filter publishes on the main thread after its own worker thread. */
    private static void awaitRows(RecyclerView rv, int count) throws InterruptedException {
        // Polls up to 3000 times, 10 ms apart with the looper idled each time, so it waits about
        // 30 seconds at most before the assert reports the count.
        for (int i = 0; i < 3000 && rv.getAdapter().getItemCount() != count; i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals(count, rv.getAdapter().getItemCount());
    }

    @Test
    public void newGroupNeedsANameAndAWritableAccount() {
        ContactGroupActivity groups = Robolectric.buildActivity(ContactGroupActivity.class).setup().get();
        AccountManager accounts = AccountManager.get(app);
        // With only this account of type org.other, creating a group finds no writable account.
        shadowOf(accounts).addAccount(new Account("x@other", "org.other"));

        groups.findViewById(R.id.addGroup).performClick();
        Dialog nameDialog = ShadowDialog.getLatestDialog();
        // An empty name sets an error and keeps the dialog open.
        nameDialog.findViewById(R.id.llOkay).performClick();
        assertNotNull(((EditText) nameDialog.findViewById(R.id.etGroupName)).getError());
        assertTrue(nameDialog.isShowing());

        ((EditText) nameDialog.findViewById(R.id.etGroupName)).setText("Friends");
        // A valid name closes the dialog, and the toast then reports that no writable account was
        // found.
        nameDialog.findViewById(R.id.llOkay).performClick();
        assertFalse(nameDialog.isShowing());
        assertEquals("No writable account found", ShadowToast.getTextOfLatestToast());

        // A com.google account counts as writable.
        shadowOf(accounts).addAccount(new Account("a@x", "com.google"));
        groups.findViewById(R.id.addGroup).performClick();
        nameDialog = ShadowDialog.getLatestDialog();
        ((EditText) nameDialog.findViewById(R.id.etGroupName)).setText("  Friends ");
        nameDialog.findViewById(R.id.llOkay).performClick();
        // An account chooser lists the one writable account; picking item 0 creates the group in
        // it.
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(1, chooser.getListView().getCount());
        chooser.getListView().performItemClick(null, 0, 0);
        idle();

        // The query by the exact title "Friends" finds the group typed as "  Friends ", so the
        // name was trimmed.
        try (Cursor c = app.getContentResolver().query(ContactsContract.Groups.CONTENT_URI,
                new String[]{ContactsContract.Groups.ACCOUNT_NAME}, ContactsContract.Groups.TITLE + " = ?",
                new String[]{"Friends"}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("a@x", c.getString(0));
            // Exactly one Friends group, so the first try without a writable account created none.
            assertEquals(1, c.getCount());
        }
        RecyclerView grid = groups.findViewById(R.id.recyclerViewGroups);
        // The grid reloads to three groups with Friends at position 1.
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals("Friends", text(row(grid, 1).findViewById(R.id.widget_group_title)));
    }
}

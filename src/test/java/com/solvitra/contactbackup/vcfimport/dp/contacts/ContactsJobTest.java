/*
 * Drives the contact list, the contact info screen and the single-contact home-screen widget end
 * to end, using contacts added through TestContacts in each test. The first test follows one
 * contact from the sorted, sectioned list through search and a tap into the info screen. It then
 * pins a widget from there and checks the widget's name, its stored preference, a fresh update and
 * the intent the widget's tap starts. The second covers a contact with no data, one with a name
 * and e-mail only, and the toast shown when pinning is unsupported.
 */
package com.solvitra.contactbackup.vcfimport.dp.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solvitra.contactbackup.vcfimport.dp.R;
import com.solvitra.contactbackup.vcfimport.dp.TestContacts;
import com.solvitra.contactbackup.vcfimport.dp.contacts.activity.ContactInfoActivity;
import com.solvitra.contactbackup.vcfimport.dp.contacts.activity.ContactListActivity;
import com.solvitra.contactbackup.vcfimport.dp.widget.receiver.ContactWidgetProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactsJobTest {

    /**
     * Robolectric's application for this test, used for resources, the widget manager, preferences
     * and started activities.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestContacts.register();
    }

    private static void idle() {
        // Runs every task queued on the main looper, so posted work such as list updates or pin
        // callbacks is done before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Header letters and contact names in the order the list shows them. */
    private static List<String> rows(RecyclerView rv) {
        // Idles first so pending adapter updates from loading or search are applied, then lays out
        // at a fixed 480 by 4000 so that all rows get child views; without a layout pass the
        // RecyclerView has no children to read.
        idle();
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 4000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            TextView header = row.findViewById(R.id.tvHeader);
            // A row is taken as a section header when it has a tvHeader view; every other row is
            // read as a contact row from tvName.
            rows.add(header != null ? header.getText().toString()
                    : ((TextView) row.findViewById(R.id.tvName)).getText().toString());
        }
        return rows;
    }

    private static String widgetName(AppWidgetManager manager, int widgetId) {
        return ((TextView) shadowOf(manager).getViewFor(widgetId).findViewById(R.id.widget_contact_name)).getText().toString();
    }

    @Test
    public void listSearchInfoAndPinnedWidget() {
        // Only Ann has an e-mail, and her id is kept to compare with the extra the list passes on.
        long annId = TestContacts.addContact("Ann Lee", "555-0101", "ann@example.com");
        TestContacts.addContact("Bob Stone", "555-0202", null);
        TestContacts.addContact("Bella Ray", "555-0303", null);

        ContactListActivity list = Robolectric.buildActivity(ContactListActivity.class).setup().get();
        RecyclerView rv = list.findViewById(R.id.contacts_recycler);
        // Contacts are grouped under one header per first letter and ordered by name inside it, so
        // Bella comes before Bob.
        assertEquals(Arrays.asList("A", "Ann Lee", "B", "Bella Ray", "Bob Stone"), rows(rv));

        EditText search = list.findViewById(R.id.contacts_search);
        // The search ignores case: "bel" finds Bella Ray, and each setText replaces the previous
        // filter.
        search.setText("bel");
        assertEquals(Arrays.asList("B", "Bella Ray"), rows(rv));
        // A digit string matches on the phone number, so 0101 keeps only Ann and her A header.
        search.setText("0101");
        assertEquals(Arrays.asList("A", "Ann Lee"), rows(rv));

        // After the 0101 search the rows are the A header then Ann, so index 1 is Ann's row.
        rv.getChildAt(1).performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(ContactInfoActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("Ann Lee", open.getStringExtra("contact_name"));
        assertEquals("555-0101", open.getStringExtra("contact_no"));
        assertEquals(annId, open.getLongExtra("contact_id", -1));
        assertTrue(open.hasExtra("contact_photo"));
        // The avatar colour is picked from the name: the absolute hashCode of "Ann Lee" modulo 8
        // indexes avatar_colors, so a name always gets the same one of the first eight colours.
        assertEquals(app.getResources().getIntArray(R.array.avatar_colors)[Math.abs("Ann Lee".hashCode()) % 8],
                open.getIntExtra(ContactInfoActivity.EXTRA_AVATAR_COLOR, 0));

        ContactInfoActivity info = Robolectric.buildActivity(ContactInfoActivity.class, open).setup().get();
        assertEquals("Ann Lee", ((TextView) info.findViewById(R.id.contacts_info_name)).getText().toString());
        assertEquals("555-0101", ((TextView) info.findViewById(R.id.contacts_info_phone)).getText().toString());
        TextView email = info.findViewById(R.id.contacts_info_email);
        assertEquals(View.VISIBLE, email.getVisibility());
        assertEquals("ann@example.com", email.getText().toString());

        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        // With pin support on, the add-widget click below can create a widget of
        // ContactWidgetProvider.
        shadowOf(manager).setRequestPinAppWidgetSupported(true);
        info.findViewById(R.id.contacts_add_widget).performClick();
        idle();
        // Exactly one widget id after one click.
        int[] ids = manager.getAppWidgetIds(new ComponentName(app, ContactWidgetProvider.class));
        assertEquals(1, ids.length);
        assertEquals("Ann Lee", widgetName(manager, ids[0]));
        // The name is also kept in widget_contact_prefs under the key "<widget id>_name", and the
        // update below still shows it.
        assertEquals("Ann Lee", app.getSharedPreferences("widget_contact_prefs", 0).getString(ids[0] + "_name", null));

        // A fresh provider instance, as the system would create, rebuilds the view with the same
        // name.
        new ContactWidgetProvider().onUpdate(app, manager, ids);
        assertEquals("Ann Lee", widgetName(manager, ids[0]));

        // A tap on the widget opens the info screen with the four extras alone; e-mail comes by id.
        shadowOf(manager).getViewFor(ids[0]).performClick();
        Intent fromWidget = shadowOf(app).getNextStartedActivity();
        assertEquals(ContactInfoActivity.class.getName(), fromWidget.getComponent().getClassName());
        assertEquals(4, fromWidget.getExtras().size());
        info = Robolectric.buildActivity(ContactInfoActivity.class, fromWidget).setup().get();
        assertEquals("Ann Lee", ((TextView) info.findViewById(R.id.contacts_info_name)).getText().toString());
        assertEquals("ann@example.com", ((TextView) info.findViewById(R.id.contacts_info_email)).getText().toString());
    }

    @Test
    public void namelessLeftOutNumberlessListedAndPinUnsupportedTold() {
        // A contact with no name, number or e-mail; the list below does not show it.
        TestContacts.addContact(null, null, null);
        TestContacts.addContact("Cleo", null, "cleo@example.com");

        ContactListActivity list = Robolectric.buildActivity(ContactListActivity.class).setup().get();
        RecyclerView rv = list.findViewById(R.id.contacts_recycler);
        // Cleo has no phone number but is still listed under her C header.
        assertEquals(Arrays.asList("C", "Cleo"), rows(rv));
        ((EditText) list.findViewById(R.id.contacts_search)).setText("zz"); // also matches on the (empty) number
        // With no match not even a header row remains.
        assertEquals(Arrays.asList(), rows(rv));
        ((EditText) list.findViewById(R.id.contacts_search)).setText("");
        // The search is cleared and rows() runs again only to lay the C header and Cleo back out
        // for the click below.
        rows(rv);

        // Index 1 is Cleo's row, after the C header.
        rv.getChildAt(1).performClick();
        ContactInfoActivity info = Robolectric.buildActivity(ContactInfoActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        // With no photo the info screen shows initials, here the one letter C for a one-word name.
        assertEquals("C", ((TextView) info.findViewById(R.id.contacts_info_initials)).getText().toString());
        // The address line is hidden when the contact has none.
        assertEquals(View.GONE, info.findViewById(R.id.contacts_info_address).getVisibility());

        // Without pin support nothing is bound and the user is told.
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        shadowOf(manager).setRequestPinAppWidgetSupported(false);
        info.findViewById(R.id.contacts_add_widget).performClick();
        idle();
        assertEquals(0, manager.getAppWidgetIds(new ComponentName(app, ContactWidgetProvider.class)).length);
        // The exact toast text is compared, so changing the message string breaks this check.
        assertEquals("Pinning not supported on this device.", ShadowToast.getTextOfLatestToast());
    }
}

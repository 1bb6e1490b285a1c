/*
 * Lists the phone numbers of the members of one named contact group, lets the user tick and search
 * them, and turns the ticked ones into the data behind a home-screen widget. init wires the views,
 * and then loadGroupContacts fills the shared contactList from the contacts provider. It pre-ticks
 * numbers that match the widgetContacts extra, after normalize has reduced both sides to at most
 * ten digits. Tapping llWidget saves the ticked contacts to the widget_prefs preferences, tells
 * existing GroupContactWidgetProvider widgets that their list changed, and asks the launcher to
 * pin a new one. Back navigation starts ContactGroupActivity and finishes this screen.
 */
package com.solvitra.contactbackup.vcfimport.dp.widget.activity;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solvitra.contactbackup.vcfimport.dp.R;
import com.solvitra.contactbackup.vcfimport.dp.widget.adapter.GroupContactListAdapter;
import com.solvitra.contactbackup.vcfimport.dp.widget.model.GroupContactModel;
import com.solvitra.contactbackup.vcfimport.dp.widget.receiver.GroupContactWidgetProvider;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GroupWiseContactListActivity extends AppCompatActivity {

    private static final String TAG = "GroupWiseContactList";
    /**
     * The adapter is built over this list in init, and loadGroupContacts clears and refills the
     * same list in place.
     */
    List<GroupContactModel> contactList = new ArrayList<>();
    RecyclerView recyclerView;
    RelativeLayout rlNoList, llWidget;
    GroupContactListAdapter adapter;
    ImageView back;
    Animation pushAnimation;
    TextView tvTitle;
    String groupName;
    SearchView searchView;
    EditText etSearch;
    ImageView ivSearchIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_wise_contact_list);

        pushAnimation = AnimationUtils.loadAnimation(this, R.anim.view_push);

        init();
    }

    public void init() {
        back = findViewById(R.id.back_btn);
        tvTitle = findViewById(R.id.tvTitle);

        recyclerView = findViewById(R.id.recyclerViewContacts);
        rlNoList = findViewById(R.id.rlNoList);
        llWidget = findViewById(R.id.llWidget);
        etSearch = findViewById(R.id.etSearch);
        ivSearchIcon = findViewById(R.id.ivSearchIcon);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter must exist before loadGroupContacts runs, because that method ends by
        // calling adapter.notifyDataSetChanged.
        adapter = new GroupContactListAdapter(this, contactList);
        recyclerView.setAdapter(adapter);

        back.setOnClickListener(v -> {
            back.startAnimation(pushAnimation);
            onBackPressed();
        });

        // Without a groupName extra nothing is loaded, the list stays empty, and the no-list view
        // is shown.
        groupName = getIntent().getStringExtra("groupName");

        Log.d(TAG, "Received groupName: " + groupName);
        if (groupName != null) {
            tvTitle.setText(groupName);
            loadGroupContacts(groupName);
        }

        // Runs after loading so that the adapter receives every loaded row, passed as a fresh copy
        // of contactList.
        adapter.updateData(new ArrayList<>(contactList));

        // llWidget is hidden along with the empty list, so a widget cannot be requested from a
        // group that has no numbers.
        if (contactList.isEmpty()) {
            rlNoList.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            llWidget.setVisibility(View.GONE);
        } else {
            rlNoList.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            llWidget.setVisibility(View.VISIBLE);
        }


        llWidget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llWidget.startAnimation(pushAnimation);

                // Keeps only entries whose isSelected flag is set; if none is ticked, the tap only
                // plays the animation.
                List<GroupContactModel> tickedContacts = new ArrayList<>();
                List<GroupContactModel> selectedContacts = adapter.getSelectedContacts();

                for (GroupContactModel contact : selectedContacts) {
                    if (contact.isSelected()) {
                        tickedContacts.add(contact);
                    }
                }


                if (!tickedContacts.isEmpty()) {

                    // Save selected contacts and group name to SharedPreferences
                    saveContactsToPreferences(groupName, tickedContacts);

                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(GroupWiseContactListActivity.this);
                    ComponentName widgetProvider = new ComponentName(GroupWiseContactListActivity.this, GroupContactWidgetProvider.class);
                    // This can be an empty array when no widget of this provider has been placed
                    // yet.
                    int[] widgetIds = appWidgetManager.getAppWidgetIds(widgetProvider);

                    // Always update existing widgets
                    appWidgetManager.notifyAppWidgetViewDataChanged(widgetIds, R.id.widget_contact_list);

                    // Pin a new widget if supported
                    if (appWidgetManager.isRequestPinAppWidgetSupported()) {
                        Intent intent = new Intent(GroupWiseContactListActivity.this, GroupContactWidgetProvider.class);
                        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds);

                        // The callback broadcasts an update to the provider with the widget IDs
                        // captured at this tap. Request code 0 with FLAG_UPDATE_CURRENT means each
                        // tap updates the extras of one shared PendingIntent.
                        PendingIntent successCallback = PendingIntent.getBroadcast(
                                GroupWiseContactListActivity.this,
                                0,
                                intent,
                                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                        );

                        // Passes no configuration bundle; the launcher sends successCallback only
                        // if the user actually pins the widget.
                        appWidgetManager.requestPinAppWidget(
                                widgetProvider,
                                null,
                                successCallback
                        );
                    } else {
                        Toast.makeText(GroupWiseContactListActivity.this, "Pinning not supported on this device.", Toast.LENGTH_SHORT).show();

                        // Without pinning, only the first existing widget is refreshed directly,
                        // and none is refreshed when no widget exists.
                        if (widgetIds.length > 0) {
                            GroupContactWidgetProvider.updateAppWidget(
                                    GroupWiseContactListActivity.this,
                                    appWidgetManager,
                                    widgetIds[0]
                            );
                        }
                    }
                }

            }
        });

        // The icon reapplies the filter to the current search text, while the watcher below
        // filters on every text change.
        ivSearchIcon.setOnClickListener(v -> {
            String query = etSearch.getText().toString();
            if (adapter != null) {
                adapter.getFilter().filter(query);
            }
        });

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (adapter != null) {
                    adapter.getFilter().filter(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    // Save contacts to SharedPreferences as a single string
    private void saveContactsToPreferences(String groupName, List<GroupContactModel> contacts) {
        // Writes every contact as name::phone followed by ;; into one string, so Ann with 123 and
        // Bob with 456 give Ann::123;;Bob::456;; and the group name goes under its own key.
        // loadGroupContacts parses the same separators from its intent extra.
        SharedPreferences prefs = getSharedPreferences("widget_prefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        StringBuilder contactData = new StringBuilder();
        for (GroupContactModel contact : contacts) {
            contactData.append(contact.getName())
                    .append("::")
                    .append(contact.getPhone())
                    .append(";;");
        }

        // Save as a string
        editor.putString("widget_contacts", contactData.toString());
        editor.putString("widget_group_name", groupName);
        editor.apply();
    }

    /**
     * Rebuilds contactList in three steps. It parses the widgetContacts extra into a set of
     * normalized numbers, finds the first non-deleted group whose title equals groupName, and then
     * lists every phone row of every contact in that group. Each row becomes a GroupContactModel
     * that is ticked when its normalized number is in the set; rows with an empty number are
     * skipped, and a missing name becomes Unknown.
     */
    private void loadGroupContacts(String groupName) {
    contactList.clear();

    SharedPreferences prefs = getSharedPreferences("widget_prefs", MODE_PRIVATE);
    Set<String> selectedNumbers = new HashSet<>();

    // Normalize selected numbers from intent
    String raw = getIntent().getStringExtra("widgetContacts");
    // A missing extra becomes an empty string, which splits into one empty entry that the isEmpty
    // check skips, so no number is pre-ticked.
    if (raw == null) raw = "";
    String[] entries = raw.split(";;");

    for (String entry : entries) {
        if (!entry.isEmpty()) {
            String[] parts = entry.split("::");
            // Entries that do not split into exactly a name and a number are ignored; for Ann::+91
            // 98765 43210 the set receives 9876543210.
            if (parts.length == 2) {
                String normalized = normalize(parts[1]);
                selectedNumbers.add(normalized);
                Log.d("NORMALIZE", "Adding normalized: " + normalized);
            }
        }
    }

    Cursor groupCursor = getContentResolver().query(
            ContactsContract.Groups.CONTENT_URI,
            new String[]{ContactsContract.Groups._ID, ContactsContract.Groups.ACCOUNT_NAME, ContactsContract.Groups.ACCOUNT_TYPE},
            ContactsContract.Groups.TITLE + "=? AND " + ContactsContract.Groups.DELETED + "=0",
            new String[]{groupName},
            null
    );

    // Only the first matching row is used, so when several groups share this title the rest are
    // ignored.
    if (groupCursor != null && groupCursor.moveToFirst()) {
        long groupId = groupCursor.getLong(groupCursor.getColumnIndexOrThrow(ContactsContract.Groups._ID));
        Log.d("GROUP", "Found group '" + groupName + "' with ID: " + groupId);

        Cursor contactCursor = getContentResolver().query(
                ContactsContract.Data.CONTENT_URI,
                new String[]{ContactsContract.Data.CONTACT_ID},
                ContactsContract.Data.MIMETYPE + "=? AND " + ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID + "=?",
                new String[]{ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE, String.valueOf(groupId)},
                null
        );

        if (contactCursor != null) {
            // Contact IDs go into a set because one contact can have several membership rows, and
            // each contact should be queried only once.
            Set<Long> contactIds = new HashSet<>();
            while (contactCursor.moveToNext()) {
                contactIds.add(contactCursor.getLong(contactCursor.getColumnIndexOrThrow(ContactsContract.Data.CONTACT_ID)));
            }
            contactCursor.close();

            for (long id : contactIds) {
                // One phone query per contact; a contact with several numbers adds one list row
                // per number.
                Cursor phones = getContentResolver().query(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?",
                        new String[]{String.valueOf(id)},
                        null
                );

                if (phones != null) {
                    while (phones.moveToNext()) {
                        String name = phones.getString(phones.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                        String phone = phones.getString(phones.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));

                        if (phone != null && !phone.isEmpty()) {
                            String normalizedPhone = normalize(phone);
                            boolean isSelected = selectedNumbers.contains(normalizedPhone);

                            Log.d("CONTACT", "Name: " + name + ", Phone: " + phone + ", isSelected: " + isSelected);

                            if (name == null) name = "Unknown";
                            contactList.add(new GroupContactModel(name, phone, isSelected));
                        }
                    }
                    phones.close();
                }
            }
        } else {
            Log.d("GROUP", "No contacts found in group ID: " + groupId);
        }

        groupCursor.close();
    } else {
        if (groupCursor != null) groupCursor.close();
        Log.d("GROUP", "Group '" + groupName + "' not found across all accounts.");
    }

    // Signals the in-place change of contactList, including when it ends up empty.
    adapter.notifyDataSetChanged();
}
    /**
     * Keeps only digits, strips one leading 91 or 0 when more than ten digits remain, then keeps
     * the last ten digits. For example, +91 98765 43210 gives 919876543210 and then 9876543210,
     * and 09876543210 gives 9876543210. A ten-digit 9123456789 stays whole because the prefix
     * rules need more than ten digits, and null gives an empty string.
     */
    private String normalize(String phone) {
        if (phone == null) return "";

        String cleaned = phone.replaceAll("[^\\d]", "");

        // Handle common prefixes
        if (cleaned.startsWith("91") && cleaned.length() > 10) {
            cleaned = cleaned.substring(2); // remove leading 91 country code
        } else if (cleaned.startsWith("0") && cleaned.length() > 10) {
            cleaned = cleaned.substring(1); // remove leading 0
        }

        // Return last 10 digits
        if (cleaned.length() > 10) {
            cleaned = cleaned.substring(cleaned.length() - 10);
        }

        return cleaned;
    }


    /**
     * Replaces the default back behaviour by starting ContactGroupActivity and finishing this
     * activity; the back button's click also routes here.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, ContactGroupActivity.class);
        startActivity(intent);

        finish();
    }
}

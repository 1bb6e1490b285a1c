/*
 * Shows the contacts of one contact group in a grid, and opens a per-contact popup when one is
 * tapped. onCreate reads the group name and ID from the launching intent. loadAndDisplayContacts
 * then asks getContactsForGroup for the members and shows either the grid or the no-contacts
 * message. getContactsForGroup runs two contacts-provider queries: first the group's membership
 * rows, to collect raw contact IDs, and then the phone rows of those raw contacts. The activity
 * suppresses the transition on every finish and after it starts the popup for a contact.
 */
package com.solvitra.contactbackup.vcfimport.dp.widget.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvitra.contactbackup.vcfimport.dp.R;
import com.solvitra.contactbackup.vcfimport.dp.widget.adapter.ContactsAdapter;
import com.solvitra.contactbackup.vcfimport.dp.widget.model.Contact;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ContactsPopupActivity extends Activity implements ContactsAdapter.OnItemClickListener {
    ImageView ivClose;
    TextView tvNoContacts;
    String groupName;
    /**
     * Holds the NO_ANIMATION extra and is false when that extra is absent, so the close button can
     * skip its transition in the same way the opening did.
     */
    boolean noAnimation;



        @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_popup);

        // Skip the opening transition when the caller asks for no animation
        noAnimation = getIntent() != null && getIntent().getBooleanExtra("NO_ANIMATION", false);
        if (noAnimation) {
            overridePendingTransition(0, 0);
        }

        ivClose = findViewById(R.id.ivClose);

        tvNoContacts = findViewById(R.id.tvNoContacts);
        // Either extra may be absent, and groupName is concatenated as it stands into the title
        // text.
        groupName = getIntent().getStringExtra("group_name");
        String groupId = getIntent().getStringExtra("group_id");

        loadAndDisplayContacts(groupId);

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (noAnimation) {
                    overridePendingTransition(0, 0);
                }
                finish();
            }
        });
    }

    /**
     * Shows one of two states: with no contacts, the grid and title are hidden and only
     * tvNoContacts shows; otherwise the reverse.
     */
    private void loadAndDisplayContacts(String groupId) {
        TextView tvGroupName = findViewById(R.id.tvGroupName);
        GridView lvContacts = findViewById(R.id.lv_contacts);

        tvGroupName.setText("Group Name: " + groupName);

        List<Contact> contactList = getContactsForGroup(groupId);

        if (contactList.isEmpty()) {
            lvContacts.setVisibility(View.GONE);
            tvGroupName.setVisibility(View.GONE);
            tvNoContacts.setVisibility(View.VISIBLE);
        } else {
            tvNoContacts.setVisibility(View.GONE);
            lvContacts.setVisibility(View.VISIBLE);
            tvGroupName.setVisibility(View.VISIBLE);
            // The activity is passed twice, once as the context and once as the listener that
            // receives onItemClick.
            ContactsAdapter adapter = new ContactsAdapter(this, contactList, this);
            lvContacts.setAdapter(adapter);
        }
    }

    /**
     * Returns one Contact per phone row, sorted by display name, so a member with two numbers
     * gives two entries and a member with no number gives none. The result is an empty list when
     * the group has no members or a query returns no cursor.
     */
    private List<Contact> getContactsForGroup(String groupId) {
        List<Contact> contacts = new ArrayList<>();

        // Get all raw_contact_ids in this group
        Cursor groupCursor = getContentResolver().query(
                ContactsContract.Data.CONTENT_URI,
                new String[]{ContactsContract.Data.RAW_CONTACT_ID},
                ContactsContract.Data.DATA1 + "=? AND " +
                        ContactsContract.Data.MIMETYPE + "=?",
                new String[]{groupId, ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE},
                null
        );

        // A set, so a raw contact that appears in several membership rows is queried once.
        Set<String> rawContactIds = new HashSet<>();
        if (groupCursor != null) {
            while (groupCursor.moveToNext()) {
                rawContactIds.add(groupCursor.getString(groupCursor.getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID)));
            }
            groupCursor.close();
        }

        // Fetch name, photo, phone and type for those raw_contact_ids
        if (!rawContactIds.isEmpty()) {
            StringBuilder selection = new StringBuilder();
            List<String> selectionArgs = new ArrayList<>();

            // Adds one placeholder per ID; for three IDs the selection becomes raw_contact_id IN
            // (?,?,?), with the three IDs as its arguments.
            selection.append(ContactsContract.Data.RAW_CONTACT_ID).append(" IN (");
            for (String id : rawContactIds) {
                selection.append("?,");
                selectionArgs.add(id);
            }
            // The set is non-empty inside this branch, so there is always a trailing comma to
            // drop.
            selection.setLength(selection.length() - 1); // remove last comma
            selection.append(")");

            Cursor contactsCursor = getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{
                            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Phone.PHOTO_URI,
                            ContactsContract.CommonDataKinds.Phone.NUMBER,
                            ContactsContract.CommonDataKinds.Phone.TYPE
                    },
                    selection.toString(),
                    selectionArgs.toArray(new String[0]),
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC"
            );

            if (contactsCursor != null) {
                while (contactsCursor.moveToNext()) {
                    // Columns are read by position, so they must stay in projection order: name,
                    // photo URI, number, type.
                    String name = contactsCursor.getString(0);
                    String photoUri = contactsCursor.getString(1);
                    String phone = contactsCursor.getString(2);
                    // The numeric phone type is kept as its decimal string, so type 2 becomes "2".
                    String type = String.valueOf(contactsCursor.getInt(3));
                    contacts.add(new Contact(name, photoUri, phone, type));
                }
                contactsCursor.close();
            }
        }

        return contacts;
    }


    /**
     * Every finish, including the one from the close button, ends without an exit transition.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Opens ContactPopupActivity for the tapped contact, passing the name, the number, "popup" as
     * its origin, and a photo Uri.
     */
    @Override
    public void onItemClick(Contact contact) {
            Intent intent = new Intent(this, ContactPopupActivity.class);


        intent.putExtra("phone_number", contact.getPhoneNumber());
            intent.putExtra("contact_name", contact.getName());
            intent.putExtra("from", "popup");
           if (contact.getPhotoUri() != null) {
    intent.putExtra("photo_path", Uri.parse(contact.getPhotoUri()));
} else {
    // When there is no stored photo, an android.resource Uri that points at the default drawable
    // is sent instead, so photo_path always carries a Uri.
    int defaultImageResId = R.drawable.default_img;
    String defaultImageUri = "android.resource://" + getPackageName() + "/" + defaultImageResId;
    intent.putExtra("photo_path", Uri.parse(defaultImageUri));
}


            startActivity(intent);
            overridePendingTransition(0, 0);

    }


}

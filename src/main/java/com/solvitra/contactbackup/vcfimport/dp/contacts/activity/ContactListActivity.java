/*
 * Reads the device's contacts into a list once in onCreate and shows it through ContactAdapter,
 * with a search field wired to the adapter's filter. Both the view lookups and the contact queries
 * in init need setContentView to have run first. loadContacts makes two provider queries: one that
 * gathers each contact's first number, e-mail and address into maps by contact id, and one that
 * walks the contacts and joins those maps into ContactModel rows. Each onResume asks
 * AdNetworkClass to show a banner in ad_layout.
 */
package com.solvitra.contactbackup.vcfimport.dp.contacts.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solvitra.contactbackup.vcfimport.dp.R;
import com.solvitra.contactbackup.vcfimport.dp.appads.AdNetworkClass;
import com.solvitra.contactbackup.vcfimport.dp.contacts.adapter.ContactAdapter;
import com.solvitra.contactbackup.vcfimport.dp.contacts.model.ContactModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The phone's contacts under letter headers, with a search field; a tap opens ContactInfoActivity.
 */
public class ContactListActivity extends AppCompatActivity {

    TextView back;
    EditText etSearch;
    RecyclerView recyclerView;
    ContactAdapter adapter;
    Animation pushAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_list);
        // Loaded once here and replayed on every tap of the back button.
        pushAnimation = AnimationUtils.loadAnimation(this, R.anim.view_push);
        init();
    }

    private void init() {
        back = findViewById(R.id.contacts_back);
        etSearch = findViewById(R.id.contacts_search);
        recyclerView = findViewById(R.id.contacts_recycler);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // loadContacts runs only here, on the main thread, so changes to the phone's contacts
        // appear only when the activity is created again.
        adapter = new ContactAdapter(this, loadContacts(), new ContactAdapter.OnContactItemClickListener() {
            @Override
            public void onItemClick(ContactModel contact, int avatarColor) {
                Intent intent = new Intent(ContactListActivity.this, ContactInfoActivity.class);
                intent.putExtra("contact_name", contact.name);
                intent.putExtra("contact_no", contact.phone);
                intent.putExtra("contact_photo", contact.photoUri);
                intent.putExtra("contact_id", contact.contactId);
                // Passes the colour the adapter gave this row under ContactInfoActivity's own key,
                // while the other extras use plain string keys.
                intent.putExtra(ContactInfoActivity.EXTRA_AVATAR_COLOR, avatarColor);
                startActivity(intent);
            }
        });
        recyclerView.setAdapter(adapter);

        back.setOnClickListener(v -> {
            // The back action follows at once and does not wait for the animation to end.
            back.startAnimation(pushAnimation);
            onBackPressed();
        });

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit sends the whole current text, so the adapter filters from scratch
                // each time, not from the previous result.
                adapter.filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Contacts with a name, each with its first number ("" when it has none), e-mail and address.
     */
    private List<ContactModel> loadContacts() {
        // Keying by contact id lets one Data query serve every contact, instead of one query per
        // contact.
        Map<Long, String> phones = new HashMap<>();
        Map<Long, String> emails = new HashMap<>();
        Map<Long, String> addresses = new HashMap<>();
        // Sorting by Data._ID fixes which row of each kind a contact keeps when it has several.
        Cursor data = getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                new String[]{ContactsContract.Data.CONTACT_ID, ContactsContract.Data.MIMETYPE, ContactsContract.Data.DATA1},
                ContactsContract.Data.MIMETYPE + " IN (?,?,?)",
                new String[]{ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
                        ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE,
                        ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE},
                ContactsContract.Data._ID);
        if (data != null) {
            while (data.moveToNext()) {
                String mimeType = data.getString(1);
                // Only three MIME types pass the selection, so any row that is neither a phone nor
                // an e-mail row is a postal row.
                Map<Long, String> target = ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(mimeType) ? phones
                        : ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals(mimeType) ? emails : addresses;
                // putIfAbsent keeps the first row per contact. For example, contact 7 with phone
                // rows _ID 10 "111" and _ID 15 "222" keeps "111". DATA1 holds the number, the
                // e-mail address or the formatted postal address.
                target.putIfAbsent(data.getLong(0), data.getString(2));
            }
            data.close();
        }

        List<ContactModel> list = new ArrayList<>();
        // No selection and no sort order are given, so rows come in the provider's order.
        Cursor cursor = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME,
                        ContactsContract.Contacts.PHOTO_URI, ContactsContract.Contacts.LOOKUP_KEY},
                null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String name = cursor.getString(1);
                // Contacts with a null or empty display name are left out of the list entirely.
                if (TextUtils.isEmpty(name)) continue;
                long id = cursor.getLong(0);
                String phone = phones.get(id);
                Uri lookupUri = ContactsContract.Contacts.getLookupUri(id, cursor.getString(3));
                // The phone is "" when the contact has no number. The address and e-mail stay null
                // when absent, as does the lookup URI when getLookupUri returns null.
                list.add(new ContactModel(name, phone != null ? phone : "", cursor.getString(2),
                        lookupUri != null ? lookupUri.toString() : null, addresses.get(id), id, emails.get(id)));
            }
            cursor.close();
        }
        return list;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning to the activity requests the banner again.
        AdMobConsent();
    }

    private void AdMobConsent() {
        LoadBannerAd();
    }

    private void LoadBannerAd() {
        RelativeLayout adLayout = findViewById(R.id.ad_layout);
        AdNetworkClass.ShowBannerAd(this, adLayout);
    }
}

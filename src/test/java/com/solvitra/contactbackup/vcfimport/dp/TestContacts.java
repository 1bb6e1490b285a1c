package com.solvitra.contactbackup.vcfimport.dp;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.RawContacts;

import androidx.core.content.FileProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import contactsstorage.ContactsStorageProvider;

/** Shared test helper: puts the contacts storage stand-in in place and fills it through the ContentResolver. */
public final class TestContacts {
    private TestContacts() {
    }

    /**
     * Registers the stand-in for "com.android.contacts" and grants the contacts permissions. It also empties
     * FileProvider's static cache of roots, as each test has a cache folder of its own.
     */
    public static void register() {
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        Robolectric.setupContentProvider(ContactsStorageProvider.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS, Manifest.permission.GET_ACCOUNTS);
    }

    /** A raw contact with a name, a mobile number and an email row (each only if non-null); returns its contact_id. */
    public static long addContact(String name, String phone, String email) {
        long rawId = ContentUris.parseId(resolver().insert(RawContacts.CONTENT_URI, new ContentValues()));
        ContentValues values;
        if (name != null) {
            values = new ContentValues();
            values.put(StructuredName.DISPLAY_NAME, name);
            addData(rawId, StructuredName.CONTENT_ITEM_TYPE, values);
        }
        if (phone != null) {
            values = new ContentValues();
            values.put(Phone.NUMBER, phone);
            values.put(Phone.TYPE, Phone.TYPE_MOBILE);
            addData(rawId, Phone.CONTENT_ITEM_TYPE, values);
        }
        if (email != null) {
            values = new ContentValues();
            values.put(Email.ADDRESS, email);
            values.put(Email.TYPE, Email.TYPE_HOME);
            addData(rawId, Email.CONTENT_ITEM_TYPE, values);
        }
        try (Cursor c = resolver().query(ContentUris.withAppendedId(RawContacts.CONTENT_URI, rawId),
                new String[]{RawContacts.CONTACT_ID}, null, null, null)) {
            c.moveToFirst();
            return c.getLong(0);
        }
    }

    /** A visible group with this title; returns its _id. */
    public static long addGroup(String title) {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Groups.TITLE, title);
        values.put(ContactsContract.Groups.GROUP_VISIBLE, 1);
        return ContentUris.parseId(resolver().insert(ContactsContract.Groups.CONTENT_URI, values));
    }

    /** A GroupMembership data row putting the contact's raw contact into the group. */
    public static void addToGroup(long contactId, long groupId) {
        try (Cursor c = resolver().query(RawContacts.CONTENT_URI, new String[]{RawContacts._ID},
                RawContacts.CONTACT_ID + " = ?", new String[]{String.valueOf(contactId)}, null)) {
            c.moveToFirst();
            ContentValues values = new ContentValues();
            values.put(GroupMembership.GROUP_ROW_ID, groupId);
            addData(c.getLong(0), GroupMembership.CONTENT_ITEM_TYPE, values);
        }
    }

    private static void addData(long rawId, String mimeType, ContentValues values) {
        values.put(ContactsContract.Data.RAW_CONTACT_ID, rawId);
        values.put(ContactsContract.Data.MIMETYPE, mimeType);
        resolver().insert(ContactsContract.Data.CONTENT_URI, values);
    }

    private static ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }
}

/*
 * Stand-in for the phone's contacts storage (the system Contacts provider), which Robolectric lacks.
 * A ContentProvider for authority com.android.contacts on SQLite: raw contacts, data rows and groups.
 * One raw contact is one contact here (contact_id = raw_contact_id). Queries run on SQL views that
 * give each data row its contact's columns, so selections and sort orders run as given, as SQL.
 */
package contactsstorage;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Serves the com.android.contacts authority from a SQLite file. query sends each URI through
 * target to a view and an id filter, which it merges with the caller's selection. insert writes
 * raw contacts, data rows and groups, and fills in derived data columns first. openFile copies a
 * photo blob to a cache file. Unlike the system Contacts provider, it does no aggregation: each
 * raw contact is its own contact with the same id.
 */
public class ContactsStorageProvider extends ContentProvider {
    private static final int CONTACTS = 1, CONTACT = 2, PHOTO = 3, RAW = 4, RAW_ID = 5,
            DATA = 6, DATA_ID = 7, PHONES = 8, EMAILS = 9, POSTALS = 10, PHONE_LOOKUP = 11, GROUPS = 12, GROUP_ID = 13;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        String[] paths = {"contacts", "contacts/#", "contacts/#/photo", "raw_contacts",
                "raw_contacts/#", "data", "data/#", "data/phones", "data/emails",
                "data/postals", "phone_lookup/*", "groups", "groups/#"};
        for (int i = 0; i < paths.length; i++) {
            MATCHER.addURI(ContactsContract.AUTHORITY, paths[i], i + 1);
        }
    }

    private static final String NAME = q(StructuredName.CONTENT_ITEM_TYPE), PHONE = q(Phone.CONTENT_ITEM_TYPE),
            EMAIL = q(Email.CONTENT_ITEM_TYPE), POSTAL = q(StructuredPostal.CONTENT_ITEM_TYPE);
    private static final String PHOTO_URI = "CASE WHEN photo_id IS NULL THEN NULL ELSE '"
            + ContactsContract.Contacts.CONTENT_URI + "/' || _id || '/photo' END";

    /**
     * Here display_name comes only from a structured name row, and display_name_alt and sort_key
     * simply repeat it. The lookup key is the bare id, and in_visible_group is fixed at 1. The
     * system provider instead falls back to other data such as nickname, organization, email or
     * phone for the display name, and gives an alternative name order.
     */
    private static final String[] SCHEMA = {
            "CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT, account_type TEXT,"
                    + " data_set TEXT, sourceid TEXT, starred INTEGER NOT NULL DEFAULT 0, deleted INTEGER NOT NULL DEFAULT 0,"
                    + " aggregation_mode INTEGER NOT NULL DEFAULT 0, dirty INTEGER NOT NULL DEFAULT 0)",
            "CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER NOT NULL, mimetype TEXT NOT NULL,"
                    + " is_primary INTEGER NOT NULL DEFAULT 0, is_super_primary INTEGER NOT NULL DEFAULT 0,"
                    + " data_version INTEGER NOT NULL DEFAULT 0, data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT, data5 TEXT,"
                    + " data6 TEXT, data7 TEXT, data8 TEXT, data9 TEXT, data10 TEXT, data11 TEXT, data12 TEXT, data13 TEXT,"
                    + " data14 TEXT, data15 BLOB)",
            "CREATE TABLE \"groups\" (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT, account_type TEXT,"
                    + " data_set TEXT, sourceid TEXT, title TEXT, notes TEXT, system_id TEXT, group_visible INTEGER NOT NULL DEFAULT 0,"
                    + " deleted INTEGER NOT NULL DEFAULT 0, should_sync INTEGER NOT NULL DEFAULT 1, auto_add INTEGER NOT NULL DEFAULT 0,"
                    + " favorites INTEGER NOT NULL DEFAULT 0, group_is_read_only INTEGER NOT NULL DEFAULT 0)",
            // display_name is the structured name's; a contact without one has none.
            "CREATE VIEW contacts_v AS SELECT *, display_name AS display_name_alt, display_name AS sort_key,"
                    + " CAST(_id AS TEXT) AS lookup, " + PHOTO_URI + " AS photo_uri, " + PHOTO_URI + " AS photo_thumb_uri,"
                    + " 1 AS in_visible_group FROM (SELECT r._id AS _id, r._id AS name_raw_contact_id, r.starred AS starred,"
                    + " (SELECT d.data1 FROM data d WHERE d.raw_contact_id = r._id AND d.mimetype = " + NAME
                    + " AND d.data1 <> '' LIMIT 1) AS display_name,"
                    + " EXISTS (SELECT 1 FROM data d WHERE d.raw_contact_id = r._id AND d.mimetype = " + PHONE + ") AS has_phone_number,"
                    + " (SELECT d._id FROM data d WHERE d.raw_contact_id = r._id AND d.mimetype = " + q(Photo.CONTENT_ITEM_TYPE)
                    + " AND d.data15 IS NOT NULL LIMIT 1) AS photo_id FROM raw_contacts r WHERE r.deleted = 0)",
            "CREATE VIEW data_v AS SELECT d.*, d.raw_contact_id AS contact_id, r.account_name, r.account_type, c.display_name,"
                    + " c.display_name_alt, c.sort_key, c.lookup, c.starred, c.has_phone_number, c.photo_id, c.photo_uri,"
                    + " c.photo_thumb_uri, c.in_visible_group FROM data d JOIN raw_contacts r ON r._id = d.raw_contact_id"
                    + " JOIN contacts_v c ON c._id = d.raw_contact_id",
            "CREATE VIEW raw_contacts_v AS SELECT r.*, r._id AS contact_id, c.display_name FROM raw_contacts r"
                    + " LEFT JOIN contacts_v c ON c._id = r._id",
            "CREATE VIEW phone_lookup_v AS SELECT contact_id AS _id, contact_id, display_name, lookup, starred, has_phone_number,"
                    + " photo_id, photo_uri, photo_thumb_uri, in_visible_group, data1 AS number, data2 AS type, data3 AS label,"
                    + " data4 AS normalized_number FROM data_v WHERE mimetype = " + PHONE};

    /** A number matches when its digits equal the asked digits, or one ends with the other (>= 7 digits). */
    private static final String DIGITS = "REPLACE(normalized_number, '+', '')";
    private static final String LOOKUP_MATCH = DIGITS + " <> '' AND (" + DIGITS + " = ?1 OR (length(?1) >= 7 AND length("
            + DIGITS + ") >= 7 AND (substr(" + DIGITS + ", -length(?1)) = ?1 OR substr(?1, -length(" + DIGITS + ")) = " + DIGITS + ")))";

    private SQLiteOpenHelper helper;

    private static String q(String s) {
        return "'" + s + "'";
    }

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "contacts_storage.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String sql : SCHEMA) {
                    db.execSQL(sql);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /** The view or table a URI reads, the row filter the URI itself adds, and that filter's argument. */
    private static String[] target(Uri uri) {
        int match = MATCHER.match(uri);
        String id = uri.getLastPathSegment();
        switch (match) {
            case CONTACTS: return new String[]{"contacts_v", null, null};
            case CONTACT: return new String[]{"contacts_v", "_id = ?", id};
            case PHOTO: return new String[]{"data_v", "mimetype = " + q(Photo.CONTENT_ITEM_TYPE) + " AND contact_id = ?",
                    uri.getPathSegments().get(1)};
            case RAW: case RAW_ID: return new String[]{"raw_contacts_v", match == RAW ? null : "_id = ?", id};
            case DATA: case DATA_ID: return new String[]{"data_v", match == DATA ? null : "_id = ?", id};
            case PHONES: case EMAILS: case POSTALS:
                return new String[]{"data_v", "mimetype = " + (match == PHONES ? PHONE : match == EMAILS ? EMAIL : POSTAL), null};
            case PHONE_LOOKUP: return new String[]{"phone_lookup_v", LOOKUP_MATCH, id.replaceAll("\\D", "")};
            case GROUPS: case GROUP_ID: return new String[]{"\"groups\"", match == GROUPS ? null : "_id = ?", id};
            default: throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
    }

    private static String where(String[] target, String selection) {
        if (target[1] == null) return selection;
        return TextUtils.isEmpty(selection) ? target[1] : target[1] + " AND (" + selection + ")";
    }

    private static String[] args(String[] target, String[] selectionArgs) {
        if (target[2] == null || target[1] == null) return selectionArgs;
        int n = selectionArgs == null ? 0 : selectionArgs.length;
        String[] all = new String[n + 1];
        all[0] = target[2];
        if (n > 0) System.arraycopy(selectionArgs, 0, all, 1, n);
        return all;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] t = target(uri);
        return helper.getReadableDatabase().query(t[0], projection, where(t, selection), args(t, selectionArgs),
                null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = MATCHER.match(uri);
        // Only these three collections accept inserts here, and any other URI throws, even ones
        // the system provider accepts.
        String table = match == RAW ? "raw_contacts" : match == DATA ? "data" : match == GROUPS ? "\"groups\"" : null;
        if (table == null) throw new IllegalArgumentException("Insert not supported on " + uri);
        if (match == DATA) values = completeData(new ContentValues(values));
        long id = helper.getWritableDatabase().insertOrThrow(table, "_id", values);
        return ContentUris.withAppendedId(uri, id);
    }

    /** Fills in what the phone's storage derives: a name's display form or parts, a number's normalized form. */
    private static ContentValues completeData(ContentValues v) {
        String mime = v.getAsString(ContactsContract.Data.MIMETYPE);
        if (StructuredName.CONTENT_ITEM_TYPE.equals(mime)) {
            if (TextUtils.isEmpty(v.getAsString(StructuredName.DISPLAY_NAME))) {
                v.put(StructuredName.DISPLAY_NAME, join(" ", v.getAsString(StructuredName.PREFIX),
                        v.getAsString(StructuredName.GIVEN_NAME), v.getAsString(StructuredName.MIDDLE_NAME),
                        v.getAsString(StructuredName.FAMILY_NAME), v.getAsString(StructuredName.SUFFIX)));
            } else if (v.getAsString(StructuredName.GIVEN_NAME) == null && v.getAsString(StructuredName.FAMILY_NAME) == null) {
                String name = v.getAsString(StructuredName.DISPLAY_NAME).trim();
                int space = name.lastIndexOf(' ');
                v.put(StructuredName.GIVEN_NAME, space < 0 ? name : name.substring(0, space).trim());
                if (space >= 0) v.put(StructuredName.FAMILY_NAME, name.substring(space + 1));
            }
        } else if (StructuredPostal.CONTENT_ITEM_TYPE.equals(mime) && TextUtils.isEmpty(v.getAsString(StructuredPostal.FORMATTED_ADDRESS))) {
            String city = join(" ", join(", ", v.getAsString(StructuredPostal.CITY), v.getAsString(StructuredPostal.REGION)),
                    v.getAsString(StructuredPostal.POSTCODE));
            v.put(StructuredPostal.FORMATTED_ADDRESS, join("\n", v.getAsString(StructuredPostal.STREET), city,
                    v.getAsString(StructuredPostal.COUNTRY)));
        } else if (Phone.CONTENT_ITEM_TYPE.equals(mime) && v.getAsString(Phone.NORMALIZED_NUMBER) == null
                && v.getAsString(Phone.NUMBER) != null) {
            v.put(Phone.NORMALIZED_NUMBER, PhoneNumberUtils.normalizeNumber(v.getAsString(Phone.NUMBER)));
        }
        return v;
    }

    private static String join(String separator, String... parts) {
        StringBuilder out = new StringBuilder();
        for (String part : parts) {
            if (!TextUtils.isEmpty(part)) out.append(out.length() > 0 ? separator : "").append(part);
        }
        return out.toString();
    }

    /** The app never updates or deletes contacts, so neither is stored here. */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Updates and deletes throw here, whereas the system provider applies them.
        throw new UnsupportedOperationException("update " + uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("delete " + uri);
    }

    /** contacts/#/photo opens the contact's photo bytes. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (MATCHER.match(uri) == PHOTO) {
            try (Cursor c = query(uri, new String[]{Photo.PHOTO}, null, null, null)) {
                if (c.moveToFirst() && c.getBlob(0) != null) {
                    File file = new File(getContext().getCacheDir(), "contact_photo_" + uri.getPathSegments().get(1));
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        out.write(c.getBlob(0));
                    } catch (IOException e) {
                        throw new FileNotFoundException(e.toString());
                    }
                    return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
                }
            }
        }
        throw new FileNotFoundException(uri.toString());
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI, unlike the system provider, which returns
        // directory and item types for its URIs.
        return null;
    }
}

/*
 * Stores business-card records and group names in a local SQLite database that has two tables: a
 * card table with one text column per card field, and a group table whose names must be unique.
 * SQLiteOpenHelper calls onCreate the first time the file is opened and onUpgrade when
 * DATABASE_VERSION is higher than the stored version. Card methods move values between rows and
 * CardModel objects, or loose strings on insert, and replace null with an empty string on the way
 * in. Group methods find rows by name rather than by id. Each method fetches the database from the
 * helper itself, so callers only need to construct it.
 */
package com.solvitra.contactbackup.vcfimport.dp.vcard.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solvitra.contactbackup.vcfimport.dp.vcard.model.CardModel;
import com.solvitra.contactbackup.vcfimport.dp.vcard.model.GroupModel;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * File name in the app's database directory; both tables live in this one file.
     */
    private static final String DATABASE_NAME = "profile_data.db";
    /**
     * Raising this number makes the next open run onUpgrade, which here wipes both tables.
     */
    private static final int DATABASE_VERSION = 3;
    private Context context;
    public static final String TABLE_NAME = "profile";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_NAME = "name";

    public static final String TABLE_GROUP = "groups";

    /**
     * Key column of both tables, because onCreate uses COL_ID for the group table as well as the
     * card table.
     */
    public static final String COL_ID = "id";

    public static final String COL_PROFILE_IMAGE = "profile_image";
    public static final String COL_LOGO_IMAGE = "logo_image";
    public static final String COL_FIRST_NAME = "first_name";
    public static final String COL_LAST_NAME = "last_name";
    public static final String COL_JOB_TITLE = "job_title";
    public static final String COL_PHONE = "phone";
    public static final String COL_ALT_PHONE = "alt_phone";
    public static final String COL_Office_PHONE = "office_phone";

    public static final String COL_EMAIL = "email";
    public static final String COL_WEBSITE = "website";
    public static final String COL_COMPANY = "company";
    public static final String COL_WORK_ADDRESS = "work_address";
    public static final String COL_ADDRESS = "address";
    public static final String COL_GROUP_NAME = "group_name";
    public static final String COL_CARD_TYPE = "card_type";

    public static final String COL_LINKEDIN = "linkedin";
    public static final String COL_TWITTER = "twitter";
    public static final String COL_GITHUB = "github";
    public static final String COL_TAGLINE = "tagline";
    public static final String COL_QR_CODE = "qr_code";


    /**
     * Only records name and version; no file is opened until the first getReadableDatabase or
     * getWritableDatabase call. The null factory selects the default cursor factory.
     */
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // An autoincrementing integer key followed by twenty card columns, in the same order that
        // CardModel's full constructor takes its string arguments.
        String CREATE_TABLE_QUERY = "CREATE TABLE " + TABLE_NAME + " (" +
                COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                COL_PROFILE_IMAGE + " STRING, " +
                COL_LOGO_IMAGE + " STRING, " +
                COL_FIRST_NAME + " TEXT, " +
                COL_LAST_NAME + " TEXT, " +
                COL_JOB_TITLE + " TEXT, " +
                COL_PHONE + " TEXT, " +
                COL_ALT_PHONE + " TEXT, " +
                COL_Office_PHONE + " TEXT, " +
                COL_EMAIL + " TEXT, " +
                COL_WEBSITE + " TEXT, " +
                COL_COMPANY + " TEXT, " +
                COL_WORK_ADDRESS + " TEXT, " +
                COL_ADDRESS + " TEXT, " +
                COL_GROUP_NAME + " TEXT, " +
                COL_CARD_TYPE + " TEXT, " +
                COL_LINKEDIN + " TEXT, " +
                COL_TWITTER + " TEXT, " +
                COL_GITHUB + " TEXT, " +
                COL_TAGLINE + " TEXT, " +
                COL_QR_CODE + " TEXT" +
                ")";
        db.execSQL(CREATE_TABLE_QUERY);

        // UNIQUE NOT NULL on the name means inserting a duplicate or null name is rejected by
        // SQLite itself, which insertGroup reports as false.
        String CREATE_GROUP_TABLE_QUERY = "CREATE TABLE " + TABLE_GROUP + "(" +
                COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                COLUMN_NAME + " TEXT UNIQUE NOT NULL" +
                ")";
        db.execSQL(CREATE_GROUP_TABLE_QUERY);

    }



    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Both tables and all their rows are dropped whatever oldVersion and newVersion are, so
        // every stored card and group is lost on upgrade.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_GROUP);

        // Recreates both tables with the current schema; they start empty.
        onCreate(db);
    }

    // Insert profile data; null fields are stored as empty strings
    public boolean insertProfile(String profileImage, String logoImage,
                                 String firstName, String lastName, String jobTitle, String phone, String altPhone,
                                 String officePhone, String email, String website, String company, String workAddress,
                                 String address, String groupName, String cardType, String linkedin, String twitter,
                                 String github, String tagline, String qrCode) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        // Because every field gets a non-null value, no column written here holds SQL NULL, so
        // getAllCards reads these back as "" rather than null.
        values.put(COL_PROFILE_IMAGE, profileImage != null ? profileImage : "");
        values.put(COL_LOGO_IMAGE, logoImage != null ? logoImage : "");


        values.put(COL_FIRST_NAME, firstName != null ? firstName : "");
        values.put(COL_LAST_NAME, lastName != null ? lastName : "");
        values.put(COL_JOB_TITLE, jobTitle != null ? jobTitle : "");
        values.put(COL_PHONE, phone != null ? phone : "");
        values.put(COL_ALT_PHONE, altPhone != null ? altPhone : "");
        values.put(COL_Office_PHONE, officePhone != null ? officePhone : "");

        values.put(COL_EMAIL, email != null ? email : "");
        values.put(COL_WEBSITE, website != null ? website : "");
        values.put(COL_COMPANY, company != null ? company : "");
        values.put(COL_WORK_ADDRESS, workAddress != null ? workAddress : "");
        values.put(COL_ADDRESS, address != null ? address : "");
        values.put(COL_GROUP_NAME, groupName != null ? groupName : "");
        values.put(COL_CARD_TYPE, cardType != null ? cardType : "");

        values.put(COL_LINKEDIN, linkedin != null ? linkedin : "");
        values.put(COL_TWITTER, twitter != null ? twitter : "");
        values.put(COL_GITHUB, github != null ? github : "");
        values.put(COL_TAGLINE, tagline != null ? tagline : "");
        values.put(COL_QR_CODE, qrCode != null ? qrCode : "");


        // insert returns the new row id, or -1 when the row could not be written; the generated id
        // itself is not passed back to the caller.
        long result = db.insert(TABLE_NAME, null, values);
        return result != -1;
    }


    /**
     * Builds one CardModel per row of the card table. There is no ORDER BY, so the order is
     * whatever SQLite returns, and an empty table yields an empty list, never null.
     */
    public List<CardModel> getAllCards() {
        List<CardModel> cardList = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();

        String query = "SELECT * FROM " + TABLE_NAME;
        Cursor cursor = db.rawQuery(query, null);

        // moveToFirst is false for an empty result, which skips the do-while; without this check
        // the loop body would read from a cursor with no current row.
        if (cursor != null && cursor.moveToFirst()) {
            do {

                // Columns are looked up by name, so the column order produced by SELECT * does not
                // matter here.
                int id = cursor.getInt(cursor.getColumnIndex(COL_ID));
                String profileImage = cursor.getString(cursor.getColumnIndex(COL_PROFILE_IMAGE));
                String logoImage = cursor.getString(cursor.getColumnIndex(COL_LOGO_IMAGE));
                String firstName = cursor.getString(cursor.getColumnIndex(COL_FIRST_NAME));
                String lastName = cursor.getString(cursor.getColumnIndex(COL_LAST_NAME));
                String jobTitle = cursor.getString(cursor.getColumnIndex(COL_JOB_TITLE));
                String phone = cursor.getString(cursor.getColumnIndex(COL_PHONE));
                String altPhone = cursor.getString(cursor.getColumnIndex(COL_ALT_PHONE));
                String officePhone = cursor.getString(cursor.getColumnIndex(COL_Office_PHONE));
                String email = cursor.getString(cursor.getColumnIndex(COL_EMAIL));
                String website = cursor.getString(cursor.getColumnIndex(COL_WEBSITE));
                String company = cursor.getString(cursor.getColumnIndex(COL_COMPANY));
                String workAddress = cursor.getString(cursor.getColumnIndex(COL_WORK_ADDRESS));
                String address = cursor.getString(cursor.getColumnIndex(COL_ADDRESS));
                String groupName = cursor.getString(cursor.getColumnIndex(COL_GROUP_NAME));
                String cardType = cursor.getString(cursor.getColumnIndex(COL_CARD_TYPE));
                String linkedin = cursor.getString(cursor.getColumnIndex(COL_LINKEDIN));
                String twitter      = cursor.getString(cursor.getColumnIndex(COL_TWITTER));
                String github = cursor.getString(cursor.getColumnIndex(COL_GITHUB));
                String tagline = cursor.getString(cursor.getColumnIndex(COL_TAGLINE));
                String qrCodeBase64 = cursor.getString(cursor.getColumnIndex(COL_QR_CODE));

                // All arguments after id are Strings passed by position, so swapping two compiles
                // fine but puts values into the wrong fields; the order must match the CardModel
                // constructor exactly.
                CardModel cardData = new CardModel(
                        id, profileImage, logoImage, firstName, lastName,
                        jobTitle, phone, altPhone, officePhone,
                        email, website, company, workAddress,
                        address, groupName, cardType, linkedin, twitter, github, tagline, qrCodeBase64
                );

                cardList.add(cardData);

            } while (cursor.moveToNext());
        }
        // The cursor is closed only after the loop has copied every row into the list.
        if (cursor != null) cursor.close();

        return cardList;
    }






    /**
     * The row is chosen by the id argument; the card's own id field is not read. Every column is
     * overwritten, with null fields turned into "" as insertProfile does.
     */
    public boolean updateCard(int id, CardModel card) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(COL_PROFILE_IMAGE, card.getProfileImage() != null ? card.getProfileImage() : "");
        values.put(COL_LOGO_IMAGE, card.getLogo() != null ? card.getLogo() : "");
        values.put(COL_FIRST_NAME, card.getFirstName() != null ? card.getFirstName() : "");
        values.put(COL_LAST_NAME, card.getLastName() != null ? card.getLastName() : "");
        values.put(COL_JOB_TITLE, card.getJobTitle() != null ? card.getJobTitle() : "");
        values.put(COL_PHONE, card.getPhone() != null ? card.getPhone() : "");
        values.put(COL_ALT_PHONE, card.getAltPhone() != null ? card.getAltPhone() : "");
        values.put(COL_Office_PHONE, card.getOfficePhone() != null ? card.getOfficePhone() : "");
        values.put(COL_EMAIL, card.getEmail() != null ? card.getEmail() : "");
        values.put(COL_WEBSITE, card.getWebsite() != null ? card.getWebsite() : "");
        values.put(COL_COMPANY, card.getCompany() != null ? card.getCompany() : "");
        values.put(COL_WORK_ADDRESS, card.getWorkAddress() != null ? card.getWorkAddress() : "");
        values.put(COL_ADDRESS, card.getAddress() != null ? card.getAddress() : "");
        values.put(COL_GROUP_NAME, card.getGroupName() != null ? card.getGroupName() : "");
        values.put(COL_CARD_TYPE, card.getCardType() != null ? card.getCardType() : "");
        values.put(COL_LINKEDIN, card.getLinkedin() != null ? card.getLinkedin() : "");
        values.put(COL_TWITTER, card.getTwitter() != null ? card.getTwitter() : "");
        values.put(COL_GITHUB, card.getGithub() != null ? card.getGithub() : "");
        values.put(COL_TAGLINE, card.getTagline() != null ? card.getTagline() : "");
        values.put(COL_QR_CODE, card.getQrCodeBase64() != null ? card.getQrCodeBase64() : "");

        // update returns how many rows matched the id; that is 0 when no row has it, so the method
        // returns false and writes nothing.
        int result = db.update(TABLE_NAME, values, COL_ID + "=?", new String[]{String.valueOf(id)});
        db.close();
        return result > 0; // True if update successful
    }



    /**
     * id is the primary key, so at most one row is removed; false means no row had that id.
     */
    public boolean deleteCard(int id) {
        SQLiteDatabase db = this.getWritableDatabase();

        int rowsDeleted = db.delete(TABLE_NAME,
                COL_ID + "=?",
                new String[]{String.valueOf(id)});

        db.close();
        return rowsDeleted > 0;
    }


    /**
     * A duplicate or null name breaks the table's UNIQUE NOT NULL rule; insert then returns -1, so
     * this returns false instead of adding a second row.
     */
    public boolean insertGroup(String name) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME, name);
        long result = db.insert(TABLE_GROUP, null, values);
        db.close();
        return result != -1;
    }

    /**
     * Matches with SQLite's default "=" comparison, which is case-sensitive, so "Work" and "work"
     * count as different groups. moveToFirst is true only when at least one row matched.
     */
    public boolean groupExists(String name) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_GROUP, null, COLUMN_NAME + "=?", new String[]{name}, null, null, null);
        boolean exists = cursor.moveToFirst();
        cursor.close();
        return exists;
    }


    /**
     * Each GroupModel carries only the name; the group row's id column is not read.
     * getColumnIndexOrThrow throws IllegalArgumentException if the name column is absent from the
     * cursor.
     */
    public List<GroupModel> getAllGroupModels() {
        List<GroupModel> groupList = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(TABLE_GROUP, null, null, null, null, null, null);

        if (cursor != null && cursor.moveToFirst()) {
            do {
                String name = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_NAME));
                groupList.add(new GroupModel(name));
            } while (cursor.moveToNext());
        }
        if (cursor != null) cursor.close();

        db.close();
        return groupList;
    }


    /**
     * Finds the row by oldName and returns false if none matches. Cards keep their group name as
     * text in their own column, and that column is not touched here, so cards still hold oldName
     * after a rename.
     */
    public boolean updateGroup(String oldName, String newName) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME, newName);
        int result = db.update(TABLE_GROUP, values, COLUMN_NAME + "=?", new String[]{oldName});
        db.close();
        return result > 0; // true if updated
    }

    /**
     * Removes only the group row; cards whose group_name column holds this name keep it.
     */
    public boolean deleteGroup(String name) {
        SQLiteDatabase db = this.getWritableDatabase();
        int result = db.delete(TABLE_GROUP, COLUMN_NAME + "=?", new String[]{name});
        db.close();
        return result > 0; // true if deleted
    }


    /**
     * Returns false on an already empty table, because zero rows were deleted even though the
     * table ends up empty.
     */
    public boolean deleteAllGroups() {
        SQLiteDatabase db = this.getWritableDatabase();
        int result = db.delete(TABLE_GROUP, null, null); // removes all rows
        db.close();
        return result > 0;
    }

}

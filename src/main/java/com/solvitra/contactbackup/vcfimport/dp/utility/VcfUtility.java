/*
 * Converts between ez-vcard VCard objects and the Android contacts provider in both directions.
 * saveContacts has buildOperations turn the cards into one list of ContentProviderOperations,
 * using data for every row that hangs off a raw contact. It applies that list on the shared
 * single-thread SAVE_EXECUTOR and posts a toast with the outcome back to the UI thread.
 * readPhoneContacts walks all Data rows sorted by contact id and folds them into one card per
 * contact, reading columns by name through get. getFolder only resolves paths against the external
 * storage root.
 */
package com.solvitra.contactbackup.vcfimport.dp.utility;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.widget.Toast;

import com.solvitra.contactbackup.vcfimport.dp.R;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ezvcard.VCard;
import ezvcard.parameter.AddressType;
import ezvcard.parameter.EmailType;
import ezvcard.parameter.TelephoneType;
import ezvcard.property.Address;
import ezvcard.property.Email;
import ezvcard.property.Organization;
import ezvcard.property.StructuredName;
import ezvcard.property.Telephone;

/**
 * Moves vCards into and out of the phone's contacts.
 */
public class VcfUtility {
    /** Saves run here, one after another, off the main thread. */
    private static final ExecutorService SAVE_EXECUTOR = Executors.newSingleThreadExecutor();

    /** A folder of shared storage, relative to its root (see AppConstants). */
    public static File getFolder(String relativePath) {
        // Only builds the File; nothing is created or checked on disk here.
        return new File(Environment.getExternalStorageDirectory(), relativePath);
    }

    /**
     * Writes the cards into the phone's contacts in one batch on a background thread, then toasts
     * how many were saved, or that the save failed.
     */
    public static void saveContacts(final Activity activity, final ArrayList<VCard> cards) {
        // With a single worker, two saves started back to back run in call order and never
        // overlap.
        SAVE_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                String message;
                try {
                    // The whole list goes to the provider in one applyBatch call. The count in the
                    // message is the number of cards passed in, not a number read back from the
                    // results.
                    activity.getContentResolver().applyBatch(ContactsContract.AUTHORITY, buildOperations(cards));
                    message = cards.size() + " " + activity.getString(R.string.import_contacts_saved);
                } catch (Exception e) {
                    // Any exception, including a permission denial, ends in this one generic
                    // message.
                    message = activity.getString(R.string.import_save_failed);
                }
                final String text = message;
                // Toasts must be shown on the UI thread, so the message is posted there. The
                // activity reference is held until this runs.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }

    private static ArrayList<ContentProviderOperation> buildOperations(ArrayList<VCard> cards) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        for (VCard card : cards) {
            // This is the position the raw contact insert will take, and its data rows
            // back-reference it. For example, a first card with a name and two phones fills
            // operations 0 to 3, so the second card's index is 4.
            int index = ops.size();
            // Null account type and name insert the raw contact without an account. Allowing a
            // yield at the start of each contact lets the provider split a long batch between
            // contacts.
            ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                    .withValue(RawContacts.ACCOUNT_TYPE, null)
                    .withValue(RawContacts.ACCOUNT_NAME, null)
                    .withYieldAllowed(true).build());
            StructuredName name = card.getStructuredName();
            // Every card gets a name row, even without a structured name. In that case the display
            // name comes from SortUtility.getName, and the given and family names are null.
            ops.add(data(index, CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(CommonDataKinds.StructuredName.DISPLAY_NAME, SortUtility.getName(card))
                    .withValue(CommonDataKinds.StructuredName.GIVEN_NAME, name != null ? name.getGiven() : null)
                    .withValue(CommonDataKinds.StructuredName.FAMILY_NAME, name != null ? name.getFamily() : null).build());
            for (Telephone phone : card.getTelephoneNumbers()) {
                // HOME wins over WORK when both are present, and any other type set becomes
                // mobile. For example, {WORK, VOICE} maps to TYPE_WORK and {FAX} maps to
                // TYPE_MOBILE.
                int type = phone.getTypes().contains(TelephoneType.HOME) ? CommonDataKinds.Phone.TYPE_HOME
                        : phone.getTypes().contains(TelephoneType.WORK) ? CommonDataKinds.Phone.TYPE_WORK : CommonDataKinds.Phone.TYPE_MOBILE;
                ops.add(data(index, CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                        .withValue(CommonDataKinds.Phone.NUMBER, phone.getText())
                        .withValue(CommonDataKinds.Phone.TYPE, type).build());
            }
            for (Email email : card.getEmails()) {
                ops.add(data(index, CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                        .withValue(CommonDataKinds.Email.ADDRESS, email.getValue())
                        .withValue(CommonDataKinds.Email.TYPE, email.getTypes().contains(EmailType.WORK)
                                ? CommonDataKinds.Email.TYPE_WORK : CommonDataKinds.Email.TYPE_HOME).build());
            }
            // Each organisation gets its own row, but every row takes the card's first title.
            for (Organization organization : card.getOrganizations()) {
                ops.add(data(index, CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
                        .withValue(CommonDataKinds.Organization.COMPANY, organization.getValues().isEmpty() ? null : organization.getValues().get(0))
                        .withValue(CommonDataKinds.Organization.TITLE, card.getTitles().isEmpty() ? null : card.getTitles().get(0).getValue()).build());
            }
            // Every address is typed WORK or HOME; all other types fall to HOME.
            for (Address address : card.getAddresses()) {
                ops.add(data(index, CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
                        .withValue(CommonDataKinds.StructuredPostal.STREET, address.getStreetAddress())
                        .withValue(CommonDataKinds.StructuredPostal.CITY, address.getLocality())
                        .withValue(CommonDataKinds.StructuredPostal.REGION, address.getRegion())
                        .withValue(CommonDataKinds.StructuredPostal.POSTCODE, address.getPostalCode())
                        .withValue(CommonDataKinds.StructuredPostal.COUNTRY, address.getCountry())
                        .withValue(CommonDataKinds.StructuredPostal.TYPE, address.getTypes().contains(AddressType.WORK)
                                ? CommonDataKinds.StructuredPostal.TYPE_WORK : CommonDataKinds.StructuredPostal.TYPE_HOME).build());
            }
        }
        return ops;
    }

    /** A data row insert for the raw contact inserted by operation rawContactIndex. */
    private static ContentProviderOperation.Builder data(int rawContactIndex, String mimeType) {
        // When the batch runs, RAW_CONTACT_ID is filled with the id produced by the insert at
        // rawContactIndex, so that operation has to come earlier in the same batch.
        return ContentProviderOperation.newInsert(Data.CONTENT_URI)
                .withValueBackReference(Data.RAW_CONTACT_ID, rawContactIndex)
                .withValue(Data.MIMETYPE, mimeType);
    }

    /** The phone's contacts as vCards (name, numbers, e-mails, organisation, addresses), in contact order. */
    public static ArrayList<VCard> readPhoneContacts(Context context) {
        // Insertion order follows the first row seen for each id, and the query sorts by
        // CONTACT_ID, so the result comes out in ascending contact id order.
        LinkedHashMap<Long, VCard> cards = new LinkedHashMap<>();
        // The kind-specific names read below are aliases of these generic columns. Phone.NUMBER,
        // Email.ADDRESS and Organization.COMPANY are DATA1; GIVEN_NAME is DATA2 and FAMILY_NAME is
        // DATA3; STREET and TITLE are DATA4; CITY, REGION, POSTCODE and COUNTRY are DATA7 to
        // DATA10.
        String[] projection = {Data.CONTACT_ID, Data.DISPLAY_NAME, Data.MIMETYPE, Data.DATA1, Data.DATA2, Data.DATA3,
                Data.DATA4, Data.DATA7, Data.DATA8, Data.DATA9, Data.DATA10};
        // With no selection, every data kind comes back; kinds the if-chain does not name are
        // skipped.
        Cursor c = context.getContentResolver().query(Data.CONTENT_URI, projection, null, null, Data.CONTACT_ID);
        // A null cursor yields an empty list rather than an error.
        if (c == null) {
            return new ArrayList<>();
        }
        while (c.moveToNext()) {
            long id = c.getLong(c.getColumnIndexOrThrow(Data.CONTACT_ID));
            VCard card = cards.get(id);
            if (card == null) {
                card = new VCard();
                // The formatted name comes from the DISPLAY_NAME on the first row seen for the
                // contact.
                card.setFormattedName(get(c, Data.DISPLAY_NAME));
                cards.put(id, card);
            }
            String mime = get(c, Data.MIMETYPE);
            // DATA2 is the TYPE column for phone, e-mail and postal rows, and only those branches
            // use this value.
            int type = c.getInt(c.getColumnIndexOrThrow(Data.DATA2));
            if (CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(mime)) {
                StructuredName name = new StructuredName();
                name.setGiven(get(c, CommonDataKinds.StructuredName.GIVEN_NAME));
                name.setFamily(get(c, CommonDataKinds.StructuredName.FAMILY_NAME));
                // When a contact has several name rows, for example from several raw contacts, the
                // last one read replaces the earlier ones.
                card.setStructuredName(name);
            } else if (CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(mime)) {
                // Any type other than home or work, for example TYPE_OTHER, becomes CELL.
                card.addTelephoneNumber(get(c, CommonDataKinds.Phone.NUMBER), type == CommonDataKinds.Phone.TYPE_HOME ? TelephoneType.HOME
                        : type == CommonDataKinds.Phone.TYPE_WORK ? TelephoneType.WORK : TelephoneType.CELL);
            } else if (CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals(mime)) {
                card.addEmail(get(c, CommonDataKinds.Email.ADDRESS),
                        type == CommonDataKinds.Email.TYPE_WORK ? EmailType.WORK : EmailType.HOME);
            } else if (CommonDataKinds.Organization.CONTENT_ITEM_TYPE.equals(mime)) {
                // setOrganization replaces the previous value, so the last organisation row wins,
                // while titles accumulate across rows.
                card.setOrganization(get(c, CommonDataKinds.Organization.COMPANY));
                if (get(c, CommonDataKinds.Organization.TITLE) != null) {
                    card.addTitle(get(c, CommonDataKinds.Organization.TITLE));
                }
            } else if (CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE.equals(mime)) {
                Address address = new Address();
                address.setStreetAddress(get(c, CommonDataKinds.StructuredPostal.STREET));
                address.setLocality(get(c, CommonDataKinds.StructuredPostal.CITY));
                address.setRegion(get(c, CommonDataKinds.StructuredPostal.REGION));
                address.setPostalCode(get(c, CommonDataKinds.StructuredPostal.POSTCODE));
                address.setCountry(get(c, CommonDataKinds.StructuredPostal.COUNTRY));
                // Any postal type other than work becomes HOME.
                address.getTypes().add(type == CommonDataKinds.StructuredPostal.TYPE_WORK ? AddressType.WORK : AddressType.HOME);
                card.addAddress(address);
            }
        }
        c.close();
        return new ArrayList<>(cards.values());
    }

    /**
     * getColumnIndexOrThrow throws for a column outside the projection, so every name read through
     * here must alias a projected column.
     */
    private static String get(Cursor c, String column) {
        return c.getString(c.getColumnIndexOrThrow(column));
    }
}

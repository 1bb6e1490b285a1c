/*
 * Loads a contact's photo by phone number and crops it to a circle for display. loadCircularPhoto
 * finds the contact through PhoneLookup and first tries its photo URI. If there is no URI, it
 * reads the photo blob from the data table, then masks the result to a circle. When there is no
 * match, no photo, or an exception, it returns null.
 */
package com.solvitra.contactbackup.vcfimport.dp.widget.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import java.io.InputStream;

public class ContactPhotoUtil {

    /**
     * Returns null if no contact matches, the contact has no photo, or loading fails.
     */
    public static Bitmap loadCircularPhoto(Context ctx, String phoneNumber) {
        Bitmap photo = loadContactPhoto(ctx, phoneNumber);
        if (photo != null) {
            return getCircularBitmap(photo);
        }
        return null;
    }

    private static Bitmap loadContactPhoto(Context ctx, String phoneNumber) {
        try {
            // Encoding keeps characters such as '+' or '#' intact as a single path segment of the
            // lookup URI.
            Uri uri = Uri.withAppendedPath(
                    ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(phoneNumber)
            );

            Cursor contact = ctx.getContentResolver().query(uri,
                    new String[]{
                            ContactsContract.Contacts._ID,
                            ContactsContract.Contacts.PHOTO_URI
                    },
                    null, null, null);

            if (contact == null) return null;

            if (!contact.moveToFirst()) {
                contact.close();
                return null;
            }

            // Only the first matching row is used when several contacts share the number.
            long contactId = contact.getLong(
                    contact.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
            String photoUriString = contact.getString(
                    contact.getColumnIndexOrThrow(ContactsContract.Contacts.PHOTO_URI));

            contact.close();

            if (photoUriString != null && !TextUtils.isEmpty(photoUriString)) {
                Uri photoUri = Uri.parse(photoUriString);
                InputStream photoStream = ctx.getContentResolver()
                        .openInputStream(photoUri);
                if (photoStream != null) {
                    // A URI that opens but cannot be decoded returns null here, without falling
                    // back to the blob.
                    Bitmap photo = BitmapFactory.decodeStream(photoStream);
                    photoStream.close();
                    return photo;
                }
            }

            // Fallback: read the photo blob from the data table
            Cursor photoCursor = ctx.getContentResolver().query(
                    ContactsContract.Data.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Photo.PHOTO},
                    ContactsContract.Data.CONTACT_ID + "=? AND " +
                            ContactsContract.Data.MIMETYPE + "=?",
                    new String[]{String.valueOf(contactId),
                            ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE},
                    null);

            // Only the first photo row's blob is read; a missing row or a null blob ends with
            // null.
            if (photoCursor != null && photoCursor.moveToFirst()) {
                byte[] photoBytes = photoCursor.getBlob(0);
                photoCursor.close();

                if (photoBytes != null) {
                    return BitmapFactory.decodeByteArray(
                            photoBytes, 0, photoBytes.length);
                }
            } else if (photoCursor != null) {
                photoCursor.close();
            }

        } catch (Exception e) {
            // Exceptions such as a missing contacts permission or an I/O failure are printed, and
            // null is returned.
            e.printStackTrace();
        }
        return null;
    }

    private static Bitmap getCircularBitmap(Bitmap bitmap) {
        // Example: a 200x300 photo gives a 200x200 output. The source rect 0..200 takes the
        // top-left square, not the center.
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, size, size);
        paint.setAntiAlias(true);

        // Clears to fully transparent, so pixels outside the circle stay at alpha 0.
        canvas.drawARGB(0, 0, 0, 0);
        float radius = size / 2f;
        canvas.drawCircle(radius, radius, radius, paint);

        // SRC_IN keeps photo pixels only where the circle was drawn, which produces the round
        // crop.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }
}

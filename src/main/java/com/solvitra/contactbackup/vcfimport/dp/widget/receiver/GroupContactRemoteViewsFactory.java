/*
 * Supplies the rows of one group widget's contact grid. onDataSetChanged rebuilds the list of name
 * and phone pairs from "widget_contacts_<id>" in "widget_prefs" and reloads the group name;
 * getCount and getViewAt read that list, which stays empty until a reload. Each row looks up the
 * contact's photo by phone number, caches it as a PNG, crops it round and applies the look saved
 * for the widget. It also attaches a fill-in intent that the provider's ContactPopupActivity
 * template completes.
 */
package com.solvitra.contactbackup.vcfimport.dp.widget.receiver;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import com.solvitra.contactbackup.vcfimport.dp.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class GroupContactRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {

    private final Context context;
    /**
     * These fields are this factory's own and overwritten on each getViewAt and onDataSetChanged.
     */
    public String photoPath;
    /**
     * Each entry has exactly two parts, name then phone; only onDataSetChanged adds to it.
     */
    private final List<String[]> contacts = new ArrayList<>();
    /**
     * The widget whose "_" plus id keys this factory reads.
     */
    private final int widgetId;
    public String name,phoneNumber,groupName;

    /**
     * The widget id comes from the intent's EXTRA_APPWIDGET_ID, which GroupContactWidgetProvider
     * puts on it.
     */
    public GroupContactRemoteViewsFactory(Context context, Intent intent) {
        this.context = context;
        // Without the extra the id is INVALID_APPWIDGET_ID, and every key built from widgetId then
        // uses that value.
        widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
    }

    @Override
    public void onCreate() {}

    @Override
    public void onDataSetChanged() {
        // Cleared first so a reload replaces the rows instead of appending to them.
        contacts.clear();

        SharedPreferences prefs = context.getSharedPreferences("widget_prefs", Context.MODE_PRIVATE);
        String raw = prefs.getString("widget_contacts_" + widgetId, "");
        // Entries are separated by ";;", e.g. "Ann::555;;Bob::777" gives two items; an empty
        // string gives one empty item, which is skipped below.
        String[] items = raw.split(";;");

        for (String item : items) {
            if (item.trim().isEmpty()) continue;
            String[] parts = item.split("::");
            // Items without exactly one "::" are dropped. "Ann" and "Ann::1::2" are skipped, and
            // so is "Ann::", since split drops the trailing empty part.
            if (parts.length == 2) {
                contacts.add(parts);
            }
        }

        // Put on each row's click intent.
        groupName = prefs.getString("widget_group_name_" + widgetId, "");
        Log.d("GROUP_NAME", "Received groupName: " + groupName);
    }

    @Override
    public void onDestroy() {
        contacts.clear();
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {

        String[] contact = contacts.get(position);
        name = contact[0];
        phoneNumber = contact.length > 1 ? contact[1] : "";

        RemoteViews row = new RemoteViews(context.getPackageName(), R.layout.item_widget_contact);
        row.setTextViewText(R.id.tvContactName, name);

        Bitmap contactPhoto = null;

        // There is no photo lookup for an empty phone number; the row gets the default icon.
        if (!TextUtils.isEmpty(phoneNumber)) {
            contactPhoto = loadContactPhoto(phoneNumber);
        }

        // Reset per row so a path cached for an earlier row never reaches this row's intent.
        photoPath = null;

        if (contactPhoto != null) {
            // Save to temp file (optional)
            try {
                File cacheDir = context.getCacheDir();
                // There is one file per phone number, e.g. "contact_555.png", and rows with the
                // same number overwrite that file each time they are built.
                File photoFile = new File(cacheDir, "contact_" + phoneNumber + ".png");
                FileOutputStream fos = new FileOutputStream(photoFile);
                contactPhoto.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();
                photoPath = photoFile.getAbsolutePath();
            } catch (IOException e) {
                e.printStackTrace();
            }

            Bitmap circular = getCircularBitmap(contactPhoto);
            row.setImageViewBitmap(R.id.ivContactProfile, circular);

        } else {
            // Default icon
            Drawable drawable = ContextCompat.getDrawable(context, R.drawable.user_icn);
            if (drawable != null) {
                Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                        drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                drawable.draw(canvas);
                row.setImageViewBitmap(R.id.ivContactProfile, bitmap);
            }
        }

        // Prepare click intent
        Intent fillInIntent = new Intent();
        fillInIntent.putExtra("contact_name", name);
        fillInIntent.putExtra("phone_number", phoneNumber);
        if (photoPath != null) {
            fillInIntent.putExtra("photo_path", photoPath);  // Path to saved PNG
        }
        fillInIntent.putExtra("groupName", groupName);
        fillInIntent.putExtra("widget_id", widgetId);

        row.setOnClickFillInIntent(R.id.llContactItem, fillInIntent);

        // The look saved by WidgetConfigureActivity, as its preview draws it.
        SharedPreferences prefs = context.getSharedPreferences("widget_prefs", Context.MODE_PRIVATE);
        String id = "_" + widgetId;
        // Styling applies only when keys were saved for this widget, and text_color gates both the
        // text color and the background. The alpha runs 0 to 1 and is scaled to 0 to 255, e.g. 0.5
        // gives Math.round(127.5) = 128; a missing alpha means fully opaque.
        if (prefs.contains("text_color" + id)) {
            row.setTextColor(R.id.tvContactName, prefs.getInt("text_color" + id, 0));
            row.setInt(R.id.tvContactName, "setBackgroundColor", ColorUtils.setAlphaComponent(prefs.getInt("background_color" + id, 0),
                    Math.round(prefs.getFloat("background_alpha" + id, 1f) * 255)));
        }
        // The frame is the saved drawable set as the photo's background. Padding of border_size on
        // every side keeps it visible around the photo, e.g. 8 gives 8 pixels each way.
        if (prefs.contains("frame_drawable" + id)) {
            int border = prefs.getInt("border_size" + id, 0);
            row.setInt(R.id.ivContactProfile, "setBackgroundResource", prefs.getInt("frame_drawable" + id, 0));
            row.setViewPadding(R.id.ivContactProfile, border, border, border, border);
            // RemoteViews can tint a background from Android 12 on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                row.setColorStateList(R.id.ivContactProfile, "setBackgroundTintList",
                        ColorStateList.valueOf(prefs.getInt("border_color" + id, 0)));
            }
        }
        return row;
    }

    /**
     * Finds the first contact whose number matches through PhoneLookup and tries its PHOTO_URI
     * stream, then the Photo.PHOTO blob in the Data table for that contact id. Once the PHOTO_URI
     * stream opens, its decode result is returned even if null, so the blob is tried only when
     * PHOTO_URI is null or no stream opens. Any exception gives null.
     */
    private Bitmap loadContactPhoto(String phoneNumber) {
        try {
            Uri lookupUri = Uri.withAppendedPath(
                    ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(phoneNumber)
            );

            String[] projection = new String[]{
                    ContactsContract.PhoneLookup._ID,
                    ContactsContract.PhoneLookup.PHOTO_URI
            };

            Cursor cursor = context.getContentResolver().query(lookupUri, projection, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    long contactId = cursor.getLong(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));
                    String photoUri = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup.PHOTO_URI));
                    cursor.close();

                    if (photoUri != null) {
                        // Try normal PHOTO_URI
                        try (InputStream stream = context.getContentResolver().openInputStream(Uri.parse(photoUri))) {
                            if (stream != null) {
                                return BitmapFactory.decodeStream(stream);
                            }
                        }
                    }

                    // Try getting contact photo via contactId
                    Cursor dataCursor = context.getContentResolver().query(
                            ContactsContract.Data.CONTENT_URI,
                            new String[]{ContactsContract.CommonDataKinds.Photo.PHOTO},
                            ContactsContract.Data.CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "=?",
                            new String[]{String.valueOf(contactId), ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE},
                            null
                    );

                    if (dataCursor != null && dataCursor.moveToFirst()) {
                        // Column 0 is the only projected column, the photo blob.
                        byte[] photoBytes = dataCursor.getBlob(0);
                        dataCursor.close();
                        if (photoBytes != null) {
                            return BitmapFactory.decodeByteArray(photoBytes, 0, photoBytes.length);
                        }
                    } else if (dataCursor != null) {
                        dataCursor.close();
                    }
                } else {
                    cursor.close();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null; // fallback: no photo
    }

    /**
     * Unlike ContactWidgetProvider's version, the source and target rects are the same
     * size-by-size square, so the image is not scaled: a 200x300 photo keeps its top 200 rows, cut
     * to a circle.
     */
    private Bitmap getCircularBitmap(Bitmap bitmap) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, size, size);
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        float radius = size / 2f;
        canvas.drawCircle(radius, radius, radius, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * A null loading view lets the host use its default one, and every row uses the single item
     * layout, hence one view type.
     */
    @Override public RemoteViews getLoadingView() { return null; }
    @Override public int getViewTypeCount() { return 1; }
    @Override public long getItemId(int position) { return position; }
    @Override public boolean hasStableIds() { return true; }
}

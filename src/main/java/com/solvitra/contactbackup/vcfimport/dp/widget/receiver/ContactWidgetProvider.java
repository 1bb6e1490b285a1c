/*
 * Draws home-screen widgets that each show one contact's name and round photo and open
 * ContactInfoActivity when tapped. Each widget id's contact lives under "<id>_name", "<id>_phone",
 * "<id>_photo" and "<id>_id" in "widget_contact_prefs". onUpdate reads those keys back with
 * defaults and passes them to updateWidget, and onDeleted removes them. updateWidget is static, so
 * ContactWidgetConfigureReceiver can call it directly with fresh values.
 */
package com.solvitra.contactbackup.vcfimport.dp.widget.receiver;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;
import android.widget.RemoteViews;

import com.solvitra.contactbackup.vcfimport.dp.R;
import com.solvitra.contactbackup.vcfimport.dp.contacts.activity.ContactInfoActivity;

import java.io.InputStream;

public class ContactWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        // Each id is drawn from its own "<id>_" keys in "widget_contact_prefs", the ones
        // ContactWidgetConfigureReceiver writes and onDeleted removes.
        SharedPreferences prefs = context.getSharedPreferences("widget_contact_prefs", Context.MODE_PRIVATE);
        for (int appWidgetId : appWidgetIds) {
            // Missing keys give "Unknown", an empty phone and photo, and contact id -1, so a
            // widget that was never configured still draws, with the default image.
            String name = prefs.getString(appWidgetId + "_name", "Unknown");
            String phone = prefs.getString(appWidgetId + "_phone", "");
            String photoUri = prefs.getString(appWidgetId + "_photo", "");
            long contactId = prefs.getLong(appWidgetId + "_id", -1);
            updateWidget(context, appWidgetManager, appWidgetId, name, phone, photoUri, contactId);
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        SharedPreferences.Editor editor = context.getSharedPreferences("widget_contact_prefs", Context.MODE_PRIVATE).edit();
        // Only the keys of the deleted ids are dropped; other widgets' entries stay.
        for (int appWidgetId : appWidgetIds) {
            editor.remove(appWidgetId + "_name");
            editor.remove(appWidgetId + "_phone");
            editor.remove(appWidgetId + "_photo");
            editor.remove(appWidgetId + "_id");
        }
        editor.apply();
    }

    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId,
                                    String name, String phone, String photoUri, long contactId) {

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.appwidget_contact);

        views.setTextViewText(R.id.widget_contact_name, name != null ? name : "Unknown");

        // Load photo
        Bitmap bitmap = null;
        try {
            // A saved photo URI wins; the contact id is used only when the URI is null or empty.
            if (photoUri != null && !photoUri.isEmpty()) {
                Uri uri = Uri.parse(photoUri);
                InputStream is = context.getContentResolver().openInputStream(uri);
                if (is != null) {
                    bitmap = BitmapFactory.decodeStream(is);
                    is.close();
                }
            } else if (contactId != -1) {
                Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
                // The true argument asks for the high-resolution photo when the contact has one.
                InputStream is = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), contactUri, true);
                if (is != null) {
                    bitmap = BitmapFactory.decodeStream(is);
                    is.close();
                }
            }
        } catch (Exception e) {
            Log.e("Widget", "Photo load error: " + e.getMessage());
        }

        if (bitmap != null) {
            views.setImageViewBitmap(R.id.widget_contact_image, getCircularBitmap(bitmap));
        } else {
            views.setImageViewResource(R.id.widget_contact_image, R.drawable.user); // default
        }

        // Open ContactInfoActivity when widget is clicked
        Intent intent = new Intent(context, ContactInfoActivity.class);
        // These are the same extra names ContactWidgetConfigureReceiver reads, so the activity
        // gets the values this widget was drawn from.
        intent.putExtra("contact_name", name);
        intent.putExtra("contact_no", phone);
        intent.putExtra("contact_photo", photoUri);
        intent.putExtra("contact_id", contactId);
        // Using the widget id as request code keeps one PendingIntent per widget. Intents that
        // differ only in extras would otherwise match, and FLAG_UPDATE_CURRENT would give every
        // widget the last contact's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.widget_layout, pendingIntent);

        // Refresh widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * The square's side is the shorter edge. Because the source rect is null, the whole bitmap is
     * scaled into that square, so a 200x300 photo is squeezed to 200x200 rather than cropped.
     */
    private static Bitmap getCircularBitmap(Bitmap bitmap) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, size, size);
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        // SRC_IN keeps photo pixels only where the opaque circle was drawn, leaving the corners
        // transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, null, rect, paint);
        return output;
    }
}

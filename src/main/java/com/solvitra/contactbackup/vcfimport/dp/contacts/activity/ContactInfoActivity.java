/*
 * Reads the four contact extras in init, shows the name and phone, then either loads the photo URI
 * into a circle with Glide or draws initials on a coloured oval. When a contact id was sent, the
 * e-mail and postal address are each queried from the Contacts provider and shown only if found.
 * The add-widget button passes the same four extras to ContactWidgetConfigureReceiver through the
 * pin request's success broadcast.
 */
package com.solvitra.contactbackup.vcfimport.dp.contacts.activity;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.solvitra.contactbackup.vcfimport.dp.R;
import com.solvitra.contactbackup.vcfimport.dp.appads.AdNetworkClass;
import com.solvitra.contactbackup.vcfimport.dp.contacts.adapter.ContactAdapter;
import com.solvitra.contactbackup.vcfimport.dp.widget.receiver.ContactWidgetConfigureReceiver;
import com.solvitra.contactbackup.vcfimport.dp.widget.receiver.ContactWidgetProvider;

/**
 * One contact from the extras contact_name, contact_no, contact_photo, contact_id (the list and the
 * widget both send them); e-mail and address are read by contact id. Can pin the contact's widget.
 */
public class ContactInfoActivity extends AppCompatActivity {

    /** Sent by the list; when absent (from the widget) the colour comes from the name as in ContactAdapter. */
    public static final String EXTRA_AVATAR_COLOR = "avatar_color";

    TextView back, tvName, tvPhone, tvEmail, tvAddress, tvInitials, addWidget;
    ImageView imgPhoto;
    FrameLayout avatar;
    Animation pushAnimation;
    String name, phone, photo;
    /**
     * -1 means no id was sent; then no provider query runs.
     */
    long contactId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_info);
        pushAnimation = AnimationUtils.loadAnimation(this, R.anim.view_push);
        init();
    }

    private void init() {
        back = findViewById(R.id.contacts_info_back);
        tvName = findViewById(R.id.contacts_info_name);
        tvPhone = findViewById(R.id.contacts_info_phone);
        tvEmail = findViewById(R.id.contacts_info_email);
        tvAddress = findViewById(R.id.contacts_info_address);
        tvInitials = findViewById(R.id.contacts_info_initials);
        imgPhoto = findViewById(R.id.contacts_info_photo);
        avatar = findViewById(R.id.contacts_info_avatar);
        addWidget = findViewById(R.id.contacts_add_widget);

        name = getIntent().getStringExtra("contact_name");
        phone = getIntent().getStringExtra("contact_no");
        photo = getIntent().getStringExtra("contact_photo");
        contactId = getIntent().getLongExtra("contact_id", -1);

        tvName.setText(name);
        tvPhone.setText(phone);

        // An empty photo string is treated the same as no photo.
        if (photo != null && !photo.isEmpty()) {
            imgPhoto.setVisibility(View.VISIBLE);
            tvInitials.setVisibility(View.GONE);
            Glide.with(this).load(Uri.parse(photo)).circleCrop().into(imgPhoto);
        } else {
            imgPhoto.setVisibility(View.GONE);
            tvInitials.setVisibility(View.VISIBLE);
            tvInitials.setText(ContactAdapter.getInitials(name));
            int[] colors = getResources().getIntArray(R.array.avatar_colors);
            // The colour index is the absolute hash modulo the palette size: a hash of 23 with 8
            // colours picks index 7. String.valueOf turns a null name into the text "null", so
            // hashing does not throw.
            int nameColor = colors[Math.abs(String.valueOf(name).hashCode()) % colors.length];
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.OVAL);
            // The colour sent by the list wins, so the avatar matches the row it came from; the
            // name-based colour is only the fallback.
            drawable.setColor(getIntent().getIntExtra(EXTRA_AVATAR_COLOR, nameColor));
            avatar.setBackground(drawable);
        }

        if (contactId != -1) {
            // showIfKnown only ever makes a view visible, so a missing value leaves the view as
            // the layout defines it.
            showIfKnown(tvEmail, firstValue(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                    ContactsContract.CommonDataKinds.Email.ADDRESS));
            showIfKnown(tvAddress, firstValue(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI,
                    ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS));
        }

        back.setOnClickListener(v -> {
            back.startAnimation(pushAnimation);
            onBackPressed();
        });
        addWidget.setOnClickListener(v -> {
            addWidget.startAnimation(pushAnimation);
            addToHomeScreen();
        });
    }

    /** Asks the launcher to pin ContactWidgetProvider; on success ContactWidgetConfigureReceiver binds this contact. */
    private void addToHomeScreen() {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        // Pinning needs Android 8.0 or later and a launcher that supports it; otherwise only a
        // toast is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && appWidgetManager.isRequestPinAppWidgetSupported()) {
            Intent intent = new Intent(this, ContactWidgetConfigureReceiver.class);
            intent.putExtra("contact_name", name);
            intent.putExtra("contact_no", phone);
            intent.putExtra("contact_photo", photo);
            intent.putExtra("contact_id", contactId);
            // With request code 0 and FLAG_UPDATE_CURRENT, a newer request replaces the extras of
            // an earlier pending one, so the latest contact's data is what gets delivered.
            PendingIntent successCallback = PendingIntent.getBroadcast(this, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            appWidgetManager.requestPinAppWidget(new ComponentName(this, ContactWidgetProvider.class), null, successCallback);
        } else {
            Toast.makeText(this, "Pinning not supported on this device.", Toast.LENGTH_SHORT).show();
        }
    }

    private String firstValue(Uri uri, String column) {
        String value = null;
        // The selection matches every row of that contact, and with no sort order, moveToFirst
        // takes whichever row the provider returns first, so only one e-mail or address is shown.
        Cursor cursor = getContentResolver().query(uri, new String[]{column},
                ContactsContract.Data.CONTACT_ID + "=?", new String[]{String.valueOf(contactId)}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) value = cursor.getString(0);
            // The cursor is closed after the one read; a null cursor or no rows leaves value null.
            cursor.close();
        }
        return value;
    }

    private void showIfKnown(TextView view, String value) {
        if (value != null && !value.isEmpty()) {
            view.setText(value);
            view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The banner is reloaded on every resume, so it follows changes in purchase state or
        // connectivity.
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

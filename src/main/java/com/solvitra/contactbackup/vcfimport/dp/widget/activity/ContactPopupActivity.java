/*
 * Shows a popup 80% of the screen wide, anchored to the bottom, for one contact and offers ways to
 * reach it. The phone number, name and photo path arrive as intent extras and are displayed first;
 * the number is then looked up in the contacts provider to replace the photo and fetch an email
 * address. The contact buttons are made visible and wired only at the end of that lookup, so
 * onCreate has to run initViews, extractIntentData and the lookup in that order. A NO_ANIMATION
 * extra suppresses the opening and closing transitions.
 */
package com.solvitra.contactbackup.vcfimport.dp.widget.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.solvitra.contactbackup.vcfimport.dp.R;

import java.io.InputStream;

public class ContactPopupActivity extends AppCompatActivity {

    String photoPath, from;
    private String phoneNumber, contactName, email;
    private ImageView imgContact, btnCall, btnSMS, btnWhatsApp, btnTelegram, btnEmail;
    ImageView closeBtn;
    TextView tvContactName, tvPhoneNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_popup);

        // Read here for the opening; the close button and finish read the extra again so closing
        // skips its transition too.
        boolean noAnimation = getIntent() != null &&
                getIntent().getBooleanExtra("NO_ANIMATION", false);

        if (noAnimation) {
            overridePendingTransition(0, 0);
        }

        Window window = getWindow();
        if (window != null) {
            // For example, a 1080 px wide display gives 864 px, with the height fitting the
            // content.
            int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.8);
            window.setLayout(width, LinearLayout.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM);

            if (noAnimation) {
                // Also removes the window's own animation style, so no window enter or exit
                // animation plays.
                window.setWindowAnimations(0);
            }
        }

        initViews();
        extractIntentData();
        loadContactInfoFromPhoneNumber();
    }

    private void initViews() {
        imgContact = findViewById(R.id.imgContact);
        btnCall = findViewById(R.id.btnCall);
        btnSMS = findViewById(R.id.btnSMS);
        btnWhatsApp = findViewById(R.id.btnWhatsApp);
        btnTelegram = findViewById(R.id.btnTelegram);
        btnEmail = findViewById(R.id.btnEmail);
        tvContactName = findViewById(R.id.tvContactName);
        tvPhoneNumber = findViewById(R.id.tvPhoneNumber);
        closeBtn = findViewById(R.id.closeBtn);

        closeBtn.setOnClickListener(v -> {
            if (getIntent() != null &&
                    getIntent().getBooleanExtra("NO_ANIMATION", false)) {
                overridePendingTransition(0, 0);
            }
            finish();
        });
    }

    private void extractIntentData() {

        // Every extra is optional: a missing name or number hides its text view, and a missing or
        // empty photo path shows the default user image.
        phoneNumber = getIntent().getStringExtra("phone_number");
        contactName = getIntent().getStringExtra("contact_name");
        photoPath = getIntent().getStringExtra("photo_path");
        from = getIntent().getStringExtra("popup");

        Log.d("ContactPopupActivity", "Phone Number: " + phoneNumber);
        Log.d("ContactPopupActivity", "Contact Name: " + contactName);
        Log.d("ContactPopupActivity", "Photo Path: " + photoPath);

        if (photoPath != null && !photoPath.isEmpty()) {
            // Glide loads the path asynchronously with a circular crop, showing user_icn while
            // loading or if the load fails.
            Glide.with(this)
                    .load(photoPath)
                    .placeholder(R.drawable.user_icn)
                    .error(R.drawable.user_icn)
                    .circleCrop()
                    .into(imgContact);
        } else {
            imgContact.setImageResource(R.drawable.user);
        }

        if (contactName != null) {
            tvContactName.setText(contactName);
        } else {
            tvContactName.setVisibility(View.GONE);
        }

        if (phoneNumber != null) {
            tvPhoneNumber.setText(phoneNumber);
        } else {
            tvPhoneNumber.setVisibility(View.GONE);
        }
    }

    private void loadContactInfoFromPhoneNumber() {
        // With no number there is nothing to look up, and showButtons is never reached, so no
        // button gets a click listener.
        if (phoneNumber == null || phoneNumber.isEmpty()) return;

        // Uri.encode escapes characters such as # or spaces so the number stays a single path
        // segment of the filter URI.
        Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(phoneNumber));
        Cursor cursor = getContentResolver().query(lookupUri,
                new String[]{ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.PHOTO_URI},
                null, null, null);

        // The lookup's photo or icon below stands, so a Glide load of the extras' photo still on
        // its way is cancelled.
        Glide.with(this).clear(imgContact);
        // -1 marks that no contact matched, which skips the email query below.
        long contactId = -1;
        // Only the first matching contact is used when several share the number.
        if (cursor != null && cursor.moveToFirst()) {
            contactId = cursor.getLong(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));
            String photoUri = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup.PHOTO_URI));

            if (photoUri != null) {
                // try-with-resources closes the photo stream; a read error is only printed,
                // leaving the view as the clear above left it.
                try (InputStream is = getContentResolver().openInputStream(Uri.parse(photoUri))) {
                    if (is != null) {
                        Bitmap bitmap = BitmapFactory.decodeStream(is);
                        imgContact.setImageBitmap(bitmap);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // A matched contact without a photo gets the generic icon even when the extras
                // supplied a photo path.
                imgContact.setImageResource(R.drawable.user_icn);
            }
            cursor.close();
        } else {
            if (cursor != null) cursor.close();
            imgContact.setImageResource(R.drawable.user_icn);
        }

        if (contactId != -1) {
            // A null projection fetches every column; only DATA of the first email row is kept, so
            // a contact with several addresses offers just one.
            Cursor emailCursor = getContentResolver().query(
                    ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                    null,
                    ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
                    new String[]{String.valueOf(contactId)},
                    null);
            if (emailCursor != null && emailCursor.moveToFirst()) {
                email = emailCursor.getString(emailCursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Email.DATA));
                emailCursor.close();
            } else if (emailCursor != null) {
                emailCursor.close();
            }
        }

        // Runs after email is resolved, because showButtons decides the email button's visibility
        // from it.
        showButtons();
    }

    private void showButtons() {
        if (phoneNumber != null) {
            btnCall.setVisibility(View.VISIBLE);
            // ACTION_DIAL only opens the dialer with the number filled in; it places no call by
            // itself.
            btnCall.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber))));

            btnSMS.setVisibility(View.VISIBLE);
            // smsto with ACTION_SENDTO limits handlers to messaging apps, addressed to this
            // number.
            btnSMS.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneNumber))));

            // The WhatsApp button appears only when that package is installed; it shares a plain
            // text message through that app.
            if (isAppInstalled("com.whatsapp")) {
                btnWhatsApp.setVisibility(View.VISIBLE);
                btnWhatsApp.setOnClickListener(v -> {
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("text/plain");
                    i.setPackage("com.whatsapp");
                    i.putExtra(Intent.EXTRA_TEXT, "Hi!");
                    startActivity(i);
                });
            }

            btnTelegram.setVisibility(View.VISIBLE);
            btnTelegram.setOnClickListener(v -> {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tg://resolve?phone=" + phoneNumber));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(this, "Telegram not installed.", Toast.LENGTH_SHORT).show();
                }
            });
        }

        // email is set only when the lookup found a contact with at least one email row.
        if (email != null) {
            btnEmail.setVisibility(View.VISIBLE);
            btnEmail.setOnClickListener(v -> {
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                // mailto with ACTION_SENDTO restricts handlers to email apps, with a preset
                // subject.
                intent.setData(Uri.parse("mailto:" + email));
                intent.putExtra(Intent.EXTRA_SUBJECT, "Hello");
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(this, "No email app installed.", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, which
     * becomes false here.
     */
    private boolean isAppInstalled(String packageName) {
        try {
            getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void makePopupDraggable(View popupView) {
        final float[] dX = new float[1];
        final float[] dY = new float[1];

        popupView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        dX[0] = v.getX() - event.getRawX();
                        dY[0] = v.getY() - event.getRawY();
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        float newX = event.getRawX() + dX[0];
                        float newY = event.getRawY() + dY[0];
                        if (newX < 0) newX = 0;
                        if (newY < 0) newY = 0;
                        v.setX(newX);
                        v.setY(newY);
                        return true;
                    default:
                        return false;
                }
            }
        });
    }

    @Override
    public void finish() {
        // overridePendingTransition has to follow super.finish to replace the closing animation;
        // with NO_ANIMATION set, none plays.
        super.finish();
        if (getIntent() != null &&
                getIntent().getBooleanExtra("NO_ANIMATION", false)) {
            overridePendingTransition(0, 0);
        }
    }
}

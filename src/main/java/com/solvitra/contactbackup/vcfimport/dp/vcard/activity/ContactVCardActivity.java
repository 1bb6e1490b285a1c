/*
 * Lets the user build or edit a business card: form fields are mirrored live into a preview
 * inflated from one of ten card layouts, and the result is written to a local database through
 * DatabaseHelper. onCreate runs init (views, layout choice, click handlers) and then
 * initialization (text watchers) before an incoming CardModel is copied into the fields, so the
 * watchers also fill the string fields that saving reads. Picked images come back through
 * onActivityResult, keyed by request code, and the group name comes back through an ActivityResult
 * launcher. Contact import queries the contacts provider and builds a vCard QR, whose PNG is kept
 * as Base64. Ads are loaded on create, on resume and on back.
 */
package com.solvitra.contactbackup.vcfimport.dp.vcard.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.solvitra.contactbackup.vcfimport.dp.EUGeneralHelper;
import com.solvitra.contactbackup.vcfimport.dp.Pref;
import com.solvitra.contactbackup.vcfimport.dp.R;
import com.solvitra.contactbackup.vcfimport.dp.appads.AdNetworkClass;
import com.solvitra.contactbackup.vcfimport.dp.appads.MyInterstitialAdsManager;
import com.solvitra.contactbackup.vcfimport.dp.vcard.helper.DatabaseHelper;
import com.solvitra.contactbackup.vcfimport.dp.vcard.model.CardModel;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;

public class ContactVCardActivity extends AppCompatActivity {
    /**
     * onActivityResult compares these request codes to decide whether a picked image becomes the
     * photo or the logo. The contact picker uses the separate literal 101, so a contact result
     * matches neither of them.
     */
    private static final int REQUEST_PICK_IMAGES = 102; // Profile image
    private static final int REQUEST_PICK_LOGO = 103;   // Logo image
    private static final String TAG = "ContactVCardActivity";
    ImageView back_btn, btnSave, ivQr, ivImport;
    RelativeLayout rlCard, uploadLogo, uploadPhoto;
    CircleImageView imgProfile, imgLogo;
    /**
     * Uris of the chosen photo and logo. Saving stores their string form, or an empty string while
     * they are still null.
     */
    Uri profileImageUri, logoUri;
    String groupName;
    LinearLayout llGroup;
    TextView tvGroupName;
    /**
     * True when the caller passed FromEdit. In that case Save updates the row named by the card_id
     * extra instead of inserting a new one.
     */
    boolean fromEdit;
    //initialization
    EditText etFirstName;
    EditText etLastName;
    EditText etJobTitle;
    EditText etPhone;
    EditText etAltPhone;
    EditText etOfficePhone;
    EditText etEmail;
    EditText etWebsite;
    EditText etCompany;
    EditText etWorkAddress;
    EditText etAddress;
    EditText etLinkedIn;
    EditText etTwitter;
    EditText etGitHub;
    EditText etTagline;
    String officePhone;
    /**
     * These are the values that saveProfileData and updateProfileData persist. Most are filled by
     * the text watchers in initialization, while linkedIn, twitter, github and tagline are read
     * again on the Save click. qrBase64 comes from the incoming card or from generateContactQR,
     * and otherwise it stays null.
     */
    String phone, altPhone, email, address, company, website, lastName, firstName, jobTitle, workAddress, cardType,
            linkedIn, twitter, github, tagline, qrBase64;
    // card preview views
    TextView tvCardName;
    TextView tvCardJobTitle;
    CircleImageView cardImageProfile;
    CircleImageView cardPhoto;
    TextView tvCardPhone;
    TextView tvCardAltPhone;
    TextView tvCardEmail;
    TextView tvCardWeb;
    TextView tvCardAddress;
    TextView tvCardCompany;
    /**
     * The last QR image that was decoded or generated. ivQr shows it, and qrBase64 holds its
     * encoded form.
     */
    Bitmap qrBitmap;
    View cardView;
    /**
     * Card design index from the designType extra, 0 when the extra is absent. It picks the
     * preview layout and is saved as the card type string, so design 3 is stored as "3".
     */
    int viewType;
    Animation pushAnimation;
    /**
     * Card passed in as the card_data extra; null means the user is creating a new card.
     */
    CardModel card;
    Pref pref;
    DatabaseHelper dbHelper;
    MyInterstitialAdsManager interstitialAdManager;

    /**
     * Opens AddGroupActivity and receives the picked group name. It is registered in onCreate
     * because the AndroidX result API requires registration before the activity is started.
     */
    private ActivityResultLauncher<Intent> addGroupLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_vcard);
        pushAnimation = AnimationUtils.loadAnimation(this, R.anim.view_push);
        pref = new Pref();
        dbHelper = new DatabaseHelper(this);
        init();
        initialization();
        // The card is loaded only after init and initialization have run. That way the setText
        // calls below fire the watchers and copy the card into the string fields that saving uses.
        card = getIntent().getParcelableExtra("card_data");
        Log.d(TAG, "onCreate: "+card);
        fromEdit = getIntent().getBooleanExtra("FromEdit", false);

        if (card != null) {
            groupName = card.getGroupName();
            tvGroupName.setText(groupName);

            // The stored full name is split on single spaces. The first word becomes the first
            // name and the last word becomes the last name, so "Ana Maria Lopez" yields "Ana" and
            // "Lopez" and the middle word is dropped. A one-word name leaves the last name empty.
            String fullName = card.getFullName().trim(); // Trim extra spaces
            String[] names = fullName.split(" ");
            String firstName = names.length > 0 ? names[0] : "";
            String lastName = names.length > 1 ? names[names.length - 1] : "";
            try {
                // A stored photo string is reused as the Uri, so an edit that leaves the photo
                // alone saves the same value. With no photo, the preview's photo slot is hidden.
                if (card.getProfileImage() != null) {
                    profileImageUri = Uri.parse(card.getProfileImage());
                    // Glide loads the same source into the form thumbnail and into the card
                    // preview.
                    Glide.with(this).load(card.getProfileImage()).into(imgProfile);
                    Glide.with(this).load(card.getProfileImage()).into(cardPhoto);
                } else {
                    cardPhoto.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // The logo follows the same pattern, but in the preview it goes into the card
                // layout's imgProfile view.
                if (card.getLogo() != null) {
                    logoUri = Uri.parse(card.getLogo());
                    Glide.with(this).load(card.getLogo()).into(imgLogo);
                    Glide.with(this).load(card.getLogo()).into(cardImageProfile);
                } else {
                    cardImageProfile.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The stored Base64 PNG is decoded for display and also kept as is, so an update
            // writes it back even when no new QR is generated.
            qrBitmap = base64ToBitmap(card.getQrCodeBase64());
            qrBase64 = card.getQrCodeBase64();
            if (qrBitmap != null) {
                ivQr.setImageBitmap(qrBitmap);
                Log.d(TAG, "onCreate: " + qrBitmap);
            }
            etFirstName.setText(firstName);
            etLastName.setText(lastName);
            tvCardName.setText(firstName + " " + lastName);
            etJobTitle.setText(card.getJobTitle());
            tvCardJobTitle.setText(card.getJobTitle());
            tvCardPhone.setText(card.getPhone());
            etPhone.setText(card.getPhone());
            etAltPhone.setText(card.getAltPhone());
            tvCardAltPhone.setText(card.getAltPhone());
            etOfficePhone.setText(card.getOfficePhone());
            etEmail.setText(card.getEmail());
            tvCardEmail.setText(card.getEmail());
            etWebsite.setText(card.getWebsite());
            tvCardWeb.setText(card.getWebsite());
            etCompany.setText(card.getCompany());
            tvCardCompany.setText(card.getCompany());
            etWorkAddress.setText(card.getWorkAddress());
            Log.d(TAG, "onCreate: " + card.getWorkAddress());
            tvCardAddress.setText(card.getWorkAddress());
            etAddress.setText(card.getAddress());
            etLinkedIn.setText(card.getLinkedin());
            etTwitter.setText(card.getTwitter());
            etGitHub.setText(card.getGithub());
            etTagline.setText(card.getTagline());
        }
        // On RESULT_OK with data, the returned GroupName replaces the current group and its label.
        // A cancelled pick keeps the old group.
        addGroupLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == RESULT_OK) {
                        Intent data = result.getData();
                        if (data != null) {
                            groupName = data.getStringExtra("GroupName");
                            tvGroupName.setText(groupName);
                        }
                    }
                }
        );

    }

    /**
     * Returns null for a null or empty string. BitmapFactory also returns null when the bytes are
     * not a decodable image, so callers must check the result.
     */
    private Bitmap base64ToBitmap(String base64Str) {
        if (base64Str == null || base64Str.isEmpty()) return null; // Prevent crash
        byte[] decodedBytes = Base64.decode(base64Str, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
    }


    /**
     * Binds the form views, starts the interstitial loader unless the checkactivity preference is
     * set, inflates the chosen card design into rlCard, binds the preview views inside it and
     * attaches the click handlers.
     */
    public void init() {
        back_btn = findViewById(R.id.back_btn);
        uploadLogo = findViewById(R.id.btnUploadLogo);
        uploadPhoto = findViewById(R.id.btnUploadPhoto);
        imgProfile = findViewById(R.id.imgProfile);
        imgLogo = findViewById(R.id.imgLogo);
        btnSave = findViewById(R.id.btnSave);
        ivImport = findViewById(R.id.ivImport);
        rlCard = findViewById(R.id.rlCard);

        tvGroupName = findViewById(R.id.tvGroupName);
        etFirstName = findViewById(R.id.etFirstName);
        etLastName = findViewById(R.id.etLastName);
        etJobTitle = findViewById(R.id.etJobTitle);
        etPhone = findViewById(R.id.etPhone);
        etAltPhone = findViewById(R.id.etAltPhone);
        etOfficePhone = findViewById(R.id.etOfficePhone);
        etEmail = findViewById(R.id.etEmail);
        etWebsite = findViewById(R.id.etWebsite);
        etCompany = findViewById(R.id.etCompany);
        etWorkAddress = findViewById(R.id.etWorkAddress);
        etAddress = findViewById(R.id.etAddress);
        etLinkedIn = findViewById(R.id.etLinkedIn);
        etTwitter = findViewById(R.id.etTwitter);
        etGitHub = findViewById(R.id.etGitHub);
        etTagline = findViewById(R.id.etTagline);
        llGroup = findViewById(R.id.llGroup);

        viewType = getIntent().getIntExtra("designType", 0);

        if (!Pref.getBooleanValue(ContactVCardActivity.this, "checkactivity"))
        {
            LoadInterstitialAd();
        }

        rlCard = findViewById(R.id.rlCard);
        // The container is emptied before inflating, so only the one chosen design is shown.
        rlCard.removeAllViews(); // Clear any previous views in the container
        int layoutResId;
        // Designs 0 to 9 map to the ten card layouts. Any other value falls back to the first
        // layout, and so does the default 0 when the extra is missing.
        switch (viewType) {
            case 0:
                layoutResId = R.layout.card_layout_1;
                break;
            case 1:
                layoutResId = R.layout.card_layout2;
                break;
            case 2:
                layoutResId = R.layout.card_layout3;
                break;
            case 3:
                layoutResId = R.layout.card_layout4;
                break;
            case 4:
                layoutResId = R.layout.card_layout_5;
                break;
            case 5:
                layoutResId = R.layout.card_layout_6;
                break;
            case 6:
                layoutResId = R.layout.card_layout_7;
                break;
            case 7:
                layoutResId = R.layout.card_layout_8;
                break;
            case 8:
                layoutResId = R.layout.card_layout_9;
                break;
            case 9:
                layoutResId = R.layout.card_layout_10;
                break;
            default:
                layoutResId = R.layout.card_layout_1;
                break;
        }

        // The design is inflated with rlCard as parent but not attached, so the container's layout
        // params apply; it is then added explicitly.
        cardView = LayoutInflater.from(this).inflate(layoutResId, rlCard, false);
        rlCard.addView(cardView);

        // These lookups run inside the inflated card, not the activity layout. A design that lacks
        // an id gives null, which the text watchers check for.
        tvCardName = cardView.findViewById(R.id.tvName);
        tvCardJobTitle = cardView.findViewById(R.id.tvPosition);
        // The card's own imgProfile view shows the logo, while ivPhoto shows the personal photo.
        cardImageProfile = cardView.findViewById(R.id.imgProfile);
        cardPhoto = cardView.findViewById(R.id.ivPhoto);
        tvCardPhone = cardView.findViewById(R.id.tvPhone);
        ivQr = cardView.findViewById(R.id.ivQr);
        tvCardAltPhone = cardView.findViewById(R.id.tvAltPhone);
        tvCardEmail = cardView.findViewById(R.id.tvEmail);
        tvCardWeb = cardView.findViewById(R.id.tvWeb);
        tvCardAddress = cardView.findViewById(R.id.tvAddress);
        tvCardCompany = cardView.findViewById(R.id.tvCompanyName);

        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The push animation is only visual feedback and does not delay the back handling.
                back_btn.startAnimation(pushAnimation);
                onBackPressed();

            }
        });
        uploadPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadPhoto.startAnimation(pushAnimation);
                choosePhotofromGallery();

            }
        });
        uploadLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                uploadLogo.startAnimation(pushAnimation);
                chooseLogofromGallery();
            }
        });
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the required fields and the four social fields are read here; the other
                // values were already filled by the watchers.
                firstName = etFirstName.getText().toString().trim();
                lastName = etLastName.getText().toString().trim();
                phone = etPhone.getText().toString().trim();
                linkedIn = etLinkedIn.getText().toString().trim();
                twitter = etTwitter.getText().toString().trim();
                github = etGitHub.getText().toString().trim();
                tagline = etTagline.getText().toString().trim();

                // Both branches apply the same required-field check and differ only in the dialog,
                // which leads either to an update or to an insert.
                if (fromEdit) {
                    if (!firstName.isEmpty() && !lastName.isEmpty() && !phone.isEmpty()) {
                        updateConfirmDialog();

                    } else {
                        // Show error
                        Toast.makeText(ContactVCardActivity.this, "First name, last name, and phone number are required!", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (!firstName.isEmpty() && !lastName.isEmpty() && !phone.isEmpty()) {
                        saveConfirmDialog();
                    } else {
                        // Show error
                        Toast.makeText(ContactVCardActivity.this, "First name, last name, and phone number are required!", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        ivImport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Asks for confirmation before opening the system contact picker under request
                // code 101.
                saveFetchDataConfirmDialog();

            }
        });
        llGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llGroup.startAnimation(pushAnimation);
                // The current group is passed so AddGroupActivity can preselect it, and the reply
                // arrives in addGroupLauncher.
                Intent intent = new Intent(ContactVCardActivity.this, AddGroupActivity.class);
                intent.putExtra("SelectedGroupName", groupName);
                addGroupLauncher.launch(intent);
            }
        });
    }

    /**
     * Registers watchers that keep the preview and the string fields in step with the form, then
     * seeds several fields from the current text. It must run after init, which binds the views,
     * and before onCreate loads the card.
     */
    public void initialization() {
        // One watcher is shared by both name fields, because a change in either one rebuilds the
        // whole name from both.
        TextWatcher nameWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateCardName();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };

        etFirstName.addTextChangedListener(nameWatcher);
        etLastName.addTextChangedListener(nameWatcher);

        // Job Title TextWatcher
        etJobTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each watcher stores the trimmed text in its field and shows it on the preview,
                // clearing the preview line when the text is empty. The null check covers a design
                // with no matching view.
                jobTitle = s.toString().trim();
                if (tvCardJobTitle != null) {
                    if (!jobTitle.isEmpty()) {
                        tvCardJobTitle.setText(jobTitle);
                    } else {
                        tvCardJobTitle.setText("");
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        etCompany.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                company = s.toString().trim();
                if (tvCardCompany != null) {
                    // Here the literal text "null" is also treated as empty, so a company stored
                    // as that string shows as blank on the card.
                    if (!company.isEmpty() && !company.equals("null")) {
                        tvCardCompany.setText(company);
                    } else {
                        tvCardCompany.setText("");
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                phone = s.toString().trim();
                if (tvCardPhone != null) {
                    if (!phone.isEmpty()) {
                        tvCardPhone.setText(phone);
                    } else {
                        tvCardPhone.setText("");
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        etAltPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                altPhone = s.toString().trim();
                if (tvCardAltPhone != null) {
                    if (!altPhone.isEmpty()) {
                        tvCardAltPhone.setText(altPhone);
                    } else {
                        tvCardAltPhone.setText("");
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        etOfficePhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                officePhone = s.toString().trim();
                // Not shown on the card preview
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        etEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                email = s.toString().trim();
                if (tvCardEmail != null) {
                    if (!email.isEmpty()) {
                        tvCardEmail.setText(email);
                    } else {
                        tvCardEmail.setText("");
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        etWebsite.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                website = s.toString().trim();
                if (tvCardWeb != null) {
                    if (!website.isEmpty()) {
                        tvCardWeb.setText(website);
                    } else {
                        tvCardWeb.setText("");
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        etWorkAddress.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                workAddress = s.toString().trim();
                if (tvCardAddress != null) {
                    if (!workAddress.isEmpty()) {
                        tvCardAddress.setText(workAddress);
                    } else {
                        tvCardAddress.setText("");
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        etAddress.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                address = s.toString().trim();
                // No card TextView for the home address
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // These seed values are read before onCreate copies any card in, and they are not trimmed.
        // The watchers overwrite most of them on later edits, and linkedIn, twitter, github and
        // tagline are read again on Save.
        phone = etPhone.getText().toString();
        altPhone = etAltPhone.getText().toString();
        email = etEmail.getText().toString();
        website = etWebsite.getText().toString();
        company = etCompany.getText().toString();
        workAddress = etWorkAddress.getText().toString();
        linkedIn = etLinkedIn.getText().toString();
        twitter = etTwitter.getText().toString();
        github = etGitHub.getText().toString();
        tagline = etTagline.getText().toString();
    }

    /**
     * Reads both name fields, so a change in either one shows, for example, "Ana Lopez". With only
     * a last name the preview begins with a space, as in " Lopez", and it is cleared only when
     * both fields are empty.
     */
    private void updateCardName() {
        firstName = etFirstName.getText().toString().trim();
        lastName = etLastName.getText().toString().trim();
        if (tvCardName != null) {
            if (!firstName.isEmpty() || !lastName.isEmpty()) {
                tvCardName.setText(firstName + " " + lastName);  // Show both names
            } else {
                tvCardName.setText("");  // Clear name field
            }
        }
    }


    /**
     * On Android 13 and later this uses ACTION_GET_CONTENT with a read grant; earlier versions use
     * ACTION_PICK. Both go through a chooser and return under REQUEST_PICK_IMAGES.
     */
    private void choosePhotofromGallery() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // Grant permission
            // createChooser wraps the intent so the user picks which app supplies the image.
            startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.select_picture)), REQUEST_PICK_IMAGES);
        } else {
            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
            photoPickerIntent.setType("image/*");
            photoPickerIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
            startActivityForResult(Intent.createChooser(photoPickerIntent, getResources().getString(R.string.select_picture)), REQUEST_PICK_IMAGES);
        }
    }
    /**
     * Works the same as choosePhotofromGallery, except that the result comes back under
     * REQUEST_PICK_LOGO, which routes it to the logo views.
     */
    private void chooseLogofromGallery() {
        // Open Gallery Intent
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // Grant permission
            startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.select_picture)), REQUEST_PICK_LOGO);
        } else {
            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
            photoPickerIntent.setType("image/*");
            photoPickerIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
            startActivityForResult(Intent.createChooser(photoPickerIntent, getResources().getString(R.string.select_picture)), REQUEST_PICK_LOGO);
        }
    }
    /**
     * Handles three requests by their code. The photo and logo picks update their Uri field plus
     * the form and card previews, and the contact pick (101) triggers getContactDetails. A
     * cancelled result or missing data is only logged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK && data != null) {
            // Get the selected image URI
            Uri imageUri = data.getData();
            // For a contact result this branch finds no matching image code and does nothing, so
            // the contact Uri is handled by the check further down.
            if (imageUri != null) {
                // Handle the selected image and display it in the appropriate ImageView
                if (requestCode == REQUEST_PICK_IMAGES) {
                    profileImageUri = imageUri; // Set Profile Image
                    Glide.with(this).load(imageUri).into(imgProfile);
                    Glide.with(this).load(imageUri).into(cardPhoto);

                } else if (requestCode == REQUEST_PICK_LOGO) {
                    logoUri = imageUri; // Set Logo Image
                    Glide.with(this).load(imageUri).into(imgLogo);
                    Glide.with(this).load(imageUri).into(cardImageProfile);
                }
            } else {
                // Log an error or handle when the URI is null
                Log.e("ImageSelection", "No image selected.");
            }
            // Inside this branch resultCode is already RESULT_OK, and the contact Uri is the same
            // data.getData() value checked above.
            if (requestCode == 101 && resultCode == RESULT_OK) {
                Uri contactUri = data.getData(); // Get the selected contact URI
                if (contactUri != null) {
                    getContactDetails(contactUri); // Fetch the contact's details
                }
            }

        } else {
            // Handle the case where the selection was cancelled or data is null
            Log.e("ImageSelection", "Cancelled or no data.");
        }
    }

    /**
     * Reuses the dialog_delete layout with save wording. Only Okay runs saveProfileData, which
     * checks the required fields again before inserting.
     */
    public void saveConfirmDialog() {
        Dialog dialog = new Dialog(ContactVCardActivity.this, R.style.TransparentBackground);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_delete);
        LinearLayout llCancel, llOkay;
        llCancel = dialog.findViewById(R.id.llCancel);
        llOkay = dialog.findViewById(R.id.llOkay);
        TextView tvText = dialog.findViewById(R.id.tvConfirmation);
        TextView tvTitle = dialog.findViewById(R.id.tvTitle);
        tvTitle.setText("Save Card");
        tvText.setText("Are you sure you want to \nSave this Card?");
        llOkay.setOnClickListener(v -> {
            saveProfileData();
            dialog.dismiss();
        });
        llCancel.setOnClickListener(v -> {
            dialog.dismiss();
        });
        dialog.show();
    }
    /**
     * The same dialog with update wording; Okay runs updateProfileData.
     */
    public void updateConfirmDialog() {
        Dialog dialog = new Dialog(ContactVCardActivity.this, R.style.TransparentBackground);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_delete);
        LinearLayout llCancel, llOkay;
        llCancel = dialog.findViewById(R.id.llCancel);
        llOkay = dialog.findViewById(R.id.llOkay);
        TextView tvText = dialog.findViewById(R.id.tvConfirmation);
        TextView tvTitle = dialog.findViewById(R.id.tvTitle);
        tvTitle.setText("Save Card");
        tvText.setText("Are you sure you want to \nupdate this Card?");
        llOkay.setOnClickListener(v -> {
            updateProfileData();
            dialog.dismiss();
        });
        llCancel.setOnClickListener(v -> {
            dialog.dismiss();
        });
        dialog.show();
    }
    /**
     * The same dialog again. Okay opens the contacts picker, and the chosen contact arrives in
     * onActivityResult under code 101.
     */
    public void saveFetchDataConfirmDialog() {
        Dialog dialog = new Dialog(ContactVCardActivity.this, R.style.TransparentBackground);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_delete);
        LinearLayout llCancel, llOkay;
        llCancel = dialog.findViewById(R.id.llCancel);
        llOkay = dialog.findViewById(R.id.llOkay);
        TextView tvText = dialog.findViewById(R.id.tvConfirmation);
        TextView tvTitle = dialog.findViewById(R.id.tvTitle);
        tvTitle.setText("Save Card");
        tvText.setText("Are you sure you want to \nFetch data from contact?");
        llOkay.setOnClickListener(v -> {
            // ACTION_PICK on Contacts.CONTENT_URI returns a single contact Uri in the result's
            // data.
            startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), 101);
            dialog.dismiss();
        });
        llCancel.setOnClickListener(v -> {
            dialog.dismiss();
        });
        dialog.show();
    }
    /**
     * Inserts a new row from the current values. The name parts, phone and alternate phone are
     * read again from the form. The rest come from the watcher-kept fields, the group label, the
     * design index and qrBase64.
     */
    private void saveProfileData() {
        firstName = etFirstName.getText().toString().trim();
        lastName = etLastName.getText().toString().trim();
        phone = etPhone.getText().toString().trim();
        altPhone = etAltPhone.getText().toString().trim();

        if (firstName.isEmpty() || lastName.isEmpty() || phone.isEmpty()) {
            Toast.makeText(this, "First name, last name, and phone number are required!", Toast.LENGTH_SHORT).show();
            return;
        }

        // Missing images are stored as empty strings rather than null.
        String imageUri = profileImageUri != null ? profileImageUri.toString() : "";
        String logoUri = this.logoUri != null ? this.logoUri.toString() : "";

        boolean isInserted = dbHelper.insertProfile(imageUri, logoUri, firstName, lastName, jobTitle,
                phone, altPhone, officePhone, email, website, company, workAddress, address,
                groupName, String.valueOf(viewType),linkedIn,twitter,github,tagline,qrBase64);

        // On success this opens the saved cards list. This activity is not finished here, unlike
        // after an update.
        if (isInserted) {
            Toast.makeText(this, "Profile saved to database!", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(ContactVCardActivity.this, SaveCardListActivity.class));
        } else {
            Toast.makeText(this, "Failed to save profile!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds a CardModel from the same values saveProfileData uses and writes it over the row
     * whose id came in the card_id extra. On success it opens the saved list and finishes this
     * screen.
     */
    private void updateProfileData() {
        firstName = etFirstName.getText().toString().trim();
        lastName = etLastName.getText().toString().trim();
        phone = etPhone.getText().toString().trim();
        altPhone = etAltPhone.getText().toString().trim();

        if (firstName.isEmpty() || lastName.isEmpty() || phone.isEmpty()) {
            Toast.makeText(this, "First name, last name, and phone number are required!", Toast.LENGTH_SHORT).show();
            return;
        }

        String imageUri = profileImageUri != null ? profileImageUri.toString() : "";
        String logoUri = this.logoUri != null ? this.logoUri.toString() : "";

        CardModel updatedCard = new CardModel();
        updatedCard.setProfileImage(imageUri);
        updatedCard.setLogo(logoUri);
        updatedCard.setFirstName(firstName);
        updatedCard.setLastName(lastName);
        updatedCard.setJobTitle(jobTitle);
        updatedCard.setPhone(phone);
        updatedCard.setAltPhone(altPhone);
        updatedCard.setOfficePhone(officePhone);
        updatedCard.setEmail(email);
        updatedCard.setWebsite(website);
        updatedCard.setCompany(company);
        updatedCard.setWorkAddress(workAddress);
        updatedCard.setAddress(address);
        updatedCard.setGroupName(groupName);
        updatedCard.setCardType(String.valueOf(viewType));
        updatedCard.setLinkedin(linkedIn);
        updatedCard.setTwitter(twitter);
        updatedCard.setGithub(github);
        updatedCard.setTagline(tagline);
        updatedCard.setQrCodeBase64(qrBase64);

        // -1 is the default when the extra is missing, so no update is attempted without an id.
        int cardId = getIntent().getIntExtra("card_id", -1);
        if (cardId == -1) {
            Toast.makeText(this, "Invalid card ID!", Toast.LENGTH_SHORT).show();
            return;
        }

        boolean isUpdated = dbHelper.updateCard(cardId, updatedCard);

        if (isUpdated) {
            Toast.makeText(this, "Profile saved to database!", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(ContactVCardActivity.this, SaveCardListActivity.class));
            finish();
        } else {
            Toast.makeText(this, "Failed to save profile!", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Reads the picked contact and its first phone, email, organization and postal rows, then
     * fills the form and generates a QR. The Range lint is suppressed because getColumnIndex
     * results are used directly.
     */
    @SuppressLint("Range")
    private void getContactDetails(Uri contactUri) {
        Cursor cursor = getContentResolver().query(contactUri, null, null, null, null);
        // name and phone start as null so that the form is changed only when both are found. The
        // other values start empty and stay empty when the contact has no such row.
        String name = null, phone = null, email = "", company = "", address = "", photoUri = "";

        if (cursor != null && cursor.moveToFirst()) {
            String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

            // Get Phone Number
            if (cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)) > 0) {
                Cursor phoneCursor = getContentResolver().query(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        null,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                        new String[]{contactId},
                        null
                );
                if (phoneCursor != null && phoneCursor.moveToFirst()) {
                    // Only the first matching row is used, so a contact with several numbers gives
                    // whichever one the provider returns first.
                    phone = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                }
                if (phoneCursor != null) phoneCursor.close();
            }

            // Get Email
            Cursor emailCursor = getContentResolver().query(
                    ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                    null,
                    ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
                    new String[]{contactId},
                    null
            );
            if (emailCursor != null && emailCursor.moveToFirst()) {
                email = emailCursor.getString(emailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
            }
            if (emailCursor != null) emailCursor.close();

            // Get Company
            Cursor companyCursor = getContentResolver().query(
                    ContactsContract.Data.CONTENT_URI,
                    null,
                    ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?",
                    new String[]{contactId, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE},
                    null
            );
            if (companyCursor != null && companyCursor.moveToFirst()) {
                company = companyCursor.getString(companyCursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.COMPANY));
            }
            if (companyCursor != null) companyCursor.close();

            // Get Address
            Cursor addressCursor = getContentResolver().query(
                    ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI,
                    null,
                    ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID + " = ?",
                    new String[]{contactId},
                    null
            );
            if (addressCursor != null && addressCursor.moveToFirst()) {
                // The formatted address fills the work address field, not the home address field.
                address = addressCursor.getString(addressCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS));
            }
            if (addressCursor != null) addressCursor.close();

            // Get Profile Image
            photoUri = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_URI));
        }
        if (cursor != null) cursor.close();

        // Update UI
        if (name != null && phone != null) {
            // Uses the same split as onCreate: "Ana Maria Lopez" fills "Ana" and "Lopez".
            String[] names = name.trim().split(" ");
            String firstName = names.length > 0 ? names[0] : "";
            String lastName = names.length > 1 ? names[names.length - 1] : "";

            // Setting these fields fires the watchers, so the preview and the saved string fields
            // follow.
            etFirstName.setText(firstName);
            etLastName.setText(lastName);
            etPhone.setText(phone);
            etEmail.setText(email);
            etCompany.setText(company);
            etWorkAddress.setText(address);

            // Load Profile Image
            if (photoUri != null && !photoUri.isEmpty()) {
                // The contact photo is shown only on the card preview. imgProfile on the form is
                // left unchanged, but the Uri is kept for saving.
                profileImageUri = Uri.parse(photoUri);
                cardPhoto.setImageURI(Uri.parse(photoUri));
            }

            // Generate vCard QR Code
            generateContactQR();
        }
    }

    /**
     * Builds a vCard 3.0 text from the current form, encodes it as a QR image, shows it and keeps
     * its Base64 form for saving. It is called only after a contact import, so the QR reflects the
     * form as it was at that moment.
     */
    private void generateContactQR() {
        String firstName = etFirstName.getText().toString().trim();
        String lastName = etLastName.getText().toString().trim();
        String phone = etPhone.getText().toString().trim();
        String email = etEmail.getText().toString().trim();
        String address = etAddress.getText().toString().trim(); // Home Address
        String company = etCompany.getText().toString().trim();
        String website = etWebsite.getText().toString().trim();
        String workAddress = etWorkAddress.getText().toString().trim(); // Work Address
        String linkedIn = etLinkedIn.getText().toString().trim();
        String twitter = etTwitter.getText().toString().trim();
        String github = etGitHub.getText().toString().trim();
        String tagline = etTagline.getText().toString().trim(); // Job Title or Designation

        // N lists the last name and then the first name, so "Ana" "Lopez" becomes "Lopez;Ana;;;".
        // TITLE takes the tagline rather than the job title field, and the alternate and office
        // phones are not included. The social links go into NOTE, joined by the two-character
        // escape backslash-n, which vCard reads as a line break inside one value.
        String qrCodeData = "BEGIN:VCARD\n" +
                "VERSION:3.0\n" +
                "N:" + lastName + ";" + firstName + ";;;\n" +
                "FN:" + firstName + " " + lastName + "\n" +
                "ORG:" + company + "\n" +
                "TITLE:" + tagline + "\n" +
                "TEL;TYPE=CELL:" + phone + "\n" +
                "EMAIL:" + email + "\n" +
                "ADR;TYPE=WORK:;;" + workAddress + "\n" +  // Work Address
                "ADR;TYPE=HOME:;;" + address + "\n" +      // Home Address
                "URL:" + website + "\n" +
                "NOTE:LinkedIn: " + linkedIn + "\\nTwitter: " + twitter + "\\nGitHub: " + github + "\n" +
                "END:VCARD";

        // If encoding fails and returns null, the previous QR and qrBase64 are left unchanged.
        qrBitmap = generateQRCode(qrCodeData);
        if (qrBitmap != null) {
            qrBase64 = bitmapToBase64(qrBitmap);
            ivQr.setImageBitmap(qrBitmap);
        }
    }

    /**
     * PNG is lossless, so the quality argument of 100 has no effect. Base64.DEFAULT output
     * contains line breaks, which the DEFAULT decode in base64ToBitmap accepts.
     */
    public String bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        return Base64.encodeToString(byteArray, Base64.DEFAULT);
    }
    /**
     * Encodes the text into a 600 by 600 pixel QR matrix and turns it into a bitmap. Any encoding
     * failure is printed and returns null.
     */
    private Bitmap generateQRCode(String content) {
        try {
            MultiFormatWriter writer = new MultiFormatWriter();
            BitMatrix bitMatrix = writer.encode(content, BarcodeFormat.QR_CODE, 600, 600);
            BarcodeEncoder encoder = new BarcodeEncoder();
            return encoder.createBitmap(bitMatrix);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The banner is requested again each time the screen resumes, through AdMobConsent, which only
     * calls LoadBannerAd.
     */
    @Override
    public void onResume() {
        super.onResume();
        AdMobConsent();
    }

    private void AdMobConsent() {
        LoadBannerAd();
    }

    private void LoadBannerAd() {
        // The banner is placed into the ad_layout container of the activity layout.
        AdNetworkClass.ShowBannerAd(ContactVCardActivity.this, findViewById(R.id.ad_layout));
    }

    /**
     * Creates the interstitial manager with empty callbacks. init calls this only when the
     * checkactivity preference is false, so interstitialAdManager may stay null.
     */
    private void LoadInterstitialAd() {
        interstitialAdManager = new MyInterstitialAdsManager(ContactVCardActivity.this) {
            @Override
            public void onSuccessInterstitialAd() {
            }

            @Override
            public void onFailedInterstitialAd() {

            }
        };
    }

    /**
     * With an interstitial manager the ad is shown; without one, BackScreen sets the open-ad flag
     * and finishes. In both cases the default back handling then runs and the exit transition is
     * disabled.
     */
    @Override
    public void onBackPressed() {
        if (interstitialAdManager != null) {
            interstitialAdManager.ShowInterstitialAd(ContactVCardActivity.this);
        } else {
            BackScreen();
        }
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }

    /**
     * Sets the shared EUGeneralHelper.is_show_open_ad flag, then finishes without a transition
     * animation.
     */
    private void BackScreen() {
        EUGeneralHelper.is_show_open_ad = true;
        finish();
        overridePendingTransition(0, 0);
    }
}

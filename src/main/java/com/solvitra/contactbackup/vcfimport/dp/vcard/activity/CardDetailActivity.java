/*
 * Shows one saved card in full. The card arrives as a parcelable intent extra and its design index
 * arrives as a second extra. The matching design layout is inflated into a container, and the same
 * card fields fill both that design preview and the screen's labelled detail fields. Images go
 * only to the design preview: the photo and logo load through Glide, and the QR code is decoded
 * from Base64. A banner ad is requested on every resume, and an interstitial manager created in
 * onCreate is used when leaving the screen.
 */
package com.solvitra.contactbackup.vcfimport.dp.vcard.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.solvitra.contactbackup.vcfimport.dp.EUGeneralHelper;
import com.solvitra.contactbackup.vcfimport.dp.R;
import com.solvitra.contactbackup.vcfimport.dp.appads.AdNetworkClass;
import com.solvitra.contactbackup.vcfimport.dp.appads.MyInterstitialAdsManager;
import com.solvitra.contactbackup.vcfimport.dp.vcard.helper.DatabaseHelper;
import com.solvitra.contactbackup.vcfimport.dp.vcard.model.CardModel;

import de.hdodenhof.circleimageview.CircleImageView;

public class CardDetailActivity extends AppCompatActivity {
    private static final String TAG ="CardDetailActivity";
    String address;
    String altPhone;
    String company;
    private ActivityResultLauncher<Intent> addGroupLauncher;
    int viewType;
    String workAddress;
    String groupName;
    LinearLayout llGroup;
    TextView tvGroup;
    String officePhone;
    String firstName;
    DatabaseHelper dbHelper;
    String lastName;
    ImageView btnSave;
    String email;
    String phone;
    String qrBase64;
    String jobTitle;
    Uri logoUri, profileImageUri;
    String website;
    TextView tvName, tvJobTitle, tvPhone, tvEmail, tvWeb, tvAddress, tvCompanyName, tvCompanyPhone, tvWorkAddress,
            tvLinkedinUrl, tvTwitterUrl, tvGitUrl,tvtagLine,tvAltPhone;
    TextView tvCardName, tvCardJobTitle, tvCardPhone, tvCardEmail, tvCardWeb, tvCardAddress, tvCardCompany,tvCardAltPhone;
    //Card view
    RelativeLayout rlCard;
    CircleImageView cardImageProfile, cardPhoto;
    ImageView ivQr;
    TextView uploadPhoto, uploadLogo;
    String tagline;
    String linkedIn;
    String github;
    String twitter;
    String cardType;

    ImageView back;
    View cardView;
    // card image
    CircleImageView imgProfile, imgLogo;
    Spinner spinner, spinnerAlterNo;

    ImageView back_btn;
    Bitmap qrBitmap;
    MyInterstitialAdsManager interstitialAdManager;
    Animation pushAnimation;

    CardModel card;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_detail);

        // Loaded once here and reused by the back button's click animation.
        pushAnimation = AnimationUtils.loadAnimation(this, R.anim.view_push);

        // The interstitial manager must exist before the user can press back, because
        // onBackPressed picks its path by whether it is null.
        LoadInterstitialAd();

        initView();
    }

    public void initView() {

        // These lookups run before any design is inflated into rlCard, so ids shared with the
        // designs, such as tvName and tvEmail, resolve to the screen's own detail fields and not
        // to the preview.
        back = findViewById(R.id.back_btn);
        tvName = findViewById(R.id.tvName);
        tvJobTitle = findViewById(R.id.tvJobTitle);
        tvPhone = findViewById(R.id.tvPhoneNo);
        tvAltPhone = findViewById(R.id.tvAltPhoneNo);
        tvEmail = findViewById(R.id.tvEmail);
        tvWeb = findViewById(R.id.tvWeb);
        tvAddress = findViewById(R.id.tvAddress);
        tvCompanyName = findViewById(R.id.tvCompanyName);
        tvCompanyPhone = findViewById(R.id.tvCompanyNo);
        tvWorkAddress = findViewById(R.id.tvWorkAddress);
        tvLinkedinUrl = findViewById(R.id.tvLinkdin);
        tvTwitterUrl = findViewById(R.id.tvTwitter);
        tvGitUrl = findViewById(R.id.tvGit);
        tvtagLine = findViewById(R.id.tvTagLine);
        tvGroup = findViewById(R.id.tvGroup);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back.startAnimation(pushAnimation);
                // The animation starts and the back handling runs at once; the animation does not
                // delay leaving.
                onBackPressed();
            }
        });

        viewType = getIntent().getIntExtra("designType", 0);
        Log.d(TAG, "onCreate: " + viewType);
        rlCard = findViewById(R.id.rlCard);
        // Clears anything already in the container so only the inflated design remains inside it.
        rlCard.removeAllViews();
        // Decide which layout to load
        int layoutResId = R.layout.card_layout_1; // default

        // Maps the design index to a layout: 0 gives card_layout_1 and 9 gives card_layout_10. A
        // value with no case, such as 12, keeps card_layout_1, and so does a missing extra, which
        // reads as 0.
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
        }

        // Inflate the selected card design INTO rlCard
        LayoutInflater inflater = LayoutInflater.from(this);
        // Passing rlCard as the parent with attachToRoot false gives the design's root its layout
        // parameters from rlCard; addView then attaches it exactly once.
        cardView = inflater.inflate(layoutResId, rlCard, false);
        rlCard.addView(cardView);

        // These are looked up inside the inflated design only, so they reach the preview's views
        // even where the ids match the detail fields.
        tvCardName = cardView.findViewById(R.id.tvName);
        tvCardJobTitle = cardView.findViewById(R.id.tvPosition);
        cardImageProfile = cardView.findViewById(R.id.imgProfile);
        cardPhoto=cardView.findViewById(R.id.ivPhoto);
        tvCardPhone = cardView.findViewById(R.id.tvPhone);
        ivQr = cardView.findViewById(R.id.ivQr);
        tvCardAltPhone = cardView.findViewById(R.id.tvAltPhone);
        tvCardEmail = cardView.findViewById(R.id.tvEmail);
        tvCardWeb = cardView.findViewById(R.id.tvWeb);
        tvCardAddress = cardView.findViewById(R.id.tvAddress);
        tvCardCompany = cardView.findViewById(R.id.tvCompanyName);



        // Null when the extra is absent, in which case every field keeps its layout text.
        card = getIntent().getParcelableExtra("card_data");
        Log.d(TAG, "onCreate: " + card);
        if (card != null) {
            groupName = card.getGroupName();
            tvGroup.setText(groupName);
            String fullName = card.getFullName();
            // Only the first and last words are kept. "Ana Maria Lopez" gives Ana and Lopez and
            // drops the middle word. A one-word name such as "Ana" gives an empty last name, so
            // the shown text is "Ana " with a trailing space.
            String[] nameParts = fullName.trim().split(" ");

            String firstName = nameParts.length > 0 ? nameParts[0] : "";
            String lastName = nameParts.length > 1
                    ? nameParts[nameParts.length - 1]
                    : "";

            // Cover Photo
            if (card.getProfileImage() != null) {
                // Glide loads asynchronously and ties the request to this activity; without a
                // profile image the design keeps its default picture.
                Glide.with(this)
                        .load(card.getProfileImage())
                        .into(cardPhoto);
            }

            // Company Logo
            if (card.getLogo() != null) {
                // The logo goes into the view with id imgProfile, while the profile image above
                // goes into ivPhoto.
                Glide.with(this)
                        .load(card.getLogo())
                        .into(cardImageProfile);
            }

            // QR Code
            qrBitmap = base64ToBitmap(card.getQrCodeBase64());
            if (qrBitmap != null) {
                ivQr.setImageBitmap(qrBitmap);
            }

            tvCardName.setText(firstName + " " +lastName);
            tvName.setText(firstName + " " +lastName);
            tvJobTitle.setText(card.getJobTitle());
            tvCardJobTitle.setText(card.getJobTitle());
            tvCardPhone.setText(card.getPhone());
            tvPhone.setText(card.getPhone());
            tvAltPhone.setText(card.getAltPhone());
            tvCardAltPhone.setText(card.getAltPhone());
            tvCompanyPhone.setText(card.getOfficePhone());
            tvEmail.setText(card.getEmail());
            tvCardEmail.setText(card.getEmail());
            tvWeb.setText(card.getWebsite());
            tvCardWeb.setText(card.getWebsite());
            tvCompanyName.setText(card.getCompany());
            tvCardCompany.setText(card.getCompany());
            tvAddress.setText(card.getAddress());
            Log.d(TAG, "onCreate: " + card.getWorkAddress());
            // The design's address line shows the work address, while the detail section shows the
            // home address in tvAddress and the work address separately.
            tvCardAddress.setText(card.getWorkAddress());
            tvWorkAddress.setText(card.getWorkAddress());
            tvLinkedinUrl.setText(card.getLinkedin());
            tvTwitterUrl.setText(card.getTwitter());
            tvGitUrl.setText(card.getGithub());
            tvtagLine.setText(card.getTagline());
            tvGroup.setText(card.getGroupName());
        }

    }


    /**
     * Returns null for null or empty input, and also when the decoded bytes are not an image
     * BitmapFactory can read. Malformed Base64 makes Base64.decode throw IllegalArgumentException.
     */
    private Bitmap base64ToBitmap(String base64) {
        if (base64 == null || base64.isEmpty()) return null;

        byte[] decodedBytes = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
    }


    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so the banner is requested again whenever the screen comes back to
        // the foreground.
        AdMobConsent();
    }

    private void AdMobConsent() {

        LoadBannerAd();

    }


    private void LoadBannerAd() {
        // Shows the banner inside the ad_layout container of this activity's layout.
        AdNetworkClass.ShowBannerAd(this, findViewById(R.id.ad_layout));
    }

    private void LoadInterstitialAd() {
        // Anonymous subclass whose success and failure callbacks do nothing, so showing the ad
        // triggers no follow-up action here.
        interstitialAdManager = new MyInterstitialAdsManager(this) {
            @Override
            public void onSuccessInterstitialAd() {
            }

            @Override
            public void onFailedInterstitialAd() {
            }
        };
    }

    @Override
    public void onBackPressed() {
        // With a manager, the interstitial is shown; only without one does BackScreen set the
        // open-ad flag and finish. In both cases the default back handling follows, with no
        // transition animation.
        if (interstitialAdManager != null) {
            interstitialAdManager.ShowInterstitialAd(this);
        } else {
            BackScreen();
        }
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }

    private void BackScreen() {
        // Raises the shared EUGeneralHelper flag before finishing, and the activity closes without
        // a transition animation.
        EUGeneralHelper.is_show_open_ad = true;
        finish();
        overridePendingTransition(0, 0);
    }


}

/*
 * Lists the saved cards read from DatabaseHelper and opens a bottom sheet of actions when a row is
 * tapped. Viewing opens CardDetailActivity and editing opens ContactVCardActivity. Deleting asks
 * for confirmation, then removes the card from the database and from the list. Sharing renders the
 * card's design off screen into a PNG and hands it to a share chooser. Each row click reaches this
 * activity through the adapter's listener interface, carrying the row position, design index and
 * card. Back always goes to VCardActivity, and a banner ad is requested on every resume.
 */
package com.solvitra.contactbackup.vcfimport.dp.vcard.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.solvitra.contactbackup.vcfimport.dp.Pref;
import com.solvitra.contactbackup.vcfimport.dp.R;
import com.solvitra.contactbackup.vcfimport.dp.appads.AdNetworkClass;
import com.solvitra.contactbackup.vcfimport.dp.vcard.adapter.CardListAdapter;
import com.solvitra.contactbackup.vcfimport.dp.vcard.helper.DatabaseHelper;
import com.solvitra.contactbackup.vcfimport.dp.vcard.model.CardModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class
SaveCardListActivity extends AppCompatActivity implements CardListAdapter.OnItemClickListner {
    private static final String TAG = "SaveCardListActivity";

    ImageView back;
    RecyclerView rvCards;
    RelativeLayout rlNoList;
    DatabaseHelper dbHelper;
    /**
     * Filled from the database in setupRecyclerview and passed to the adapter; delete removes rows
     * from this list by position.
     */
    List<CardModel> cardList = new ArrayList<>();
    CardListAdapter adapter;
    Pref pref;
    Animation pushAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_card_list);

        pushAnimation = AnimationUtils.loadAnimation(this, R.anim.view_push);
        // Created before setupRecyclerview, which reads every card through it.
        dbHelper = new DatabaseHelper(this);
        pref = new Pref();
        // initView must run first because setupRecyclerview toggles rlNoList, which initView looks
        // up.
        initView();
        // LoadData
        setupRecyclerview();
    }

    public void initView() {
        back = findViewById(R.id.back_btn);
        rlNoList = findViewById(R.id.rlNoList);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back.startAnimation(pushAnimation);
                onBackPressed();
            }
        });
    }


    public void setupRecyclerview() {
        rvCards = findViewById(R.id.rvCards);
        rvCards.setLayoutManager(new LinearLayoutManager(this));
        // Replaces the initial empty list. An empty result shows the rlNoList placeholder instead
        // of the list, but the adapter is still attached below.
        cardList = dbHelper.getAllCards();
        if (cardList.isEmpty()) {
            rvCards.setVisibility(View.GONE);
            rlNoList.setVisibility(View.VISIBLE);
        } else {
            rvCards.setVisibility(View.VISIBLE);
            rlNoList.setVisibility(View.GONE);
        }

        // Pass this as listener
        adapter = new CardListAdapter(SaveCardListActivity.this, cardList, this);
        rvCards.setAdapter(adapter);
    }

    /**
     * Opens the action sheet for one card. position is the adapter row that was tapped, and
     * designType picks the design used for viewing, editing and sharing.
     */
    public void showCardDetails(int position, int designType, CardModel card) {


        BottomSheetDialog dialog = new BottomSheetDialog(this, R.style.BottomSheetDialogTheme);
        View view = LayoutInflater.from(this).inflate(R.layout.bottom_sheet_action, null);
        dialog.setContentView(view);

        // After setContentView the inflated view sits in a container created by the dialog;
        // clearing that container's background leaves only the layout's own background visible.
        View bottomSheet = (View) view.getParent();
        if (bottomSheet != null) {
            bottomSheet.setBackgroundColor(Color.TRANSPARENT);
        }

        LinearLayout optionView = view.findViewById(R.id.option_view);
        LinearLayout optionEdit = view.findViewById(R.id.option_edit);
        LinearLayout optionDelete = view.findViewById(R.id.option_delete);
        LinearLayout optionShare = view.findViewById(R.id.option_share);

        // Passes the card as the card_data extra and the design index as designType, the keys
        // CardDetailActivity reads.
        optionView.setOnClickListener(v -> {
            Toast.makeText(this, "View Full clicked", Toast.LENGTH_SHORT).show();

            //  Open CardDetailActivity with this card
            Intent intent = new Intent(this, CardDetailActivity.class);
            intent.putExtra("card_data", card);
            intent.putExtra("designType", designType);
            startActivity(intent);

            dialog.dismiss();
            Log.d(TAG, "showCardDetails: " + position);
            Log.d(TAG, "designType: " + designType);
        });

        optionEdit.setOnClickListener(v -> {
            // The editor receives the card, design, id and FromEdit set to true. The checkactivity
            // preference is written first, so it is already set when the editor starts.
            Pref.setBooleanValue(this, "checkactivity", false);
            Intent intent = new Intent(this, ContactVCardActivity.class);
            intent.putExtra("card_data", card);
            intent.putExtra("designType", designType);
            intent.putExtra("card_id", card.getId());
            intent.putExtra("FromEdit", true);
            startActivity(intent);

            dialog.dismiss();

        });

        optionDelete.setOnClickListener(v -> {
            Toast.makeText(this, "Delete clicked", Toast.LENGTH_SHORT).show();

            // The confirmation dialog uses a transparent style and no title bar. The sheet is
            // dismissed right after the dialog is shown, so only the confirmation remains on
            // screen.
            Dialog deleteDialog = new Dialog(SaveCardListActivity.this, R.style.TransparentBackground);

            deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            deleteDialog.setContentView(R.layout.dialog_delete);

            LinearLayout mCancel = deleteDialog.findViewById(R.id.llCancel);
            LinearLayout mOkay = deleteDialog.findViewById(R.id.llOkay);

            TextView tvConfirmation = deleteDialog.findViewById(R.id.tvConfirmation);
            TextView tvTitle = deleteDialog.findViewById(R.id.tvTitle);

            tvTitle.setText("Delete Card");
            tvConfirmation.setText("Are you sure you want to \nDelete this Card?");

            mOkay.setOnClickListener(view1 -> {

                // The id is read from cardList at the tapped position when Okay is pressed, not
                // from the card parameter.
                int cardId = cardList.get(position).getId();

                boolean deleted = dbHelper.deleteCard(cardId);

                if (deleted) {
                    // The list shrinks before the adapter is told, and then rows from the removed
                    // position onward are rebound. For example, deleting position 1 of 4 leaves 3
                    // rows and rebinds the new rows 1 and 2, so their stored positions stay
                    // current.
                    cardList.remove(position);
                    adapter.notifyItemRemoved(position);
                    adapter.notifyItemRangeChanged(position, adapter.getItemCount());


                    // Shows the placeholder once the last card is gone; switching back to the list
                    // happens only in setupRecyclerview.
                    if (cardList.isEmpty()) {
                        rvCards.setVisibility(View.GONE);
                        rlNoList.setVisibility(View.VISIBLE);
                    }

                    Toast.makeText(SaveCardListActivity.this, "Card deleted", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(SaveCardListActivity.this, "Delete failed", Toast.LENGTH_SHORT).show();
                }
                deleteDialog.dismiss();
            });

            mCancel.setOnClickListener(view1 -> {

                deleteDialog.dismiss();

            });

            deleteDialog.show();

            dialog.dismiss();
        });

        optionShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet closes first; everything after it runs synchronously inside this click
                // handler.
                dialog.dismiss();

                // designType is the row's type, which the adapter already parsed from cardType.
                int layoutId = CardListAdapter.getLayoutIdForCardType(designType);
                // Inflated with no parent, so the view is never shown on screen and gets no layout
                // parameters from a container.
                View templateView = LayoutInflater.from(SaveCardListActivity.this).inflate(layoutId, null);
                bindCardView(templateView, card);

                // Width is fixed at exactly 1080 px and height is unspecified, so the design takes
                // whatever height its content needs at that width.
                templateView.measure(
                        View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                );

                // Layout must follow measure so that child views have positions before drawing;
                // the bitmap below matches the measured size exactly.
                templateView.layout(0, 0,
                        templateView.getMeasuredWidth(),
                        templateView.getMeasuredHeight());

                Bitmap bitmap = Bitmap.createBitmap(
                        templateView.getMeasuredWidth(),
                        templateView.getMeasuredHeight(),
                        Bitmap.Config.ARGB_8888
                );

                Canvas canvas = new Canvas(bitmap);
                templateView.draw(canvas);

                try {
                    File cachePath = new File(getCacheDir(), "images");
                    cachePath.mkdirs();
                    // The same cache file name is used on every share, so each share overwrites
                    // the previous image. The mkdirs call above creates the images folder only
                    // when it is missing.
                    File file = new File(cachePath, "card_share.png");

                    FileOutputStream stream = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    stream.close();

                    // The authority is the package name plus .provider, and it must match a
                    // FileProvider declared with that authority whose paths cover the cache images
                    // folder.
                    Uri imageUri = FileProvider.getUriForFile(
                            SaveCardListActivity.this,
                            getPackageName() + ".provider",
                            file
                    );

                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/png");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                    // Lets the app picked in the chooser read the content URI without needing
                    // storage permission.
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    startActivity(Intent.createChooser(shareIntent, "Share Card"));

                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(SaveCardListActivity.this, "Failed to share card", Toast.LENGTH_SHORT).show();
                }
            }
        });


        dialog.show();
    }


    /**
     * Designs contain different subsets of views, so every lookup here tolerates a missing view.
     * Unlike the detail screen, the full name is shown unsplit. Photo and logo load at once, as
     * the card is drawn into the shared image right after this returns.
     */
    private void bindCardView(View templateView, CardModel card) {

        // Photo and logo are set only when the design has the view and the stored URI string is
        // non-empty. As on the detail screen, ivPhoto takes the profile image and imgProfile takes
        // the logo.
        ImageView photo = templateView.findViewById(R.id.ivPhoto);
        if (photo != null && card.getProfileImage() != null && !card.getProfileImage().isEmpty()) {
            photo.setImageURI(Uri.parse(card.getProfileImage()));
        }

        ImageView logo = templateView.findViewById(R.id.imgProfile);
        if (logo != null && card.getLogo() != null && !card.getLogo().isEmpty()) {
            logo.setImageURI(Uri.parse(card.getLogo()));
        }

        ImageView qr = templateView.findViewById(R.id.ivQr);

        if (qr != null && card.getQrCodeBase64() != null && !card.getQrCodeBase64().isEmpty()) {

            Bitmap qrBitmap = base64ToBitmap(card.getQrCodeBase64());

            if (qrBitmap != null) {
                qr.setImageBitmap(qrBitmap);
            }
        }

        setTextIfExists(templateView, R.id.tvName, card.getFullName());
        setTextIfExists(templateView, R.id.tvPosition, card.getJobTitle());
        setTextIfExists(templateView, R.id.tvPhone, card.getPhone());
        setTextIfExists(templateView, R.id.tvAltPhone, card.getAltPhone());
        setTextIfExists(templateView, R.id.tvCompanyName, card.getCompany());
        setTextIfExists(templateView, R.id.tvWeb, card.getWebsite());
        setTextIfExists(templateView, R.id.tvEmail, card.getEmail());
        // The design's address line takes the work address, matching the detail screen's preview.
        setTextIfExists(templateView, R.id.tvAddress, card.getWorkAddress());
    }

    /**
     * Leaves the layout's own text in place when the view is absent or the value is null or blank;
     * for example, a value of "  " trims to empty and is skipped.
     */
    private void setTextIfExists(View parent, int viewId, String value) {

        TextView tv = parent.findViewById(viewId);

        if (tv != null && value != null && !value.trim().isEmpty()) {
            tv.setText(value);
        }
    }

    /**
     * Same decoding as the detail screen: returns null for null or empty input, or for bytes that
     * are not a readable image.
     */
    private Bitmap base64ToBitmap(String base64) {

        if (base64 == null || base64.isEmpty())
            return null;

        byte[] decodedBytes = Base64.decode(base64, Base64.DEFAULT);

        return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
    }
    // Override the click listener method in the adapter's interface
    @Override
    public void onItemClick(int position, int designType, CardModel card) {
        // Called by CardListAdapter for a tapped row, with its position, parsed design index and
        // card.
        showCardDetails(position, designType, card);
    }

    @Override
    public void onBackPressed() {

        // Back does not return to the previous screen. It starts VCardActivity and finishes this
        // one, without calling the default back handling.
        Intent intent = new Intent(SaveCardListActivity.this, VCardActivity.class);
        startActivity(intent);
        finish();

    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so the banner in ad_layout is requested again whenever the screen
        // comes back.
        AdMobConsent();
    }

    private void AdMobConsent() {

        LoadBannerAd();

    }


    private void LoadBannerAd() {
        AdNetworkClass.ShowBannerAd(this, findViewById(R.id.ad_layout));
    }

}

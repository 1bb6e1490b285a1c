/*
 * Lists ten card design templates and turns a chosen template into a ContactVCardActivity launch.
 * The optional CardModel received as "card_data" is stored in card and handed to VCardAdapter,
 * which passes it back with each tap. A confirmation dialog then forwards the design type and,
 * when present, that model. A banner ad is requested on each resume. The back path depends on
 * whether a card was received: without one it simply goes back, and with one it first asks the
 * interstitial manager to show.
 */
package com.solvitra.contactbackup.vcfimport.dp.vcard.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solvitra.contactbackup.vcfimport.dp.EUGeneralHelper;
import com.solvitra.contactbackup.vcfimport.dp.R;
import com.solvitra.contactbackup.vcfimport.dp.appads.AdNetworkClass;
import com.solvitra.contactbackup.vcfimport.dp.appads.MyInterstitialAdsManager;
import com.solvitra.contactbackup.vcfimport.dp.vcard.adapter.VCardAdapter;
import com.solvitra.contactbackup.vcfimport.dp.vcard.model.CardModel;
import com.solvitra.contactbackup.vcfimport.dp.vcard.model.VCard;

import java.util.ArrayList;
import java.util.List;

public class VCardDesignActivity extends AppCompatActivity {

    ImageView ivBack;
    RecyclerView recyclerView;
    CardModel card;
    MyInterstitialAdsManager interstitialAdManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vcard_design);
        // The animation field is declared further down but must be set here, before init wires the
        // back button listener that plays it.
        pushAnimation = AnimationUtils.loadAnimation(this, R.anim.view_push);

        LoadInterstitialAd();
        init();
    }

    public void init() {
        ivBack = findViewById(R.id.back_btn);
        recyclerView = findViewById(R.id.recyclerView);

        Intent intent = getIntent();
        // Null when the caller supplied no "card_data" extra, as VCardActivity's create-card
        // button does; the code below tolerates this and only logs it.
        card = intent.getParcelableExtra("card_data");

        if (card == null) {
            Log.e("DEBUG", "Received card is NULL in VCardDesignActivity");
        } else {
            Log.d("DEBUG", "Received card: " + card.getFullName());

        }
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ivBack.startAnimation(pushAnimation);
                onBackPressed();
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        List<VCard> vCardList = new ArrayList<>();

        // Each index 0 to 9 becomes a VCard. VCardAdapter turns its getViewType into one of ten
        // layouts and throws for any value outside 0 to 9, so this loop bound and that switch must
        // change together.
        for (int i = 0; i < 10; i++) {
            vCardList.add(new VCard(i));
        }
        VCardAdapter adapter = new VCardAdapter(this, vCardList, card);
        // The lambda receives the tapped row's VCard and the same card that was given to the
        // adapter, so cardModel here is this activity's card field.
        adapter.setOnItemClickListener((position, vCard, cardModel) -> {

            // A new dialog is built for every tap, so its two buttons always close over the VCard
            // from that tap.
            Dialog dialog_create = new Dialog(this, R.style.TransparentBackground);
            dialog_create.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog_create.setContentView(R.layout.dialog_alert_window);
            TextView alertHeader = dialog_create.findViewById(R.id.dialog_delete_txt_header);
            TextView alertMsg = dialog_create.findViewById(R.id.dialog_conform_txt_message);
            alertHeader.setText("Create v-Card");
            alertMsg.setText("Do you want to create a v-Card?");

            RelativeLayout createBtn = dialog_create.findViewById(R.id.rltv_btn_yes);
            RelativeLayout cancelBtn = dialog_create.findViewById(R.id.rltv_btn_no);
            createBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(VCardDesignActivity.this, ContactVCardActivity.class);
                    // The design type sent on is the same view type that chose the row's layout,
                    // so ContactVCardActivity receives the number behind the design the user saw.
                    int designType = vCard.getViewType();
                    intent.putExtra("designType", designType);
                    // The card extra is only added when a model exists; a receiver reading
                    // "card_data" gets null otherwise.
                    if (cardModel != null) {
                        intent.putExtra("card_data", cardModel);
                        Log.e("cardModel", "Full name: " + cardModel.getFullName());
                    } else {
                        Log.e("cardModel", "cardModel is NULL");
                    }
                    Log.e("designType", String.valueOf(designType));
                    startActivity(intent);
                    // The dialog is dismissed after the launch, and this picker stays in the back
                    // stack beneath the new screen.
                    dialog_create.dismiss();
                }
            });

            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog_create.dismiss();
                }
            });

            dialog_create.show();
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Called on every resume, so ShowBannerAd runs into the ad_layout container each time the
        // screen returns.
        AdMobConsent();
    }

    private void AdMobConsent() {
        LoadBannerAd();
    }

    private void LoadBannerAd() {
        RelativeLayout adLayout = findViewById(R.id.ad_layout);
        AdNetworkClass.ShowBannerAd(VCardDesignActivity.this, adLayout);
    }

    private void LoadInterstitialAd() {
        interstitialAdManager = new MyInterstitialAdsManager(VCardDesignActivity.this) {
            public void onSuccessInterstitialAd() {
            }

            public void onFailedInterstitialAd() {
            }
        };
    }
    Animation pushAnimation;


    @Override
    public void onBackPressed() {

            // With no card the back press is the default one. With a card, the interstitial is
            // asked to show; if no manager exists, BackScreen instead sets the open-ad flag and
            // finishes. In both cases super.onBackPressed runs afterwards.
            if (card == null) {
                Log.e("DEBUG", "Received card is NULL in VCardDesignActivity");
                super.onBackPressed();
                overridePendingTransition(0, 0);

            } else {
                Log.d("DEBUG", "Received card: " + card.getFullName());
                if (interstitialAdManager != null) {
                    interstitialAdManager.ShowInterstitialAd(this);
                } else {
                    BackScreen();
                }
                super.onBackPressed();
                overridePendingTransition(0, 0);
            }

    }



    private void BackScreen() {
        EUGeneralHelper.is_show_open_ad = true;
        finish();
        overridePendingTransition(0, 0);
    }
}

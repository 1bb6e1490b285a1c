/*
 * Hub screen that leads either to the card design picker or to the saved card list, with a back
 * button that returns to StartActivity. onCreate prepares the shared push animation and the
 * interstitial ad manager before wiring the three click listeners, so both exist by the time any
 * tap arrives. A native ad is shown on each onResume, paused in onPause and destroyed in onDestroy
 * through static AdNetworkClass calls.
 */
package com.solvitra.contactbackup.vcfimport.dp.vcard.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.nativead.NativeAdView;
import com.solvitra.contactbackup.vcfimport.dp.EUGeneralHelper;
import com.solvitra.contactbackup.vcfimport.dp.Pref;
import com.solvitra.contactbackup.vcfimport.dp.R;
import com.solvitra.contactbackup.vcfimport.dp.StartActivity;
import com.solvitra.contactbackup.vcfimport.dp.appads.AdNetworkClass;
import com.solvitra.contactbackup.vcfimport.dp.appads.MyInterstitialAdsManager;

public class VCardActivity extends AppCompatActivity {

    ImageView back;
    LinearLayout llCreateCard, llCardList;
    Animation pushAnimation;
    Pref pref;
    private static final String TAG = "VCardActivity";
    MyInterstitialAdsManager interstitialAdManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vcard);

        // One animation instance is shared by all three buttons; each click restarts it on the
        // tapped view before navigating.
        pushAnimation = AnimationUtils.loadAnimation(this, R.anim.view_push);
        pref = new Pref();
        LoadInterstitialAd();
        initView();
    }

    public void initView() {
        back = findViewById(R.id.back_btn);
        llCreateCard = findViewById(R.id.llCreateCard);
        llCardList = findViewById(R.id.llCardList);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back.startAnimation(pushAnimation);
                onBackPressed();
            }
        });

        llCreateCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llCreateCard.startAnimation(pushAnimation);
                // The "checkactivity" flag is cleared before the design picker opens, and this
                // intent carries no "card_data" extra, so VCardDesignActivity starts with a null
                // card and takes its plain back path.
                pref.setBooleanValue(VCardActivity.this, "checkactivity", false);
                startActivity(new Intent(VCardActivity.this,VCardDesignActivity.class));
            }
        });

        llCardList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llCardList.startAnimation(pushAnimation);
                startActivity(new Intent(VCardActivity.this,SaveCardListActivity.class));
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so ShowNativeAd is called again each time rather
        // than once in onCreate.
        AdMobConsent();
    }

    private void AdMobConsent() {
        LoadNativeAd();
    }

    private void LoadNativeAd() {
        RelativeLayout adLayout = findViewById(R.id.ad_layout);
        FrameLayout nativeAdLayout = findViewById(R.id.native_ad_layout);
        // Inflated with no parent; AdNetworkClass receives the view and places it in nativeAdLayout.
        NativeAdView nativeAdView = (NativeAdView) getLayoutInflater().inflate(R.layout.layout_native_ad, null);
        AdNetworkClass.ShowNativeAd(this, nativeAdLayout, adLayout, nativeAdView);
    }

    private void LoadInterstitialAd() {
        interstitialAdManager = new MyInterstitialAdsManager(VCardActivity.this) {
            public void onSuccessInterstitialAd() {
            }

            public void onFailedInterstitialAd() {
            }
        };
    }

    @Override
    protected void onPause() {
        super.onPause();
        AdNetworkClass.PauseNativeAd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AdNetworkClass.DestroyNativeAd();
    }

    @Override
    public void onBackPressed() {
        // StartActivity is launched and this screen finished before the interstitial is asked to
        // show, so navigating home happens whether or not the ad appears.
        startActivity(new Intent(this, StartActivity.class));
        finish();
        if (interstitialAdManager != null) {
            interstitialAdManager.ShowInterstitialAd(this);
        } else {
            startActivity(new Intent(this, StartActivity.class));
            finish();
        }
        // super.onBackPressed and the zero-duration transition still run after the ad call, which
        // suppresses the default exit animation.
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }

    private void BackScreen() {
        EUGeneralHelper.is_show_open_ad = true;
        finish();
        overridePendingTransition(0, 0);
    }
}

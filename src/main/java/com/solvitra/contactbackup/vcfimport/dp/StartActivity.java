/*
 * Home screen that sends taps on six menu tiles to their screens, each behind a permission check.
 * The tile tapped last is kept in action_name, so onRequestPermissionsResult can resume the same
 * screen through EnablePermissionProcess once permission is granted. onCreate also builds a Play
 * Billing client for a one-time ad-removal product. The confirm dialog starts a product query and
 * the purchase flow; results reach onPurchasesUpdated, handlePurchase acknowledges them, and the
 * stored "REMOVE_ADS" flag plus HideViews record and show ownership. onResume loads the banner and
 * sets the ad-free icon, and a back press picks either an exit screen or an exit dialog.
 */
package com.solvitra.contactbackup.vcfimport.dp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.test.espresso.core.internal.deps.guava.collect.ImmutableList;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.appizona.yehiahd.fastsave.FastSave;
import com.solvitra.contactbackup.vcfimport.dp.appads.AdNetworkClass;
import com.solvitra.contactbackup.vcfimport.dp.contacts.activity.ContactListActivity;
import com.solvitra.contactbackup.vcfimport.dp.vcard.activity.VCardActivity;
import com.solvitra.contactbackup.vcfimport.dp.widget.activity.ContactGroupActivity;

import java.util.List;

import rb.exit.nativelibrary.MyExitView;

/**
 * Implementing PurchasesUpdatedListener lets InAppBillingSetup pass this activity to setListener,
 * so every purchase flow started from here reports back through onPurchasesUpdated.
 */
public class StartActivity extends AppCompatActivity implements PurchasesUpdatedListener {
    PermissionClass permissionClass;
    /**
     * Starts empty, so if a permission result arrives before any tile was tapped,
     * EnablePermissionProcess matches no branch and opens nothing.
     */
    String action_name = "";
    /**
     * These tags are only compared with equals in EnablePermissionProcess, so each must stay
     * distinct; two equal values would make two different tiles resume the same screen.
     */
    String Select_VCF_file_click = "Select_VCF_file_click", Vcard_click = "vcard_click", contact_click = "contact_click", Backup_Contact_file_click = "Backup_Contact_file_click", Saved_Files_click = "Saved_Files_click", widget_click = "widget_click";
    LinearLayout Select_VCF_file, Backup_Contact_file, Saved_Files, llVcard, llContacts, llContactWidget;

    ImageView img_info, img_ad_free;
    /**
     * Static handle set in onCreate and passed to EUGeneralClass.ExitDialog from onBackPressed.
     */
    public static Activity start_activity;
    private BillingClient mBillingClient;

    Animation push_animation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        // Assigned first, before any listener or the back handler can reach code that reads it.
        start_activity = this;
        permissionClass = new PermissionClass(this);
        EUGeneralHelper.is_show_open_ad = false;
        // Initialised with this activity here; onBackPressed later calls MyExitView.OpenExitScreen
        // on the same class.
        MyExitView.init(this);
        push_animation = AnimationUtils.loadAnimation(this, R.anim.view_push);
        img_info = findViewById(R.id.img_info);
        img_ad_free = findViewById(R.id.img_ad_free);

        // Must run before the ad-free icon gets its listener, because the purchase path through
        // InAppPurchase uses mBillingClient, which is only assigned inside InAppBillingSetup.
        InAppBillingSetup();
        Select_VCF_file = findViewById(R.id.Select_VCF_file);
        Backup_Contact_file = findViewById(R.id.Backup_Contact_file);
        Saved_Files = findViewById(R.id.Saved_Files);
        llVcard = findViewById(R.id.llVcard);
        llContacts = findViewById(R.id.llContacts);
        llContactWidget = findViewById(R.id.llWidget);

        // Every tile listener follows one pattern: record its tag in action_name first, then open
        // the screen if permission is held or request it otherwise. Recording before the request
        // is what lets the later permission result continue to the tapped screen.
        Select_VCF_file.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                action_name = Select_VCF_file_click;
                if (PermissionClass.HasPermission()) {
                    VcfFilesScreen();
                } else {
                    PermissionClass.RequestPermissions();
                }
            }
        });
        Backup_Contact_file.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                action_name = Backup_Contact_file_click;
                if (PermissionClass.HasPermission()) {
                    BackupToolScreen();
                } else {
                    PermissionClass.RequestPermissions();
                }
            }
        });
        Saved_Files.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                action_name = Saved_Files_click;
                if (PermissionClass.HasPermission()) {
                    MyWorkScreen();
                } else {
                    PermissionClass.RequestPermissions();
                }
            }
        });
        llVcard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                action_name = Vcard_click;
                if (PermissionClass.HasPermission()) {
                    VcardScreen();
                } else {
                    PermissionClass.RequestPermissions();
                }
            }
        });
        llContacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                action_name = contact_click;
                if (PermissionClass.HasPermission()) {
                    contactScreen();
                } else {
                    PermissionClass.RequestPermissions();
                }
            }
        });
        llContactWidget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                action_name = widget_click;
                if (PermissionClass.HasPermission()) {
                    contactWidgetScreen();
                } else {
                    PermissionClass.RequestPermissions();
                }
            }
        });

        // The info screen needs no permission, so it opens directly and leaves action_name
        // untouched.
        img_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(StartActivity.this, InfoActivity.class);
                startActivity(i);
            }
        });

        // A tap only shows the confirm dialog; no billing call happens until the user chooses
        // Purchase there.
        img_ad_free.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConformPurchaseDialog();
            }
        });


    }

    // Resumes the action that was pending until permission was granted
    public void EnablePermissionProcess() {
        // Resumes the pending tap by matching the stored tag. For example, tapping Saved_Files
        // without permission stores "Saved_Files_click"; once the grant arrives this chain reaches
        // the third branch and calls MyWorkScreen.
        if (action_name.equals(Select_VCF_file_click)) {
            VcfFilesScreen();
        } else if (action_name.equals(Backup_Contact_file_click)) {
            BackupToolScreen();
        } else if (action_name.equals(Saved_Files_click)) {
            MyWorkScreen();
        } else if (action_name.equals(Vcard_click)) {
            VcardScreen();
        } else if (action_name.equals(contact_click)) {
            contactScreen();
        } else if (action_name.equals(widget_click)) {
            contactWidgetScreen();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Checked again after every result, whatever requestCode is. If permission is now held the
        // pending screen opens; if not, and the rationale check returns false, the settings dialog
        // is shown; otherwise nothing happens and the user can tap the tile again.
        if (PermissionClass.HasPermission()) {
            EnablePermissionProcess();
        } else if (!PermissionClass.checkRequestPermissionRationale()) {
            PermissionClass.openSettingDialog();
        }

    }

    /**
     * Each screen helper like this one just starts its activity with no extras; all screen state
     * is left to the started activity.
     */
    private void VcfFilesScreen() {
        Intent intent = new Intent(StartActivity.this, VCFListActivity.class);
        startActivity(intent);
    }

    private void VcardScreen() {
        Intent intent = new Intent(StartActivity.this, VCardActivity.class);
        startActivity(intent);
    }

    private void contactScreen() {
        Intent intent = new Intent(StartActivity.this, ContactListActivity.class);
        startActivity(intent);
    }

    private void contactWidgetScreen() {
        Intent intent = new Intent(StartActivity.this, ContactGroupActivity.class);
        startActivity(intent);
    }

    private void BackupToolScreen() {
        Intent intent = new Intent(StartActivity.this, BackupVCFListActivity.class);
        startActivity(intent);
    }

    private void MyWorkScreen() {
        Intent intent = new Intent(StartActivity.this, MyFilesActivity.class);
        startActivity(intent);

    }

    private void InAppBillingSetup() {
        // The billing library requires pending purchases to be enabled before build, here limited
        // to one-time products.
        PendingPurchasesParams pendingPurchasesParams =
                PendingPurchasesParams.newBuilder()
                        .enableOneTimeProducts()
                        .build();

        mBillingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases(pendingPurchasesParams)
                .setListener(this)
                .build();

        // Both connection callbacks are empty, so this screen does not react to the setup result
        // or to a later disconnect.
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {

            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {

            }
        });
        // Looks up purchases already owned so that the REMOVE_ADS flag can be restored without a
        // new purchase.
        queryPurchases();

    }

    private void ConformPurchaseDialog() {
        // Reuses the dialog_rate layout; the header, message and both button labels are
        // overwritten below to turn it into a purchase prompt.
        final Dialog conform_dialog = new Dialog(this, R.style.TransparentBackground);
        conform_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        conform_dialog.setContentView(R.layout.dialog_rate);
        final Button button1 = (Button) conform_dialog.findViewById(R.id.dialog_conform_btn_yes);
        final Button button2 = (Button) conform_dialog.findViewById(R.id.dialog_conform_btn_no);
        final TextView text1 = (TextView) conform_dialog.findViewById(R.id.dialog_conform_txt_header);
        final TextView text2 = (TextView) conform_dialog.findViewById(R.id.dialog_conform_txt_message);

        text1.setText("In-App Purchase");
        text2.setText("With purchasing this item all ads from application will be removed.");
        button1.setText("Purchase");
        button2.setText("Cancel");

        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception from starting the purchase is only printed, so the dialog is still
                // dismissed either way.
                try {
                    InAppPurchase();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                conform_dialog.dismiss();
            }
        });
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                conform_dialog.dismiss();
            }
        });

        conform_dialog.show();
    }

    private void InAppPurchase() {
        // Asks for details of exactly one product, the REMOVE_ADS_PRODUCT_ID one-time (INAPP)
        // item.
        ImmutableList productList = ImmutableList.of(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(EUGeneralHelper.REMOVE_ADS_PRODUCT_ID)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build());

        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build();

        // The callback runs asynchronously; it walks the returned details and starts the purchase
        // flow only for the entry whose id matches. The purchase outcome is not returned here but
        // arrives later in onPurchasesUpdated.
        mBillingClient.queryProductDetailsAsync(params, (billingResult, productDetailsList) -> {
            for (ProductDetails productDetails : productDetailsList) {
                String productId = productDetails.getProductId();
                if (EUGeneralHelper.REMOVE_ADS_PRODUCT_ID.equals(productId)) {
                    ImmutableList productDetailsParamsList =
                            ImmutableList.of(
                                    BillingFlowParams.ProductDetailsParams.newBuilder()
                                            .setProductDetails(productDetails)
                                            .build()
                            );
                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                            .setProductDetailsParamsList(productDetailsParamsList)
                            .build();
                    BillingResult responsemessage = mBillingClient.launchBillingFlow(StartActivity.this, billingFlowParams);
                    int response = responsemessage.getResponseCode();
                }
            }
        });

    }

    private void queryPurchases() {
        mBillingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build(),new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                        // A null list ends the lookup; an empty list skips the loop. In both cases
                        // the stored flag is left as it was, since this method only ever writes
                        // true.
                        if (list == null) {
                            return;
                        }

                        if (!list.isEmpty()) {
                            for (Purchase purchase : list) {
                                // Both conditions must hold: a purchase that is still pending, or
                                // one for a different product, does not set the flag.
                                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                                        && purchase.getProducts().contains(EUGeneralHelper.REMOVE_ADS_PRODUCT_ID)) {
                                    FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
                                }
                            }
                        }
                    }
                }
        );
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        // With OK and a list, each purchase goes to handlePurchase. ITEM_ALREADY_OWNED sets the
        // flag and hides the ad views at once. Any other code, such as a cancelled flow, changes
        // nothing.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
            for (Purchase purchase : list) {
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
            HideViews();

        }
    }
    private void handlePurchase(Purchase purchase) {
        // Only PURCHASED is handled, so a pending purchase is ignored here and not acknowledged.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult result) {
                    // Logs the acknowledgement code and debug message; the flag is written and
                    // views hidden only when the code is OK.
                    Log.e("result", result.getResponseCode() + "::" + result.getDebugMessage());
                    if(result.getResponseCode()==BillingClient.BillingResponseCode.OK){
                        FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
                        HideViews();
                    }
                }
            };

            // An unacknowledged purchase is acknowledged first and the flag is set in the
            // callback. An already acknowledged one sets the flag immediately, but only if it
            // contains the ad-removal product.
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();

                mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
            } else {
                if (purchase.getProducts().contains(EUGeneralHelper.REMOVE_ADS_PRODUCT_ID)) {
                    FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
                    HideViews();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to this screen, so the banner and the ad-free icon are refreshed
        // after a purchase or a change in connectivity.
        AdMobConsent();
    }

    private void AdMobConsent() {
        // Sets the shared is_ad_closed flag to true before the banner load below.
        EUGeneralHelper.is_ad_closed = true;

        LoadBannerRectangleAd();
        ShowHideAdFreeIcon();
    }

    private void ShowHideAdFreeIcon() {

        // The icon is visible in one case only: online, a Google Play user and no ad purchase.
        // Each of the other three outcomes hides it.
        if (EUGeneralClass.isOnline(this)) {
            if (FireBaseInitializeApp.IsGooglePlayUser()) {

                if (!FireBaseInitializeApp.IsAdPurchased()) {
                    img_ad_free.setVisibility(View.VISIBLE);
                } else {
                    img_ad_free.setVisibility(View.GONE);
                }

            } else {

                img_ad_free.setVisibility(View.GONE);

            }
        } else {

            img_ad_free.setVisibility(View.GONE);

        }
    }

    private void LoadBannerRectangleAd() {
        RelativeLayout ad_layout = findViewById(R.id.ad_layout);
        AdNetworkClass.ShowBannerRectangleAd(this, ad_layout);
    }

    private void HideViews() {
        // Called from billing callbacks; hides the ad layout and looks up img_ad_free again before
        // hiding the icon too.
        RelativeLayout ad_layout = (RelativeLayout) findViewById(R.id.ad_layout);
        AdNetworkClass.HideAdLayout(ad_layout);
        img_ad_free = findViewById(R.id.img_ad_free);
        img_ad_free.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // The exit screen opens only when ads are not purchased, the device is online and the user
        // is a Google Play user, and it gets the rectangle banner ad id. Every other combination,
        // including a purchased ad removal, falls back to EUGeneralClass.ExitDialog with the
        // static start_activity.
        boolean is_remove_ad = FireBaseInitializeApp.IsAdPurchased();
        if (!is_remove_ad) {
            if (EUGeneralClass.isOnline(this)) {
                boolean is_google_play = FireBaseInitializeApp.IsGooglePlayUser();
                if (is_google_play) {
                    MyExitView.OpenExitScreen(is_remove_ad, is_google_play, EUGeneralHelper.ad_mob_banner_rectangle_ad_id);
                } else {
                    EUGeneralClass.ExitDialog(this, start_activity);
                }
            } else {
                EUGeneralClass.ExitDialog(this, start_activity);
            }
        } else {
            EUGeneralClass.ExitDialog(this, start_activity);
        }

    }


}

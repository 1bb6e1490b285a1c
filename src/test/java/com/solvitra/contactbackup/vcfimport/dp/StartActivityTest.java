/*
 * Checks StartActivity with Robolectric. The first test covers a tile that asks for the contacts
 * permissions before opening its screen, then the widget and info buttons. The second covers the
 * ad-free button: its confirm dialog, and a billing reply that marks ads as removed. The third
 * covers back, which opens an exit dialog instead of finishing. Each test builds a fresh activity
 * through start().
 */
package com.solvitra.contactbackup.vcfimport.dp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.appizona.yehiahd.fastsave.FastSave;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    /**
     * setup() runs the lifecycle up to resume, so click handlers and views are ready.
     */
    private StartActivity start() {
        return Robolectric.buildActivity(StartActivity.class).setup().get();
    }

    @Test
    public void tileAsksForPermissionThenOpensItsScreenAfterTheGrant() {
        StartActivity activity = start();
        ShadowActivity shadow = shadowOf(activity);

        activity.findViewById(R.id.Select_VCF_file).performClick();
        // Only the system's permission request starts, not the tile's screen.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadow.getNextStartedActivity().getAction());
        // The queue is now empty, so VCFListActivity was not started before the grant.
        assertNull(shadow.getNextStartedActivity());
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        // Both permissions are asked for in one request, read first and then write.
        assertArrayEquals(new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS},
                request.requestedPermissions);

        // Robolectric shows no system dialog, so the test grants the permissions in the shadow
        // application and delivers the result itself, using the request's own code.
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Intent next = shadow.getNextStartedActivity();
        // Once both are granted, the tile's screen opens.
        assertEquals(VCFListActivity.class.getName(), next.getComponent().getClassName());

        activity.findViewById(R.id.llWidget).performClick();
        assertEquals("com.solvitra.contactbackup.vcfimport.dp.widget.activity.ContactGroupActivity",
                shadow.getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.img_info).performClick();
        assertEquals(InfoActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void purchaseStaysUnpaidWithTheStandInAndAnOwnedItemRemovesAds() {
        Application app = RuntimeEnvironment.getApplication();
        // Records the Play Store package as the installer before start(), so it is already set
        // when onCreate runs.
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
        StartActivity activity = start();
        View adFree = activity.findViewById(R.id.img_ad_free);
        assertEquals(View.VISIBLE, adFree.getVisibility());

        adFree.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The layout's button colour shows, with no theme tint over it.
        assertNull(dialog.findViewById(R.id.dialog_conform_btn_yes).getBackgroundTintList());
        dialog.findViewById(R.id.dialog_conform_btn_yes).performClick();
        // Runs the work posted to the main thread by the yes click before the dialog and flag are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // Tapping yes closes the dialog but records no purchase, so the ad-free button stays.
        assertFalse(FastSave.getInstance().getBoolean("REMOVE_ADS", false));
        assertEquals(View.VISIBLE, adFree.getVisibility());

        View adLayout = activity.findViewById(R.id.ad_layout);
        // Made visible first, so the GONE checked afterwards proves the purchase callback hid it.
        adLayout.setVisibility(View.VISIBLE);
        // ITEM_ALREADY_OWNED with a null purchase list is enough to store REMOVE_ADS and hide both
        // the ad layout and the ad-free button.
        activity.onPurchasesUpdated(BillingResult.newBuilder()
                .setResponseCode(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED).build(), null);
        assertTrue(FastSave.getInstance().getBoolean("REMOVE_ADS", false));
        assertEquals(View.GONE, adLayout.getVisibility());
        assertEquals(View.GONE, adFree.getVisibility());
    }

    @Test
    public void backShowsTheExitDialogAndYesCloses() {
        StartActivity activity = start();
        // Back shows the exit dialog instead of finishing at once.
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());
        dialog.findViewById(R.id.rltv_btn_yes).performClick();
        assertTrue(activity.isFinishing());
    }
}

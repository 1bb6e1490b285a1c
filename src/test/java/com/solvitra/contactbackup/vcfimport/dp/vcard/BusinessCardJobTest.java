/*
 * Exercises the business-card feature end to end: choosing a design, filling and validating the
 * form, saving through DatabaseHelper, and viewing, editing, sharing and deleting saved cards from
 * their list. Each step builds the next activity from the intent the previous one started, checked
 * by next(), and each click idles the main looper so dialogs and list changes are in place before
 * they are read. Stored cards are read back through one lazily made helper, and onlyCard() both
 * fetches the card and asserts it is the only one. Further tests cover required fields, filling
 * from a contact with its QR, images in shared cards, and groups.
 */
package com.solvitra.contactbackup.vcfimport.dp.vcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.solvitra.contactbackup.vcfimport.dp.R;
import com.solvitra.contactbackup.vcfimport.dp.TestContacts;
import com.solvitra.contactbackup.vcfimport.dp.vcard.activity.AddGroupActivity;
import com.solvitra.contactbackup.vcfimport.dp.vcard.activity.CardDetailActivity;
import com.solvitra.contactbackup.vcfimport.dp.vcard.activity.ContactVCardActivity;
import com.solvitra.contactbackup.vcfimport.dp.vcard.activity.SaveCardListActivity;
import com.solvitra.contactbackup.vcfimport.dp.vcard.activity.VCardActivity;
import com.solvitra.contactbackup.vcfimport.dp.vcard.activity.VCardDesignActivity;
import com.solvitra.contactbackup.vcfimport.dp.vcard.adapter.CardListAdapter;
import com.solvitra.contactbackup.vcfimport.dp.vcard.helper.DatabaseHelper;
import com.solvitra.contactbackup.vcfimport.dp.vcard.model.CardModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BusinessCardJobTest {

    /**
     * The exact toast shown when first name, last name or phone is missing; both validation checks
     * compare against it.
     */
    private static final String REQUIRED = "First name, last name, and phone number are required!";

    @Before
    public void setUp() {
        TestContacts.register();
    }

    @Test
    public void createViewEditShareAndDeleteACard() {
        VCardActivity menu = Robolectric.buildActivity(VCardActivity.class).setup().get();
        // The create-card tile leads to the design picker.
        click(menu.findViewById(R.id.llCreateCard));
        Intent toDesign = next(menu, VCardDesignActivity.class);

        VCardDesignActivity design = Robolectric.buildActivity(VCardDesignActivity.class, toDesign).setup().get();
        RecyclerView designs = design.findViewById(R.id.recyclerView);
        // Tapping design 3 marks it with is_Select and opens a confirm dialog, whose yes button
        // starts the form.
        click(row(designs, 3));
        assertEquals(View.VISIBLE, row(designs, 3).findViewById(R.id.is_Select).getVisibility());
        click(ShadowDialog.getLatestDialog().findViewById(R.id.rltv_btn_yes));
        Intent toForm = next(design, ContactVCardActivity.class);
        // The picked position travels to the form as designType, here 3.
        assertEquals(3, toForm.getIntExtra("designType", -1));

        ContactVCardActivity form = Robolectric.buildActivity(ContactVCardActivity.class, toForm).setup().get();
        type(form, R.id.etFirstName, "Ann");
        type(form, R.id.etLastName, "Lee");
        type(form, R.id.etPhone, "555 0100");
        type(form, R.id.etTagline, "Builds things");
        type(form, R.id.etAddress, "1 Home St");
        type(form, R.id.etWorkAddress, "2 Office Rd");
        // The preview card is the first child of rlCard and shows the typed values before any
        // save, with first and last name joined by a space.
        View preview = ((ViewGroup) form.findViewById(R.id.rlCard)).getChildAt(0);
        assertEquals("Ann Lee", text(preview, R.id.tvName));
        assertEquals("555 0100", text(preview, R.id.tvPhone));
        // Save opens a confirmation dialog; the card is written and the saved list started only
        // after its llOkay is pressed.
        click(form.findViewById(R.id.btnSave));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.llOkay));
        Intent toList = next(form, SaveCardListActivity.class);

        CardModel saved = onlyCard();
        // The design number is stored as a string, so design 3 is saved as "3".
        assertEquals("3", saved.getCardType());
        assertEquals("Ann", saved.getFirstName());
        assertEquals("Lee", saved.getLastName());
        assertEquals("Builds things", saved.getTagline());

        SaveCardListActivity list = Robolectric.buildActivity(SaveCardListActivity.class, toList).setup().get();
        View card = row(list.findViewById(R.id.rvCards), 0);
        assertEquals("Ann Lee", text(card, R.id.tvName));
        // Design 3 is drawn with card_layout4: the list row's background colour must equal that
        // layout's.
        View design4 = LayoutInflater.from(list).inflate(R.layout.card_layout4, null);
        assertEquals(((ColorDrawable) design4.getBackground()).getColor(),
                ((ColorDrawable) card.getBackground()).getColor());

        // View
        click(card);
        // Tapping a card opens an options dialog; option_view opens the detail screen for it.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.option_view));
        CardDetailActivity detail = Robolectric.buildActivity(CardDetailActivity.class,
                next(list, CardDetailActivity.class)).setup().get();
        assertEquals("555 0100", ((TextView) detail.findViewById(R.id.tvPhoneNo)).getText().toString());
        assertEquals("Builds things", ((TextView) detail.findViewById(R.id.tvTagLine)).getText().toString());
        // Looking up tvAddress inside the table two levels above tvWorkAddress reads that table's
        // address view, not another view with the same id elsewhere on the screen.
        View table = (View) detail.findViewById(R.id.tvWorkAddress).getParent().getParent();
        assertEquals("1 Home St", text(table, R.id.tvAddress));
        assertEquals("2 Office Rd", text(table, R.id.tvWorkAddress));
        // The detail screen also draws the card itself as the first child of its own rlCard.
        View detailCard = ((ViewGroup) detail.findViewById(R.id.rlCard)).getChildAt(0);
        assertEquals("Ann Lee", text(detailCard, R.id.tvName));

        // Edit
        click(card);
        // option_edit opens the form with the saved values filled in.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.option_edit));
        ContactVCardActivity edit = Robolectric.buildActivity(ContactVCardActivity.class,
                next(list, ContactVCardActivity.class)).setup().get();
        assertEquals("Ann", ((EditText) edit.findViewById(R.id.etFirstName)).getText().toString());
        type(edit, R.id.etPhone, "555 0199");
        click(edit.findViewById(R.id.btnSave));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.llOkay));
        // Saving an edit finishes the form instead of opening a new list.
        assertTrue(edit.isFinishing());
        // Still one card: the edit updated the stored card in place, changing the phone and
        // keeping type and tagline.
        saved = onlyCard();
        assertEquals("555 0199", saved.getPhone());
        assertEquals("3", saved.getCardType());
        assertEquals("Builds things", saved.getTagline());

        // Share
        list = Robolectric.buildActivity(SaveCardListActivity.class).setup().get();
        // The list is rebuilt just above so it loads the edited card from the database; row 0 is
        // that card.
        card = row(list.findViewById(R.id.rvCards), 0);
        click(card);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.option_share));
        // Sharing first writes the card as a PNG to images/card_share.png in the cache dir.
        File png = new File(list.getCacheDir(), "images/card_share.png");
        assertTrue(png.length() > 0);
        // The image is sent through a chooser as a content Uri whose authority is the package name
        // plus ".provider".
        Intent chooser = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals(list.getPackageName() + ".provider", uri.getAuthority());

        // Delete
        click(card);
        // Delete asks for confirmation; after okay the database is empty and the list swaps to the
        // empty view.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.option_delete));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.llOkay));
        assertTrue(db().getAllCards().isEmpty());
        assertEquals(View.VISIBLE, list.findViewById(R.id.rlNoList).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.rvCards).getVisibility());
    }

    /**
     * NATIVE graphics mode draws real pixels, which the colour checks on the shared PNG need.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aCardWithoutTypeOrAltPhoneListsRecyclesAndSharesWithItsImages() throws Exception {
        // insertProfile takes twenty strings; the fifteenth is the card type, "0" for Ann and
        // empty for Bob, and Ann's card has the alt phone 555 0111.
        assertTrue(db().insertProfile("", "", "Ann", "Lee", "", "555 0100", "555 0111", "", "", "", "", "", "",
                "", "0", "", "", "", "", ""));
        // Bob's first two arguments are file Uris of a blue and a green PNG, checked below as
        // photo and logo.
        assertTrue(db().insertProfile(png(Color.BLUE), png(Color.GREEN), "Bob", "Ray", "", "555 0200", "", "", "",
                "", "", "", "", "", "", "", "", "", "", ""));
        SaveCardListActivity list = Robolectric.buildActivity(SaveCardListActivity.class).setup().get();
        RecyclerView rv = list.findViewById(R.id.rvCards);
        // Row 1 is Bob's card, inserted second.
        View bob = row(rv, 1);
        assertEquals("Bob Ray", text(bob, R.id.tvName));

        // The share draws the images also when they have left Glide's caches, as after a memory trim.
        Glide.with(list).clear((View) bob.findViewById(R.id.ivPhoto));
        Glide.with(list).clear((View) bob.findViewById(R.id.imgProfile));
        Glide.get(list).clearMemory();
        click(bob);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.option_share));
        Bitmap shared = BitmapFactory.decodeFile(new File(list.getCacheDir(), "images/card_share.png").getPath());
        // All pixels are gathered so the checks only need pure blue and pure green to appear
        // somewhere in the image, wherever the card places them.
        int[] pixels = new int[shared.getWidth() * shared.getHeight()];
        shared.getPixels(pixels, 0, shared.getWidth(), 0, 0, shared.getWidth(), shared.getHeight());
        List<Integer> colors = new ArrayList<>();
        for (int pixel : pixels) colors.add(pixel);
        assertTrue("photo", colors.contains(Color.BLUE));
        assertTrue("logo", colors.contains(Color.GREEN));

        // A row recycled from Ann's card to Bob's shows the placeholder, not Ann's alt. phone.
        CardListAdapter adapter = (CardListAdapter) rv.getAdapter();
        // One holder bound first to Ann and then to Bob, as a RecyclerView reuses rows while
        // scrolling; the second bind must clear the alt-phone text Ann's card set.
        CardListAdapter.CardViewHolder holder = adapter.onCreateViewHolder(rv, 0);
        adapter.onBindViewHolder(holder, 0);
        assertEquals("555 0111", text(holder.itemView, R.id.tvAltPhone));
        adapter.onBindViewHolder(holder, 1);
        assertEquals("", text(holder.itemView, R.id.tvAltPhone));
    }

    /** A file Uri of a small PNG in one colour. */
    private static String png(int color) throws Exception {
        // A 16 by 16 ARGB bitmap in one colour; PNG is lossless, so the exact colour is kept in
        // the file.
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // Written to the app's cache dir and returned as a file Uri string, the form insertProfile
        // takes for images.
        File file = File.createTempFile("image", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file).toString();
    }

    @Test
    public void aMissingRequiredFieldSavesNothing() {
        // A new design-1 card with the last name left empty.
        ContactVCardActivity form = Robolectric.buildActivity(ContactVCardActivity.class,
                new Intent().putExtra("designType", 1)).setup().get();
        type(form, R.id.etFirstName, "Ann");
        type(form, R.id.etPhone, "555 0100");
        click(form.findViewById(R.id.btnSave));
        // The toast is the only response: no confirm dialog opens and no card is stored.
        assertEquals(REQUIRED, ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(db().getAllCards().isEmpty());

        // Editing: clearing the phone leaves the stored card as it was.
        assertTrue(db().insertProfile("", "", "Ann", "Lee", "", "555 0100", "", "", "", "", "", "", "",
                "", "1", "", "", "", "", ""));
        CardModel card = onlyCard();
        // Edit mode gets the card object, its id, its design and FromEdit set to true.
        ContactVCardActivity edit = Robolectric.buildActivity(ContactVCardActivity.class, new Intent()
                .putExtra("card_data", card).putExtra("designType", 1)
                .putExtra("card_id", card.getId()).putExtra("FromEdit", true)).setup().get();
        // Reset drops the earlier toast, so the next check proves a new one was shown.
        ShadowToast.reset();
        type(edit, R.id.etPhone, "");
        click(edit.findViewById(R.id.btnSave));
        assertEquals(REQUIRED, ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("555 0100", onlyCard().getPhone());
    }

    @Test
    public void fillingFromAContactFillsTheFormAndSavesItsQr() {
        // A three-word name: the form takes the first word as first name and the last as last
        // name, so "Jane Q Roe" gives Jane and Roe.
        long id = TestContacts.addContact("Jane Q Roe", "555 0101", "jane@example.com");

        ContactVCardActivity form = Robolectric.buildActivity(ContactVCardActivity.class,
                new Intent().putExtra("designType", 0)).setup().get();
        // The import button first shows a dialog; its okay starts the system contact picker for a
        // result.
        click(form.findViewById(R.id.ivImport));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.llOkay));
        ShadowActivity.IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.intent.getData());
        // The picker's answer is faked as the contact Uri built from the contact's id.
        shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id)));
        idle();

        assertEquals("Jane", ((EditText) form.findViewById(R.id.etFirstName)).getText().toString());
        assertEquals("Roe", ((EditText) form.findViewById(R.id.etLastName)).getText().toString());
        assertEquals("555 0101", ((EditText) form.findViewById(R.id.etPhone)).getText().toString());
        View preview = ((ViewGroup) form.findViewById(R.id.rlCard)).getChildAt(0);
        // The e-mail has no form field checked here but reaches the preview.
        assertEquals("jane@example.com", text(preview, R.id.tvEmail));
        click(form.findViewById(R.id.btnSave));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.llOkay));

        CardModel saved = onlyCard();
        assertEquals("jane@example.com", saved.getEmail());
        // A QR image is made on save and stored as non-empty Base64 that decodes to bytes.
        String qr = saved.getQrCodeBase64();
        assertFalse(qr.isEmpty());
        assertTrue(Base64.decode(qr, Base64.DEFAULT).length > 0);

        // The QR stays with the card when the card is edited.
        ContactVCardActivity edit = Robolectric.buildActivity(ContactVCardActivity.class, new Intent()
                .putExtra("card_data", saved).putExtra("designType", 0)
                .putExtra("card_id", saved.getId()).putExtra("FromEdit", true)).setup().get();
        type(edit, R.id.etLastName, "Doe");
        click(edit.findViewById(R.id.btnSave));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.llOkay));
        assertEquals("Doe", onlyCard().getLastName());
        assertEquals(qr, onlyCard().getQrCodeBase64());
    }

    @Test
    public void groupsAreAddedSelectedAndDeleted() {
        ContactVCardActivity form = Robolectric.buildActivity(ContactVCardActivity.class).setup().get();
        // The group row starts AddGroupActivity for a result; the test builds it from that intent
        // and later hands its result back to the form.
        click(form.findViewById(R.id.llGroup));
        ShadowActivity.IntentForResult toGroups = shadowOf(form).getNextStartedActivityForResult();
        AddGroupActivity groups = Robolectric.buildActivity(AddGroupActivity.class, toGroups.intent).setup().get();

        // A name of only spaces counts as empty: the dialog stays open with an error and no group
        // is stored.
        Dialog add = addGroup(groups, "  ");
        assertTrue(add.isShowing());
        assertEquals("Group name cannot be empty",
                ((EditText) add.findViewById(R.id.etGroupName)).getError().toString());
        assertTrue(db().getAllGroupModels().isEmpty());

        add = addGroup(groups, "Work");
        assertFalse(add.isShowing());
        // A second Work is refused in the open dialog, so the stored groups keep one Work.
        add = addGroup(groups, "Work");
        assertTrue(add.isShowing());
        assertEquals("Group already exists", ((EditText) add.findViewById(R.id.etGroupName)).getError().toString());
        assertEquals(1, db().getAllGroupModels().size());
        add.dismiss();

        RecyclerView rv = groups.findViewById(R.id.rvGroups);
        View work = row(rv, 0);
        assertEquals("Work", text(work, R.id.tvGroupName));
        // Picking a group and confirming sets RESULT_OK with the group's name, which the form
        // shows once the result is delivered.
        click(work);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.llOkay));
        assertEquals(Activity.RESULT_OK, shadowOf(groups).getResultCode());
        shadowOf(form).receiveResult(toGroups.intent, Activity.RESULT_OK, shadowOf(groups).getResultIntent());
        idle();
        assertEquals("Work", ((TextView) form.findViewById(R.id.tvGroupName)).getText().toString());

        // Deleting Friends, which is not the picked group, leaves Work as the result's GroupName.
        addGroup(groups, "Friends");
        click(row(rv, 1).findViewById(R.id.ivDelete));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.llOkay));
        assertEquals("Work", shadowOf(groups).getResultIntent().getStringExtra("GroupName"));
        // Deleting the picked Work empties the list and sets the result's GroupName to an empty
        // string.
        click(row(rv, 0).findViewById(R.id.ivDelete));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.llOkay));
        assertTrue(db().getAllGroupModels().isEmpty());
        assertEquals(0, rv.getAdapter().getItemCount());
        assertEquals("", shadowOf(groups).getResultIntent().getStringExtra("GroupName"));
    }

    /**
     * Opens the add dialog, types a name, presses okay and returns the dialog so callers can check
     * whether it stayed open.
     */
    private static Dialog addGroup(AddGroupActivity groups, String name) {
        click(groups.findViewById(R.id.addGroup));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etGroupName)).setText(name);
        click(dialog.findViewById(R.id.llOkay));
        return dialog;
    }

    private CardModel onlyCard() {
        List<CardModel> cards = db().getAllCards();
        assertEquals(1, cards.size());
        return cards.get(0);
    }

    private DatabaseHelper db;

    /**
     * Made on first use from Robolectric's application and then reused for the rest of the test.
     */
    private DatabaseHelper db() {
        if (db == null) db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        return db;
    }

    private static Intent next(Activity from, Class<?> to) {
        // Takes the next recorded started intent, so calls must match the order the activities
        // were started in.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(to.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static View row(RecyclerView rv, int position) {
        // Scrolls and idles so the row at that position is laid out and bound;
        // findViewHolderForAdapterPosition gives null for a row that is not laid out.
        rv.scrollToPosition(position);
        idle();
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void type(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Each click is followed by an idle so dialogs, list changes and started activities are
     * recorded before the next lookup.
     */
    private static void click(View view) {
        view.performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}

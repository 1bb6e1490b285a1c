/*
 * Tests the import side with Robolectric. VCFListActivity lists the .vcf files found in shared
 * storage. ConvertedVCFActivity reads a file path or a content URI into a list that is sorted,
 * searchable and ticked row by row, and saves the ticked cards to the contacts provider. The
 * static helpers are shared with BackupTest: vcf writes files, list forces a layout so the rows
 * exist, texts and text read the shown strings, and tapSave and waitForToast drive a save.
 */
package com.solvitra.contactbackup.vcfimport.dp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ezvcard.Ezvcard;
import ezvcard.VCard;

@RunWith(RobolectricTestRunner.class)
public class VcfImportTest {
    @Before
    public void setUp() {
        // Runs before every test, so each activity finds the contacts provider and the
        // permissions.
        TestContacts.register();
    }

    /** A .vcf file in the folder of shared storage with one card per {name, number} pair. */
    static File vcf(String folder, String name, String... nameNumber) throws Exception {
        List<VCard> cards = new ArrayList<>();
        // The arguments are read in pairs, so ("Ann Lee", "555 0101") makes one card. An odd count
        // throws ArrayIndexOutOfBoundsException at i + 1.
        for (int i = 0; i < nameNumber.length; i += 2) {
            VCard card = new VCard();
            card.setFormattedName(nameNumber[i]);
            card.addTelephoneNumber(nameNumber[i + 1]);
            cards.add(card);
        }
        // The folder is relative to the external storage root; mkdirs does nothing when it already
        // exists.
        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        dir.mkdirs();
        File file = new File(dir, name);
        // All the cards go into one file, which replaces any file already of that name.
        Ezvcard.write(cards).go(file);
        return file;
    }

    static File threeContacts() throws Exception {
        // The names are out of order, and one starts in lower case. Plain String order would give
        // Mia, Zoe, adam, so the expected adam, Mia, Zoe shows that the sort ignores case.
        return vcf(Environment.DIRECTORY_DOWNLOADS, "friends.vcf",
                "Zoe Young", "555 0003", "adam Brown", "555 0001", "Mia Clark", "555 0002");
    }

    static RecyclerView list(Activity activity, int id) {
        RecyclerView rv = activity.findViewById(id);
        // A RecyclerView has no child rows until it is measured and laid out. The fixed 1080 by
        // 1920 size gives room for the few rows these tests use, and rows below that height would
        // not be counted.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv;
    }

    /** The texts of view textId in each row of the list. */
    static List<String> texts(Activity activity, int listId, int textId) {
        RecyclerView rv = list(activity, listId);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            // Rows are read in child order, which for this list is the order on screen, top first.
            texts.add(text(rv.getChildAt(i), textId));
        }
        return texts;
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(View parent, int id) {
        // Throws a ClassCastException if the id is not a TextView, and a NullPointerException if
        // no view has it.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static ConvertedVCFActivity open(String path) {
        // Opens the screen the same way as a row tap, with the path in the VCF_FILE extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConvertedVCFActivity.class)
                .putExtra(ConvertedVCFActivity.VCF_FILE, path);
        return Robolectric.buildActivity(ConvertedVCFActivity.class, intent).setup().get();
    }

    static void tapSave(Activity activity) {
        activity.findViewById(R.id.save_contacts).performClick();
        // Moves the main looper clock on 60 ms, so work that the click posted with a delay up to
        // that has run before the dialog is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
    }

    /** Waits for the toast that a background save posts to the main thread. */
    static void waitForToast() throws InterruptedException {
        // At most 3000 rounds of 10 ms, about 30 seconds. The loop ends on any toast and does not
        // fail on a timeout, so the assertion that follows then fails instead.
        for (int i = 0; i < 3000 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void listOpenUntickAndSaveWritesTheSelectedContacts() throws Exception {
        File file = threeContacts();
        vcf(Environment.DIRECTORY_DOCUMENTS, "Work.vcf", "Lou Green", "555 0004");
        // A .txt file in the same folder must not appear in the list.
        new File(file.getParentFile(), "notes.txt").createNewFile();
        VCFListActivity files = Robolectric.buildActivity(VCFListActivity.class).setup().get();
        assertEquals(Arrays.asList("friends.vcf", "Work.vcf"), texts(files, R.id.import_rv_files, R.id.import_file_name));

        list(files, R.id.import_rv_files).getChildAt(0).performClick();
        Intent started = shadowOf(files).getNextStartedActivity();
        assertEquals(ConvertedVCFActivity.class.getName(), started.getComponent().getClassName());
        ConvertedVCFActivity activity = Robolectric.buildActivity(ConvertedVCFActivity.class, started).setup().get();
        assertEquals(Arrays.asList("adam Brown", "Mia Clark", "Zoe Young"), texts(activity, R.id.rv, R.id.import_contact_name));
        // Every card starts ticked, and the header shows the count.
        assertEquals("3 selected", text(activity, R.id.select_all));

        RecyclerView rv = list(activity, R.id.rv);
        for (int i = 0; i < 3; i++) {
            assertEquals(true, ((CheckBox) rv.getChildAt(i).findViewById(R.id.import_contact_check)).isChecked());
        }
        // Unticking row 1, Mia Clark, drops the count from 3 to 2.
        rv.getChildAt(1).findViewById(R.id.import_contact_check).performClick();
        assertEquals("2 selected", text(activity, R.id.select_all));

        tapSave(activity);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Save 2 contacts to your phone?", ((TextView) confirm.findViewById(R.id.dialog_conform_txt_message)).getText().toString());
        confirm.findViewById(R.id.rltv_btn_yes).performClick();
        waitForToast();
        assertEquals("2 contacts saved to your phone", ShadowToast.getTextOfLatestToast());
        List<String> stored = new ArrayList<>();
        // Phone rows are read in number order. Only 555 0001 and 555 0003 are expected, so Mia
        // Clark's unticked 555 0002 was not saved.
        try (Cursor c = activity.getContentResolver().query(Phone.CONTENT_URI,
                new String[]{Phone.DISPLAY_NAME, Phone.NUMBER}, null, null, Phone.NUMBER)) {
            while (c.moveToNext()) {
                stored.add(c.getString(0) + ":" + c.getString(1));
            }
        }
        assertEquals(Arrays.asList("adam Brown:555 0001", "Zoe Young:555 0003"), stored);
    }

    @Test
    public void searchMatchesNameIgnoringCaseAndNumberIgnoringSpaces() throws Exception {
        ConvertedVCFActivity activity = open(threeContacts().getPath());
        TextView search = activity.findViewById(R.id.search_edit);
        // "CLARK" finds "Mia Clark" whatever the case.
        search.setText("CLARK");
        assertEquals(Arrays.asList("Mia Clark"), texts(activity, R.id.rv, R.id.import_contact_name));
        // With the spaces removed, "5550 00 3" and "555 0003" are both 5550003, so only Zoe Young
        // matches.
        search.setText("5550 00 3");
        assertEquals(Arrays.asList("Zoe Young"), texts(activity, R.id.rv, R.id.import_contact_name));
        search.setText("nobody");
        assertEquals(0, list(activity, R.id.rv).getChildCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_match_found).getVisibility());
        // An empty query brings back all three rows.
        search.setText("");
        assertEquals(3, list(activity, R.id.rv).getChildCount());
    }

    @Test
    public void selectAllOffThenSaveGivesThePromptAndNoConfirmation() throws Exception {
        ConvertedVCFActivity activity = open(threeContacts().getPath());
        CheckBox all = activity.findViewById(R.id.is_checked);
        // The box is marked pressed before the click, as a finger touch would leave it.
        all.setPressed(true);
        all.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0 selected", text(activity, R.id.select_all));

        tapSave(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.prompt_select_contact),
                ((TextView) dialog.findViewById(R.id.import_dialog_text)).getText().toString());
        // The prompt dialog has no yes button, so no save can follow.
        assertNull(dialog.findViewById(R.id.rltv_btn_yes));
    }

    @Test
    public void missingOrEmptyFileShowsNoText() throws Exception {
        File empty = new File(Environment.getExternalStorageDirectory(), "empty.vcf");
        empty.createNewFile();
        // An empty file and a path that does not exist both end in the same empty state: the
        // no-contacts text shows and the select-all bar is hidden.
        for (String path : new String[]{empty.getPath(), new File(empty.getParent(), "gone.vcf").getPath()}) {
            ConvertedVCFActivity activity = open(path);
            assertEquals(path, View.VISIBLE, activity.findViewById(R.id.no_txt).getVisibility());
            assertEquals(path, View.GONE, activity.findViewById(R.id.select_all_holder).getVisibility());
        }
    }

    @Test
    public void aNameWithoutExtensionListsItsContactsAndAnUnreadableUriShowsNoText() throws Exception {
        // Both the folder and the file name are given without a .vcf extension, and the cards
        // still list, so reading does not depend on the extension.
        File file = vcf("old.contacts", "list", "Ann Lee", "555 0101");
        assertEquals(Arrays.asList("Ann Lee"), texts(open(file.getPath()), R.id.rv, R.id.import_contact_name));

        // Nothing is registered for this URI, so opening it fails and the screen shows the empty
        // state.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("content://com.example.files/gone.vcf"));
        ConvertedVCFActivity activity = Robolectric.buildActivity(ConvertedVCFActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_txt).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.select_all_holder).getVisibility());
    }

    @Test
    public void viewIntentWithContentUriListsItsContacts() throws Exception {
        byte[] bytes = Files.readAllBytes(threeContacts().toPath());
        Uri uri = Uri.parse("content://com.example.files/shared/friends.vcf");
        // From here on, openInputStream on this URI returns these bytes, so the activity reads the
        // cards through the ContentResolver.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(bytes));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        ConvertedVCFActivity activity = Robolectric.buildActivity(ConvertedVCFActivity.class, intent).setup().get();
        assertEquals(Arrays.asList("adam Brown", "Mia Clark", "Zoe Young"), texts(activity, R.id.rv, R.id.import_contact_name));

        // A FileProvider answers the path query without the "_data" column.
        File shared = new File(RuntimeEnvironment.getApplication().getCacheDir(), "images/two.vcf");
        shared.getParentFile().mkdirs();
        // The copy is placed under the cache folder's images directory; getUriForFile below throws
        // unless the provider's paths cover that location.
        Files.copy(vcf(Environment.DIRECTORY_DOWNLOADS, "two.vcf", "Ann Lee", "555 0101", "Bob Ray", "555 0202").toPath(), shared.toPath());
        // The authority must match the provider that the app declares, or no URI is built.
        uri = FileProvider.getUriForFile(RuntimeEnvironment.getApplication(), "com.solvitra.contactbackup.vcfimport.dp.provider", shared);
        activity = Robolectric.buildActivity(ConvertedVCFActivity.class, new Intent(Intent.ACTION_VIEW, uri)).setup().get();
        assertEquals(Arrays.asList("Ann Lee", "Bob Ray"), texts(activity, R.id.rv, R.id.import_contact_name));
    }
}

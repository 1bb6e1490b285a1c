/*
 * Drives the backup flow with Robolectric. Contacts inserted through TestContacts are written by
 * the save button of BackupVCFListActivity into a .vcf file in the backup folder. That file is
 * then checked with ez-vcard, listed in MyFilesActivity and opened in ConvertedVCFActivity. The
 * list helpers come from VcfImportTest and lay the RecyclerView out before reading its rows.
 */
package com.solvitra.contactbackup.vcfimport.dp;

import static com.solvitra.contactbackup.vcfimport.dp.VcfImportTest.list;
import static com.solvitra.contactbackup.vcfimport.dp.VcfImportTest.text;
import static com.solvitra.contactbackup.vcfimport.dp.VcfImportTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.solvitra.contactbackup.vcfimport.dp.utility.VcfUtility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import ezvcard.Ezvcard;
import ezvcard.VCard;

@RunWith(RobolectricTestRunner.class)
public class BackupTest {
    /**
     * Resolved when JUnit builds the test instance, which it does afresh for each test.
     */
    private final File folder = VcfUtility.getFolder(AppConstants.BACKUP_FOLDER);

    @Before
    public void setUp() {
        // Must run before any activity is built, so the activities find the contacts provider and
        // the granted permissions.
        TestContacts.register();
    }

    private BackupVCFListActivity backup() {
        // setup() takes the activity through create, start and resume, so the save button's click
        // handler is in place before the click.
        BackupVCFListActivity activity = Robolectric.buildActivity(BackupVCFListActivity.class).setup().get();
        activity.findViewById(R.id.import_backup_save).performClick();
        return activity;
    }

    @Test
    public void backupWritesTheContactsAndSavedFilesOpensIt() throws Exception {
        TestContacts.addContact("Bob Stone", "555 1002", null);
        TestContacts.addContact("Ann Lee", "555 1001", "ann@example.com");
        File old = VcfImportTest.vcf(AppConstants.BACKUP_FOLDER, "old.vcf", "Old One", "555 9999");
        // A last-modified time of 1000 ms is far older than the new backup; the My Files order
        // checked below depends on this.
        old.setLastModified(1000);

        // The contacts were added as Bob then Ann, yet Ann comes first, so the list is ordered by
        // name and not by insertion.
        assertEquals(Arrays.asList("Ann Lee", "Bob Stone"), texts(backup(), R.id.import_rv_contacts, R.id.import_contact_name));
        // Leaving out the file made beforehand leaves only what the save wrote, and there must be
        // exactly one such file.
        File[] files = folder.listFiles((dir, name) -> !name.equals("old.vcf"));
        assertEquals(1, files.length);
        File file = files[0];
        // The name must be Contacts_, eight digits, an underscore, six digits and .vcf.
        assertTrue(file.getName(), file.getName().matches("Contacts_\\d{8}_\\d{6}\\.vcf"));
        assertEquals("Backup saved: " + file.getName(), ShadowToast.getTextOfLatestToast());
        List<String> cards = new ArrayList<>();
        for (VCard card : Ezvcard.parse(file).all()) {
            // Each card becomes name:first number, so the card order and content are compared in
            // one list.
            cards.add(card.getFormattedName().getValue() + ":" + card.getTelephoneNumbers().get(0).getText());
        }
        assertEquals(Arrays.asList("Ann Lee:555 1001", "Bob Stone:555 1002"), cards);

        MyFilesActivity myFiles = Robolectric.buildActivity(MyFilesActivity.class).setup().get();
        assertEquals(Arrays.asList(file.getName(), "old.vcf"), texts(myFiles, R.id.import_rv_files, R.id.import_file_name));
        View row = list(myFiles, R.id.import_rv_files).getChildAt(0);
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date(file.lastModified())), text(row, R.id.import_file_date));
        // The size is shown in whole kilobytes, and a file of two short cards shows as 0.
        assertEquals("0 Kb", text(row, R.id.import_file_size));
        row.performClick();
        Intent started = shadowOf(myFiles).getNextStartedActivity();
        // A row tap starts ConvertedVCFActivity with the file's path in the VCF_FILE extra.
        assertEquals(file.getPath(), started.getStringExtra(ConvertedVCFActivity.VCF_FILE));
        // Building the activity from the captured intent carries on the navigation that
        // Robolectric recorded but did not run.
        ConvertedVCFActivity contacts = Robolectric.buildActivity(ConvertedVCFActivity.class, started).setup().get();
        assertEquals(Arrays.asList("Ann Lee", "Bob Stone"), texts(contacts, R.id.rv, R.id.import_contact_name));
    }

    @Test
    public void noContactsWritesNoFileAndAnEmptyFolderShowsTheEmptyText() {
        // No contacts were added, so the provider is empty.
        BackupVCFListActivity activity = backup();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.import_no_contacts).getVisibility());
        assertEquals("No contacts to back up", ShadowToast.getTextOfLatestToast());
        // list() returns null when the folder was never created, and both cases mean no file was
        // written.
        assertTrue(folder.list() == null || folder.list().length == 0);

        MyFilesActivity myFiles = Robolectric.buildActivity(MyFilesActivity.class).setup().get();
        assertEquals(View.VISIBLE, myFiles.findViewById(R.id.import_no_files).getVisibility());
        assertEquals(0, list(myFiles, R.id.import_rv_files).getChildCount());
    }
}

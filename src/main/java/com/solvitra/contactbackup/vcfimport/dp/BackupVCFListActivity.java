/*
 * Reads the phone's contacts through VcfUtility, sorts them with SortUtility and wraps each in a
 * ContactItem kept in the shared MasterContactList, where ContactsAdapter's check boxes change
 * CHOICE. saveBackup walks that same list later, so loadContacts must fill it before any save. The
 * chosen vCards are written to one file in a single ez-vcard call. A banner is reloaded on every
 * resume.
 */
package com.solvitra.contactbackup.vcfimport.dp;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solvitra.contactbackup.vcfimport.dp.adapter.ContactsAdapter;
import com.solvitra.contactbackup.vcfimport.dp.appads.AdNetworkClass;
import com.solvitra.contactbackup.vcfimport.dp.cache.MasterContactList;
import com.solvitra.contactbackup.vcfimport.dp.model.ContactItem;
import com.solvitra.contactbackup.vcfimport.dp.utility.SortUtility;
import com.solvitra.contactbackup.vcfimport.dp.utility.VcfUtility;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import ezvcard.Ezvcard;
import ezvcard.VCard;

/**
 * Shows the phone's contacts, all ticked; save writes the ticked ones into a new
 * Contacts_<date and time>.vcf in AppConstants.BACKUP_FOLDER.
 */
public class BackupVCFListActivity extends AppCompatActivity {
    ImageView back_btn, save_btn;
    TextView txt_no_contacts;
    RecyclerView rv_contacts;
    Animation push_animation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup_vcf_list);
        // The animation is loaded before init because the click listeners use it, and loadContacts
        // runs after init because it needs rv_contacts.
        push_animation = AnimationUtils.loadAnimation(this, R.anim.view_push);
        init();
        loadContacts();
    }

    private void init() {
        back_btn = findViewById(R.id.back_btn);
        save_btn = findViewById(R.id.import_backup_save);
        txt_no_contacts = findViewById(R.id.import_no_contacts);
        rv_contacts = findViewById(R.id.import_rv_contacts);
        rv_contacts.setLayoutManager(new LinearLayoutManager(this));
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back_btn.startAnimation(push_animation);
                onBackPressed();
            }
        });
        save_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save_btn.startAnimation(push_animation);
                saveBackup();
            }
        });
    }

    private void loadContacts() {
        List<VCard> cards = SortUtility.sortContacts(VcfUtility.readPhoneContacts(this));
        // MasterContactList is a process-wide singleton that may still hold another screen's rows,
        // so it is emptied first; otherwise the new items' ID_ values would no longer match their
        // indexes.
        MasterContactList.instance().contacts.clear();
        for (int i = 0; i < cards.size(); i++) {
            ContactItem item = new ContactItem();
            // ID_ equals the item's index in the master list, which updateChoiceOnMasterList
            // relies on: the third sorted card gets ID_ 2 and sits at index 2.
            item.ID_ = i;
            item.VCARD = cards.get(i);
            // Every contact starts ticked, so saving without touching a box backs up all of them.
            item.CHOICE = true;
            MasterContactList.instance().contacts.add(item);
        }
        rv_contacts.setAdapter(new ContactsAdapter(this, MasterContactList.instance().contacts));
        txt_no_contacts.setVisibility(cards.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void saveBackup() {
        ArrayList<VCard> cards = new ArrayList<>();
        for (ContactItem item : MasterContactList.instance().contacts) {
            if (item.CHOICE) {
                cards.add(item.VCARD);
            }
        }
        // With nothing ticked, or no contacts at all, only a toast is shown: no folder is made and
        // no file is written.
        if (cards.isEmpty()) {
            Toast.makeText(this, R.string.import_no_contacts, Toast.LENGTH_SHORT).show();
            return;
        }
        File folder = VcfUtility.getFolder(AppConstants.BACKUP_FOLDER);
        // The result of mkdirs is not checked; if the folder cannot be made, the write below
        // throws and the failure toast appears.
        folder.mkdirs();
        // The pattern yields eight date digits, an underscore and six time digits, so names sort
        // by time to the second; Locale.US keeps the digits ASCII on every device locale.
        File file = new File(folder, "Contacts_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".vcf");
        try {
            Ezvcard.write(cards).go(file);
            Toast.makeText(this, getString(R.string.import_backup_saved) + " " + file.getName(), Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            Toast.makeText(this, R.string.import_backup_failed, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResume() {
        // The banner is rebuilt on each resume, so a change in purchase state or connectivity
        // shows up when the user returns to this screen.
        super.onResume();
        AdMobConsent();
    }

    private void AdMobConsent() {
        LoadBannerAd();
    }

    private void LoadBannerAd() {
        AdNetworkClass.ShowBannerAd(this, findViewById(R.id.ad_layout));
    }
}

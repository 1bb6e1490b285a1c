/*
 * Shows the contacts parsed from one vCard file as a selectable, searchable list and saves the
 * chosen ones. onCreate wires the views, then either reads a path from the VCF_FILE extra or
 * resolves a viewed content URI. getVCard parses that file with ez-vcard, and loadContacts fills
 * the shared MasterContactList with the cards from SortUtility.sortContacts, all marked as chosen.
 * ManipulationContactList holds the list on screen: at first the same list object, later a
 * filtered list that search builds from the same ContactItem objects, so a CHOICE change made
 * through either list shows in both. Saving reads only the list on screen, asks for confirmation
 * and hands the chosen cards to VcfUtility.
 */
package com.solvitra.contactbackup.vcfimport.dp;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solvitra.contactbackup.vcfimport.dp.adapter.ContactsAdapter;
import com.solvitra.contactbackup.vcfimport.dp.appads.AdNetworkClass;
import com.solvitra.contactbackup.vcfimport.dp.cache.ManipulationContactList;
import com.solvitra.contactbackup.vcfimport.dp.cache.MasterContactList;
import com.solvitra.contactbackup.vcfimport.dp.model.ContactItem;
import com.solvitra.contactbackup.vcfimport.dp.utility.DialogUtility;
import com.solvitra.contactbackup.vcfimport.dp.vcard.FileUtils;
import com.solvitra.contactbackup.vcfimport.dp.utility.SortUtility;
import com.solvitra.contactbackup.vcfimport.dp.utility.VcfUtility;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.property.Telephone;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ConvertedVCFActivity extends AppCompatActivity {
    ImageView back_btn;
    ImageView clear_btn;
    ImageView search_contacts;
    EditText search_edit;
    RelativeLayout search_panel;
    /**
     * Null until onCreate finds the view; onResume checks for null before posting to it.
     */
    RecyclerView rv = null;
    String title = "";
    /**
     * Latest search text, written by both the search_edit field and the menu SearchView before
     * each call to search.
     */
    String query = "";
    Animation push_animation;
    /**
     * Starts as the key text and is overwritten with the resolved file path by openFile or
     * openContent; being static, it is shared by every instance of the activity.
     */
    private static String VCF_FILE_PATH = "VCF_FILE_PATH";
    /**
     * Null until loadContacts runs, and replaced by a new adapter on every search; onResume checks
     * it for null.
     */
    ContactsAdapter contacts_adapter = null;
    RelativeLayout search_bar_rel;
    LinearLayout select_all_holder;

    /**
     * no_match_found is shown when a search leaves nothing; no_txt is shown when the file yields
     * no contacts.
     */
    TextView no_match_found;
    TextView no_txt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_converted_contacts);
        // Replace the VM policy with an empty one
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        // Played on the confirmation dialog's yes and no buttons.
        push_animation = AnimationUtils.loadAnimation(ConvertedVCFActivity.this, R.anim.view_push);


        back_btn = findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        search_bar_rel = findViewById(R.id.search_bar_rel);
        select_all_holder = findViewById(R.id.select_all_holder);
        no_match_found = findViewById(R.id.no_match_found);

        no_txt = findViewById(R.id.no_txt);

        search_edit = findViewById(R.id.search_edit);
        clear_btn = findViewById(R.id.clear_btn);

        search_contacts = findViewById(R.id.search_contacts);
        search_panel = findViewById(R.id.search_panel);
        search_contacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only reveals the panel; the text watcher on search_edit does the filtering.
                search_panel.setVisibility(View.VISIBLE);
            }
        });
        clear_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resetting to an empty query restores the full list before the panel hides;
                // without it the last filter would stay applied with no visible field to change
                // it.
                query = "";
                search(query);
                search_panel.setVisibility(View.GONE);
            }
        });
        search_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke refilters the whole master list from scratch.
                query = String.valueOf(s);
                search(query);

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        rv = findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setHasFixedSize(true);
        // The VCF_FILE extra takes precedence; otherwise only an ACTION_VIEW intent loads content,
        // and with neither the list is never filled.
        if (getIntent().hasExtra(VCF_FILE)) {
            openFile();
        } else if (getIntent().getAction().equals(Intent.ACTION_VIEW)) {
            openContent();
        }

        ImageView save = findViewById(R.id.save_contacts);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the button, then 50 ms later shows it again and starts the save flow on
                // the thread that created the Handler.
                v.setVisibility(View.INVISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.setVisibility(View.VISIBLE);
                        saveSelectedContacts();
                    }
                }, 50);
            }
        });
    }

    /**
     * Counts chosen cards in the displayed list only, so while a search is active, chosen contacts
     * hidden by the filter are left out. With none chosen it shows a prompt and returns; otherwise
     * it opens a yes/no dialog.
     */
    public void saveSelectedContacts() {
        final ArrayList<VCard> vcardList = new ArrayList<>();
        for (int i = 0; i < ManipulationContactList.instance().contacts.size(); i++) {
            if (ManipulationContactList.instance().contacts.get(i).CHOICE) {
                vcardList.add(ManipulationContactList.instance().contacts.get(i).VCARD);
            }
        }
        if (vcardList.size() == 0) {
            DialogUtility.showDialog(this, getString(R.string.prompt_select_contact));
            return;
        }
        final Dialog dialog_save = new Dialog(this, R.style.TransparentBackground);
        Window window = dialog_save.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog_save.setContentView(R.layout.dialog_alert_window);


        TextView dialog_conform_txt_message = dialog_save.findViewById(R.id.dialog_conform_txt_message);

        // With 3 chosen cards the message reads prompt_save_1, then "3", then prompt_save_2,
        // joined by spaces.
        dialog_conform_txt_message.setText(getString(R.string.prompt_save_1) + " " + vcardList.size() + " " + getString(R.string.prompt_save_2));
        RelativeLayout rltv_btn_yes = dialog_save.findViewById(R.id.rltv_btn_yes);
        RelativeLayout rltv_btn_no = dialog_save.findViewById(R.id.rltv_btn_no);

        rltv_btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(push_animation);
                // saveContacts collects the chosen cards again rather than using the list counted
                // here.
                saveContacts();
                dialog_save.dismiss();

            }
        });

        rltv_btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(push_animation);
                dialog_save.dismiss();
            }
        });

        dialog_save.show();
    }

    /**
     * Recomputes the selection when the user confirms and passes the cards to
     * VcfUtility.saveContacts; an empty result shows the same prompt as saveSelectedContacts.
     */
    public void saveContacts() {
        ArrayList<VCard> vcardList = new ArrayList<>();
        for (int i = 0; i < ManipulationContactList.instance().contacts.size(); i++) {
            if (ManipulationContactList.instance().contacts.get(i).CHOICE) {
                vcardList.add(ManipulationContactList.instance().contacts.get(i).VCARD);
            }
        }
        if (vcardList.size() > 0) {
            VcfUtility.saveContacts(this, vcardList);

        } else {
            DialogUtility.showDialog(this, getString(R.string.prompt_select_contact));
        }
    }

    public static final String VCF_FILE = "VCF_FILE";

    private void openFile() {
        // The extra is read as a CharSequence, so it may be passed as a String or any other
        // CharSequence.
        VCF_FILE_PATH = getIntent().getExtras().getCharSequence(VCF_FILE).toString();
        // Takes the file name without its extension, e.g. "/sdcard/x/list.vcf" gives "list"; a
        // name with no "." stays whole.
        title = VCF_FILE_PATH.substring(VCF_FILE_PATH.lastIndexOf("/") + 1);
        if (title.contains(".")) title = title.substring(0, title.lastIndexOf("."));
        getVCard(VCF_FILE_PATH);
    }

    private void openContent() {
        try {
            // FileUtils turns the content URI into a file path; any exception from that call or
            // from the name extraction falls through to the catch below.
            VCF_FILE_PATH = FileUtils.getFilePathFromUri(this, getIntent().getData());
            // Same name extraction as openFile; a path that cannot be resolved shows the empty state.
            title = VCF_FILE_PATH.substring(VCF_FILE_PATH.lastIndexOf("/") + 1);
            if (title.contains(".")) title = title.substring(0, title.lastIndexOf("."));
            getVCard(VCF_FILE_PATH);
        } catch (Exception ex) {
            ex.printStackTrace();
            no_txt.setVisibility(View.VISIBLE);
            select_all_holder.setVisibility(View.GONE);
            search_bar_rel.setVisibility(View.GONE);
        }
    }

    public void getVCard(String path) {
        List<VCard> vCardList = null;
        try {
            File file = new File(path);
            // A missing file throws below and an empty one parses to no cards: both show no_txt.
            if (!file.exists() || file.length() == 0) {
                Log.e("VCF Parsing", "File does not exist or is empty: " + path);
            }
            // Ezvcard.parse(file).all() returns every card in the file; an exception leaves
            // vCardList null.
            vCardList = Ezvcard.parse(file).all();
        } catch (IllegalArgumentException e) {
            Log.e("VCF Parsing", "Base64 decoding failed in the VCard file: " + path, e);
        } catch (Exception e) {
            Log.e("VCF Parsing", "Error parsing VCard file: " + path, e);
        }
        // Both a null result and an empty list go to the empty state, so the search bar and the
        // select-all row are hidden.
        if (vCardList != null && vCardList.size() > 0) {
            loadContacts(vCardList);
        } else {
            no_txt.setVisibility(View.VISIBLE);
            select_all_holder.setVisibility(View.GONE);
            search_bar_rel.setVisibility(View.GONE);
        }

    }

    public void loadContacts(List<VCard> vCardList) {
        // Both shared lists are cleared first so loading a second file does not append to the
        // first file's contacts.
        MasterContactList.instance().contacts.clear();
        ManipulationContactList.instance().contacts.clear();
        List<VCard> sortedList = SortUtility.sortContacts(vCardList);
        for (int i = 0; i < sortedList.size(); i++) {
            ContactItem contactObj = new ContactItem();
            // ID_ is the item's index in the sorted master list; setContactSelectAllStatus passes
            // it to ContactsAdapter.updateChoiceOnMasterList.
            contactObj.ID_ = i;
            contactObj.VCARD = sortedList.get(i);
            // Every contact starts out chosen, which matches the checked box and the "N selected"
            // text set below.
            contactObj.CHOICE = true;
            MasterContactList.instance().contacts.add(contactObj);
        }
        // Both singletons now reference one list object, so until search replaces
        // ManipulationContactList's list, a change through either one is seen by the other.
        ManipulationContactList.instance().contacts = MasterContactList.instance().contacts;

        TextView select_all = findViewById(R.id.select_all);
        select_all.setText(sortedList.size() + " " + getString(R.string.selected));
        ((CheckBox) findViewById(R.id.is_checked)).setChecked(true);
        ((CheckBox) findViewById(R.id.is_checked)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton v, boolean isChecked) {
                // Only react to user taps, not to programmatic setChecked calls
                if (v.isPressed()) {
                    if (isChecked) {
                        setContactSelectAllStatus(true);
                    } else {
                        setContactSelectAllStatus(false);
                    }
                    // The adapter refresh is posted to the RecyclerView so it runs after this
                    // callback; checkSelectAllStatus updates the count right away.
                    rv.post(new Runnable() {
                        @Override
                        public void run() {
                            contacts_adapter.notifyDataSetChanged();
                        }
                    });
                    checkSelectAllStatus();
                }
            }
        });

        contacts_adapter = new ContactsAdapter(this, ManipulationContactList.instance().contacts);
        rv.setAdapter(contacts_adapter);
        // An empty list can still arrive here if sortContacts returns nothing.
        if (ManipulationContactList.instance().contacts.size() == 0) {
            no_txt.setVisibility(View.VISIBLE);
        } else {
            no_txt.setVisibility(View.GONE);
            no_match_found.setVisibility(View.GONE);
            select_all_holder.setVisibility(View.VISIBLE);
            search_bar_rel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Changes only the contacts currently displayed; because these are the same objects held by
     * the master list, contacts hidden by a filter keep their previous choice.
     */
    public void setContactSelectAllStatus(boolean status) {
        for (int i = 0; i < ManipulationContactList.instance().contacts.size(); i++) {
            ManipulationContactList.instance().contacts.get(i).CHOICE = status;
            ContactsAdapter.updateChoiceOnMasterList(ManipulationContactList.instance().contacts.get(i).ID_, status);
        }
    }

    /**
     * With 3 of 5 displayed contacts chosen, the text becomes "3 selected" and the box is
     * unchecked. An empty filtered list gives 0 == 0, so the box is checked. These setChecked
     * calls do not re-run the select-all logic, because the listener acts only when the box is
     * pressed.
     */
    public void checkSelectAllStatus() {
        int cnt = 0;
        for (int i = 0; i < ManipulationContactList.instance().contacts.size(); i++) {
            if (ManipulationContactList.instance().contacts.get(i).CHOICE) {
                cnt++;
            }
        }
        TextView select_all = findViewById(R.id.select_all);
        select_all.setText(cnt + " " + getString(R.string.selected));

        if (cnt == ManipulationContactList.instance().contacts.size()) {
            ((CheckBox) findViewById(R.id.is_checked)).setChecked(true);
        } else {
            ((CheckBox) findViewById(R.id.is_checked)).setChecked(false);
        }
    }

    // Matches contacts by name, or by phone number ignoring whitespace
    public static ArrayList<ContactItem> filterContactsByName(String query) {
        // An empty query is contained in every string, so it returns the whole master list. The
        // result holds the master's own ContactItem objects, not copies.
        ArrayList<ContactItem> filteredList = new ArrayList<>();
        final String lowerCaseQuery = query.toLowerCase(Locale.getDefault());

        for (ContactItem contact : MasterContactList.instance().contacts) {
            VCard vCard = contact.VCARD;
            String fullName = "";
            if (vCard.getStructuredName() != null) {
                String firstName = vCard.getStructuredName().getGiven();
                String lastName = vCard.getStructuredName().getFamily();
                // Given "Ann" and family "Lee" give "Ann Lee"; a null given name with family "Lee"
                // gives " Lee"; with neither, the formatted name is tried next.
                fullName = (firstName != null ? firstName : "") + (lastName != null ? " " + lastName : "");
            }
            if (fullName.isEmpty() && vCard.getFormattedName() != null) {
                fullName = vCard.getFormattedName().getValue();
            }
            // Names are compared in lower case under the default locale; numbers below are
            // compared with case as typed.
            boolean matches = fullName.toLowerCase(Locale.getDefault()).contains(lowerCaseQuery);
            if (!matches && vCard.getTelephoneNumbers() != null) {
                for (Telephone number : vCard.getTelephoneNumbers()) {
                    String numberValue = number.getText();
                    // Whitespace is removed from both sides, so the query "555 12" matches "+1 555
                    // 1234" because "+15551234" contains "55512".
                    if (numberValue != null && numberValue.replaceAll("\\s+", "").contains(query.replaceAll("\\s+", ""))) {
                        matches = true;
                        break;
                    }
                }
            }
            if (matches) {
                filteredList.add(contact);
            }
        }
        return filteredList;
    }

    public void search(String query) {
        try {
            // Replaces the displayed list, which breaks its shared identity with the master list;
            // later choices still reach the master through the shared items.
            ManipulationContactList.instance().contacts = filterContactsByName(query);
            checkSelectAllStatus();
            // A fresh adapter is built on each call instead of notifying the old one; any
            // exception in these steps is only printed.
            contacts_adapter = new ContactsAdapter(this, ManipulationContactList.instance().contacts);
            rv.setAdapter(contacts_adapter);
            if (ManipulationContactList.instance().contacts.size() == 0) {
                no_match_found.setVisibility(View.VISIBLE);
            } else {
                no_match_found.setVisibility(View.GONE);
                no_txt.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_converted_contacts, menu);
        final MenuItem searchItem = menu.findItem(R.id.action_search);
        final SearchView searchView = (SearchView) searchItem.getActionView();
        // Closing the SearchView clears the query and restores the full list, like the clear
        // button does for the panel.
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                query = "";
                searchItem.collapseActionView();
                search(query);
                return false;
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String newQuery) {
                // Submitting only stores the text; filtering has already happened in
                // onQueryTextChange.
                query = newQuery;
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newQuery) {
                query = newQuery;
                search(query);
                return false;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The menu's save item runs the same confirmation flow as the save button.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_save_contacts:
                saveSelectedContacts();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (rv != null) {
            // Posting the refresh makes the list redraw when returning to this screen, such as
            // after the save flow.
            rv.post(new Runnable() {
                @Override
                public void run() {
                    if (contacts_adapter != null) {
                        contacts_adapter.notifyDataSetChanged();
                    }
                }
            });
        }
        // Requests a banner into ad_layout on every resume, not just on creation.
        AdMobConsent();
    }

    private void AdMobConsent() {
        LoadBannerAd();
    }

    private void LoadBannerAd() {
        RelativeLayout adLayout = findViewById(R.id.ad_layout);
        AdNetworkClass.ShowBannerAd(ConvertedVCFActivity.this, adLayout);

    }

    @Override
    public void onBackPressed() {
        // BackScreen runs after the default back handling, sets EUGeneralHelper.is_show_open_ad to
        // true and calls finish.
        super.onBackPressed();
        BackScreen();
    }

    private void BackScreen() {
        EUGeneralHelper.is_show_open_ad = true;
        finish();
    }
}

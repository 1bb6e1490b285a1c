/*
 * Lists the groups stored through DatabaseHelper and lets the user add, delete, select or unselect
 * one. The chosen group goes back to the caller as a GroupName result extra, where an empty string
 * means none. Each adapter row callback opens a confirmation dialog before it acts. Selecting a
 * group also offers to create a matching group in a Google or Android contacts account through the
 * contacts provider. The activity and adapter share one groupList object, so reloads change it in
 * place; a banner ad is requested on every resume.
 */
package com.solvitra.contactbackup.vcfimport.dp.vcard.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.solvitra.contactbackup.vcfimport.dp.R;
import com.solvitra.contactbackup.vcfimport.dp.appads.AdNetworkClass;
import com.solvitra.contactbackup.vcfimport.dp.vcard.adapter.GroupAdapter;
import com.solvitra.contactbackup.vcfimport.dp.vcard.helper.DatabaseHelper;
import com.solvitra.contactbackup.vcfimport.dp.vcard.model.GroupModel;

import java.util.ArrayList;
import java.util.List;

public class AddGroupActivity extends AppCompatActivity {

    private RecyclerView rvGroups;
    private List<GroupModel> groupList = new ArrayList<>();
    private GroupAdapter groupAdapter;
    private ImageView back, addGroup;
    private DatabaseHelper dbHelper;
    String groupName;
    /**
     * Static flags readable from other classes; isAddGroup turns true at the start of every OK
     * press in the add dialog, before validation, and false on cancel.
     */
    public static boolean isAddGroup, isCheckUnable;
    String selectedGroupName;
    private Animation pushAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_group);

        dbHelper = new DatabaseHelper(this);
        pushAnimation = AnimationUtils.loadAnimation(AddGroupActivity.this, R.anim.view_push);

        initViews();
        setupRecyclerView();
    }

    private void initViews() {
        back = findViewById(R.id.back_btn);
        addGroup = findViewById(R.id.addGroup);
        rvGroups = findViewById(R.id.rvGroups);

        // getStringExtra gives null when the caller sent no SelectedGroupName; the value only
        // seeds the adapter.
        selectedGroupName = getIntent().getStringExtra("SelectedGroupName");

        back.setOnClickListener(v -> {
            back.startAnimation(pushAnimation);
            onBackPressed();
        });
        addGroup.setOnClickListener(v  -> {
            openAddGroupDialog();
        });
    }

    private void setupRecyclerView() {
        rvGroups.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets this same list object, so later reloads must clear and refill it rather
        // than assign a new list, or the adapter would keep showing stale rows.
        groupList = dbHelper.getAllGroupModels();

        groupAdapter = new GroupAdapter(groupList, selectedGroupName, this);
        groupAdapter.onItemClickListener = new GroupAdapter.OnItemClickListener() {
            @Override
            public void onItemDeleteClick(int position) {
                deleteConfirmDialog(position);
            }

            @Override
            public void onItemSelect(int position) {
                groupSelectConfirmDialog(position);
            }

            @Override
            public void onItemSelectAgain(int position) {
                groupUnselectConfirmDialog(position);
            }
        };
        rvGroups.setAdapter(groupAdapter);
    }

    private void refreshGroupList() {
        // The selection is remembered by name rather than index, because a reload can shift
        // positions. For example, if "Work" was selected at index 2 and the reload puts a new row
        // before it, the name search finds it at index 3. If no name matches (case-insensitively),
        // the selection is cleared with -1.
        int selectedIndex = groupAdapter.getSelectedPosition();
        String selectedGroupName = null;

        // The bounds check also covers -1, the adapter's value for no selection.
        if (selectedIndex >= 0 && selectedIndex < groupList.size()) {
            selectedGroupName = groupList.get(selectedIndex).getName();
        }

        groupList.clear();
        groupList.addAll(dbHelper.getAllGroupModels());

        // Restore the previous selection by name after reloading
        int newSelectedIndex = -1;
        if (selectedGroupName != null) {
            for (int i = 0; i < groupList.size(); i++) {
                if (groupList.get(i).getName().equalsIgnoreCase(selectedGroupName)) {
                    newSelectedIndex = i;
                    break;
                }
            }
        }

        groupAdapter.setSelectedPosition(newSelectedIndex);
        // A full refresh is used because both the row count and the selected row may have changed.
        groupAdapter.notifyDataSetChanged();

        Toast.makeText(this, "Total Groups: " + groupList.size(), Toast.LENGTH_SHORT).show();
    }

    private void openAddGroupDialog() {
        Dialog dialog = new Dialog(this, R.style.TransparentBackground);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_add_group);

        EditText etGroupName = dialog.findViewById(R.id.etGroupName);

        LinearLayout llCancel = dialog.findViewById(R.id.llCancel);
        LinearLayout llOkay = dialog.findViewById(R.id.llOkay);

        llOkay.setOnClickListener(v -> {
            String groupName = etGroupName.getText().toString().trim();
            isAddGroup = true;

            if (groupName.isEmpty()) {
                etGroupName.setError("Group name cannot be empty");
                etGroupName.requestFocus();
                return;
            }

            boolean exists = dbHelper.groupExists(groupName);
            if (exists) {
                etGroupName.setError("Group already exists");
                etGroupName.requestFocus();
                return;
            }

            boolean inserted = dbHelper.insertGroup(groupName);
            if (inserted) {
                Toast.makeText(getApplicationContext(), "Group added successfully", Toast.LENGTH_SHORT).show();
                // The dialog closes and the list reloads only on a successful insert; on failure
                // the dialog stays open so the user can try again.
                dialog.dismiss();
                refreshGroupList();
            } else {
                Toast.makeText(getApplicationContext(), "Failed to add group", Toast.LENGTH_SHORT).show();
            }
        });

        llCancel.setOnClickListener(v -> {
            isAddGroup = false;
            dialog.dismiss();
        });

        dialog.show();
    }

    public void deleteConfirmDialog(int position) {
        Dialog dialog = new Dialog(this, R.style.TransparentBackground);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_delete);

        LinearLayout llCancel = dialog.findViewById(R.id.llCancel),
                llOkay = dialog.findViewById(R.id.llOkay);
        TextView tvTitle = dialog.findViewById(R.id.tvTitle);

        tvTitle.setText("Delete Group");
        llOkay.setOnClickListener(v -> {
            // Position is the adapter index captured when this dialog was opened.
            GroupModel selectedGroup = groupList.get(position);
            String groupName = selectedGroup.getName();
            boolean deleted = dbHelper.deleteGroup(groupName);

            if (deleted) {
                Intent intent = new Intent();
                // An empty GroupName tells the caller no group is selected any more; it is sent only
                // when the deleted group is the selected one.
                intent.putExtra("GroupName", "");
                // This comparison must run before refreshGroupList, which resets the adapter's
                // selected position. Deleting an unselected group leaves any result set earlier
                // untouched.
                if (position == groupAdapter.getSelectedPosition()) setResult(Activity.RESULT_OK, intent);
                Toast.makeText(this, "Group deleted", Toast.LENGTH_SHORT).show();
                refreshGroupList();
            } else {
                Toast.makeText(this, "Failed to delete group", Toast.LENGTH_SHORT).show();
            }
            dialog.dismiss();
        });
        llCancel.setOnClickListener(v -> dialog.dismiss());

        dialog.show();
    }

    private void groupSelectConfirmDialog(int position) {
        // The old position is captured before the change so that both the old and the new rows get
        // redrawn.
        int previousPosition = groupAdapter.getSelectedPosition();
        Dialog dialog = new Dialog(this, R.style.TransparentBackground);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_delete);
        // Touching outside does not close the dialog, so by touch the user has to choose one of
        // its two buttons.
        dialog.setCanceledOnTouchOutside(false);

        LinearLayout llCancel = dialog.findViewById(R.id.llCancel);
        LinearLayout llOkay = dialog.findViewById(R.id.llOkay);
        TextView tvTitle = dialog.findViewById(R.id.tvTitle);
        TextView tvConfirmation = dialog.findViewById(R.id.tvConfirmation);

        tvTitle.setText("Select Group");
        tvConfirmation.setText("Are you sure you want to \nselect this group?");

        llOkay.setOnClickListener(v -> {
            // The selection and result are committed before any account is chosen, so they stand
            // even when no account exists or the account chooser is cancelled.
            dialog.dismiss();

            groupAdapter.setSelectedPosition(position);
            groupAdapter.notifyItemChanged(previousPosition);
            groupAdapter.notifyItemChanged(position);

            String selectedGroupName = groupList.get(position).getName();
            Intent intent = new Intent();
            intent.putExtra("GroupName", selectedGroupName);
            setResult(Activity.RESULT_OK, intent);

            List<Account> accounts = getWritableAccounts();
            if (accounts.isEmpty()) {
                Toast.makeText(this, "No writable account found", Toast.LENGTH_SHORT).show();
                return;
            }

            // Labels take the form "name (type)" and keep the same order as accounts, so the
            // chooser's which index maps straight back to an Account.
            String[] accountNames = new String[accounts.size()];
            for (int i = 0; i < accounts.size(); i++) {
                accountNames[i] = accounts.get(i).name + " (" + accounts.get(i).type + ")";
            }

            new MaterialAlertDialogBuilder(this)
                    .setTitle("Choose account to save group")
                    .setItems(accountNames, (dialogInterface, which) -> {
                        Account selectedAccount = accounts.get(which);
                        insertGroupToDevice(selectedGroupName, selectedAccount);
                    })
                    .setNegativeButton("Cancel", null)
                    .show();
        });

        llCancel.setOnClickListener(v -> {
            dialog.dismiss();
            // Redraws the tapped row so it shows the unchanged selection again.
            groupAdapter.notifyItemChanged(position);
        });
        dialog.show();
    }

    private List<Account> getWritableAccounts() {
        AccountManager accountManager = AccountManager.get(this);
        Account[] allAccounts = accountManager.getAccounts();
        List<Account> writableAccounts = new ArrayList<>();

        // Only Google and local Android accounts are offered as targets
        for (Account account : allAccounts) {
            // contains matches substrings, so any account type with either text anywhere in it
            // qualifies.
            if (account.type.contains("com.google") || account.type.contains("com.android")) {
                writableAccounts.add(account);
            }
        }
        return writableAccounts;
    }

    /**
     * Adds a visible group with this title under the chosen account in the system contacts
     * provider. Success is judged only by the lack of an exception. The refresh afterwards reloads
     * the local database list, not the provider's groups.
     */
    private void insertGroupToDevice(String groupTitle, Account account) {
        try {
            ContentValues values = new ContentValues();
            values.put(ContactsContract.Groups.ACCOUNT_NAME, account.name);
            values.put(ContactsContract.Groups.ACCOUNT_TYPE, account.type);
            values.put(ContactsContract.Groups.TITLE, groupTitle);
            values.put(ContactsContract.Groups.GROUP_VISIBLE, 1);

            getContentResolver().insert(ContactsContract.Groups.CONTENT_URI, values);

            Toast.makeText(this, "Group created", Toast.LENGTH_SHORT).show();
            refreshGroupList();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Failed to create group", Toast.LENGTH_SHORT).show();
        }
    }

    private void groupUnselectConfirmDialog(int position) {
        Dialog dialog = new Dialog(this, R.style.TransparentBackground);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_delete);
        dialog.setCanceledOnTouchOutside(false);

        LinearLayout llCancel = dialog.findViewById(R.id.llCancel);
        LinearLayout llOkay = dialog.findViewById(R.id.llOkay);
        TextView tvTitle = dialog.findViewById(R.id.tvTitle);
        TextView tvConfirmation = dialog.findViewById(R.id.tvConfirmation);

        tvTitle.setText("Unselect Group");
        tvConfirmation.setText("Are you sure you want to \nunselect this group?");

        llOkay.setOnClickListener(v -> {
            dialog.dismiss();

            // -1 clears the selection, and a full redraw is used because the previously selected
            // row is not tracked here.
            groupAdapter.setSelectedPosition(-1);
            groupAdapter.notifyDataSetChanged();

            Intent intent = new Intent();
            intent.putExtra("GroupName", "");
            setResult(Activity.RESULT_OK, intent);
        });

        llCancel.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requests the banner ad on every resume; AdMobConsent only calls LoadBannerAd.
        AdMobConsent();
    }

    private void AdMobConsent() {
        LoadBannerAd();
    }

    private void LoadBannerAd() {
        // The ad is placed into the ad_layout view of this screen's layout.
        AdNetworkClass.ShowBannerAd(AddGroupActivity.this,
                findViewById(R.id.ad_layout));
    }
}

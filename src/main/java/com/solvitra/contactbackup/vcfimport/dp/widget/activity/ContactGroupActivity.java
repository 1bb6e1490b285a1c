/*
 * Lists the device's contact groups in a three-column grid, lets the user create a new group under
 * a chosen account, and pins a home-screen widget for the groups they select. Groups are read from
 * the contacts provider only once READ_CONTACTS is granted, whether at once, after the permission
 * prompt or on resume, and each load builds a new GroupAdapter. The adapter's selection callback
 * shows the add-widget button, whose click stores the selection in shared preferences and asks the
 * launcher to pin GroupNamesWidgetProvider with a broadcast callback. Creating a group inserts a
 * provider row and then reloads the list.
 */
package com.solvitra.contactbackup.vcfimport.dp.widget.activity;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.solvitra.contactbackup.vcfimport.dp.R;
import com.solvitra.contactbackup.vcfimport.dp.StartActivity;
import com.solvitra.contactbackup.vcfimport.dp.widget.adapter.GroupAdapter;
import com.solvitra.contactbackup.vcfimport.dp.widget.model.GroupModel;
import com.solvitra.contactbackup.vcfimport.dp.widget.receiver.GroupNamesWidgetProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class ContactGroupActivity extends AppCompatActivity {
    private static final String TAG = "ContactGroupActivity";
    private static final int REQUEST_CONTACT_PERMISSION = 1;
    public static final String PREF_WIDGET = "widget_prefs";
    public static final String KEY_GROUPS_CSV = "widget_groups";
    public static final String EXTRA_GROUP_CSV = "group_csv";
    public static final String ACTION_PIN_SUCCESS = "com.solvitra.contactbackup.ACTION_PIN_SUCCESS";
    ImageView addGroup, back;
    Animation pushAnimation;
    RecyclerView recyclerViewGroups;
    GroupAdapter adapter;
    RelativeLayout btnAddWidget;
    private static final int REQUEST_PIN_WIDGET = 1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_group);
        pushAnimation = AnimationUtils.loadAnimation(this, R.anim.view_push);
        back = findViewById(R.id.back_btn);
        addGroup = findViewById(R.id.addGroup);
        btnAddWidget = findViewById(R.id.btnAddWidget);
        recyclerViewGroups = findViewById(R.id.recyclerViewGroups);

        // Without the list there is nothing to show, so the activity closes here before any
        // listener or query touches it.
        if (recyclerViewGroups == null) {
            Log.e(TAG, "RecyclerView not found in layout!");
            Toast.makeText(this, "Layout configuration error", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        try {
            // Three tiles per row; a failure here also closes the activity.
            recyclerViewGroups.setLayoutManager(new GridLayoutManager(this, 3));
        } catch (Exception e) {
            Log.e(TAG, "Error setting up RecyclerView", e);
            Toast.makeText(this, "Error setting up list", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Stays hidden until the adapter reports at least one selected group, via the selection
        // callback set in loadContactGroups.
        btnAddWidget.setVisibility(View.GONE);

        back.setOnClickListener(v -> {
            back.startAnimation(pushAnimation);
            onBackPressed();
        });

        addGroup.setOnClickListener(v -> {
            addGroup.startAnimation(pushAnimation);
            openAddGroupDialog();
        });

        // With permission already granted the groups load now; otherwise loading waits for
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_CONTACTS},
                    REQUEST_CONTACT_PERMISSION);
        } else {
            loadContactGroups();
        }

        btnAddWidget.setOnClickListener(v -> {
            // Filters the list held by the most recent adapter; the button is only made visible by
            // that adapter's selection callback.
            List<GroupModel> selected = adapter.getGroupList().stream()
                    .filter(GroupModel::isSelected).collect(Collectors.toList());

            if (selected.isEmpty()) {
                Toast.makeText(this, "Select at least one group", Toast.LENGTH_SHORT).show();
                return;
            }
            // Each group becomes title::id and entries are joined by ;; with no trailing
            // separator, e.g. Family with id 4 and Work with id 9 give Family::4;;Work::9.
            String csv = selected.stream()
                    .map(g -> g.getGroupTitle() + "::" + g.getGroupId())
                    .collect(Collectors.joining(";;"));
            // Current time in milliseconds narrowed to int keeps only the low 32 bits, so the
            // value can be negative; it serves as both the preference key suffix and the
            // PendingIntent request code.
            int requestCode = (int) System.currentTimeMillis();
            // The selection is stored twice: under KEY_GROUPS_CSV, replacing any earlier
            // selection, and under pending_ plus requestCode, a per-request entry that later pin
            // requests leave untouched.
            saveGroupsToPreferences(selected);
            getSharedPreferences(PREF_WIDGET, MODE_PRIVATE)
                    .edit()
                    .putString("pending_" + requestCode, csv)
                    .apply();
            // The broadcast carries request_code, the same number as the pending_ key suffix,
            // tying the callback to this request's stored groups; using that number as the
            // PendingIntent request code also keeps each request's PendingIntent separate, so
            // FLAG_UPDATE_CURRENT cannot overwrite the extras of an earlier one.
            Intent successIntent = new Intent(this, GroupNamesWidgetProvider.class);
            successIntent.setAction("com.solvitra.contactbackup.vcfimport.PIN_SUCCESS");
            successIntent.putExtra("request_code", requestCode);
            // Mutable so the launcher can add the new widget id to the callback.
            PendingIntent successCallback = PendingIntent.getBroadcast(
                    this,
                    requestCode,
                    successIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE
            );

            AppWidgetManager mgr = AppWidgetManager.getInstance(this);
            ComponentName provider = new ComponentName(this, GroupNamesWidgetProvider.class);

            // Launchers may not support pinning; then only a toast is shown, and the preferences
            // written above remain in place.
            if (mgr.isRequestPinAppWidgetSupported()) {
                // Null extras means no preview bundle is supplied; the launcher sends
                // successCallback once the widget has been placed.
                mgr.requestPinAppWidget(provider, null, successCallback);
            } else {
                Toast.makeText(this, "Widget pinning not supported", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Appends ;; after every entry, so the stored string ends with a separator, e.g.
     * Family::4;;Work::9;; unlike the joined pending_ value.
     */
    private void saveGroupsToPreferences(List<GroupModel> selectedGroups) {
        StringBuilder sb = new StringBuilder();
        for (GroupModel g : selectedGroups) {
            sb.append(g.getGroupTitle()).append("::").append(g.getGroupId()).append(";;");
        }
        getSharedPreferences(PREF_WIDGET, MODE_PRIVATE)
                .edit()
                .putString(KEY_GROUPS_CSV, sb.toString())
                .apply();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on each return to the activity, so groups added or removed elsewhere show up;
        // without permission the current grid stays as it was.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED) {
            loadContactGroups();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An interrupted permission request yields empty result arrays, hence the length check
        // before reading the first result.
        if (requestCode == REQUEST_CONTACT_PERMISSION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadContactGroups();
        } else {
            Log.e(TAG, "Permission denied to read contacts");
            Toast.makeText(this, "Permission required to read contacts", Toast.LENGTH_SHORT).show();
        }
    }
    private void loadContactGroups() {
        List<GroupModel> groupList = new ArrayList<>();
        // Only groups not marked deleted and having a title are requested, sorted by title so the
        // grid is alphabetical.
        Cursor groupCursor = getContentResolver().query(
                ContactsContract.Groups.CONTENT_URI,
                new String[]{ContactsContract.Groups._ID, ContactsContract.Groups.TITLE},
                ContactsContract.Groups.DELETED + "=0 AND " + ContactsContract.Groups.TITLE + " IS NOT NULL",
                null,
                ContactsContract.Groups.TITLE + " ASC"
        );

        if (groupCursor != null) {
            while (groupCursor.moveToNext()) {
                long groupId = groupCursor.getLong(groupCursor.getColumnIndexOrThrow(ContactsContract.Groups._ID));
                String groupTitle = groupCursor.getString(groupCursor.getColumnIndexOrThrow(ContactsContract.Groups.TITLE));

                // Groups with the same title in several accounts collapse into one entry that
                // keeps the id of the first row returned, e.g. two accounts each holding a Friends
                // group yield a single Friends tile.
                boolean alreadyExists = false;
                for (GroupModel g : groupList) {
                    if (g.getGroupTitle().equals(groupTitle)) {
                        alreadyExists = true;
                        break;
                    }
                }

                if (!alreadyExists) {
                    groupList.add(new GroupModel(groupId, groupTitle));
                }
            }
            groupCursor.close();
        }

        // Each load builds a new adapter, discarding the previous one and its selections; the
        // first callback opens the group's contact list, passing only the title, and the second
        // shows the add-widget button while any group is selected.
        adapter = new GroupAdapter(this, groupList, groupName -> {
            Log.d(TAG, "Group clicked: " + groupName);
            Intent groupDetailIntent = new Intent(ContactGroupActivity.this, GroupWiseContactListActivity.class);
            groupDetailIntent.putExtra("groupName", groupName);
            startActivity(groupDetailIntent);
        }, selectedCount -> {
            btnAddWidget.setVisibility(selectedCount > 0 ? View.VISIBLE : View.GONE);
        });

        recyclerViewGroups.setAdapter(adapter);
    }

    private void openAddGroupDialog() {
        Dialog dialog = new Dialog(this, R.style.TransparentBackground);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_add_group);

        EditText etGroupName = dialog.findViewById(R.id.etGroupName);
        LinearLayout llCancel = dialog.findViewById(R.id.llCancel);
        LinearLayout llOkay = dialog.findViewById(R.id.llOkay);

        // A blank or whitespace-only name keeps the dialog open with an inline error; otherwise
        // the dialog closes before any account is chosen.
        llOkay.setOnClickListener(v -> {
            String groupName = etGroupName.getText().toString().trim();

            if (groupName.isEmpty()) {
                etGroupName.setError("Group name cannot be empty");
                etGroupName.requestFocus();
                return;
            }
            dialog.dismiss();
            List<Account> writableAccounts = getWritableAccounts();
            if (writableAccounts.isEmpty()) {
                Toast.makeText(this, "No writable account found", Toast.LENGTH_SHORT).show();
                return;
            }

            // Labels read name (type) in the list's order, so the chooser's which index maps
            // straight back into writableAccounts.
            String[] accountNames = new String[writableAccounts.size()];
            for (int i = 0; i < writableAccounts.size(); i++) {
                accountNames[i] = writableAccounts.get(i).name + " (" + writableAccounts.get(i).type + ")";
            }

            new MaterialAlertDialogBuilder(this)
                    .setTitle("Choose account to save group")
                    .setItems(accountNames, (dialogInterface, which) -> {
                        Account selectedAccount = writableAccounts.get(which);
                        insertGroupToDevice(groupName, selectedAccount);
                    })
                    .setNegativeButton("Cancel", null)
                    .show();
        });

        llCancel.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    /**
     * Keeps accounts whose type contains com.google or com.android anywhere in the string, so a
     * type such as com.example.sync is left out; the result can be empty, which the caller reports
     * with a toast.
     */
    private List<Account> getWritableAccounts() {
        AccountManager accountManager = AccountManager.get(this);
        Account[] accounts = accountManager.getAccounts();
        List<Account> writableAccounts = new ArrayList<>();

        for (Account account : accounts) {
            if (account.type.contains("com.google") || account.type.contains("com.android")) {
                writableAccounts.add(account);
            }
        }

        return writableAccounts;
    }

    /**
     * Creates a visible group bound to the chosen account's name and type; an exception from the
     * insert is caught and shown as a failure toast, and the reload is skipped.
     */
    private void insertGroupToDevice(String groupName, Account account) {
        try {
            ContentValues values = new ContentValues();
            values.put(ContactsContract.Groups.ACCOUNT_NAME, account.name);
            values.put(ContactsContract.Groups.ACCOUNT_TYPE, account.type);
            values.put(ContactsContract.Groups.TITLE, groupName);
            values.put(ContactsContract.Groups.GROUP_VISIBLE, 1);

            getContentResolver().insert(ContactsContract.Groups.CONTENT_URI, values);
            Toast.makeText(this, "Group created", Toast.LENGTH_SHORT).show();
            loadContactGroups();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Failed to create group", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Back, from the arrow or the system key, opens StartActivity and closes this screen rather
     * than returning to whatever was below it.
     */
    @Override
    public void onBackPressed() {
        Intent backIntent = new Intent(this, StartActivity.class);
        startActivity(backIntent);
        finish();
    }
}

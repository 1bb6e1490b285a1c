/*
 * Binds ContactItems from the given list, which may be the master list or a filtered one. Ticking
 * a box writes CHOICE on the bound item and, through its ID_, on the item at that index of
 * MasterContactList, so both lists agree. When the host is ConvertedVCFActivity, it is told after
 * each tick so it can refresh its select-all state.
 */
package com.solvitra.contactbackup.vcfimport.dp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solvitra.contactbackup.vcfimport.dp.ConvertedVCFActivity;
import com.solvitra.contactbackup.vcfimport.dp.R;
import com.solvitra.contactbackup.vcfimport.dp.cache.MasterContactList;
import com.solvitra.contactbackup.vcfimport.dp.model.ContactItem;
import com.solvitra.contactbackup.vcfimport.dp.utility.SortUtility;

import java.util.ArrayList;

/**
 * Rows of vCards with name, first number and a check box that sets the item's CHOICE.
 */
public class ContactsAdapter extends RecyclerView.Adapter<ContactsAdapter.ContactHolder> {
    Context context;
    ArrayList<ContactItem> contacts;

    public ContactsAdapter(Context context, ArrayList<ContactItem> contacts) {
        this.context = context;
        this.contacts = contacts;
    }

    /** id is the item's index in the master list (its ID_). */
    public static void updateChoiceOnMasterList(int id, boolean choice) {
        // get throws if id is not a valid index, so the master list must hold its items at the
        // index equal to their ID_, as BackupVCFListActivity builds it.
        MasterContactList.instance().contacts.get(id).CHOICE = choice;
    }

    @Override
    public ContactHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ContactHolder(LayoutInflater.from(context).inflate(R.layout.import_item_contact, parent, false));
    }

    @Override
    public void onBindViewHolder(final ContactHolder holder, int position) {
        final ContactItem item = contacts.get(position);
        holder.name.setText(SortUtility.getName(item.VCARD));
        // Only the first number is shown; a card with no number shows an empty text.
        holder.number.setText(item.VCARD.getTelephoneNumbers().isEmpty() ? "" : item.VCARD.getTelephoneNumbers().get(0).getText());
        holder.check.setChecked(item.CHOICE);
        // The listener is set again on every bind because holders are recycled; each listener
        // captures the item bound at that moment, so a tick never changes a row shown earlier in
        // the same holder.
        holder.check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The box has already toggled itself when onClick runs, so isChecked gives the new
                // state.
                item.CHOICE = holder.check.isChecked();
                updateChoiceOnMasterList(item.ID_, item.CHOICE);
                if (context instanceof ConvertedVCFActivity) {
                    ((ConvertedVCFActivity) context).checkSelectAllStatus();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    static class ContactHolder extends RecyclerView.ViewHolder {
        TextView name, number;
        CheckBox check;

        ContactHolder(View view) {
            super(view);
            name = view.findViewById(R.id.import_contact_name);
            number = view.findViewById(R.id.import_contact_number);
            check = view.findViewById(R.id.import_contact_check);
        }
    }
}

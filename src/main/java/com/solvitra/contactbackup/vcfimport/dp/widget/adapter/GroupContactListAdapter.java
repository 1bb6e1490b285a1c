/*
 * Shows a group's entries in a RecyclerView and narrows them through a Filter. allContacts holds
 * every entry and shownContacts the current filter result. Binding reads from shownContacts, while
 * getSelectedContacts scans allContacts, so ticks on hidden rows still count.
 */
package com.solvitra.contactbackup.vcfimport.dp.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solvitra.contactbackup.vcfimport.dp.R;
import com.solvitra.contactbackup.vcfimport.dp.widget.model.GroupContactModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a group's phone entries with a check box bound to each model. The filter narrows the
 * shown rows by name or number; ticks are kept on the models, so they survive filtering.
 */
public class GroupContactListAdapter extends RecyclerView.Adapter<GroupContactListAdapter.ViewHolder>
        implements Filterable {

    private final Context context;
    private List<GroupContactModel> allContacts;
    /**
     * At construction this is the same list object as allContacts; after updateData or a filter
     * pass it is a separate list.
     */
    private List<GroupContactModel> shownContacts;

    public GroupContactListAdapter(Context context, List<GroupContactModel> contacts) {
        this.context = context;
        this.allContacts = contacts;
        this.shownContacts = contacts;
    }

    /**
     * Replacing the data shows every row; a filter query already in place is not applied again.
     */
    public void updateData(List<GroupContactModel> contacts) {
        allContacts = contacts;
        shownContacts = new ArrayList<>(contacts);
        notifyDataSetChanged();
    }

    /**
     * Scans the full list, so entries ticked and then hidden by the filter are still returned.
     */
    public List<GroupContactModel> getSelectedContacts() {
        List<GroupContactModel> selected = new ArrayList<>();
        for (GroupContactModel contact : allContacts) {
            if (contact.isSelected()) selected.add(contact);
        }
        return selected;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.widget_item_group_contact, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        GroupContactModel contact = shownContacts.get(position);
        holder.tvName.setText(contact.getName());
        holder.tvPhone.setText(contact.getPhone());
        // Clearing the listener before setChecked stops a recycled holder from writing the bound
        // state into the previous row's model.
        holder.cbSelect.setOnCheckedChangeListener(null);
        holder.cbSelect.setChecked(contact.isSelected());
        holder.cbSelect.setOnCheckedChangeListener((button, checked) -> contact.setSelected(checked));
    }

    @Override
    public int getItemCount() {
        return shownContacts.size();
    }

    @Override
    public Filter getFilter() {
        // Each call builds a new Filter. Filter runs performFiltering on a worker thread and
        // publishResults on the UI thread.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // The query is trimmed and lowercased. For example, "  Ann " becomes "ann" and
                // matches "Joanne".
                String query = constraint == null ? "" : constraint.toString().trim().toLowerCase();
                List<GroupContactModel> matches = new ArrayList<>();
                for (GroupContactModel contact : allContacts) {
                    // Names are compared lowercased, but numbers are compared as typed, so "555"
                    // matches "+1 555 0100". An empty query keeps every entry.
                    if (query.isEmpty() || contact.getName().toLowerCase().contains(query)
                            || contact.getPhone().contains(query)) {
                        matches.add(contact);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = matches;
                results.count = matches.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The new list replaces shownContacts outright, and a full rebind follows.
                shownContacts = (List<GroupContactModel>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvName;
        final TextView tvPhone;
        final CheckBox cbSelect;

        ViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.widget_row_name);
            tvPhone = itemView.findViewById(R.id.widget_row_phone);
            cbSelect = itemView.findViewById(R.id.widget_row_check);
        }
    }
}

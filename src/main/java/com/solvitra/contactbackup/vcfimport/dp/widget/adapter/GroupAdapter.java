/*
 * Shows contact groups in a RecyclerView, with a title and a check box per cell. The selection
 * state lives on the GroupModel objects, not in the views. Ticking a box updates its model,
 * recounts the selected groups in the whole list and reports the total. Tapping a cell reports its
 * title.
 */
package com.solvitra.contactbackup.vcfimport.dp.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solvitra.contactbackup.vcfimport.dp.R;
import com.solvitra.contactbackup.vcfimport.dp.widget.model.GroupModel;

import java.util.List;

/**
 * Grid cells of contact groups: a tap reports the title, the check box marks the group and
 * reports how many are marked.
 */
public class GroupAdapter extends RecyclerView.Adapter<GroupAdapter.ViewHolder> {

    public interface OnGroupClickListener {
        void onGroupClick(String groupTitle);
    }

    public interface OnSelectionChangedListener {
        void onSelectionChanged(int selectedCount);
    }

    private final Context context;
    private final List<GroupModel> groupList;
    private final OnGroupClickListener clickListener;
    private final OnSelectionChangedListener selectionListener;

    public GroupAdapter(Context context, List<GroupModel> groupList, OnGroupClickListener clickListener,
                        OnSelectionChangedListener selectionListener) {
        this.context = context;
        this.groupList = groupList;
        this.clickListener = clickListener;
        this.selectionListener = selectionListener;
    }

    /**
     * Returns the live list rather than a copy, so callers see and can change the same models the
     * cells are bound to.
     */
    public List<GroupModel> getGroupList() {
        return groupList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.widget_item_group, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        GroupModel group = groupList.get(position);
        holder.tvTitle.setText(group.getGroupTitle());
        // Removing the old listener first stops setChecked on a recycled holder from firing the
        // previous group's listener and changing that group.
        holder.cbSelect.setOnCheckedChangeListener(null);
        holder.cbSelect.setChecked(group.isSelected());
        holder.cbSelect.setOnCheckedChangeListener((button, checked) -> {
            group.setSelected(checked);
            // The count is recomputed over the whole list each time. For example, with 5 groups
            // and 2 ticked, ticking a third reports 3.
            int count = 0;
            for (GroupModel g : groupList) {
                if (g.isSelected()) count++;
            }
            selectionListener.onSelectionChanged(count);
        });
        // The title, not the position, is what the click listener receives.
        holder.itemView.setOnClickListener(v -> clickListener.onGroupClick(group.getGroupTitle()));
    }

    @Override
    public int getItemCount() {
        return groupList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvTitle;
        final CheckBox cbSelect;

        ViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.widget_group_title);
            cbSelect = itemView.findViewById(R.id.widget_group_check);
        }
    }
}

/*
 * Lists groups with a checkbox and a delete icon, keeping one selected index. Taps never change
 * that index here. A row tap is reported to onItemClickListener as onItemSelect, or as
 * onItemSelectAgain on the current row, and the delete icon as onItemDeleteClick. The caller then
 * calls setSelectedPosition and refreshes rows. getSelectedGroups turns the index into a list of
 * zero or one group.
 */
package com.solvitra.contactbackup.vcfimport.dp.vcard.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solvitra.contactbackup.vcfimport.dp.R;
import com.solvitra.contactbackup.vcfimport.dp.vcard.activity.AddGroupActivity;
import com.solvitra.contactbackup.vcfimport.dp.vcard.model.GroupModel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Single-choice list of groups. The starting selection is the first group whose name matches
 * selectedGroupName, ignoring case.
 */
public class GroupAdapter extends RecyclerView.Adapter<GroupAdapter.GroupViewHolder> {

    private final List<GroupModel> groupList;

    private final Set<Integer> selectedPositions = new HashSet<>();
    /**
     * NO_POSITION means nothing is selected; any other value must be a valid index into groupList,
     * or getSelectedGroups throws.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;

    private final Activity activity;

    public GroupAdapter(List<GroupModel> groupList, String selectedGroupName, AddGroupActivity activity) {
        this.groupList = groupList;
        this.activity = activity;

        // A null selectedGroupName or no match leaves selectedPosition at NO_POSITION. Every group
        // name must be non-null for the comparison.
        if (selectedGroupName != null) {
            for (int i = 0; i < groupList.size(); i++) {
                if (groupList.get(i).getName().equalsIgnoreCase(selectedGroupName)) {
                    selectedPosition = i;
                    break;
                }
            }
        }
    }

    @NonNull
    @Override
    public GroupViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_group_list, parent, false);
        return new GroupViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull GroupViewHolder holder, int position) {
        GroupModel group = groupList.get(position);
        holder.tvGroupName.setText(group.getName());
        // The checkbox only mirrors selectedPosition at bind time, and it is made non-clickable so
        // it cannot toggle on its own and disagree with the index.
        holder.checkBox.setChecked(position == selectedPosition);
        holder.checkBox.setClickable(false);


        // position is captured at bind time and compared with selectedPosition at click time, so a
        // tap on the selected row reports onItemSelectAgain. Clicks are ignored while no listener
        // is set.
        holder.itemView.setOnClickListener(v -> {
            if (onItemClickListener != null) {

                if (position == selectedPosition) {
                    onItemClickListener.onItemSelectAgain(position);
                } else {

                    onItemClickListener.onItemSelect(position);
                }
            }

        });

        holder.ivDelete.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemDeleteClick(position);
            }
        });

    }

    @Override
    public int getItemCount() {
        return groupList.size();
    }

    /**
     * Does not notify the adapter; checkboxes only change after the caller refreshes the affected
     * rows.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Example: with selectedPosition 2 the list holds groupList.get(2); with NO_POSITION it is
     * empty.
     */
    public List<GroupModel> getSelectedGroups() {
        List<GroupModel> selected = new ArrayList<>();
        if (selectedPosition != RecyclerView.NO_POSITION) {
            selected.add(groupList.get(selectedPosition));
        }
        return selected;
    }

    public static class GroupViewHolder extends RecyclerView.ViewHolder {
        TextView tvGroupName;
        CheckBox checkBox;
        ImageView ivDelete;

        GroupViewHolder(View itemView) {
            super(itemView);
            tvGroupName = itemView.findViewById(R.id.tvGroupName);
            checkBox = itemView.findViewById(R.id.checkboxGroup);
            ivDelete = itemView.findViewById(R.id.ivDelete);
        }
    }

    public interface OnItemClickListener {
        void onItemSelectAgain(int position);

        void onItemSelect(int position);

        void onItemDeleteClick(int position);
    }

    /**
     * Public field read at click time, so it can be assigned after the adapter is attached; it
     * starts as null.
     */
    public OnItemClickListener onItemClickListener;


}

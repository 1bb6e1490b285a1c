/*
 * Holds a group's id and title, fixed at construction, plus a selection flag that callers change
 * through setSelected.
 */
package com.solvitra.contactbackup.vcfimport.dp.widget.model;

/**
 * Model class representing a contact group.
 */
public class GroupModel {
    private long groupId;
    private String groupTitle;
    private boolean selected;

    public GroupModel(long groupId, String groupTitle) {
        this.groupId = groupId;
        this.groupTitle = groupTitle;
        // Every new group starts unselected until setSelected(true) is called.
        this.selected = false;
    }

    public long getGroupId() {
        return groupId;
    }

    public String getGroupTitle() {
        return groupTitle;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}

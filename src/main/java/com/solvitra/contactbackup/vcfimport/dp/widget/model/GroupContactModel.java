/*
 * Holds one phone entry of a group. The name and phone are fixed when it is built, and the tick
 * can be changed. The frame resource, border colour and border size start as a circle frame, white
 * and 4, and WidgetContactAdapter reads them each time it draws the cell. The setters notify no
 * one, so a caller that changes them must refresh the adapter.
 */
package com.solvitra.contactbackup.vcfimport.dp.widget.model;

import android.graphics.Color;

import com.solvitra.contactbackup.vcfimport.dp.R;

/**
 * One phone entry of a group, with its tick and the frame, border colour and border size of the
 * widget preview.
 */
public class GroupContactModel {
    private final String name;
    /**
     * WidgetContactAdapter uses this number to look up the contact's photo.
     */
    private final String phone;
    private boolean selected;
    /**
     * A drawable resource id, given to ContextCompat.getDrawable and tinted with borderColor.
     */
    private int frameResId = R.drawable.bg_new_circle;
    private int borderColor = Color.WHITE;
    /**
     * The padding in pixels that the preview puts on each side of the frame, which sets the ring
     * width.
     */
    private int borderSize = 4;

    public GroupContactModel(String name, String phone, boolean selected) {
        this.name = name;
        this.phone = phone;
        this.selected = selected;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getFrameResId() {
        return frameResId;
    }

    public void setFrameResId(int frameResId) {
        this.frameResId = frameResId;
    }

    public int getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
    }

    public int getBorderSize() {
        return borderSize;
    }

    public void setBorderSize(int borderSize) {
        this.borderSize = borderSize;
    }
}

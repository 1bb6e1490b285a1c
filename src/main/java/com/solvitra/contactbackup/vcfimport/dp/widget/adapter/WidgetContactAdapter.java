/*
 * Feeds the cells of the widget preview. Each contact has its own frame, border colour and border
 * size, while the name's colour, typeface, background colour and background alpha are shared by
 * all cells. Every setter stores its value and calls notifyDataSetChanged, so the host view calls
 * getView again for the visible cells. getView sets every styled part of a cell each time, so a
 * reused cell keeps nothing from the contact it showed before.
 */
package com.solvitra.contactbackup.vcfimport.dp.widget.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import com.solvitra.contactbackup.vcfimport.dp.R;
import com.solvitra.contactbackup.vcfimport.dp.widget.model.GroupContactModel;
import com.solvitra.contactbackup.vcfimport.dp.widget.util.ContactPhotoUtil;

import java.util.List;

/**
 * Preview cells of the group contacts widget: each photo sits in its frame shape, drawn in the
 * border colour around it, and the name uses the chosen colour, typeface and background.
 */
public class WidgetContactAdapter extends BaseAdapter {

    private final Context context;
    private final List<GroupContactModel> contacts;
    /**
     * Null until set; getView then passes null to setTypeface, which gives the default typeface.
     */
    private Typeface nameTypeface;
    private int nameColor = Color.BLACK;
    private int nameBackgroundColor = Color.WHITE;
    /**
     * Range 0 to 1. getView scales it by 255 into the alpha byte of the name background, and 1
     * means opaque.
     */
    private float backgroundAlpha = 1f;

    public WidgetContactAdapter(Context context, List<GroupContactModel> contacts) {
        this.context = context;
        this.contacts = contacts;
    }

    public void setNameTypeface(Typeface typeface) {
        nameTypeface = typeface;
        notifyDataSetChanged();
    }

    public int getNameColor() {
        return nameColor;
    }

    public void setNameColor(int color) {
        nameColor = color;
        notifyDataSetChanged();
    }

    public int getNameBackgroundColor() {
        return nameBackgroundColor;
    }

    public void setNameBackgroundColor(int color) {
        nameBackgroundColor = color;
        notifyDataSetChanged();
    }

    public float getBackgroundAlpha() {
        return backgroundAlpha;
    }

    public void setBackgroundAlpha(float alpha) {
        backgroundAlpha = alpha;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public GroupContactModel getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids shift when the list changes and are not stable.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled convertView is reused as is; the steps below reset the frame, photo and name
        // so nothing stale shows.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.widget_item_preview, parent, false);
        GroupContactModel contact = contacts.get(position);

        View frame = view.findViewById(R.id.widget_preview_frame);
        // mutate() gives this cell its own drawable state, so the tint does not spread to other
        // cells that load the same frame resource.
        Drawable shape = ContextCompat.getDrawable(context, contact.getFrameResId()).mutate();
        shape.setTint(contact.getBorderColor());
        frame.setBackground(shape);
        int border = contact.getBorderSize();
        // Equal padding on all four sides insets the photo, and the tinted shape shows as a ring
        // that many pixels wide; the default of 4 gives a 4-pixel ring.
        frame.setPadding(border, border, border, border);

        ImageView photo = view.findViewById(R.id.widget_preview_photo);
        Bitmap bitmap = ContactPhotoUtil.loadCircularPhoto(context, contact.getPhone());
        // With no photo for this phone the default image is set, so a reused cell never keeps the
        // previous contact's picture.
        if (bitmap != null) {
            photo.setImageBitmap(bitmap);
        } else {
            photo.setImageResource(R.drawable.default_img);
        }

        TextView name = view.findViewById(R.id.widget_preview_name);
        name.setText(contact.getName());
        name.setTextColor(nameColor);
        name.setTypeface(nameTypeface);
        // setAlphaComponent replaces the colour's own alpha. For example, backgroundAlpha 0.5
        // gives round(127.5) = 128. A value outside 0 to 1 gives an alpha outside 0 to 255, which
        // ColorUtils rejects with an IllegalArgumentException.
        name.setBackgroundColor(ColorUtils.setAlphaComponent(nameBackgroundColor, Math.round(backgroundAlpha * 255)));
        return view;
    }
}

/*
 * Supplies grid cells for a list of Contact models through BaseAdapter. It reuses convertView when
 * the grid passes one and otherwise inflates widget_item_contact_cell. Each bind fills the name
 * and number, loads the photo with Glide as a circle over the default image, and sends taps on the
 * cell to the listener with that contact.
 */
package com.solvitra.contactbackup.vcfimport.dp.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solvitra.contactbackup.vcfimport.dp.R;
import com.solvitra.contactbackup.vcfimport.dp.widget.model.Contact;

import java.util.List;

/**
 * Grid cells of a group's phone entries: photo (or the default image), name and number.
 */
public class ContactsAdapter extends BaseAdapter {

    public interface OnItemClickListener {
        void onItemClick(Contact contact);
    }

    private final Context context;
    private final List<Contact> contacts;
    private final OnItemClickListener listener;

    public ContactsAdapter(Context context, List<Contact> contacts, OnItemClickListener listener) {
        this.context = context;
        this.contacts = contacts;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Contact getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an id is not stable once the list changes order or size.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.widget_item_contact_cell, parent, false);
        Contact contact = contacts.get(position);
        ImageView ivPhoto = view.findViewById(R.id.widget_cell_photo);
        ((TextView) view.findViewById(R.id.widget_cell_name)).setText(contact.getName());
        ((TextView) view.findViewById(R.id.widget_cell_phone)).setText(contact.getPhoneNumber());
        // The else branch resets the image so that a recycled cell does not keep the previous
        // contact's photo.
        if (contact.getPhotoUri() != null) {
            Glide.with(context).load(contact.getPhotoUri()).placeholder(R.drawable.default_img)
                    .circleCrop().into(ivPhoto);
        } else {
            ivPhoto.setImageResource(R.drawable.default_img);
        }
        // The click listener is replaced on every bind, so a recycled cell reports the contact it
        // shows now. The listener must not be null.
        view.setOnClickListener(v -> listener.onItemClick(contact));
        return view;
    }
}

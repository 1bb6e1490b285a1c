/*
 * ArrayAdapter for string lists whose closed spinner view and drop-down rows both use
 * spinner_list_items, with the item text placed in its textView. Both overrides reuse convertView
 * when the framework offers one and inflate a fresh row otherwise.
 */
package com.solvitra.contactbackup.vcfimport.dp.vcard.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solvitra.contactbackup.vcfimport.dp.R;

import java.util.List;

public class CustomSpinnerAdapter extends ArrayAdapter<String> {

    private final LayoutInflater inflater;

    public CustomSpinnerAdapter(Context context, List<String> items) {
        super(context, R.layout.spinner_list_items, items);
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflating with the parent but attachToRoot false applies the parent's layout params
        // without adding the row; the adapter view adds it itself.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.spinner_list_items, parent, false);
        }
        TextView textView = convertView.findViewById(R.id.textView);
        textView.setText(getItem(position));
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.spinner_list_items, parent, false);
        }
        TextView textView = convertView.findViewById(R.id.textView);
        textView.setText(getItem(position));
        return convertView;
    }
}

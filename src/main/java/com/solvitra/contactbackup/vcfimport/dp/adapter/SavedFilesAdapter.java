/*
 * Shows SavedFile rows and reports taps through OnFileClickListener as positions only, so the
 * listener must keep its own list in the same order as the rows, as VCFListActivity does. The date
 * and size texts come already formatted from SavedFile.
 */
package com.solvitra.contactbackup.vcfimport.dp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solvitra.contactbackup.vcfimport.dp.R;
import com.solvitra.contactbackup.vcfimport.dp.utils.SavedFile;

import java.util.List;

/**
 * Rows of .vcf files: name, date and size.
 */
public class SavedFilesAdapter extends RecyclerView.Adapter<SavedFilesAdapter.FileHolder> {
    Context context;
    List<SavedFile> files;
    OnFileClickListener listener;

    public interface OnFileClickListener {
        void onFileClick(int position);
    }

    public SavedFilesAdapter(Context context, List<SavedFile> files, OnFileClickListener listener) {
        this.context = context;
        this.files = files;
        this.listener = listener;
    }

    @Override
    public FileHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FileHolder(LayoutInflater.from(context).inflate(R.layout.import_item_file, parent, false));
    }

    @Override
    public void onBindViewHolder(final FileHolder holder, int position) {
        // The row's text is taken from SavedFile, which does its own formatting; this adapter
        // formats nothing.
        SavedFile file = files.get(position);
        holder.name.setText(file.getFileName());
        holder.date.setText(file.getDateCreated());
        holder.size.setText(file.getFileSizeString());
        // The listener is set on every bind because holders are recycled.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition is read at tap time rather than the bound position, so it
                // stays correct if rows have shifted; while the row has no position it returns
                // RecyclerView.NO_POSITION (-1), which is passed on unchanged.
                listener.onFileClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    static class FileHolder extends RecyclerView.ViewHolder {
        TextView name, date, size;

        FileHolder(View view) {
            super(view);
            name = view.findViewById(R.id.import_file_name);
            date = view.findViewById(R.id.import_file_date);
            size = view.findViewById(R.id.import_file_size);
        }
    }
}

/*
 * Lists one sample per font resource id and highlights the cell at selectedPosition. Each bind
 * sets the cell's typeface and chooses the selected or the option background. Changing the
 * selection rebinds every cell.
 */
package com.solvitra.contactbackup.vcfimport.dp.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.solvitra.contactbackup.vcfimport.dp.R;

/**
 * A sample "Aa" in each font; the selected one is highlighted. Taps come through
 * RecyclerItemClickListener.
 */
public class FontAdapter extends RecyclerView.Adapter<FontAdapter.ViewHolder> {

    /**
     * Font resource ids; their order fixes the positions used by setSelectedPosition.
     */
    private final int[] fontIds;
    private final Context context;
    /**
     * -1 matches no position, so nothing is highlighted until a selection is set.
     */
    private int selectedPosition = -1;

    public FontAdapter(int[] fontIds, Context context) {
        this.fontIds = fontIds;
        this.context = context;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // A full rebind clears the old highlight as well as drawing the new one.
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The cast requires widget_item_font's root view to be a TextView.
        return new ViewHolder((TextView) LayoutInflater.from(context).inflate(R.layout.widget_item_font, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // ResourcesCompat.getFont resolves the font on every bind.
        holder.sample.setTypeface(ResourcesCompat.getFont(context, fontIds[position]));
        holder.sample.setBackgroundResource(position == selectedPosition
                ? R.drawable.widget_bg_selected : R.drawable.widget_bg_option);
    }

    @Override
    public int getItemCount() {
        return fontIds.length;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView sample;

        ViewHolder(TextView itemView) {
            super(itemView);
            sample = itemView;
        }
    }
}

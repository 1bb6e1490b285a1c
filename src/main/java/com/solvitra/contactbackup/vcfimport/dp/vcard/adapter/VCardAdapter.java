/*
 * Template picker that draws each VCard with one of ten card layouts chosen by its view type and
 * marks one tapped row as selected. The selection lives in selectedPos. A tap moves it and asks
 * the RecyclerView to rebind the old and new rows so their check icons update. It then passes the
 * position, the VCard and the CardModel given at construction to the listener. That model is the
 * same for every row and may be null.
 */
package com.solvitra.contactbackup.vcfimport.dp.vcard.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solvitra.contactbackup.vcfimport.dp.R;
import com.solvitra.contactbackup.vcfimport.dp.vcard.model.CardModel;
import com.solvitra.contactbackup.vcfimport.dp.vcard.model.VCard;

import java.util.List;

public class VCardAdapter extends RecyclerView.Adapter<VCardAdapter.VCardViewHolder> {
    private final Context context;
    private final List<VCard> vCardList;
    /**
     * -1 means no row has been tapped yet; only a click assigns it, so it is never reset once a
     * row is chosen.
     */
    private int selectedPos = -1;
    private OnItemClickListener listener;
    private final CardModel card;

    public VCardAdapter(Context context, List<VCard> vCardList, CardModel card) {
        this.context = context;
        this.vCardList = vCardList;
        this.card = card;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {

        return vCardList.get(position).getViewType();
    }

    @NonNull
    @Override
    public VCardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;

        // View types 0 to 9 map one-to-one to the ten layouts, and any other value throws
        // IllegalArgumentException, whereas CardListAdapter falls back to card_layout_1.
        switch (viewType) {
            case 0:
                view = inflater.inflate(R.layout.card_layout_1, parent, false);
                break;
            case 1:
                view = inflater.inflate(R.layout.card_layout2, parent, false);
                break;
            case 2:
                view = inflater.inflate(R.layout.card_layout3, parent, false);
                break;
            case 3:
                view = inflater.inflate(R.layout.card_layout4, parent, false);
                break;
            case 4:
                view = inflater.inflate(R.layout.card_layout_5, parent, false);
                break;
            case 5:
                view = inflater.inflate(R.layout.card_layout_6, parent, false);
                break;
            case 6:
                view = inflater.inflate(R.layout.card_layout_7, parent, false);
                break;
            case 7:
                view = inflater.inflate(R.layout.card_layout_8, parent, false);
                break;
            case 8:
                view = inflater.inflate(R.layout.card_layout_9, parent, false);
                break;
            case 9:
                view = inflater.inflate(R.layout.card_layout_10, parent, false);
                break;
            default:
                throw new IllegalArgumentException("Invalid view type: " + viewType);
        }

        return new VCardViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VCardViewHolder holder, int position) {
        // Selected state
        if (position == selectedPos) {
            holder.ivSelect.setImageResource(R.drawable.new_done);
            holder.ivSelect.setVisibility(View.VISIBLE);
        } else {
            holder.ivSelect.setImageResource(R.drawable.unselected);
            holder.ivSelect.setVisibility(View.INVISIBLE);
        }

        // Click listener
        holder.itemView.setOnClickListener(v -> {
            // Example: with row 2 selected, tapping row 5 rebinds row 2 without the mark and row 5
            // with it. Tapping the selected row again just rebinds it twice, and the listener is
            // still called.
            int previous = selectedPos;
            selectedPos = position;
            if (previous != -1) {
                notifyItemChanged(previous);
            }
            notifyItemChanged(selectedPos);

            if (listener != null) {
                listener.onItemClick(position,vCardList.get(position),card);
            }
        });
    }



    @Override
    public int getItemCount() {
        return vCardList.size();
    }

    public static class VCardViewHolder extends RecyclerView.ViewHolder {
        public ImageView ivSelect;

        public VCardViewHolder(@NonNull View itemView) {
            super(itemView);
            // Every one of the ten layouts needs an is_Select view, or onBindViewHolder fails on a
            // null ivSelect.
            ivSelect = itemView.findViewById(R.id.is_Select);
        }

    }

    public interface OnItemClickListener {
        void onItemClick(int position, VCard vCard, CardModel model);
    }
}

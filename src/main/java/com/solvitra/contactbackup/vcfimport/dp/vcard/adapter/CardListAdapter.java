/*
 * Shows saved cards, each drawn with the layout picked by its cardType string. getItemViewType
 * parses that string, onCreateViewHolder maps the number to a layout, and onBindViewHolder fills
 * whatever views that layout contains. Glide loads the profile and logo from the stored strings,
 * the QR image is decoded from Base64, and text fields are set or cleared. A row click reports the
 * position, the parsed card type and the model to the listener passed in the constructor.
 */
package com.solvitra.contactbackup.vcfimport.dp.vcard.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.solvitra.contactbackup.vcfimport.dp.R;
import com.solvitra.contactbackup.vcfimport.dp.vcard.model.CardModel;

import java.util.List;

public class CardListAdapter extends RecyclerView.Adapter<CardListAdapter.CardViewHolder> {

    private Context context;
    private List<CardModel> cardList;
    OnItemClickListner onItemClickListner;

    public CardListAdapter(Context context, List<CardModel> cardList, OnItemClickListner onItemClickListner) {
        this.context = context;
        this.cardList = cardList;
        this.onItemClickListner = onItemClickListner;

    }

    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is the value returned by getItemViewType, so a card whose cardType is "4"
        // inflates card_layout_5.
        int layoutId = getLayoutIdForCardType(viewType); // viewType = cardType
        View view = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new CardViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CardViewHolder holder, int position) {
        CardModel card = cardList.get(position);


        // Views are looked up on each bind because the holder caches none, and each lookup is
        // null-checked so a layout lacking that id is skipped.
        ImageView ivProfile = holder.itemView.findViewById(R.id.ivPhoto);
        Log.d("ProfileImagepath:", "Path: " + card.getProfileImage());
        if (ivProfile != null && card.getProfileImage() != null && !card.getProfileImage().isEmpty()) {
            Glide.with(holder.itemView.getContext())
                    .load(card.getProfileImage())
                    .into(ivProfile);
        }


        ImageView ivLogo = holder.itemView.findViewById(R.id.imgProfile);
        if (ivLogo != null && card.getLogo() != null && !card.getLogo().isEmpty()) {

            Glide.with(holder.itemView.getContext())
                    .load(card.getLogo())
                    .into(ivLogo);
        }

        ImageView ivQr = holder.itemView.findViewById(R.id.ivQr);
        if (ivQr != null && card.getQrCodeBase64() != null && !card.getQrCodeBase64().isEmpty()) {
            // BitmapFactory.decodeByteArray returns null for bytes it cannot decode, and in that
            // case the QR view is left as it is.
            Bitmap qrBitmap = base64ToBitmap(card.getQrCodeBase64());
            if (qrBitmap != null) {
                ivQr.setImageBitmap(qrBitmap);
            }
        }


        setTextIfExists(holder.itemView, R.id.tvName, card.getFullName());
        setTextIfExists(holder.itemView, R.id.tvPosition, card.getJobTitle());

        setTextIfExists(holder.itemView, R.id.tvPhone, card.getPhone());
        setTextIfExists(holder.itemView, R.id.tvAltPhone, card.getAltPhone());
        setTextIfExists(holder.itemView, R.id.tvCompanyName, card.getCompany());
        setTextIfExists(holder.itemView, R.id.tvWeb, card.getWebsite());
        setTextIfExists(holder.itemView, R.id.tvEmail, card.getEmail());
        setTextIfExists(holder.itemView, R.id.tvAddress, card.getWorkAddress());

        // Computed once per bind and captured together with position, so a click reports the
        // values from this row's latest bind.
        int cardType = getItemViewType(position); // for use in click listener

        holder.itemView.setOnClickListener(v -> {
            if (onItemClickListner != null) {
                onItemClickListner.onItemClick(position, cardType, card);
            }
        });
    }

    private Bitmap base64ToBitmap(String base64Str) {
        // The guard repeats the caller's check so the helper also holds up when called on its own.
        if (base64Str == null || base64Str.isEmpty()) return null;
        byte[] decodedBytes = Base64.decode(base64Str, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
    }

    @Override
    public int getItemCount() {
        return cardList.size();
    }

    @Override
    public int getItemViewType(int position) {
        try {
            // Example: "3" gives 3 and so card_layout4, while "abc" or a null cardType makes
            // parseInt throw NumberFormatException and yields 0. A number outside 0 to 9, such as
            // "12", is returned as is: the layout falls back to card_layout_1, but the click
            // listener still reports 12.
            return Integer.parseInt(cardList.get(position).getCardType());
        } catch (NumberFormatException e) {
            return 0; // default card_layout_1
        }
    }


    /**
     * Null, empty or whitespace-only values clear the text, so a recycled row shows the layout's
     * own placeholder hint rather than the previous card's value.
     */
    private void setTextIfExists(View itemView, int viewId, String value) {
        TextView textView = itemView.findViewById(viewId);
        if (textView != null) {
            textView.setText(value != null && !value.trim().isEmpty() ? value : "");
        }
    }


    public static class CardViewHolder extends RecyclerView.ViewHolder {
        public CardViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface OnItemClickListner {
        void onItemClick(int position, int cardType,CardModel model);
    }


    /**
     * Public and static so the same cardType-to-layout table can be used outside this adapter.
     * Values 0 to 9 map one-to-one to the ten layouts, and every other value, negatives included,
     * gets card_layout_1.
     */
    public static int getLayoutIdForCardType(int cardType) {
        switch (cardType) {
            case 0:
                return R.layout.card_layout_1;

            case 1:
                return R.layout.card_layout2;
            case 2:
                return R.layout.card_layout3;
            case 3:
                return R.layout.card_layout4;
            case 4:
                return R.layout.card_layout_5;
            case 5:
                return R.layout.card_layout_6;
            case 6:
                return R.layout.card_layout_7;
            case 7:
                return R.layout.card_layout_8;
            case 8:
                return R.layout.card_layout_9;
            case 9:
                return R.layout.card_layout_10;
            default:
                return R.layout.card_layout_1;
        }
    }
}

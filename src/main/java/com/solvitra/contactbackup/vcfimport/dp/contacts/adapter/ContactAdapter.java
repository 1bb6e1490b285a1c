/*
 * Feeds a RecyclerView with contacts grouped under single-letter headers, showing either a loaded
 * photo or coloured initials for each contact. updateList keeps the full set in originalList and
 * rebuilds displayList, a mixed list where String entries are headers and ContactModel entries are
 * rows. filter rebuilds displayList from the contacts in originalList whose name or phone matches.
 * getItemViewType reads displayList to pick the layout, and onBindViewHolder fills it and forwards
 * row clicks to the listener along with the colour derived from the contact's name.
 */
package com.solvitra.contactbackup.vcfimport.dp.contacts.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.solvitra.contactbackup.vcfimport.dp.R;
import com.solvitra.contactbackup.vcfimport.dp.contacts.model.ContactModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class ContactAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 0;
    int avatarColor;
    private static final int TYPE_ITEM = 1;

    private final Context context;
    /**
     * Full list from the last updateList call; filter always searches this, never displayList.
     */
    private final List<ContactModel> originalList = new ArrayList<>();
    /**
     * Mixed list of String headers and ContactModel rows; RecyclerView positions index straight
     * into it.
     */
    private final List<Object> displayList = new ArrayList<>();
    OnContactItemClickListener onContactItemClickListener;
    public interface OnContactItemClickListener {
        void onItemClick(ContactModel contact, int avatarColor);
    }
    private final Random random = new Random();

    /**
     * Copies and sections initialList at once, so the adapter has rows from its first layout pass.
     */
    public ContactAdapter(Context context, List<ContactModel> initialList, OnContactItemClickListener onContactItemClickListener) {
        this.context = context;
        updateList(initialList);
        this.onContactItemClickListener = onContactItemClickListener;
    }

    /**
     * Replaces both lists and redraws everything; generateSectionedList sorts the passed list in
     * place, so the caller's list ends up ordered by name.
     */
    public void updateList(List<ContactModel> list) {
        originalList.clear();
        originalList.addAll(list);
        displayList.clear();
        displayList.addAll(generateSectionedList(list));
        notifyDataSetChanged();
    }

    /**
     * A null or blank query restores the full sectioned list; otherwise a contact stays if its
     * lowercased name or phone contains the lowercased query, and the matches are re-sectioned so
     * headers only appear for letters that still have rows.
     */
    public void filter(String query) {
        if (query == null || query.trim().isEmpty()) {
            displayList.clear();
            displayList.addAll(generateSectionedList(originalList));
        } else {
            String lowerCaseQuery = query.toLowerCase();
            List<ContactModel> filtered = new ArrayList<>();

            for (ContactModel contact : originalList) {
                if (contact.name.toLowerCase().contains(lowerCaseQuery)
                        || contact.phone.toLowerCase().contains(lowerCaseQuery)) {
                    filtered.add(contact);
                }
            }

            displayList.clear();
            displayList.addAll(generateSectionedList(filtered));
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Headers are stored as plain Strings, so the element's type alone decides the view type.
        return displayList.get(position) instanceof String ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        return displayList.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_HEADER) {
            View view = inflater.inflate(R.layout.item_header, parent, false);
            return new HeaderViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.item_contact, parent, false);

            return new ContactViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_HEADER) {
            ((HeaderViewHolder) holder).headerText.setText((String) displayList.get(position));
        } else {
            ContactModel contact = (ContactModel) displayList.get(position);
            ContactViewHolder contactHolder = (ContactViewHolder) holder;

            contactHolder.name.setText(contact.name);
            contactHolder.phone.setText(contact.phone);


            // Both visibilities are set in each branch because holders are recycled and may still
            // show the other mode from an earlier row.
            if (contact.photoUri != null && !contact.photoUri.isEmpty()) {
                contactHolder.imageView.setVisibility(View.VISIBLE);
                contactHolder.initials.setVisibility(View.GONE);
                Glide.with(context)
                        .load(Uri.parse(contact.photoUri))
                        .circleCrop()
                        .into(contactHolder.imageView);
            } else {
                contactHolder.imageView.setVisibility(View.GONE);
                contactHolder.initials.setVisibility(View.VISIBLE);
                contactHolder.initials.setText(getInitials(contact.name));

                // The oval's colour comes from getColorForName, so a given name gets the same
                // colour on every bind.
                GradientDrawable drawable = new GradientDrawable();
                drawable.setShape(GradientDrawable.OVAL);
                drawable.setColor(getColorForName(contact.name));
                contactHolder.avatar.setBackground(drawable);
                avatarColor = getColorForName(contact.name);
            }
        }

        // Reads displayList at click time; header clicks are only logged, and contact clicks pass
        // the name-derived colour, matching the avatar background.
        holder.itemView.setOnClickListener(v -> {
            Object displayItem = displayList.get(position);

            if (displayItem instanceof ContactModel) {
                ContactModel contact = (ContactModel) displayItem;

                // Only for actual contacts
                             onContactItemClickListener.onItemClick(contact, getColorForName(contact.name));
            } else {
                // It's a header
                Log.d("ContactAdapter", "Header clicked: " + displayItem);
            }
        });


    }

// ViewHolders
    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        final TextView headerText;

        HeaderViewHolder(View itemView) {
            super(itemView);
            headerText = itemView.findViewById(R.id.tvHeader);
        }
    }

    static class ContactViewHolder extends RecyclerView.ViewHolder {
        final TextView name, phone, initials;
        final FrameLayout avatar;
        final ImageView imageView;

        ContactViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tvName);
            phone = itemView.findViewById(R.id.tvPhone);
            initials = itemView.findViewById(R.id.tvInitials);
            avatar = itemView.findViewById(R.id.avatarContainer);
            imageView = itemView.findViewById(R.id.imgPhoto);
        }
    }

//  list with alphabet headers
    private List<Object> generateSectionedList(List<ContactModel> inputList) {
        List<Object> result = new ArrayList<>();
        // Null or empty input yields an empty list, so the adapter then shows nothing.
        if (inputList == null || inputList.isEmpty()) return result;

        // Sort contacts alphabetically by name
        Collections.sort(inputList, (c1, c2) -> c1.name.compareToIgnoreCase(c2.name));

        // The null character matches no real first letter, so the first contact always opens a
        // header. Example: Bob, alice, Bea sort to alice, Bea, Bob and give A, alice, B, Bea, Bob.
        char currentHeader = '\0';
        for (ContactModel contact : inputList) {
            char firstChar = Character.toUpperCase(contact.name.charAt(0));
            if (firstChar != currentHeader) {
                currentHeader = firstChar;
                result.add(String.valueOf(currentHeader));
            }
            result.add(contact);
        }
        return result;
    }

    private int getRandomColor() {
        int[] colors = context.getResources().getIntArray(R.array.avatar_colors);
        return colors[random.nextInt(colors.length)];
    }
    /**
     * Hashes the name into the avatar_colors array; with five colours a hash of 12 picks index 2.
     * Equal names always share a colour.
     */
    public int getColorForName(String name) {
        int[] colors = context.getResources().getIntArray(R.array.avatar_colors);
        int index = Math.abs(name.hashCode()) % colors.length;
        return colors[index];
    }
    /**
     * Examples: "Ada Lovelace" gives "AL", " cher" gives "C", and null or a blank name gives "?".
     */
    public static String getInitials(String name) {
        if (name == null || name.trim().isEmpty()) return "?";
        // Splits on runs of whitespace after trimming and uses only the first two words, so "Ada
        // King Lovelace" gives "AK".
        String[] parts = name.trim().split("\\s+");
        if (parts.length >= 2) {
            return (parts[0].substring(0, 1) + parts[1].substring(0, 1)).toUpperCase();
        } else {
            return parts[0].substring(0, 1).toUpperCase();
        }
    }
}

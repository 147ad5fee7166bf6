/*
 * RecyclerView adapter that shows Locale rows and marks at most one of them as selected by its
 * text colour. addItems and addItem append without notifying, so callers must notify the view
 * themselves. The selected index lives here: selectItem refreshes the old and new rows, and each
 * bind re-reads the index to pick a colour. Row taps are forwarded, with the position and the
 * locale, to the listener given at construction.
 */
package com.galvodor.whereami.languages.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galvodor.whereami.R;

import java.util.ArrayList;
import java.util.Locale;

public class LanguagesAdapter extends RecyclerView.Adapter<LanguagesAdapter.ViewHolder> {

    private final OnItemClickListener listener;
    private final ArrayList<Locale> items = new ArrayList<>();
    /**
     * -1 means no row is selected; every bound position is compared with this value.
     */
    private int selectedItemIndex = -1;

    private int selectedTextColor;
    private int textColor;

    /**
     * A null listener is rejected up front, because every row's click handler calls it.
     */
    public LanguagesAdapter(OnItemClickListener listener, int selectedTextColor, int textColor) {
        if (listener == null)
            throw new RuntimeException("Listener can not be null");
        this.listener = listener;
        this.selectedTextColor = selectedTextColor;
        this.textColor = textColor;
    }

    public interface OnItemClickListener {
        void onItemClick(int index, Locale locale);
    }

    /**
     * Appends without notifying the view; the caller must follow with notifyDataSetChanged or a
     * similar call.
     */
    public void addItems(ArrayList<Locale> items) {
        if (items == null) {
            throw new RuntimeException("LanguageAdapter input must not be null");
        }
        this.items.addAll(items);
    }

    public void addItem(Locale item) {
        if (item == null)
            throw new RuntimeException("LanguageAdapter input must not be null");

        items.add(item);
    }

    public int getItemIndexByLanguageId(String languageId) {

        int index = -1;
        // Only ids of two characters and the two Chinese script tags are compared; any other id,
        // such as en-US, returns -1 without a scan. The first matching item wins.
        if (languageId != null) {
            if (languageId.length() == 2 || languageId.equals("zh-Hant") || languageId.equals("zh-Hans"))
                for (int i = 0; i < items.size(); i++) {
                    Locale l = items.get(i);
                    if (l.toLanguageTag().equals(languageId)) {
                        index = i;
                        break;
                    }
                }
        }
        return index;
    }

    public void selectItem(int index) {
        if (index < 0)
            throw new RuntimeException("Input index value must be greater then or equal to 0");
        // Both the old and the new row are rebound so the old one loses the selected colour.
        // Example: moving from 3 to 5 refreshes rows 3 and 5.
        int previousIndex = selectedItemIndex;
        selectedItemIndex = index;
        notifyItemChanged(previousIndex);
        notifyItemChanged(index);
    }

    @NonNull
    @Override
    public LanguagesAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.cell_language, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull LanguagesAdapter.ViewHolder holder, int position) {
        boolean isSelected = selectedItemIndex == position;
        holder.bind(items.get(position), isSelected, position, listener);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView titleTextView;
        private final LinearLayout linearLayout;

        ViewHolder(View itemView) {
            super(itemView);
            titleTextView = itemView.findViewById(R.id.titleTextView);
            linearLayout = itemView.findViewById(R.id.linearLayout);
        }

        void bind(final Locale locale, boolean isSelected, final int index, final OnItemClickListener listener) {
            String title = locale.getDisplayName();
            // Upper-cases the first letter of the display name, so "español" becomes "Español";
            // this needs a name of at least one character.
            title = title.substring(0,1).toUpperCase() + title.substring(1);
            titleTextView.setText(title);

            if (isSelected) {
                titleTextView.setTextColor(selectedTextColor);
            } else {
                titleTextView.setTextColor(textColor);
            }

            // The index captured here is the position at bind time, and it is passed back with the
            // locale on a tap.
            linearLayout.setOnClickListener(v -> listener.onItemClick(index, locale));

        }
    }
}

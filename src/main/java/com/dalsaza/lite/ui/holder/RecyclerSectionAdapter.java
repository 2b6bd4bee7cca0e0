/*
 * Feeds a RecyclerView from one flat list of SectionItem entries, each pairing a view type with
 * its payload. getItemViewType reports the entry's view type, the subclass's onCreateViewHolder
 * builds the holder for that type, and binding casts the holder to RecyclerHolder and passes it
 * the payload.
 */
package com.dalsaza.lite.ui.holder;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/** Rows of sections: each SectionItem names its view type and the item its holder binds. */
public abstract class RecyclerSectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected List items = new ArrayList<SectionItem>();

    public void setItems(List items) {
        // The list is kept by reference, not copied. Every entry must be a SectionItem, or
        // getItemViewType and binding throw ClassCastException.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return ((SectionItem) items.get(position)).viewType;
    }

    /**
     * Every holder made for a view type must be a RecyclerHolder that accepts that type's payload,
     * or this cast fails.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((RecyclerHolder<Object>) holder).bind(((SectionItem) items.get(position)).item);
    }

    public static class SectionItem {
        public final int viewType;
        public final Object item;

        private SectionItem(int viewType, Object item) {
            this.viewType = viewType;
            this.item = item;
        }

        public static SectionItem create(int viewType, Object item) {
            return new SectionItem(viewType, item);
        }
    }
}

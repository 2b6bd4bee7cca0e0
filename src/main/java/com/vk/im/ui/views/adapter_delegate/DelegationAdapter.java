/*
 * Holds an adapter's rows as ListItems and takes each row's id from its item, while subclasses
 * build the views. setItems copies the given list, so later changes to the caller's list do not
 * reach the adapter, and then redraws every row.
 */
package com.vk.im.ui.views.adapter_delegate;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A list of ListItems; subclasses make the row of each kind of item. */
public abstract class DelegationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<ListItem> items = Collections.emptyList();

    /**
     * Returns the adapter's own list, not a copy.
     */
    public List<ListItem> getItems() {
        return items;
    }

    public void setItems(List<? extends ListItem> items) {
        this.items = new ArrayList<>(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).getItemId();
    }
}

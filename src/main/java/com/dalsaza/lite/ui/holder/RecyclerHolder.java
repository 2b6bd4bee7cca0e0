/*
 * Base class for list rows. It keeps the bound item in a field that subclasses and click handlers
 * can read; bind stores the item first and then calls the onBind hook. It also wraps lookups of
 * views, strings, plurals and drawables through the row view's context.
 */
package com.dalsaza.lite.ui.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import me.grishka.appkit.views.UsableRecyclerView;

/** A list row bound to one item: bind keeps the item and hands it to onBind. */
public abstract class RecyclerHolder<T> extends UsableRecyclerView.Holder {
    protected T item;

    public RecyclerHolder(int layoutRes, ViewGroup parent) {
        // Inflates with attachToRoot false, so parent only supplies layout params and a themed
        // context, and the RecyclerView adds the view itself.
        this(LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false), parent);
    }

    public RecyclerHolder(View view, ViewGroup parent) {
        super(view);
    }

    public RecyclerHolder(View view) {
        super(view);
    }

    public void bind(T item) {
        // Stored before onBind, so an onBind override or a click handler that reads the field
        // already sees the new item.
        this.item = item;
        onBind(item);
    }

    /**
     * Empty by default, so a subclass that does not override it shows nothing of the item.
     */
    protected void onBind(T item) {
    }

    public T getItem() {
        return item;
    }

    /** Keeps the item without binding it, for holders that bind it themselves. */
    public void setItem(T item) {
        this.item = item;
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V findView(int id) {
        return (V) itemView.findViewById(id);
    }

    protected String getString(int resId) {
        return getContext().getString(resId);
    }

    /**
     * This method and getFormattedString do the same lookup; this one takes varargs and the other
     * takes an explicit array.
     */
    public String formatString(int resId, Object... args) {
        return getContext().getString(resId, args);
    }

    public String getFormattedString(int resId, Object[] args) {
        return getContext().getString(resId, args);
    }

    public String getQuantityString(int resId, int quantity, Object... args) {
        return getContext().getResources().getQuantityString(resId, quantity, args);
    }

    public Drawable getDrawable(int resId) {
        return ContextCompat.getDrawable(getContext(), resId);
    }

    public Context getContext() {
        return itemView.getContext();
    }

    public android.content.res.Resources getResources() {
        return itemView.getResources();
    }
}

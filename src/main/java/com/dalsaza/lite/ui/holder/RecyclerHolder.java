package com.dalsaza.lite.ui.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/** A list row bound to one item: bind keeps the item and hands it to onBind. */
public abstract class RecyclerHolder<T> extends RecyclerView.ViewHolder {
    protected T item;

    public RecyclerHolder(int layoutRes, ViewGroup parent) {
        this(LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false), parent);
    }

    public RecyclerHolder(View view, ViewGroup parent) {
        super(view);
    }

    public void bind(T item) {
        this.item = item;
        onBind(item);
    }

    protected void onBind(T item) {
    }

    public T getItem() {
        return item;
    }

    public android.content.res.Resources getResources() {
        return itemView.getResources();
    }

    public Context getContext() {
        return itemView.getContext();
    }
}

package com.allaren.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * One row of a RecyclerAdapter. The adapter calls onFindViews and then onConfigViews once, right
 * after the factory creates the row, and setData on every bind.
 *
 * @param <T> the model type the row shows
 */
public abstract class RecyclerItem<T> extends RecyclerView.ViewHolder {

    private T data;

    public RecyclerItem(int layoutId, ViewGroup parent) {
        this(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
    }

    public RecyclerItem(View itemView) {
        super(itemView);
    }

    /**
     * Looks up the row's views.
     */
    protected abstract void onFindViews();

    /**
     * Sets up the views once per row, for example click listeners that read getData() when clicked.
     */
    protected abstract void onConfigViews(Context context);

    /**
     * Shows data. Fixed items (headers) may hold null data.
     */
    protected abstract void onSetData(int position, T data);

    public void setData(int position, T data) {
        this.data = data;
        onSetData(position, data);
        onDataUpdated();
    }

    /**
     * Called after each bind, once onSetData has shown the new data.
     */
    public void onDataUpdated() {
    }

    /**
     * Called each time the row is attached to the window, that is, shown in the list.
     */
    public void onItemShown() {
    }

    /**
     * Called when the list recycles the row.
     */
    public void onRecycled() {
    }

    public T getData() {
        return data;
    }

    public Context getContext() {
        return itemView.getContext();
    }

    public <V extends View> V findView(int id) {
        return itemView.findViewById(id);
    }
}

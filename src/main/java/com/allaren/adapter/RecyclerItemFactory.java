package com.allaren.adapter;

import android.view.View;
import android.view.ViewGroup;

/**
 * Makes the rows for one kind of model. RecyclerAdapter asks each factory in the order they were
 * added whether a model is its target, and the first that says yes creates and binds the row.
 */
public abstract class RecyclerItemFactory {

    protected OnItemClickListener onItemClickListener;

    private RecyclerAdapter adapter;
    private int itemType;

    /**
     * Whether this factory shows the given model.
     */
    public abstract boolean isTarget(Object data);

    public abstract RecyclerItem createRecyclerItem(ViewGroup parent);

    /**
     * The view type of the rows made here. By default the adapter gives each factory its own.
     */
    public int getItemType() {
        return itemType;
    }

    void attach(RecyclerAdapter adapter, int itemType) {
        this.adapter = adapter;
        this.itemType = itemType;
    }

    public RecyclerAdapter getAdapter() {
        return adapter;
    }

    /**
     * Rows made here report clicks to this listener.
     *
     * @return this factory, so it can be handed to addItemFactory in the same call
     */
    public RecyclerItemFactory setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
        return this;
    }

    public interface OnItemClickListener<T> {
        void onItemClick(T data, View view, int position);
    }
}

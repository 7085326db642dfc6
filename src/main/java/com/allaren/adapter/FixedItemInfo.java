package com.allaren.adapter;

/**
 * A header or footer row of a RecyclerAdapter: one factory with its own data, shown while enabled.
 */
public class FixedItemInfo {

    private final RecyclerAdapter adapter;
    private final RecyclerItemFactory itemFactory;
    private final boolean header;
    /** Its stable id, which also orders it among the adapter's headers (or footers). */
    final long itemId;
    private Object data;
    private boolean enabled = true;

    FixedItemInfo(RecyclerAdapter adapter, RecyclerItemFactory itemFactory, Object data, boolean header, long itemId) {
        this.adapter = adapter;
        this.itemFactory = itemFactory;
        this.data = data;
        this.header = header;
        this.itemId = itemId;
    }

    public Object getData() {
        return data;
    }

    /**
     * Replaces the data and rebinds the row if it is shown.
     */
    public void setData(Object data) {
        this.data = data;
        int position = adapter.getFixedItemPosition(this);
        if (position >= 0) {
            adapter.notifyItemChanged(position);
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Shows or hides the row; a hidden row keeps its place for when it is shown again.
     */
    public void setEnabled(boolean enabled) {
        if (this.enabled == enabled) {
            return;
        }
        this.enabled = enabled;
        adapter.onFixedItemEnabledChanged(this);
    }

    RecyclerItemFactory getItemFactory() {
        return itemFactory;
    }

    boolean isHeader() {
        return header;
    }
}

package com.allaren.adapter;

import java.util.Comparator;

/**
 * Stateless singleton. Both arguments are cast to FixedItemInfo, so any other type throws
 * ClassCastException.
 */
final class ItemComparator implements Comparator {

    private static final ItemComparator instance = new ItemComparator();

    private ItemComparator() {}

    public static Comparator getInstance() {
        return instance;
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        return RecyclerAdapter.compareItems((FixedItemInfo) lhs, (FixedItemInfo) rhs);
    }
}

/*
 * Changes only the rule for which items get a divider and reuses the parent's offset and drawing
 * code. Its Builder narrows the return types, so chained calls keep this subclass's Builder.
 */
package com.allaren.base.widget.recycler.decoration;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

/**
 * 每一项（包括最后一项）下面都画一条线
 */
public class LineDividerDecoration extends DividerDecoration {

    protected LineDividerDecoration(int color, int size) {
        super(color, size);
    }

    @Override
    protected boolean hasDivider(int position, RecyclerView parent) {
        // Drops the adapter count check, so a missing adapter no longer suppresses lines; only
        // unbound positions are skipped.
        return position != RecyclerView.NO_POSITION;
    }

    public static class Builder extends DividerDecoration.Builder {

        public Builder(Context context) {
            super(context);
        }

        /**
         * The covariant return keeps the chained type as this Builder.
         */
        @Override
        public Builder color(int color) {
            super.color(color);
            return this;
        }

        @Override
        public Builder size(int size) {
            super.size(size);
            return this;
        }

        @Override
        public LineDividerDecoration build() {
            return new LineDividerDecoration(color, size);
        }
    }
}

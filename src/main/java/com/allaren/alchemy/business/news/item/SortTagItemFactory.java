/*
 * Provides one tag row for both category and label entries. isTarget accepts either type, and
 * createRecyclerItem builds a HeaderRecyclerItem from item_sort_tag. onSetData then sets the name
 * and background according to the entry's type. Row clicks go to the factory's
 * onItemClickListener, which the item reaches through its enclosing factory instance.
 */
package com.allaren.alchemy.business.news.item;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.allaren.adapter.RecyclerItemFactory;
import com.allaren.adapter.RecyclerItem;
import com.allaren.alchemy.R;
import com.allaren.alchemy.model.entity.CategoryBean;
import com.allaren.alchemy.model.entity.LabelBean;
import com.allaren.alchemy.utils.UiUtils;

/**
 * One row type serves both LabelBean and CategoryBean, which are told apart only in onSetData.
 */
public class SortTagItemFactory extends RecyclerItemFactory {

    @Override
    public boolean isTarget(Object data) {
        return data instanceof LabelBean || data instanceof CategoryBean;
    }

    @Override
    public RecyclerItem createRecyclerItem(ViewGroup parent) {
        return new SortTagItemFactory.HeaderRecyclerItem(R.layout.item_sort_tag, parent);
    }

    /**
     * Inner rather than static so that clicks can reach
     * SortTagItemFactory.this.onItemClickListener; each item is tied to the factory instance that
     * created it.
     */
    public class HeaderRecyclerItem extends RecyclerItem<Object> {

        private final ItemTouchHelper touchHelper;

        public HeaderRecyclerItem(int itemLayoutId, ViewGroup parent) {
            super(itemLayoutId, parent);
            this.touchHelper = (ItemTouchHelper) parent.getTag(R.id.touch_helper);
        }

        @BindView(R.id.tv_name)
        public TextView tvName;

        @SuppressLint("ClickableViewAccessibility")
        @Override
        protected void onSetData(int position, Object data) {
            // Categories get a gray filled background and labels a black stroked one; data of any
            // other type leaves the text and background from the previous bind.
            if (data instanceof CategoryBean) {
                tvName.setText(((CategoryBean) data).getName());
                tvName.setBackgroundResource(R.drawable.btn_bg_gray_corner);
            } else if (data instanceof LabelBean) {
                tvName.setText(((LabelBean) data).getLabelName());
                tvName.setBackgroundResource(R.drawable.btn_bg_black_stroke_corner);
            }

            // Each bind replaces the previous listener; it reads getData and getAdapterPosition
            // only when clicked, so it reports the current position even after items move.
            itemView.setOnClickListener(v -> {
                if (!UiUtils.isRepeatClick(itemView)) {
                    // With no listener registered, the click is ignored.
                    if (SortTagItemFactory.this.onItemClickListener != null) {
                        SortTagItemFactory.this.onItemClickListener.onItemClick(getData(), itemView, getAdapterPosition());
                    }
                }
            });
        }

        @Override
        protected void onConfigViews(Context context) {

        }

        @Override
        protected void onFindViews() {
            // Must run before onSetData, which writes to tvName.
            ButterKnife.bind(this, itemView);
        }

        @Override
        public void onRecycled() {
            super.onRecycled();
        }
    }

}

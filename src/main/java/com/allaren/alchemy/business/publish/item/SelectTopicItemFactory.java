/*
 * Builds list items for TopicBean entries. isTarget accepts only TopicBean objects, and each item
 * inflates item_select_topic and binds its views through ButterKnife in onFindViews. onSetData
 * shows the topic name and discussion count, routes clicks to the factory's onItemClickListener,
 * and shows the new tag only for a topic whose id is "new".
 */
package com.allaren.alchemy.business.publish.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.allaren.adapter.RecyclerItem;
import com.allaren.adapter.RecyclerItemFactory;
import com.allaren.alchemy.R;
import com.allaren.alchemy.model.entity.TopicBean;

import java.util.Locale;

public class SelectTopicItemFactory extends RecyclerItemFactory {
    @Override
    public boolean isTarget(Object o) {
        return o instanceof TopicBean;
    }

    @Override
    public RecyclerItem createRecyclerItem(ViewGroup parent) {
        return createTopicItem(parent);
    }


    public TopicBeanRecyclerItem createTopicItem(ViewGroup parent) {
        return new TopicBeanRecyclerItem(R.layout.item_select_topic, parent);
    }

    public class TopicBeanRecyclerItem extends RecyclerItem<TopicBean> {

        @BindView(R.id.tv_name)
        TextView tvName;
        @BindView(R.id.tv_user_count)
        TextView tvUserCount;
        @BindView(R.id.tv_new_tag)
        View viewNewTag;

        public TopicBeanRecyclerItem(int resId, ViewGroup parent) {
            super(resId, parent);
        }

        @Override
        protected void onFindViews() {
            ButterKnife.bind(this, itemView);
        }

        @Override
        protected void onConfigViews(Context context) {

        }

        @Override
        protected void onSetData(final int position, TopicBean data) {
            // A null topic leaves the views and click listener as the previous binding left them.
            if (data != null) {
                tvName.setText(data.getContentProfile());
                // The count is formatted with the device's default locale, for example 12 as
                // "12人讨论".
                tvUserCount.setText(String.format(Locale.getDefault(), "%d人讨论", data.getUserCount()));

                // The data is read with getData() at click time, while the position is the one
                // captured when this bind ran.
                itemView.setOnClickListener(v -> {
                    if (SelectTopicItemFactory.this.onItemClickListener != null) {

                        SelectTopicItemFactory.this.onItemClickListener.onItemClick(getData(), v, position);
                    }
                });


                // id=new 时显示新标签
                viewNewTag.setVisibility("new".equals(data.getId()) ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }
}

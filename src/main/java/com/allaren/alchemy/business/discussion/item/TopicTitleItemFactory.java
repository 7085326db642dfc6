/*
 * Supplies a list row that shows the total count of topics. The factory claims any TopicTitleModel
 * and builds a TopicTitleItem from the item_topic_title layout. The item binds its count text in
 * onFindViews and fills it in onSetData. TopicTitleModel carries only the count, and every
 * instance reports the same fixed recycler id.
 */
package com.allaren.alchemy.business.discussion.item;

import android.content.Context;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.annotation.JSONField;
import com.allaren.adapter.RecyclerItemFactory;
import com.allaren.adapter.RecyclerItem;
import com.allaren.adapter.RecyclerModel;
import com.allaren.alchemy.R;
import com.allaren.base.widget.font.TextView;

import java.util.Locale;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;

public class TopicTitleItemFactory extends RecyclerItemFactory
{

    @Override
    public boolean isTarget(Object obj)
    {
        return obj instanceof TopicTitleModel;
    }

    @Override
    public RecyclerItem createRecyclerItem(ViewGroup viewGroup)
    {
        return createItem(viewGroup);
    }

    public TopicTitleItem createItem(ViewGroup viewGroup)
    {
        return new TopicTitleItem(R.layout.item_topic_title, viewGroup);
    }

    public static class TopicTitleItem extends RecyclerItem<TopicTitleModel>
    {

        @BindView(R.id.tv_total)
        TextView tvTopicCount;

        public TopicTitleItem(int layoutId, ViewGroup parent)
        {
            super(layoutId, parent);
        }

        @Override
        protected void onSetData(int position, TopicTitleModel dataModel)
        {
            // A null model leaves the earlier text in place, so a reused row keeps its previous
            // count.
            if (dataModel != null)
            {
                // With a count of 12 this shows 共12条, with the digits formatted for the default
                // locale.
                tvTopicCount.setText(String.format(Locale.getDefault(), "共%d条", dataModel.getCount()));
            }
        }

        @Override
        protected void onConfigViews(Context context)
        {

        }

        @Override
        protected void onFindViews()
        {
            // Binding must run before onSetData, which reads tvTopicCount.
            ButterKnife.bind(this, itemView);
        }
    }

    @AllArgsConstructor
    @Getter
    @EqualsAndHashCode
    public static class TopicTitleModel implements RecyclerModel
    {
        private int count;

        @Override
        @JSONField(serialize = false)
        public int getRecyclerModelId()
        {
            // The same constant is used for every model, and JSON serialization leaves it out.
            return -10;
        }
    }
}

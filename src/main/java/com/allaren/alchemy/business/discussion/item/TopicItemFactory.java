/*
 * Supplies recycler rows for TopicBean data: isTarget claims topics, createRecyclerItem inflates
 * item_topic, onFindViews binds the four text views, and onSetData fills them with the name, the
 * post and user counts and the relative action time. onConfigViews makes the whole row open
 * TopicDetailActivity for the topic bound at the moment of the tap.
 */
package com.allaren.alchemy.business.discussion.item;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.allaren.adapter.RecyclerItem;
import com.allaren.adapter.RecyclerItemFactory;
import com.allaren.alchemy.R;
import com.allaren.alchemy.business.discussion.TopicDetailActivity;
import com.allaren.alchemy.model.entity.TopicBean;
import com.allaren.alchemy.utils.AndroidUtils;
import com.allaren.alchemy.utils.StringUtils;
import com.allaren.alchemy.utils.UiUtils;

public class TopicItemFactory extends RecyclerItemFactory
{
    @Override
    public boolean isTarget(Object o)
    { return o instanceof TopicBean; }

    @Override
    public RecyclerItem createRecyclerItem(ViewGroup parent)
    { return createTopicItem(parent);}

    public TopicBeanRecyclerItem createTopicItem(ViewGroup parent)
    {
        return new TopicBeanRecyclerItem(R.layout.item_topic, parent);
    }

    public class TopicBeanRecyclerItem extends RecyclerItem<TopicBean>
    {

        @BindView(R.id.tv_name) TextView tvName;
        @BindView(R.id.tv_post_count) TextView tvPostCount;
        @BindView(R.id.tv_user_count) TextView tvUserCount;
        @BindView(R.id.tv_time) TextView tvTime;

        public TopicBeanRecyclerItem(int layoutId, ViewGroup parent)
        {
            super(layoutId, parent);
        }

        @Override
        protected void onFindViews()
        {
            ButterKnife.bind(this, itemView);
        }

        @Override
        protected void onSetData(int position, TopicBean topic)
        {
            // A null topic returns early without clearing the views, so a recycled row keeps the
            // text of the topic shown before.
            if (topic == null)
                return;

            tvName.setText(topic.getContentProfile());
            // Counts are passed as format arguments to string resources, e.g. a post count of 8
            // fills the placeholder in str_topic_post_count.
            tvPostCount.setText(tvPostCount.getResources().getString(R.string.str_topic_post_count, topic.getPostCount()));
            tvUserCount.setText(tvUserCount.getResources().getString(R.string.str_topic_user_count, topic.getUserCount()));
            tvTime.setText(StringUtils.formatRelativeTime(topic.getActionTime()));

        }

        @Override
        protected void onConfigViews(Context context)
        {
            // getData is read at tap time, so the row opens whichever topic it holds then; taps
            // that isRepeatClick flags as repeats are ignored.
            itemView.setOnClickListener(view ->
            {
                if (!UiUtils.isRepeatClick(view))
                    TopicDetailActivity.start(AndroidUtils.asBaseActivity(view.getContext()), getData());
            });
        }

    }
}

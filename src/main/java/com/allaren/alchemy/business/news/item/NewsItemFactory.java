/*
 * Builds the list row for a single news entry. isTarget accepts NewsBean data, and createNewsItem
 * inflates item_news and passes the factory's hideBadge flag into a NewsRecyclerItem. The item
 * binds its views in onFindViews and installs click handling in onConfigViews. onSetData fills the
 * image, publisher avatar, title, comment count and info line from the NewsBean. Tapping the row
 * opens the detail screen when the news has a link; tapping the comment count opens the comment
 * screen unless that same news's comments are already on top.
 */
package com.allaren.alchemy.business.news.item;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.allaren.adapter.RecyclerItemFactory;
import com.allaren.adapter.RecyclerItem;
import com.allaren.alchemy.R;
import com.allaren.alchemy.business.news.NewsCommentActivity;
import com.allaren.alchemy.business.news.NewsDetailActivity;
import com.allaren.alchemy.component.image.ImageStyle;
import com.allaren.alchemy.model.entity.MediaBean;
import com.allaren.alchemy.model.entity.NewsBean;
import com.allaren.alchemy.model.entity.PublisherBean;
import com.allaren.alchemy.utils.AndroidUtils;
import com.allaren.alchemy.utils.StringUtils;
import com.allaren.alchemy.utils.UiUtils;
import com.allaren.alchemy.utils.ViewUtils;
import com.allaren.alchemy.widget.font.RoundRectSpan;
import com.allaren.alchemy.widget.image.AdoreImageView;
import com.allaren.base.ActivityStackManager;

public class NewsItemFactory extends RecyclerItemFactory {

    /**
     * False unless the one-argument constructor sets it; it is copied into every row this factory
     * creates, so rows already made keep the value they got.
     */
    private boolean hideBadge;

    public NewsItemFactory() {
    }

    public NewsItemFactory(boolean hideBadge) {
        this.hideBadge = hideBadge;
    }

    @Override
    public boolean isTarget(Object data) {
        return data instanceof NewsBean;
    }

    @Override
    public RecyclerItem createRecyclerItem(ViewGroup parent) {
        return createNewsItem(parent);
    }

    public NewsRecyclerItem createNewsItem(ViewGroup parent) {
        // Inflates with attachToRoot false so that the RecyclerView, not this call, attaches the
        // row to its parent.
        return new NewsRecyclerItem(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_news, parent, false), hideBadge);
    }

    @Override
    public int getItemType() {
        return 100;
    }

    public static class NewsRecyclerItem extends RecyclerItem<NewsBean> {

        @BindView(R.id.tv_content)
        TextView tvContent;
        @BindView(R.id.tv_info)
        TextView tvInfo;
        @BindView(R.id.tv_comment_count)
        TextView tvCommentCount;
        @BindView(R.id.iv_img)
        AdoreImageView ivImage;
        @BindView(R.id.iv_publisher_head)
        AdoreImageView ivPublisherHead;

        /**
         * When true the featured badge is never drawn, even for news marked carefully.
         */
        private final boolean hideBadge;

        public NewsRecyclerItem(View itemView, boolean hideBadge) {
            super(itemView);

            this.hideBadge = hideBadge;
        }

        @Override
        protected void onSetData(int position, NewsBean data) {
            //Bind Media
            MediaBean imgMedia = data.getImgMedia();
            // Without an image the title keeps at least two lines and may grow to any number; with
            // an image it is held to exactly three.
            if (imgMedia == null) {
                tvContent.setMinLines(2);
                tvContent.setMaxLines(Integer.MAX_VALUE);

                ivImage.setVisibility(View.GONE);
                // Clearing the drawable stops a reused row from keeping the previous entry's
                // picture behind the hidden view.
                ivImage.setImageDrawable(null);
            } else {
                ivImage.setVisibility(View.VISIBLE);
                ivImage.displayMedia(imgMedia, true);

                tvContent.setMinLines(3);
                tvContent.setMaxLines(3);
            }
            //Bind Publisher
            PublisherBean publisher = data.getPublisher();
            // The avatar shows only when there is a publisher and that publisher has an image;
            // otherwise it is hidden.
            if (publisher != null && publisher.getImgMedia() != null) {
                ivPublisherHead.setVisibility(View.VISIBLE);
                ivPublisherHead.displayMedia(publisher.getImgMedia(), false);
            } else {
                ivPublisherHead.setVisibility(View.GONE);
            }
            //Bind Title text
            if (!hideBadge && data.isCarefully()) {
                RoundRectSpan span = new RoundRectSpan(-173458, (int) AndroidUtils.sp2px(10.0F), AndroidUtils.dpToPx(2.0F));
                span.setRightPadding(AndroidUtils.dpToPx(4.0F));
                span.setVerticalPadding(AndroidUtils.dpToPx(2.0F));
                // Prefixes the title with two badge characters and covers exactly indexes 0 to 2
                // with the rounded span, so the span end must match the prefix length if the
                // prefix text changes.
                SpannableString spannableString = new SpannableString(String.format("精选%s", data.getTitle()));
                spannableString.setSpan(span, 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvContent.setText(spannableString);
            } else {
                tvContent.setText(data.getTitle());
            }
            //Bind comment count
            if (data.getCommentsCount() > 0) {
                tvCommentCount.setText(String.format("%s 评论", data.getCommentsCount()));
            } else {
                tvCommentCount.setText("评论");
            }
            //Bind detail info (publisher name/createTime)
            if (publisher == null || TextUtils.isEmpty(publisher.getName())) {
                tvInfo.setText(String.format("%s", StringUtils.formatRelativeTime(data.getCreateTime())));
            } else {
                tvInfo.setText(String.format("%s • %s", publisher.getName(), StringUtils.formatRelativeTime(data.getCreateTime())));
            }

            // Restores full opacity on every bind so that an alpha set on this view while it
            // showed another entry does not carry over.
            itemView.setAlpha(1);
        }

        @Override
        protected void onConfigViews(Context context) {
            ViewUtils.addPressEffect(tvCommentCount);
            ivImage.setOptionsByName(ImageStyle.ROUND_MINI_RECT);
            ivPublisherHead.setOptionsByName(ImageStyle.RECT);

            // Installed once per view holder; getData is read at click time, so the listener acts
            // on whichever entry is bound at that moment.
            itemView.setOnClickListener(v -> {
                if (!UiUtils.isRepeatClick(v)) {
                    NewsBean news = getData();
                    // A news item without a link cannot open a detail page, so the row shakes by 5
                    // dp as feedback instead.
                    if (StringUtils.isBlank(news.getLink())) {
                        UiUtils.shake(v, (float) AndroidUtils.dpToPx(5.0F));
                    } else {
                        NewsDetailActivity.start(AndroidUtils.asBaseActivity(v.getContext()), news);
                    }
                }
            });
        }

        @Override
        protected void onFindViews() {
            // Fills the @BindView fields and wires enterComment to the comment count view;
            // onSetData and onConfigViews use those fields, so this must run first.
            ButterKnife.bind(this, itemView);
        }

        @OnClick(R.id.tv_comment_count)
        void enterComment(View v) {
            // Ignores a tap that UiUtils reports as a repeat, on top of the debouncing done by the
            // binding's listener.
            if (!UiUtils.isRepeatClick(v)) {
                NewsBean news = getData();
                Activity topActivity = ActivityStackManager.getInstance().getTopActivity();
                // Skip opening when the comment page of this news is already on top
                if (!(topActivity instanceof NewsCommentActivity && TextUtils.equals(((NewsCommentActivity) topActivity).getUid(), String.valueOf(news.getId())))) {
                    NewsCommentActivity.start(AndroidUtils.asBaseActivity(v.getContext()), news);
                }
            }
        }

        @Override
        public void onRecycled() {
            super.onRecycled();
        }
    }
}

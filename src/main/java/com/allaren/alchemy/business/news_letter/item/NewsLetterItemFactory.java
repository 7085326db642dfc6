/*
 * Builds list rows for NewsLetterBean items in a recycler adapter and handles their voting,
 * sharing and link clicks. The factory claims any NewsLetterBean and creates a
 * NewsLetterRecyclerItem from its layout; the item binds its views in onFindViews, sets listeners
 * in onConfigViews, fills content per position in onSetData and fades rows in through onItemShown.
 * Up and down votes change the bean in place at once, send the new state through NewsApi and
 * redraw through refreshVoteState. The factory's maxAnimatedPosition is shared by all its items,
 * so a row fades in only when its position is beyond every position already animated.
 */
package com.allaren.alchemy.business.news_letter.item;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.allaren.adapter.RecyclerItemFactory;
import com.allaren.adapter.RecyclerItem;
import com.allaren.alchemy.App;
import com.allaren.alchemy.R;
import com.allaren.alchemy.business.common.WebActivity;
import com.allaren.alchemy.business.other.NewsLetterDialogFragment;
import com.allaren.alchemy.component.text.model.RichText;
import com.allaren.alchemy.component.text.widget.RichTextView;
import com.allaren.alchemy.data.util.UserSession;
import com.allaren.alchemy.model.entity.LinkBean;
import com.allaren.alchemy.model.entity.NewsLetterBean;
import com.allaren.alchemy.network.NewsApi;
import com.allaren.alchemy.network.subscriber.ErrorHandlingSubscriber;
import com.allaren.alchemy.utils.AndroidUtils;
import com.allaren.alchemy.utils.StringUtils;
import com.allaren.alchemy.utils.UiUtils;
import com.allaren.alchemy.utils.ValidationUtils;
import com.allaren.alchemy.utils.ViewUtils;
import com.allaren.base.ui.BaseActivity;

public class NewsLetterItemFactory extends RecyclerItemFactory {

    /**
     * Highest adapter position already faded in. Because it starts at 0 and the check is strictly
     * greater, position 0 never animates.
     */
    private int maxAnimatedPosition = 0;

    @LayoutRes
    private int layoutResId;

    /**
     * Uses the default news letter row layout.
     */
    public NewsLetterItemFactory() {
        this(R.layout.item_news_latter);
    }

    /**
     * Any layout given here must contain tv_content, tv_time, btn_share, tv_down and tv_up, which
     * the binding requires; the two timeline line views are optional.
     */
    public NewsLetterItemFactory(int layoutResId) {
        this.layoutResId = layoutResId;
    }

    @Override
    public boolean isTarget(Object item) {
        return item instanceof NewsLetterBean;
    }

    @Override
    public RecyclerItem createRecyclerItem(ViewGroup parent) {
        return new NewsLetterRecyclerItem(layoutResId, parent);
    }

    /**
     * Declared as an inner class so every item reads and updates the factory's
     * maxAnimatedPosition.
     */
    public class NewsLetterRecyclerItem extends RecyclerItem<NewsLetterBean> {

        @BindView(R.id.tv_content)
        RichTextView tvContent;

        @BindView(R.id.tv_time)
        TextView tvTime;

        @BindView(R.id.btn_share)
        View btnShare;

        @BindView(R.id.tv_down)
        TextView tvDown;

        @BindView(R.id.tv_up)
        TextView tvUp;

        /**
         * Absent in layouts without a timeline; onSetData then skips the line handling.
         */
        @Nullable
        @BindView(R.id.view_left_bottom_line)
        View viewLeftBottomLine;

        @Nullable
        @BindView(R.id.view_left_top_line)
        View viewLeftTopLine;

        public NewsLetterRecyclerItem(@LayoutRes int layoutResId, ViewGroup parent) {
            super(layoutResId, parent);
        }


        @Override
        protected void onFindViews() {
            // Fills the @BindView fields and the tv_down and tv_up click handlers from itemView.
            ButterKnife.bind(this, itemView);
        }

        @Override
        protected void onSetData(int position, NewsLetterBean item) {
            // Only an importance value of exactly 1 gives bold text. Both branches set a style
            // because a recycled row may still carry the previous item's style.
            if (item.getImportant() == 1) {
                UiUtils.applyTextStyle(tvContent, Typeface.BOLD);
            } else {
                UiUtils.applyTextStyle(tvContent, Typeface.NORMAL);
            }

            // fromNewsLetter may return null, in which case the plain title is shown instead of
            // rich content.
            RichText rt = RichText.fromNewsLetter(item);
            if (rt == null) {
                tvContent.setText(item.getTitle());
            } else {
                tvContent.setRichData(rt);
            }

            // The listener reads getData() at click time, so it shares whichever bean the row
            // holds when tapped.
            btnShare.setOnClickListener(v -> {
                if (UiUtils.isRepeatClick(v)) {
                    return;
                }
                BaseActivity activity = AndroidUtils.asBaseActivity(v.getContext());
                NewsLetterDialogFragment.newInstance(getData())
                        .showIn(activity);
            });

            refreshVoteState(item);

            //time line .
            if (viewLeftBottomLine != null && viewLeftTopLine != null) {
                // The first row hides its top line so the timeline starts at the first item; every
                // other row shows both lines.
                if (position == 0) {
                    viewLeftBottomLine.setVisibility(View.VISIBLE);
                    viewLeftTopLine.setVisibility(View.INVISIBLE);
                } else {
                    viewLeftBottomLine.setVisibility(View.VISIBLE);
                    viewLeftTopLine.setVisibility(View.VISIBLE);
                }
            }

            // Resets alpha because a recycled row may still be at 0 from an unfinished fade.
            itemView.setAlpha(1);
        }

        @Override
        protected void onConfigViews(Context context) {
            ViewUtils.addPressEffect(tvDown);
            ViewUtils.addPressEffect(tvUp);
            ViewUtils.addPressEffect(btnShare);

            // Only links whose data is a LinkBean open a web page; other link data is ignored.
            tvContent.setLinkClickListener((item) -> {
                if (item.getData() instanceof LinkBean) {
                    WebActivity.open(AndroidUtils.asBaseActivity(tvContent.getContext()),
                            ((LinkBean) item.getData()).getUrl(), null);
                }
            });

            // A row click opens the bean's link; a blank link shakes the content by 5 dp instead.
            View.OnClickListener onClickListener = v -> {
                if (UiUtils.isRepeatClick(v)) {
                    return;
                }

                NewsLetterBean item = getData();
                if (StringUtils.isBlank(item.getLink())) {
                    UiUtils.shake(tvContent, (float) AndroidUtils.dpToPx(5.0F));
                    return;
                }
                WebActivity.open(v.getContext(), item.getLink(), null);
            };

            itemView.setOnClickListener(onClickListener);
        }

        @Override
        public void onItemShown() {
            super.onItemShown();

            // Example: with maxAnimatedPosition 3, showing row 5 fades it from 0 to 1 and raises
            // the maximum to 5; scrolling back to row 4 then sets alpha to 1 with no animation.
            int position = getAdapterPosition();
            if (position > maxAnimatedPosition) {
                itemView.setAlpha(0);
                itemView.animate()
                        .alpha(1)
                        .start();

                maxAnimatedPosition = position;
            } else {
                itemView.clearAnimation();
                itemView.setAlpha(1);
            }

            final NewsLetterBean data = getData();
            if (data != null) {
                // Set on each show rather than in onSetData, so the relative time is recomputed
                // whenever the row appears.
                tvTime.setText(String.format("%s", StringUtils.formatRelativeTime(data.getCreateTime())));
            }
        }

        @OnClick(R.id.tv_down)
        void onClickDown(View view) {
            // Guards run in order: repeated click, then network, then login; if any fails, nothing
            // changes and nothing is sent.
            if (UiUtils.isRepeatClick(view) || !ValidationUtils.checkNetwork() ||
                    !ValidationUtils.checkLoggedIn()) {
                return;
            }

            NewsLetterBean bean = getData();
            // An up vote is cleared first because the two votes exclude each other; the count
            // never drops below 0.
            if (bean.isUp()) {
                bean.setUp(false);
                bean.setUpCount(Math.max(0, bean.getUpCount() - 1));
            }

            // The request is sent with the state after the toggle below. The local state and
            // count change right away without waiting for the response.
            NewsApi.updateNewsLetterDown(bean.getId(), !bean.isDown())
                    .subscribe(new ErrorHandlingSubscriber<>(App.appContext, false));

            bean.setDown(!bean.isDown());
            // Example: downCount 4 and not down becomes down with 5; a second click returns it to
            // not down with 4.
            if (bean.isDown()) {
                bean.setDownCount(bean.getDownCount() + 1);
            } else {
                bean.setDownCount(Math.max(0, bean.getDownCount() - 1));
            }

            refreshVoteState(bean);
        }

        @OnClick(R.id.tv_up)
        void onClickUp(View view) {
            if (UiUtils.isRepeatClick(view) || !ValidationUtils.checkNetwork() ||
                    !ValidationUtils.checkLoggedIn()) {
                return;
            }

            NewsLetterBean bean = getData();
            // Mirrors onClickDown: an existing down vote is cleared first, with its count floored
            // at 0.
            if (bean.isDown()) {
                bean.setDown(false);
                bean.setDownCount(Math.max(0, bean.getDownCount() - 1));
            }

            NewsApi.updateNewsLetterUp(bean.getId(), !bean.isUp())
                    .subscribe(new ErrorHandlingSubscriber<>(App.appContext, false));

            bean.setUp(!bean.isUp());
            // Example: upCount 0 and not up becomes up with 1; clicking again gives 0 again, not
            // -1.
            if (bean.isUp()) {
                bean.setUpCount(bean.getUpCount() + 1);
            } else {
                bean.setUpCount(Math.max(0, bean.getUpCount() - 1));
            }

            refreshVoteState(bean);
        }


        /**
         * Labels show a count only when it is above 0, otherwise the plain label. Icons and colors
         * mark a vote only for a logged-in user; logged out, both labels look unvoted even when
         * the bean holds a vote.
         */
        private void refreshVoteState(NewsLetterBean bean) {

            if (bean.getUpCount() > 0) {
                tvUp.setText(tvUp.getResources().getString(R.string.str_bullish_count, bean.getUpCount()));
            } else {
                tvUp.setText(tvUp.getResources().getString(R.string.str_bullish));
            }


            if (bean.getDownCount() > 0) {
                tvDown.setText(tvUp.getResources()
                        .getString(R.string.str_bearish_count, bean.getDownCount()));
            } else {
                tvDown.setText(tvUp.getResources().getString(R.string.str_bearish));
            }

            if (UserSession.isLoggedIn()) {

                // isUp is checked first, so if both flags were set the up label would be
                // highlighted.
                if (bean.isUp()) {
                    tvUp.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_new_letter_like,
                            0,
                            0,
                            0);
                    // The first color marks the chosen vote, and the second color is used for
                    // every label that is not chosen.
                    tvUp.setTextColor(0xff4245e7);

                    tvDown.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_new_letter_unlike_default,
                            0,
                            0,
                            0);
                    tvDown.setTextColor(0xffb9babc);
                } else if (bean.isDown()) {

                    tvUp.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_new_letter_like_default,
                            0,
                            0,
                            0);
                    tvUp.setTextColor(0xffb9babc);

                    tvDown.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_new_letter_unlike,
                            0,
                            0,
                            0);
                    tvDown.setTextColor(0xff4245e7);
                } else {
                    tvUp.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_new_letter_like_default,
                            0,
                            0,
                            0);
                    tvUp.setTextColor(0xffb9babc);

                    tvDown.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_new_letter_unlike_default,
                            0,
                            0,
                            0);
                    tvDown.setTextColor(0xffb9babc);
                }

                // Returns so the logged-out reset below does not override the state just drawn.
                return;
            }

            tvUp.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_new_letter_like_default,
                    0,
                    0,
                    0);
            tvUp.setTextColor(0xffb9babc);

            tvDown.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_new_letter_unlike_default,
                    0,
                    0,
                    0);
            tvDown.setTextColor(0xffb9babc);
        }

    }
}

/*
 * Shows one comment row (user header, content, time and like state) for CommentBean items that are
 * not of the parent type, and handles taps on the author and on the like control. onFindViews
 * binds the views, onConfigViews sets the avatar style, press effect and link taps, and onSetData
 * fills the row for each bean; CommentParentItemFactory reuses this item class for parent
 * comments. A like tap toggles the bean in place and redraws it. It then posts a
 * CommentChangeEvent on RxBus carrying the factory's hash code and sends the new state to the news
 * or post API under the hosting activity's subscriptions.
 */
package com.allaren.alchemy.business.news.item.comment;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.allaren.adapter.RecyclerItem;
import com.allaren.adapter.RecyclerItemFactory;
import com.allaren.alchemy.App;
import com.allaren.alchemy.R;
import com.allaren.alchemy.business.common.WebActivity;
import com.allaren.alchemy.business.mine.UserCenterActivity;
import com.allaren.alchemy.component.image.ImageStyle;
import com.allaren.alchemy.component.text.model.RichText;
import com.allaren.alchemy.component.text.widget.RichTextView;
import com.allaren.alchemy.data.util.UserSession;
import com.allaren.alchemy.model.entity.LinkBean;
import com.allaren.alchemy.model.entity.User;
import com.allaren.alchemy.model.entity.comment.CommentBean;
import com.allaren.alchemy.model.entity.comment.IComment;
import com.allaren.alchemy.model.event.CommentChangeEvent;
import com.allaren.alchemy.network.NewsApi;
import com.allaren.alchemy.network.PostApi;
import com.allaren.alchemy.network.subscriber.ErrorHandlingSubscriber;
import com.allaren.alchemy.utils.AndroidUtils;
import com.allaren.alchemy.utils.StringUtils;
import com.allaren.alchemy.utils.UiUtils;
import com.allaren.alchemy.utils.ValidationUtils;
import com.allaren.alchemy.utils.ViewUtils;
import com.allaren.alchemy.widget.image.AdoreImageView;
import com.allaren.base.util.RxBus;
import com.allaren.base.ui.BaseActivity;
import com.allaren.image.request.ImageRequest;
import com.allaren.image.request.LoadPriority;

public class CommentItemFactory extends RecyclerItemFactory {

    @Override
    public boolean isTarget(Object source) {
        // Parent comments are left to CommentParentItemFactory, whose test is the exact opposite,
        // so for any CommentBean only one of the two factories answers true.
        return source instanceof CommentBean
                && ((CommentBean) source).getCommentType() != IComment.COMMENT_TYPE_PARENT;
    }

    @Override
    public RecyclerItem createRecyclerItem(ViewGroup parent) {
        return createChildItem(parent);
    }

    public CommentRecyclerItem createChildItem(ViewGroup parent) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_post_comment_child, parent, false);

        // The factory's hashCode becomes factoryId, which goes into every CommentChangeEvent this
        // item posts.
        return new CommentRecyclerItem(view, onItemClickListener, hashCode());
    }

    /**
     * Static so that CommentParentItemFactory's item can extend it and pass in its own listener
     * and factory id.
     */
    public static class CommentRecyclerItem extends RecyclerItem<CommentBean> {

        @Nullable
        @BindView(R.id.iv_head)
        AdoreImageView ivPhoto;

        @BindView(R.id.tv_nick)
        TextView tvNick;

        @BindView(R.id.tv_user_tag)
        TextView tvTag;

        @BindView(R.id.tv_time)
        TextView tvTime;

        @BindView(R.id.tv_content)
        RichTextView tvContent;

        @BindView(R.id.iv_admire_count)
        TextView tvAdmireCount;

        @BindView(R.id.iv_admire)
        ImageView ivAdmire;

        @BindView(R.id.layout_admire)
        View layoutAdmire;

        /**
         * Item-click callback handed over by the factory; it may be null and is checked before
         * use.
         */
        private RecyclerItemFactory.OnItemClickListener<CommentBean> listener;
        int factoryId;

        public CommentRecyclerItem(View itemView, RecyclerItemFactory.OnItemClickListener<CommentBean> actionListener,
                int factoryId) {
            super(itemView);

            this.listener = actionListener;
            this.factoryId = factoryId;
        }

        @Override
        protected void onSetData(int position, CommentBean source) {

            bindUser(source);

            updateAdmire(getData());

            String content = source.getContent();

            User replyUser = source.getReplyUser();
            // A first child, or a comment with no reply user, shows its content as it is.
            // Otherwise a reply prefix, built from the string resource and the reply user's nick,
            // is put in front in grey 0xFF999999. For an 8-character prefix the span covers
            // indices 0 to 8 and leaves the content in the default colour.
            if (source.getCommentType() == IComment.COMMENT_TYPE_FIRST_CHILD || replyUser == null) {
                tvContent.setFocusable(false);
                tvContent.setRichData(RichText.fromLinkStrings(content, source.getLinks()));
            } else {
                String prefix = tvContent.getResources()
                        .getString(R.string.str_reply_comment2, replyUser.getNick());
                SpannableString ss = new SpannableString(prefix + content);
                ss.setSpan(new ForegroundColorSpan(0xFF999999), 0, prefix.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                tvContent.setRichData(RichText.fromLinkStrings(ss, source.getLinks()));
            }

            // The user tag is hidden on every bind.
            tvTag.setVisibility(View.GONE);
            tvTime.setText(StringUtils.formatDateTime(source.getCreateTime()));

            itemView.setTag(source);
            // Replaced on every bind. It passes the data current at click time and this bind's
            // position to the factory's listener, then asks the content view to lay out again.
            itemView.setOnClickListener(v -> {

                if (listener != null) {
                    listener.onItemClick(getData(), v, position);
                }

                tvContent.requestLayout();

            });
        }

        @Override
        protected void onConfigViews(Context context) {

            // ivPhoto is nullable because the layout may lack iv_head, so every use checks for
            // null first.
            if (ivPhoto != null) {
                ivPhoto.setOptionsByName(ImageStyle.CIRCLE);
            }

            ViewUtils.addPressEffect(layoutAdmire);

            // Only LinkBean payloads open a web page; other link data is ignored.
            tvContent.setLinkClickListener(pair -> {
                if (pair.getData() instanceof LinkBean) {
                    WebActivity.open(AndroidUtils.asBaseActivity(tvContent.getContext()),
                            ((LinkBean) pair.getData()).getUrl(), null);
                }
            });
        }

        @Override
        public void onRecycled() {
            super.onRecycled();
        }

        @Override
        protected void onFindViews() {
            ButterKnife.bind(this, itemView);
        }

        private void updateAdmire(CommentBean bean) {
            // Shows the heart selected only when the bean is liked and a user is logged in; the
            // count shows either way.
            ivAdmire.setSelected(bean.isUp() && UserSession.isLoggedIn());
            tvAdmireCount.setText(String.valueOf(bean.getUpCount()));
        }

        private void bindUser(CommentBean bean) {

            User user = bean.getUser();
            bean.getPostId();
            // Without a user the header is reset to an empty nick and the default avatar.
            if (user == null) {
                tvNick.setText(null);
                if (ivPhoto != null) {
                    ivPhoto.displayResourceImage(R.drawable.ic_item_head_bg);
                    ivPhoto.setOnClickListener(null);
                }
                return;
            }

            tvNick.setText(user.getNick());

            if (ivPhoto == null)
                return;

            // A non-empty image URL loads the media, raised to high priority when a request comes
            // back; an empty URL falls back to the default drawable.
            if (!TextUtils.isEmpty(user.getImgUrl())) {
                ImageRequest request = ivPhoto.displayMedia(user.getImgMedia(), true);

                if (request != null) request.setPriority(LoadPriority.HIGH);
            } else {
                ivPhoto.displayResourceImage(R.drawable.ic_item_head_bg);
            }

            // Avatar taps share onClickUser with the nick.
            ivPhoto.setOnClickListener(this::onClickUser);

        }

        @OnClick(R.id.tv_nick)
        void onClickUser(View v) {

            if (UiUtils.isRepeatClick(v)) {
                return;
            }

            UserCenterActivity.start(AndroidUtils.asBaseActivity(v.getContext()), getData().getUser());

        }

        @OnClick(R.id.layout_admire)
        void clickAdmire(View v) {

            if (UiUtils.isRepeatClick(v)) {
                return;
            }

            // Stops when the login check or the network check fails.
            if (!ValidationUtils.checkLoggedIn() ||
                    !ValidationUtils.checkNetwork()) {
                return;
            }

            CommentBean bean = getData();

            // The toggle happens before the server call. A bean not liked with count 5 becomes
            // liked with 6; a liked bean with count 0 becomes unliked and stays at 0 because of
            // the Math.max floor.
            bean.setUp(!bean.isUp());
            if (bean.isUp()) {
                bean.setUpCount(bean.getUpCount() + 1);
            } else {
                bean.setUpCount(Math.max(0, bean.getUpCount() - 1));
            }

            updateAdmire(bean);

            BaseActivity activity = AndroidUtils.asBaseActivity(v.getContext());

            // Announces the changed bean on RxBus together with this item's factoryId.
            RxBus.getInstance().post(new CommentChangeEvent(bean, factoryId, 1));

            // News comments and post comments go to different APIs. The subscription is added to
            // the activity, and ErrorHandlingSubscriber receives the result.
            if (bean.isNewsComment()) {
                activity.addSubscription(
                        NewsApi.updateCommentLike(bean.getId(), bean.isUp())
                                .subscribe(new ErrorHandlingSubscriber(App.appContext)));
            } else {
                activity.addSubscription(
                        PostApi.updateCommentLike(bean.getId(), bean.isUp())
                                .subscribe(new ErrorHandlingSubscriber(App.appContext)));
            }
        }
    }

}

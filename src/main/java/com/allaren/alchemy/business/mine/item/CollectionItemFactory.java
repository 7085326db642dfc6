/*
 * Builds recycler rows for saved items: isTarget claims CollectionBean objects, and each row shows
 * a news item (type 0) or a post (type 1) with the publisher's avatar and name, a relative time,
 * text and a photo grid. onFindViews binds the views through ButterKnife, onConfigViews routes
 * link taps and row taps to the matching detail screens, and onSetData fills the row for its data.
 * Delete asks for confirmation and then un-collects through CollectionApi. On success the row
 * leaves the factory's adapter, the collection counts drop by one without going below zero, and an
 * RxBus event tells other screens.
 */
package com.allaren.alchemy.business.mine.item;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.allaren.adapter.RecyclerItem;
import com.allaren.adapter.RecyclerItemFactory;
import com.allaren.alchemy.R;
import com.allaren.alchemy.business.common.WebActivity;
import com.allaren.alchemy.business.discussion.PostCommentActivity;
import com.allaren.alchemy.business.discussion.TopicDetailActivity;
import com.allaren.alchemy.business.discussion.widget.ninegridimageview.GridPreviewAdapter;
import com.allaren.alchemy.business.discussion.widget.ninegridimageview.ImagePool;
import com.allaren.alchemy.business.discussion.widget.ninegridimageview.NineGridView;
import com.allaren.alchemy.business.news.NewsDetailActivity;
import com.allaren.alchemy.component.image.ImageSizeParams;
import com.allaren.alchemy.component.image.ImageStyle;
import com.allaren.alchemy.component.text.model.RichText;
import com.allaren.alchemy.component.text.widget.RichTextView;
import com.allaren.alchemy.data.util.UserSession;
import com.allaren.alchemy.model.entity.CollectionBean;
import com.allaren.alchemy.model.entity.LinkBean;
import com.allaren.alchemy.model.entity.MediaBean;
import com.allaren.alchemy.model.entity.NewsBean;
import com.allaren.alchemy.model.entity.PostBean;
import com.allaren.alchemy.model.entity.PublisherBean;
import com.allaren.alchemy.model.entity.TopicBean;
import com.allaren.alchemy.model.entity.User;
import com.allaren.alchemy.model.event.NewsEvent;
import com.allaren.alchemy.model.event.PostChangeEvent;
import com.allaren.alchemy.network.CollectionApi;
import com.allaren.alchemy.network.subscriber.LoadingSubscriber;
import com.allaren.alchemy.utils.AndroidUtils;
import com.allaren.alchemy.utils.StringUtils;
import com.allaren.alchemy.utils.UiUtils;
import com.allaren.alchemy.utils.ValidationUtils;
import com.allaren.alchemy.utils.ViewUtils;
import com.allaren.alchemy.widget.dialog.ConfirmDialog;
import com.allaren.alchemy.widget.image.AdoreImageView;
import com.allaren.base.ui.BaseActivity;
import com.allaren.base.util.RxBus;
import com.allaren.base.widget.font.TextView;

import java.util.List;

public class CollectionItemFactory extends RecyclerItemFactory
{

    /**
     * One pool shared by the photo grid of every row this factory creates; bindPhotos hands it to
     * each grid.
     */
    private ImagePool imagePool = new ImagePool();

    @Override
    public boolean isTarget(Object item)
    {
        return item instanceof CollectionBean;
    }

    public RecyclerItem createItem(ViewGroup parent)
    {
        // Delegates so callers that need the concrete row type can call createRecyclerItem
        // directly.
        return createRecyclerItem(parent);
    }

    public CollectionRecyclerItem createRecyclerItem(ViewGroup parent)
    {
        return new CollectionRecyclerItem(R.layout.item_collection, parent);
    }

    @Override
    public int getItemType()
    {
        // Type id the adapter uses to tell these rows apart; UserItemFactory returns 105 for its
        // rows.
        return 102;
    }

    /**
     * This is an inner class, not a static one, because it reads the factory's imagePool and
     * calls the factory's getAdapter().
     */
    public class CollectionRecyclerItem extends RecyclerItem<CollectionBean>
    {

        @BindView(R.id.iv_publisher_head)
        AdoreImageView ivPublisherHead;
        @BindView(R.id.tv_nick)
        TextView tvNick;
        @BindView(R.id.tv_time)
        TextView tvTime;
        @BindView(R.id.tv_content)
        RichTextView tvContent;
        @BindView(R.id.layout_photo)
        NineGridView photoView;

        public CollectionRecyclerItem(int layoutId, ViewGroup parent)
        {
            super(layoutId, parent);
        }

        private void setPublisher(MediaBean imgMedia, String nick)
        {
            // Both bind paths call this, passing nulls when the item has no publisher or user, so
            // the nick left by an earlier binding is replaced.
            ivPublisherHead.displayMedia(imgMedia, true);
            tvNick.setText(nick);
        }

        private void bindNews(NewsBean bean)
        {
            // A null news returns before any view is touched.
            if (null == bean)
            {
                return;
            }
            PublisherBean publisher = bean.getPublisher();
            if (null != publisher)
            {
                setPublisher(publisher.getImgMedia(), publisher.getName());
            }
            else
            {
                setPublisher(null, null);
            }
            // An empty or null title hides the text view rather than showing a blank line.
            if (TextUtils.isEmpty(bean.getTitle()))
            {
                tvContent.setVisibility(View.GONE);
            }
            else
            {
                tvContent.setVisibility(View.VISIBLE);
                tvContent.setText(bean.getTitle());
            }
            // A news item carries a single image url, so it is wrapped in a one-element list and
            // parsed into media. That lets news reuse the same bindPhotos path as posts, where one
            // image gets an explicit size.
            List<MediaBean> mediaList = AndroidUtils.parseMediaList(java.util.Collections.singletonList(bean.getImgUrl()));
            bindPhotos(mediaList);
        }

        private void bindPost(PostBean bean)
        {
            if (null == bean)
            {
                return;
            }
            User user = bean.getUser();
            if (null != user)
            {
                setPublisher(user.getImgMedia(), user.getNick());
            }
            else
            {
                setPublisher(null, null);
            }
            // A null RichText from the post hides the text view; otherwise the rich content, with
            // its clickable spans, is shown.
            RichText richText = RichText.fromPost(bean);
            if (null == richText)
            {
                tvContent.setVisibility(View.GONE);
            } else
            {
                tvContent.setVisibility(View.VISIBLE);
                tvContent.setRichData(richText);
            }
            bindPhotos(bean.getPhotoMedias());
        }

        /**
         * Type 0 sends toggleNewsCollection and type 1 sends togglePostCollection, each with false. Any other
         * type sends nothing.
         */
        private void removeCollection(BaseActivity activity)
        {
            // If the network check fails, the method returns and sends no request.
            if (!ValidationUtils.checkNetwork())
            {
                return;
            }
            // Captured as final so the success callback can update this item's news or post after
            // the request returns.
            final CollectionBean collection = getData();
            if (collection.getType() == 0)
            {
                // Passing false asks the server to remove the news item from the collection.
                // onNext is routed to handleSuccess, so everything below runs only on a successful
                // response.
                CollectionApi.toggleNewsCollection(collection.getResourceId(), false).subscribe(new LoadingSubscriber(activity)
                {
                    public void handleSuccess(Void aVoid)
                    {
                        // LoadingSubscriber's own onNext handling runs before the row is removed.
                        super.onNext(aVoid);
                        CollectionItemFactory.this.getAdapter().remove(CollectionRecyclerItem.this.getData());
                        User user = UserSession.getUser();
                        if (user != null)
                        {
                            // Clamped at zero, e.g. a count of 0 gives max(0, -1) = 0 rather than
                            // -1.
                            user.setCollectionCount(Math.max(0, user.getCollectionCount() - 1));
                        }
                        NewsBean news = collection.getNews();
                        if (news != null)
                        {
                            news.setCollection(false);
                            news.setCollectionCount(Math.max(0, news.getCollectionCount() - 1));
                            // The event carries the updated news so other screens that show it can
                            // refresh their collected state.
                            RxBus.getInstance().post(new NewsEvent(news));
                        }
                    }

                    @Override
                    public void onNext(Object o)
                    {
                        handleSuccess((Void) o);
                    }
                });
            }
            else if (collection.getType() == 1)
            {
                // Same flow as the news branch, but it calls the post endpoint and updates the
                // PostBean.
                CollectionApi.togglePostCollection(collection.getResourceId(), false).subscribe(new LoadingSubscriber(activity)
                {
                    public void handleSuccess(Void aVoid)
                    {
                        super.onNext(aVoid);
                        CollectionItemFactory.this.getAdapter().remove(CollectionRecyclerItem.this.getData());
                        User user = UserSession.getUser();
                        if (user != null)
                        {
                            user.setCollectionCount(Math.max(0, user.getCollectionCount() - 1));
                        }
                        PostBean post = collection.getPost();
                        if (post != null)
                        {
                            post.setCollection(false);
                            post.setCollectionCount(Math.max(0, post.getCollectionCount() - 1));
                            // Tells other screens the post changed, carrying its updated collected
                            // flag and count.
                            RxBus.getInstance().post(new PostChangeEvent(post, 1, hashCode()));
                        }
                    }

                    @Override
                    public void onNext(Object o)
                    {
                        handleSuccess((Void) o);
                    }
                });
            }
        }

        private void bindPhotos(List<MediaBean> childList)
        {
            // A null or empty list hides the grid entirely.
            if (null == childList || childList.isEmpty())
            {
                photoView.setVisibility(View.GONE);
            }
            else
            {
                photoView.setVisibility(View.VISIBLE);
                // The shared pool is set before the adapter is attached.
                photoView.setImagePool(imagePool);
                // Only a lone image gets an explicit size, computed by ImageSizeParams from its
                // media; two or more images are laid out by NineGridView itself.
                if (childList.size() == 1)
                {
                    ImageSizeParams childSize = new ImageSizeParams(childList.get(0));
                    photoView.setSingleImageSize(childSize.getDstRect().width(), childSize.getDstRect().height());
                }
                // A new adapter is built on each bind, so a recycled row never shows the previous
                // item's photos.
                photoView.setAdapter(new GridPreviewAdapter(photoView, childList));
            }
        }

        @Override
        protected void onSetData(int position, CollectionBean data)
        {
            // Type 0 is news and type 1 is a post. Any other type hides the text and photos but
            // leaves the publisher views as the last binding set them.
            if (data.getType() == 0)
            {
                bindNews(data.getNews());
            }
            else if (data.getType() == 1)
            {
                bindPost(data.getPost());
            }
            else
            {
                photoView.setVisibility(View.GONE);
                tvContent.setVisibility(View.GONE);
            }
            // The time is set for every type, including unknown ones.
            tvTime.setText(StringUtils.formatRelativeTime(data.getCreateTime()));
        }

        @Override
        protected void onConfigViews(Context context)
        {
            // The delete button is not a bound field, so it is looked up by id to get the press
            // effect.
            ViewUtils.addPressEffect(itemView.findViewById(R.id.btn_delete));
            ivPublisherHead.setOptionsByName(ImageStyle.CIRCLE);
            // Link spans are routed by the type of their data: a LinkBean opens a web page, a
            // TopicBean opens the topic detail, and any other tag does nothing.
            tvContent.setLinkClickListener(span ->
            {
                Object tag = span.getData();
                if (tag instanceof LinkBean)
                {
                    WebActivity.open(AndroidUtils.asBaseActivity(itemView.getContext()), ((LinkBean) tag).getUrl(), null);
                }
                else if (tag instanceof TopicBean)
                {
                    TopicDetailActivity.start(AndroidUtils.asBaseActivity(itemView.getContext()), (TopicBean) tag);
                }
            });
            // One listener on both the text view and the row, so a tap on either opens the same
            // detail screen. getData is read at click time, so the tap follows the row's current
            // binding.
            View.OnClickListener l = view ->
            {
                CollectionBean data = getData();
                if (data.getType() == 0)
                {
                    NewsBean news = data.getNews();
                    NewsDetailActivity.start(AndroidUtils.asBaseActivity(view.getContext()), news);
                }
                else if (data.getType() == 1)
                {
                    PostBean post = data.getPost();
                    PostCommentActivity.start(AndroidUtils.asBaseActivity(view.getContext()), post);
                }
            };
            tvContent.setOnClickListener(l);
            itemView.setOnClickListener(l);
        }

        @Override
        protected void onFindViews()
        {
            // Creates the _ViewBinding, which fills the @BindView fields and hooks btn_delete to
            // onClickDelete.
            ButterKnife.bind(this, itemView);
        }

        @OnClick(R.id.btn_delete)
        void onClickDelete(View v)
        {
            // The network is checked before the dialog appears and again in removeCollection after
            // confirmation, since it can drop in between.
            if (UiUtils.isRepeatClick(v) || !ValidationUtils.checkNetwork())
            {
                return;
            }
            BaseActivity activity = AndroidUtils.asBaseActivity(v.getContext());
            new ConfirmDialog(activity, activity.getString(R.string.confirm_cancel_collection))
            {
                @Override
                protected void onConfirmClicked()
                {
                    // The dialog's own confirm handling runs first, then the removal request
                    // starts.
                    super.onConfirmClicked();
                    removeCollection(activity);
                }
            }.show();
        }
    }
}

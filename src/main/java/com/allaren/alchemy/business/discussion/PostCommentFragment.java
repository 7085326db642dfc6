/*
 * Shows one post's comments in pages, sorted by score or not according to the type chosen in
 * newInstance. onCreate reads the post and type from the arguments and wraps the comments list in
 * a CommentListManager. The manager's callbacks become adapter notifications and switches between
 * the content and empty states. onViewCreated points the adapter at the manager's items instead of
 * the raw list and subscribes to CommentChangeEvent; onFirstVisible then calls refresh(), and
 * onRefresh loads page 0. Tapping a comment opens a menu for reply, copy, and delete or report.
 * Reply and delete post comment and post change events, which onCommentChanged applies to the list
 * through the manager.
 */
package com.allaren.alchemy.business.discussion;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.allaren.adapter.RecyclerItemFactory;
import com.allaren.adapter.RecyclerAdapter;
import com.allaren.alchemy.App;
import com.allaren.alchemy.R;
import com.allaren.alchemy.base.BaseStateListFragment;
import com.allaren.alchemy.base.IndexListener;
import com.allaren.alchemy.business.news.CommentListManager;
import com.allaren.alchemy.business.news.item.comment.CommentArrowItemFactory;
import com.allaren.alchemy.business.news.item.comment.CommentItemFactory;
import com.allaren.alchemy.business.news.item.comment.CommentParentItemFactory;
import com.allaren.alchemy.business.news.widget.PostCommonDialog;
import com.allaren.alchemy.data.util.UserSession;
import com.allaren.alchemy.model.entity.PostBean;
import com.allaren.alchemy.model.entity.comment.CommentBean;
import com.allaren.alchemy.model.event.CommentChangeEvent;
import com.allaren.alchemy.model.event.PostChangeEvent;
import com.allaren.alchemy.model.response.CommentResponse;
import com.allaren.alchemy.network.PostApi;
import com.allaren.alchemy.network.subscriber.ErrorHandlingSubscriber;
import com.allaren.alchemy.network.subscriber.LoadingSubscriber;
import com.allaren.alchemy.utils.ListDiffUtils;
import com.allaren.alchemy.utils.StringUtils;
import com.allaren.alchemy.utils.UiUtils;
import com.allaren.alchemy.utils.ValidationUtils;
import com.allaren.alchemy.widget.dialog.BottomMenuDialog;
import com.allaren.alchemy.widget.dialog.ConfirmDialog;
import com.allaren.alchemy.widget.toast.ToastUtil;
import com.allaren.base.util.RxBus;
import com.allaren.base.widget.CommonStatusView;
import com.allaren.widget.layout.EnhancedRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class PostCommentFragment extends BaseStateListFragment implements IndexListener {

    /**
     * Raw comment list owned with the manager; after changing it directly,
     * commentListHelper.refresh(false) must run so the displayed items follow.
     */
    private final List<CommentBean> comments = new ArrayList<>();
    private PostBean post;
    private CommentListManager commentListHelper;
    private CommentItemFactory commentItemFactory;
    private CommentParentItemFactory parentItemFactory;
    /**
     * page is the latest requested page, rolled back on failure; commentType 0 means score
     * sorting.
     */
    private int page = 0, commentType;
    /**
     * Draft of an unsent reply: saved when the reply dialog is cancelled, shown again on the next
     * open, and cleared on send.
     */
    String replyText;

    /**
     * byScore is stored as type 0 (true) or 1. loadComments passes commentType == 0 to getComments
     * as isScoreSorting, so true sorts the comments by score.
     */
    static PostCommentFragment newInstance(PostBean post, boolean byScore) {
        PostCommentFragment fragment = new PostCommentFragment();
        Bundle args = new Bundle();
        args.putSerializable("android.intent.extra.data", post);
        // Stored with putSerializable as a boxed Integer, which getInt in onCreate still reads
        // back as an int.
        args.putSerializable("android.intent.extra.Type", byScore ? 0 : 1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onIndexSelected(int itemId) {
        scrollToTop(-1);
    }

    @Override
    protected void setupRecyclerView(RecyclerView recyclerView, RecyclerAdapter adapter) {
        // Expand and collapse go straight to the manager, which reports the row changes through
        // the callbacks built in onCreate.
        adapter.addItemFactory(new CommentArrowItemFactory(new CommentArrowItemFactory.CommentActionListener() {
            @Override
            public void onExpand(CommentBean target) {
                commentListHelper.expand(target);
            }

            @Override
            public void onCollapse(CommentBean target) {
                commentListHelper.collapse(target);
            }
        }));

        // One listener serves both comment factories, so plain and parent rows open the same menu.
        RecyclerItemFactory.OnItemClickListener<CommentBean> listener = (data, itemView, position) -> showCommentMenu(data);
        commentItemFactory = new CommentItemFactory();
        // Both factories are kept in fields because their hashCodes are compared with event tags
        // in onCommentChanged.
        adapter.addItemFactory(commentItemFactory.setOnItemClickListener(listener));
        parentItemFactory = new CommentParentItemFactory();
        adapter.addItemFactory(parentItemFactory.setOnItemClickListener(listener));
    }

    @Override
    public void onLoadMore(RecyclerAdapter adapter) {
        super.onLoadMore(adapter);

        // The first load-more request asks for page 1 and takes the append path.
        loadComments(page + 1);
    }

    @Override
    protected void setupStatusView(CommonStatusView statusView) {
        statusView.setEmptyState("还没有收到评论", "", R.drawable.ic_state_empty_comment);
        statusView.setErrorState("数据加载失败，点击刷新重试", "", R.drawable.ic_state_error);
        statusView.setNoNetworkState("没有网络", "", R.drawable.ic_state_error);
        statusView.setLoadingTitle("加载中...");
    }

    @Override
    protected Class getPresenterClass() {
        return null;
    }

    @Override
    protected boolean isRefreshEnabled() {
        // Pull-to-refresh is off; page 0 is loaded through refresh() in onFirstVisible.
        return false;
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        loadComments(0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects the arguments written by newInstance; post must be set before loadComments reads
        // its id.
        post = (PostBean) getArguments().getSerializable("android.intent.extra.data");
        commentType = getArguments().getInt("android.intent.extra.Type");
        commentListHelper = new CommentListManager(comments, new CommentListManager.CommentUpdateCallback() {
            @Override
            public void onDataSetChanged() {
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onInserted(int positionStart, int itemCount) {
                adapter.notifyDataItemRangeInserted(positionStart, itemCount);
                // Content is forced visible on insert because the view may still show the loading
                // or empty state.
                if (getStatusView().getViewStatus() != CommonStatusView.STATUS_CONTENT) {
                    getStatusView().showContent();
                }
            }

            @Override
            public void onRemoved(int positionStart, int itemCount) {
                adapter.notifyRangeRemoved(positionStart, itemCount);
                // Emptiness is judged on the raw comments list, not on the manager's items.
                if (comments.isEmpty()) {
                    getStatusView().showEmpty();
                }
            }

            @Override
            public void onMoved(int fromPosition, int toPosition) {
                adapter.notifyMoved(fromPosition, toPosition);
            }

            @Override
            public void onChanged(int position, int itemCount, Object payload) {
                adapter.notifyRangeChanged(position, itemCount, payload);
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.common_refresh_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView.setHasFixedSize(true);
        if (recyclerView instanceof EnhancedRecyclerView) {
            ((EnhancedRecyclerView) recyclerView).setEnhanced(true);
        }
        // The adapter shows the manager's items, so rows change only through the manager and its
        // callbacks.
        adapter.setDataList(commentListHelper.getItems());
        getStatusView().showLoading();

        // Subscribed here, after commentListHelper exists, because onCommentChanged uses it
        // straight away.
        addSubscription(RxBus.getInstance().toObservable(CommentChangeEvent.class)
                .subscribe(event -> onCommentChanged(event)));
    }

    @Override
    protected void onFirstVisible() {
        super.onFirstVisible();
        refresh();
    }

    private void loadComments(int page) {
        final int old = this.page;
        this.page = page;
        // Asks for 20 comments per page, sorted by score when commentType is 0.
        PostApi.getComments(post.getId(), commentType == 0, page, 20)
                .subscribe(new ErrorHandlingSubscriber<CommentResponse>(App.appContext) {
                    @Override
                    public void onNext(CommentResponse cr) {
                        super.onNext(cr);
                        List<CommentBean> list = cr.getCommentsList();
                        // A null list ends both the refresh and load-more without marking an error
                        // or the end of the list.
                        if (list == null) {
                            finishRefresh(0L, false);
                            loadMoreFinished(false);
                        } else {
                            if (page == 0) {
                                comments.clear();
                                comments.addAll(list);
                                // Page 0 replaces the raw list and rebuilds the manager's items
                                // before ending the refresh.
                                commentListHelper.refresh(false);
                                finishRefresh(500L, false);
                            } else {
                                if (list.size() > 0) {
                                    // Later pages are merged without an item listener; the
                                    // following manager refresh updates the display instead.
                                    ListDiffUtils.merge(comments, list, false, null);
                                    commentListHelper.refresh(false);
                                }
                            }
                            // Only an empty later page ends load-more: page 0 with 0 items passes
                            // false, page 3 with 0 items passes true, and page 3 with 20 items
                            // passes false.
                            loadMoreFinished(page != 0 && list.size() == 0);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Restores the old page so the next load-more asks for the same page
                        // again.
                        PostCommentFragment.this.page = old;
                        if (page == 0) {
                            finishRefresh(0L, true);
                        } else {
                            adapter.loadMoreFailed();
                        }
                    }
                });
    }

    private void showCommentMenu(CommentBean commentBean) {
        if (commentBean == null) {
            return;
        }
        // Ownership picks both the menu array and the color of the second text entry; index 2
        // means delete for one's own comment and report otherwise.
        boolean isMyComment = UserSession.isCurrentUid(commentBean.getUser().getUid());
        BottomMenuDialog menuDialog = new BottomMenuDialog(getActivity())
                .setItemsRes(isMyComment ? R.array.menu_comment_for_me : R.array.menu_comment)
                .setTextColors(new int[]{getResources().getColor(R.color.black),
                        isMyComment ? 0xFFDF2424 : getResources().getColor(R.color.black)})
                .setTitle((isMyComment ? "我" : commentBean.getUser().getNick()) + ": " + commentBean.getContent())
                .setListener(position -> {
                    switch (position) {
                        case 0:
                            showReplyDialog(commentBean);
                            break;

                        case 1:
                            // Copies the comment text and confirms with a toast.
                            StringUtils.copyToClipboard(App.appContext, commentBean.getContent());
                            ToastUtil.show(R.string.str_copy_success);
                            break;

                        case 2:
                            if (isMyComment) {
                                deleteComment(commentBean);
                            } else {
                                reportComment(commentBean);
                            }
                            break;
                    }
                });

        menuDialog.show();
    }

    /**
     * Asks for confirmation, then sends the report; on success it only shows a toast and leaves
     * the list unchanged.
     */
    private void reportComment(@NonNull CommentBean commentBean) {
        new ConfirmDialog(getActivity(), getString(R.string.confirm_report)) {
            @Override
            protected void onConfirmClicked() {
                super.onConfirmClicked();
                PostCommentFragment.this.addSubscription(PostApi.reportComment(commentBean.getId())
                        .subscribe(new LoadingSubscriber<Void>(PostCommentFragment.this.getActivity()) {
                            @Override
                            public void onNext(Void v) {
                                super.onNext(v);
                                ToastUtil.show(R.string.str_report_success);
                            }
                        }));
            }
        }.show();
    }

    /**
     * After confirmation and a successful delete, the comment is removed through a
     * CommentChangeEvent with action 3, which this fragment also receives. The post's count drops
     * by one and is kept at 0 or above, so 0 stays 0. A PostChangeEvent then carries the new
     * count.
     */
    private void deleteComment(@NonNull CommentBean commentBean) {
        new ConfirmDialog(getActivity(), getString(R.string.confirm_delete)) {
            @Override
            protected void onConfirmClicked() {
                super.onConfirmClicked();
                PostCommentFragment.this.addSubscription(PostApi.deleteComment(commentBean.getId())
                        .subscribe(new LoadingSubscriber<Void>(PostCommentFragment.this.getActivity()) {
                            @Override
                            public void onNext(Void v) {
                                super.onNext(v);
                                RxBus.getInstance().post(new CommentChangeEvent(commentBean, PostCommentFragment.this.hashCode(), 3));
                                post.setCommentCount(Math.max(post.getCommentCount() - 1, 0));
                                RxBus.getInstance().post(new PostChangeEvent(post, 1, PostCommentFragment.this.hashCode()));
                            }
                        }));
            }
        }.show();
    }

    private void showReplyDialog(@NonNull CommentBean comment) {
        // Only a logged-in user can reply; the dialog opens with the saved draft.
        if (ValidationUtils.checkLoggedIn()) {
            PostCommonDialog replyDialog = new PostCommonDialog(getActivity())
                    .setHint(getResources().getString(R.string.str_reply_comment, comment.getUser().getNick()))
                    .setText(replyText)
                    .setSendListener((dialog, content) -> {
                        // The dialog closes before the request; on success the new comment goes
                        // out as action 2 and the post count rises by one.
                        dialog.dismiss();
                        addSubscription(PostApi.replyComment(comment, content)
                                .subscribe(new LoadingSubscriber<CommentResponse>(getActivity()) {
                                    @Override
                                    public void onNext(CommentResponse commentResponse) {
                                        super.onNext(commentResponse);
                                        dialog.dismiss();
                                        RxBus.getInstance().post(new CommentChangeEvent(commentResponse.getComments(), PostCommentFragment.this.hashCode(), 2));
                                        post.setCommentCount(post.getCommentCount() + 1);
                                        RxBus.getInstance().post(new PostChangeEvent(post, 1, PostCommentFragment.this.hashCode()));
                                        ToastUtil.show("回复成功");
                                    }
                                }));
                        // The draft is cleared as soon as the reply is sent, whether or not the
                        // request later succeeds.
                        replyText = null;
                    });
            // Cancelling keeps whatever was typed, for the next reply dialog.
            replyDialog.setOnCancelListener(dialog -> replyText = replyDialog.getContent());
            replyDialog.show();
        }
    }

    private void onCommentChanged(CommentChangeEvent event) {
        CommentBean commentBean = event.getCommentBean();
        // Events for other posts are ignored. Action 3 removes the comment and action 2 adds it.
        // Action 1 updates it, unless the tag equals one of this fragment's item factory
        // hashCodes.
        if (commentBean.getPostId() == post.getId()) {
            if (event.getAction() == 3) {
                commentListHelper.removeComment(commentBean);
            } else if (event.getAction() == 2) {
                commentListHelper.addComment(commentBean);
                // The view jumps to the top only when the added comment is now in the raw list.
                getStatusView().showContent();  // 防止在空状态时新增评论的情况下不显示
                if (comments.indexOf(commentBean) >= 0) {
                    UiUtils.scrollToTop(recyclerView, 0);
                }
            } else if (event.getAction() == 1) {
                if (commentItemFactory.hashCode() != event.getTag() && parentItemFactory.hashCode() != event.getTag()) {
                    commentListHelper.updateComment(commentBean);
                }
            }
        }
    }
}

/*
 * Shows the comments of one news item. It loads pages of 20 from NewsApi into the shared comments
 * list, and CommentListManager turns that list into display rows. It also reacts to
 * CommentChangeEvent posts on RxBus to add, remove or update rows without reloading. onCreate
 * reads the arguments set by newInstance, and onViewCreated wires the manager to the adapter. Only
 * onFirstVisible subscribes to events and starts the first refresh, so the manager exists before
 * any event or load result uses it. Replies and deletions never edit the list directly: they post
 * events and a NewsEvent with the adjusted comment count.
 */
package com.allaren.alchemy.business.news;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.allaren.adapter.RecyclerAdapter;
import com.allaren.adapter.RecyclerItemFactory.OnItemClickListener;
import com.allaren.alchemy.App;
import com.allaren.alchemy.R;
import com.allaren.alchemy.base.BaseStateListFragment;
import com.allaren.alchemy.base.IndexListener;
import com.allaren.alchemy.business.news.item.comment.CommentArrowItemFactory;
import com.allaren.alchemy.business.news.item.comment.CommentItemFactory;
import com.allaren.alchemy.business.news.item.comment.CommentParentItemFactory;
import com.allaren.alchemy.business.news.widget.PostCommonDialog;
import com.allaren.alchemy.data.util.UserSession;
import com.allaren.alchemy.model.entity.NewsBean;
import com.allaren.alchemy.model.entity.comment.CommentBean;
import com.allaren.alchemy.model.event.CommentChangeEvent;
import com.allaren.alchemy.model.event.NewsEvent;
import com.allaren.alchemy.model.response.CommentResponse;
import com.allaren.alchemy.network.NewsApi;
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

/**
 * 评论列表
 */
public class CommentListFragment extends BaseStateListFragment implements IndexListener {

    //消息数据
    private NewsBean news;
    //消息评论
    private final List<CommentBean> comments = new ArrayList<>();
    /**
     * Holds 0 or 1 as written by newInstance; loadComments compares it with 0 on every page
     * request.
     */
    private int commentType;

    //评论列表管理
    private CommentListManager commentList;

    /**
     * Kept, like parentItemFactory, so onCommentChanged can compare its hashCode with the tag of
     * an update event.
     */
    private CommentItemFactory commentItemFactory;

    private CommentParentItemFactory parentItemFactory;

    /**
     * Last page requested; loadComments sets it before the request and restores the previous value
     * on error.
     */
    private int currentPage = 0;
    /**
     * Text left in the reply dialog when it was cancelled; it refills the next reply dialog and is
     * cleared once Send is pressed.
     */
    String replyDraft;

    /**
     * Type 0 means sorted by score and is sent to the API as true in loadComments; any other value
     * is sent as false.
     */
    static CommentListFragment newInstance(@NonNull NewsBean news, boolean byScore) {
        CommentListFragment fragment = new CommentListFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("android.intent.extra.data", news);
        // The type is stored as a boxed Integer through putSerializable, and onCreate reads it
        // back with getInt, which accepts that Integer.
        bundle.putSerializable("android.intent.extra.Type", byScore ? 0 : 1);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The menu comes from one of two string arrays, chosen by whether the current user wrote the
     * comment. The listener assumes position 0 is reply, 1 is copy and 2 is delete or report, so
     * both arrays must keep that order.
     */
    private void showCommentMenu(final CommentBean bean) {
        if (bean == null) {
            return;
        }

        // bean.getUser() must be non-null here, since its uid and nick are read without a check.
        final boolean me = UserSession.isCurrentUid(bean.getUser().getUid());
        new BottomMenuDialog(getActivity())
                .setItemsRes(me ? R.array.menu_comment_for_me : R.array.menu_comment)
                .setTextColors(new int[]{
                        getResources().getColor(R.color.black),
                        me ? 0xffdf2424 : getResources().getColor(R.color.black),
                })
                .setTitle((me ? "我" : bean.getUser().getNick()) + bean.getContent())
                .setListener(position -> {
                    switch (position) {
                        case 0:
                            replyToComment(bean);
                            break;
                        case 1:
                            StringUtils.copyToClipboard(App.appContext, bean.getContent());
                            ToastUtil.show(R.string.str_copy_success);
                            break;
                        case 2:
                            // Position 2 depends on authorship: the author deletes, anyone else
                            // reports.
                            if (me) {
                                deleteComment(bean);
                            } else {
                                reportComment(bean);
                            }
                            break;
                    }
                })
                .show();
    }

    /**
     * 回复评论，发起登录校验
     *
     * @param bean 要回复的评论
     */
    private void replyToComment(@NonNull CommentBean bean) {
        // Returns without opening the dialog when checkLoggedIn reports no login.
        if (!ValidationUtils.checkLoggedIn()) {
            return;
        }

        PostCommonDialog dialog = new PostCommonDialog(getActivity())
                .setHint(getResources().getString(R.string.str_reply_comment, bean.getUser().getNick()))
                .setText(replyDraft)
                .setSendListener((sendDialog, content) -> {
                    // The dialog closes as soon as Send is pressed, before the request starts; the
                    // dismiss in onNext acts on the same dialog.
                    sendDialog.dismiss();
                    addSubscription(NewsApi.replyComment(bean, content)
                            .subscribe(new LoadingSubscriber<CommentResponse>(getActivity()) {
                                @Override
                                public void onNext(CommentResponse response) {
                                    super.onNext(response);
                                    sendDialog.dismiss();

                                    // The reply is not inserted here. Action 2 with this
                                    // fragment's hashCode as tag reaches onCommentChanged of every
                                    // subscribed CommentListFragment, this one included, which
                                    // adds it there.
                                    RxBus.getInstance().post(new CommentChangeEvent(response.getComments(), CommentListFragment.this.hashCode(), 2));
                                    // Changes the count on the shared NewsBean and then broadcasts
                                    // that bean as a NewsEvent.
                                    news.setCommentsCount(news.getCommentsCount() + 1);
                                    RxBus.getInstance().post(new NewsEvent(news));
                                    ToastUtil.show("回复成功");
                                }
                            }));
                    // Runs right after subscribing, not on success, so the draft is dropped
                    // whatever the request's outcome.
                    replyDraft = null;
                });
        // Cancelling keeps the typed text for the next reply dialog.
        dialog.setOnCancelListener(dialogInterface -> replyDraft = dialog.getContent());
        dialog.show();
    }

    /**
     * Events can come from any sender; those whose postId differs from this news id are ignored.
     * Action 3 removes, 2 adds and 1 updates; other values do nothing.
     */
    private void onCommentChanged(CommentChangeEvent event) {
        CommentBean bean = event.getCommentBean();
        if (bean.getPostId() != news.getId()) {
            return;
        }

        if (event.getAction() == 3) {
            commentList.removeComment(bean);

        } else if (event.getAction() == 2) {
            commentList.addComment(bean);

            //隐藏状态界面
            getStatusView().showContent();

            //新增的是一级评论时，滚动到最顶部
            if (comments.indexOf(bean) >= 0) {
                UiUtils.scrollToTop(recyclerView, 0);
            }

        } else if (event.getAction() == 1) {
            // A tag equal to one of this list's item factories means a row here made the change
            // and already shows it; any other tag makes the manager replace the matching row.
            if (commentItemFactory.hashCode() == event.getTag() || parentItemFactory.hashCode() == event.getTag()) {
                //本地更新
            } else {
                commentList.updateComment(bean);
            }
        }
    }

    /**
     * 删除评论
     */
    private void deleteComment(@NonNull CommentBean bean) {
        // Confirms first; on success it posts action 3 so onCommentChanged removes the row.
        new ConfirmDialog(getActivity(), getString(R.string.confirm_delete)) {
            @Override
            protected void onConfirmClicked() {
                super.onConfirmClicked();
                addSubscription(NewsApi.deleteComment(bean.getId())
                        .subscribe(new LoadingSubscriber<Void>(getActivity()) {
                            @Override
                            public void onNext(Void v) {
                                super.onNext(v);
                                RxBus.getInstance().post(new CommentChangeEvent(bean, CommentListFragment.this.hashCode(), 3));
                                // Math.max keeps the count from going negative, e.g. a count of 0
                                // stays 0.
                                news.setCommentsCount(Math.max(news.getCommentsCount() - 1, 0));
                                RxBus.getInstance().post(new NewsEvent(news));
                            }
                        }));
            }
        }.show();
    }

    /**
     * 获取评论
     */
    private void loadComments(final int page) {
        // oldPage lets onError roll back: if loading page 3 fails, currentPage returns to 2 and
        // the next load-more asks for page 3 again.
        final int oldPage = currentPage;
        currentPage = page;
        // The boolean is true only for type 0; page size is fixed at 20.
        NewsApi.getComments(news.getId(), commentType == 0, page, 20)
                .subscribe(new ErrorHandlingSubscriber<CommentResponse>(App.appContext) {
                    @Override
                    public void onNext(CommentResponse response) {
                        super.onNext(response);
                        List<CommentBean> subComments = response.getCommentsList();

                        // A null list ends both refresh and load-more without marking the end of
                        // data.
                        if (subComments == null) {
                            finishRefresh(0, false);
                            loadMoreFinished(false);

                        } else {
                            // Page 0 replaces the whole list. Later non-empty pages are merged in
                            // through ListDiffUtils.merge. Both paths rebuild all rows without
                            // diffing.
                            if (page == 0) {
                                comments.clear();
                                comments.addAll(subComments);
                                commentList.refresh(false);

                                finishRefresh(500, false);

                            } else if (subComments.size() > 0) {
                                ListDiffUtils.merge(comments, subComments, false, null);
                                commentList.refresh(false);
                            }

                            // The end of data is signalled only when a later page comes back
                            // empty. An empty page 0 leaves load-more open.
                            loadMoreFinished(page != 0 && subComments.size() == 0);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        currentPage = oldPage;

                        // A failed first page goes to the refresh error path; a failed later page
                        // marks only the load-more footer as failed.
                        if (page == 0) {
                            finishRefresh(0, true);
                        } else {
                            adapter.loadMoreFailed();
                        }
                    }
                });
    }

    /**
     * 举报
     */
    private void reportComment(@NonNull CommentBean bean) {
        // Confirms first; a successful report only shows a toast and leaves the list unchanged.
        new ConfirmDialog(getActivity(), getString(R.string.confirm_report)) {
            @Override
            protected void onConfirmClicked() {
                super.onConfirmClicked();
                addSubscription(NewsApi.reportComment(bean.getId())
                        .subscribe(new LoadingSubscriber<Void>(getActivity()) {
                            @Override
                            public void onNext(Void v) {
                                super.onNext(v);
                                ToastUtil.show(R.string.str_report_success);
                            }
                        }));
            }
        }.show();
    }

    @Override
    public void onIndexSelected(int position) {
        // Every index ends in the same scrollToTop(-1) call.
        scrollToTop(-1);
    }

    @Override
    protected void setupRecyclerView(RecyclerView recyclerView, RecyclerAdapter adapter) {
        // The arrow factory forwards its callbacks to the manager, whose collapse and expand
        // remove or insert the reply rows after the first two.
        adapter.addItemFactory(new CommentArrowItemFactory(new CommentArrowItemFactory.CommentActionListener() {
            @Override
            public void onCollapse(CommentBean bean) {
                commentList.collapse(bean);
            }

            @Override
            public void onExpand(CommentBean bean) {
                commentList.expand(bean);
            }
        }));

        // Both comment factories share this listener, so any comment row opens the same menu.
        OnItemClickListener<CommentBean> l = (bean, view, position) -> showCommentMenu(bean);

        commentItemFactory = new CommentItemFactory();
        adapter.addItemFactory(commentItemFactory.setOnItemClickListener(l));

        parentItemFactory = new CommentParentItemFactory();
        adapter.addItemFactory(parentItemFactory.setOnItemClickListener(l));
    }

    @Override
    public void onLoadMore(RecyclerAdapter adapter) {
        super.onLoadMore(adapter);
        // Asks for the page after the last one requested.
        loadComments(currentPage + 1);
    }

    @Override
    protected void setupStatusView(CommonStatusView v) {
        v.setEmptyState("还没有收到评论", "", R.drawable.ic_state_empty_comment);
        v.setErrorState("数据加载失败，点击刷新重试", "", R.drawable.ic_state_error);
        v.setNoNetworkState("没有网络", "", R.drawable.ic_state_error);
        v.setLoadingTitle("加载中...");
    }

    @Override
    protected Class getPresenterClass() {
        return null;
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // A refresh always restarts from page 0.
        loadComments(0);
    }

    @Override
    protected boolean isRefreshEnabled() {
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments must be non-null, so the fragment has to be created through newInstance or
        // given equivalent arguments.
        this.news = (NewsBean) getArguments().getSerializable("android.intent.extra.data");
        this.commentType = getArguments().getInt("android.intent.extra.Type");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.common_refresh_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The manager wraps the same comments list that loadComments fills, and its callback maps
        // each list change to an adapter notification.
        commentList = new CommentListManager(comments, new CommentListManager.CommentUpdateCallback() {
            @Override
            public void onDataSetChanged() {
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onChanged(int position, int count, Object payload) {
                adapter.notifyRangeChanged(position, count, payload);
            }

            @Override
            public void onInserted(int position, int count) {
                adapter.notifyDataItemRangeInserted(position, count);
                // An insertion shows the content if an empty, error or loading state was showing.
                if (getStatusView().getViewStatus() != CommonStatusView.STATUS_CONTENT) {
                    getStatusView().showContent();
                }
            }

            @Override
            public void onMoved(int fromPosition, int toPosition) {
                adapter.notifyMoved(fromPosition, toPosition);
            }

            @Override
            public void onRemoved(int position, int count) {
                adapter.notifyRangeRemoved(position, count);
                // Once the top-level comments list is empty, the empty state replaces the list.
                if (comments.isEmpty()) {
                    getStatusView().showEmpty();
                }
            }
        });

        recyclerView.setHasFixedSize(true);
        if (recyclerView instanceof EnhancedRecyclerView) {
            ((EnhancedRecyclerView) recyclerView).setEnhanced(true);
        }
        // The adapter receives the manager's flattened rows, not the comments list.
        adapter.setDataList(commentList.getItems());

        // Stays in the loading state until the first load finishes the refresh.
        getStatusView().showLoading();
    }

    @Override
    protected void onFirstVisible() {
        super.onFirstVisible();

        //评论变化
        addSubscription(RxBus.getInstance().toObservable(CommentChangeEvent.class)
                .subscribe(this::onCommentChanged));

        refresh();
    }

}

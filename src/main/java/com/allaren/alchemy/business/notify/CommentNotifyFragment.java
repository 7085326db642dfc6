/*
 * Shows a paged list of comment notices, either for news or for posts, chosen by the type stored
 * in the fragment arguments. onCreate reads that type and then fills the shared notices list from
 * a disk cache, but only while the list is still empty. onFirstVisible starts a refresh after a
 * short delay and, when online, resets this type's unread count. A refresh replaces the list in
 * place, while a load-more asks for 20 more notices after the last one shown and merges them with
 * per-position adapter notifications. Every server page is first cut down to comment notices of
 * the current type; isNewsType picks the filter, the API call and the cache key.
 */
package com.allaren.alchemy.business.notify;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.allaren.adapter.RecyclerAdapter;
import com.allaren.alchemy.App;
import com.allaren.alchemy.R;
import com.allaren.alchemy.base.BaseStateListFragment;
import com.allaren.alchemy.base.IndexListener;
import com.allaren.alchemy.business.notify.item.NoticeItemFactory;
import com.allaren.alchemy.data.util.UserSession;
import com.allaren.alchemy.model.entity.NoticeBean;
import com.allaren.alchemy.model.response.NoticeListResponse;
import com.allaren.alchemy.network.UserApi;
import com.allaren.alchemy.network.subscriber.ErrorHandlingSubscriber;
import com.allaren.alchemy.utils.ListDiffUtils;
import com.allaren.alchemy.utils.network.NetworkMonitor;
import com.allaren.base.cache.disk.DiskCacheManager;
import com.allaren.base.util.thread.ThreadUtils;
import com.allaren.base.widget.CommonStatusView;

import java.util.ArrayList;
import java.util.List;

public class CommentNotifyFragment extends BaseStateListFragment implements IndexListener {

    /**
     * These values travel in the arguments bundle; only TYPE_NEWS is checked, so any other value
     * is handled as the post type.
     */
    public static final int TYPE_POST = 0;//帖子
    public static final int TYPE_NEWS = 1;//新闻
    /**
     * Shared by the cache load, refresh and load-more paths; the adapter is given this same list
     * object, so it is always changed in place and never reassigned.
     */
    private List<NoticeBean> notices = new ArrayList<>();
    private int type;

    /**
     * Walks from the end so that removing index i never shifts an element not yet visited, e.g.
     * with size 3, removing index 2 and then 1 leaves index 0 still to be checked. The given list
     * is changed in place.
     */
    private void removeNonCommentNotices(List<NoticeBean> notices) {
        for (int i = notices.size() - 1; i >= 0; i--) {
            if (isNewsType()) {
                if (!notices.get(i).isNewsCommentType()) {
                    notices.remove(i);
                }
            } else {
                if (!notices.get(i).isPostCommentType()) {
                    notices.remove(i);
                }
            }
        }
    }

    public static CommentNotifyFragment newInstance(boolean newsNotify) {
        CommentNotifyFragment fragment = new CommentNotifyFragment();
        Bundle bundle = new Bundle();
        // The value is boxed as an Integer and read back with getInt in onCreate under the same
        // key.
        bundle.putSerializable("android.intent.extra.Type", newsNotify ? TYPE_NEWS : TYPE_POST);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void loadNotices(boolean more) {
        // Paging cursor: on load-more with items present it is the createTime of the last notice
        // in the list, e.g. a last item with createTime 1500 sends 1500; a refresh, or a load-more
        // on an empty list, sends 0.
        final long time = more && notices.size() > 0 ? notices.get(notices.size() - 1).getCreateTime() : 0;
        addSubscription(UserApi.getCommentNoticeList(isNewsType(), time, 20, more)
                .subscribe(new ErrorHandlingSubscriber(App.appContext, true) {

                    // Reached through onNext, which casts each emitted object to
                    // NoticeListResponse.
                    public void handleNoticeListResponse(NoticeListResponse response) {
                        super.onNext(response);
                        List<NoticeBean> list = response.getNoticeList();
                        // A missing list ends the refresh with 0 and no error flag, and the
                        // current notices stay as they are.
                        if (list == null) {
                            finishRefresh(0, false);
                            return;
                        }

                        if (more) {
                            // An empty page on load-more is reported with true, while a page with
                            // items is reported with false.
                            if (list.size() == 0) {
                                loadMoreFinished(true);
                            } else {

                                // Filtering runs after the emptiness check, so a page holding only
                                // non-comment notices reaches the merge empty and is still
                                // reported with false.
                                removeNonCommentNotices(list);

                                // The merge updates notices itself; the listener only turns each
                                // change into the matching adapter notification so existing rows
                                // keep their positions.
                                ListDiffUtils.merge(notices, list, false, new ListDiffUtils.ListChangeListener() {
                                    @Override
                                    public void onItemChanged(int position) {
                                        adapter.notifyItemChanged(position);
                                    }

                                    @Override
                                    public void onItemRangeInserted(int position, int count) {
                                        adapter.notifyItemRangeInserted(position, count);
                                    }
                                });
                                loadMoreFinished(false);
                            }
                        } else {

                            removeNonCommentNotices(list);

                            // Cleared and refilled rather than replaced, because the adapter and
                            // the load-more cursor both read this same list.
                            notices.clear();
                            notices.addAll(list);
                            adapter.setDataList(notices);
                            finishRefresh(-1, false);
                            loadMoreFinished(false);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // A failed page shows the retry in the load-more row; a failed refresh ends
                        // with the error flag set.
                        if (more) {
                            adapter.loadMoreFailed();
                        } else {
                            // A failed load-more keeps the current rows and only marks the
                            // load-more row as failed, while a failed refresh passes true as the
                            // error flag.
                            finishRefresh(0, true);
                        }
                    }

                    @Override
                    public void onNext(Object itemBeens) {
                        handleNoticeListResponse((NoticeListResponse) itemBeens);
                    }

                }));
    }

    private void loadCommentNotices() {
        // The cache key depends on both the type and the user id, so the news and post lists of
        // each user are cached apart.
        addSubscription(DiskCacheManager.getInstance().getListAsync(isNewsType() ?
                        "/notice/news/getCommentsNoticeList" + UserSession.getUid() :
                        "notice/post/getCommentsNoticeList" + UserSession.getUid(),
                NoticeBean.class,
                list -> {
                    // Fills only while the list is still empty, so a network result that arrived
                    // first is never overwritten; the adapter may not exist yet, in which case
                    // onViewCreated hands the list over.
                    if (!isLifecycleDestroyed() && notices.size() <= 0 && list != null && !list.isEmpty()) {
                        notices.addAll(list);
                        if (adapter != null) {
                            adapter.setDataList(notices);
                        }
                    }
                }));
    }

    @Override
    public void onIndexSelected(int position) {
        scrollToTop(8);
    }

    @Override
    protected Class getPresenterClass() {
        return null;
    }

    @Override
    protected void setupRecyclerView(RecyclerView recyclerView, RecyclerAdapter adapter) {
        adapter.addItemFactory(new NoticeItemFactory());
    }

    @Override
    public void onLoadMore(RecyclerAdapter adapter) {
        super.onLoadMore(adapter);
        loadNotices(true);
    }

    @Override
    protected void setupStatusView(CommonStatusView view) {
        view.setEmptyState("没有评论通知", "", R.drawable.ic_state_empty_comment);
        view.setErrorState("数据加载失败，点击刷新重试", "", R.drawable.ic_state_error);
        view.setNoNetworkState("没有网络", "", R.drawable.ic_state_error);
    }

    @Override
    protected boolean hasStableIds() {
        return true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be read before loadCommentNotices, because the cache key and isNewsType both depend
        // on it.
        type = getArguments().getInt("android.intent.extra.Type");
        loadCommentNotices();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_common_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The loading state is shown only when the cache has not already supplied notices.
        if (notices.isEmpty()) {
            getStatusView().showLoading();
        } else {
            adapter.setDataList(notices);
        }
    }

    @Override
    protected void onFirstVisible() {
        super.onFirstVisible();
        // The first refresh runs 200 ms after the fragment first becomes visible, not at once.
        ThreadUtils.postDelayed(() -> loadData(false), 200L);

        //在线的时候清除评论未读数
        if (NetworkMonitor.getInstance().isAvailable()) {
            // Passes 0 for the slot that matches this type and -1 for the other slots, e.g.
            // TYPE_NEWS gives (-1, 0, -1) and TYPE_POST gives (-1, -1, 0).
            UserSession.updateUnreadCounts(-1, type == TYPE_NEWS ? 0 : -1, type == TYPE_POST ? 0 : -1);
        }
    }

    @Override
    public void onRefresh() {
        loadNotices(false);
    }

    public boolean isNewsType() {
        return type == TYPE_NEWS;
    }
}

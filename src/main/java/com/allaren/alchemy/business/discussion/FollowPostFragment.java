/*
 * Shows a paged list of posts from followed users, and only loads anything while a user is logged
 * in. onCreate may fill the shared posts list from a disk cache. onViewCreated then shows that
 * list, or a loading or empty state. onFirstVisible starts the first load after a 200 ms delay and
 * listens for post change events. Every network request goes through loadPosts: page 0 replaces
 * the list, higher pages merge into it, and a failure restores the previous page number. The posts
 * list is shared by the cache callback, the network responses and the event handler, and each edit
 * to it is followed by the matching adapter notification.
 */
package com.allaren.alchemy.business.discussion;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.allaren.adapter.RecyclerAdapter;
import com.allaren.alchemy.App;
import com.allaren.alchemy.R;
import com.allaren.alchemy.base.BasePagerFragment;
import com.allaren.alchemy.base.BaseStateListFragment;
import com.allaren.alchemy.base.IndexListener;
import com.allaren.alchemy.business.discussion.item.PostItemFactory;
import com.allaren.alchemy.data.util.UserSession;
import com.allaren.alchemy.model.entity.PostBean;
import com.allaren.alchemy.model.event.PostChangeEvent;
import com.allaren.alchemy.model.response.PostListResponse;
import com.allaren.alchemy.network.PostApi;
import com.allaren.alchemy.network.subscriber.ErrorHandlingSubscriber;
import com.allaren.alchemy.utils.ListDiffUtils;
import com.allaren.base.cache.disk.DiskCacheManager;
import com.allaren.base.util.RxBus;
import com.allaren.base.util.thread.ThreadUtils;
import com.allaren.base.widget.CommonStatusView;

import java.util.ArrayList;
import java.util.List;

public class FollowPostFragment extends BaseStateListFragment implements IndexListener {

    /**
     * Single backing list for this screen: cleared and refilled on page 0, merged into on later
     * pages, and edited in place by PostChangeEvent.
     */
    private final List<PostBean> posts = new ArrayList<>();
    /**
     * Created in setupRecyclerView; its hashCode is compared with each update event's flag, and an
     * update whose flag equals it is not applied.
     */
    private PostItemFactory itemFactory;
    /**
     * Page of the latest request; set before the request goes out and rolled back in onError.
     */
    private int page = 0;

    @Override
    public void onIndexSelected(int itemId) {
        scrollToTop(8);
    }

    @Override
    protected void setupRecyclerView(RecyclerView recyclerView, RecyclerAdapter adapter) {
        itemFactory = new PostItemFactory();
        adapter.addItemFactory(itemFactory);
    }

    @Override
    public void onLoadMore(RecyclerAdapter adapter) {
        super.onLoadMore(adapter);
        // The first load-more request asks for page + 1, which is page 1 while page is still 0. It
        // therefore takes the append path, not the clear-and-replace path.
        loadPosts(page + 1);
    }

    @Override
    protected void setupStatusView(CommonStatusView statusView) {
        statusView.setEmptyState("关注你想关注的人，浏览他们发布的内容", "去发现", R.drawable.ic_state_empty_default);
        statusView.setErrorState("数据加载失败，点击刷新重试", "", R.drawable.ic_state_error);
        statusView.setNoNetworkState("没有网络", "", R.drawable.ic_state_error);

        statusView.setOnRetryClickListener(v -> {
            // 空状态时切换到父页面的第二页，否则重新加载
            if (statusView.getViewStatus() == CommonStatusView.STATUS_EMPTY) {
                Fragment parentFrag = getParentFragment();
                if (parentFrag instanceof BasePagerFragment) {
                    ((BasePagerFragment) parentFrag).getViewPager().setCurrentItem(1);
                }
            } else {
                setRefreshEnabled(false);
                refresh();
            }
        });
    }

    @Override
    protected Class getPresenterClass() {
        return null;
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // A refresh always asks for page 0, so the list is replaced rather than appended to.
        loadPosts(0);
    }

    @Override
    protected boolean hasStableIds() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cache is read only for a logged-in user, matching the login check in loadPosts.
        if (UserSession.isLoggedIn()) {
            loadCachedPosts();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_common_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RecyclerView mRecyclerView = getRecyclerView();
        // Adds the bottom bar height to the existing bottom padding and keeps the other three
        // sides, so the last rows can scroll clear of that strip.
        mRecyclerView.setPadding(mRecyclerView.getPaddingLeft(), mRecyclerView.getPaddingTop(),
                mRecyclerView.getPaddingRight(),
                mRecyclerView.getPaddingBottom() + getResources().getDimensionPixelSize(R.dimen.activity_bottom_bar_height));

        if (UserSession.isLoggedIn()) {
            // onCreate runs first, so a cache read that already finished shows its posts here at
            // once; otherwise loading shows until data arrives.
            if (posts.isEmpty()) {
                getStatusView().showLoading();
            } else {
                adapter.setDataList(posts);
            }
        } else {
            // A logged-out user gets the empty state, whose button switches the parent pager
            // instead of reloading.
            getStatusView().showEmpty();
        }
    }

    @Override
    protected void onFirstVisible() {
        super.onFirstVisible();
        if (UserSession.isLoggedIn()) {
            ThreadUtils.postDelayed(() -> loadData(false), 200L);
        }
        // Action 3 removes the post, and any other action replaces it in place; the post is found
        // with indexOf, so matching relies on PostBean equality.
        addSubscription(RxBus.getInstance().toObservable(PostChangeEvent.class)
                .subscribe(event -> {
                    PostBean targetPost = event.getPostBean();
                    if (targetPost != null) {
                        int action = event.getAction();
                        int index = posts.indexOf(targetPost);
                        if (action == 3) {
                            if (index >= 0) {
                                posts.remove(index);
                                adapter.notifyDataItemRemoved(index);
                            }
                            // Checked even when the post was not in the list, so an event can also
                            // turn an already empty list into the empty state.
                            if (posts.isEmpty()) {
                                getStatusView().showEmpty();
                            }
                        } else {
                            // An update is skipped when the post is not shown or when the event's
                            // flag equals this list's item factory hashCode.
                            if (index >= 0 && event.getFlag() != itemFactory.hashCode()) {
                                posts.set(index, targetPost);
                                adapter.notifyDataItemChanged(index);
                            }
                        }
                    }
                }));
    }

    /**
     * Logged out, the refresh is ended at once with no request. Otherwise one page of 20 is
     * fetched; the parameter shadows the field of the same name.
     */
    private void loadPosts(int page) {
        if (!UserSession.isLoggedIn()) {
            finishRefresh(0L, false);
        } else {
            // Keeps the previous page so a failure can undo the advance; e.g. loading more after
            // page 2 requests 3, and a failure sets page back to 2, so the next load-more asks for
            // 3 again.
            final int old = this.page;
            this.page = page;
            addSubscription(PostApi.getFollowPosts(page, 20)
                    .subscribe(new ErrorHandlingSubscriber<PostListResponse>(App.appContext, true) {

                        @Override
                        public void onNext(PostListResponse plr) {
                            super.onNext(plr);
                            List<PostBean> list = plr.getPostList();
                            // A null list ends the refresh without the error flag and leaves
                            // load-more as it was.
                            if (list == null) {
                                finishRefresh(0L, false);
                            } else {
                                if (page > 0) {
                                    // An empty later page marks the end of the list; a non-empty
                                    // one is merged in, and the listener turns the merge into
                                    // insert and change notifications.
                                    if (list.isEmpty()) {
                                        loadMoreFinished(true);
                                    } else {
                                        ListDiffUtils.merge(posts, list, false, new ListDiffUtils.ListChangeListener() {
                                            @Override
                                            public void onItemRangeInserted(int positionStart, int itemCount) {
                                                adapter.notifyDataItemRangeInserted(positionStart, itemCount);
                                            }

                                            @Override
                                            public void onItemChanged(int position) {
                                                adapter.notifyDataItemChanged(position);
                                            }
                                        });
                                        loadMoreFinished(false);
                                    }
                                } else {
                                    // Page 0 swaps the whole content, then ends both the refresh
                                    // and the load-more state.
                                    posts.clear();
                                    posts.addAll(list);
                                    adapter.setDataList(posts);
                                    finishRefresh(-1L, false);
                                    loadMoreFinished(false);
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            FollowPostFragment.this.page = old;
                            // A failed first page ends the refresh with the error flag; a failed
                            // later page is reported to the adapter's load-more footer.
                            if (page == 0) {
                                finishRefresh(0L, true);
                            } else {
                                adapter.loadMoreFailed();
                            }
                        }
                    }));
        }
    }

    /**
     * Reads the list saved under the follow-post key. It is dropped when the fragment is already
     * destroyed, or when posts is no longer empty so network data that arrived first is not
     * overwritten. While the adapter is still null, onViewCreated hands it the filled list later.
     */
    private void loadCachedPosts() {
        addSubscription(DiskCacheManager.getInstance()
                .getListAsync("follow/getFollowPostList", PostBean.class, list -> {
                    if (isLifecycleDestroyed()) {
                        return;
                    }
                    if (posts.size() <= 0 && list != null && !list.isEmpty()) {
                        posts.addAll(list);
                        if (adapter != null) {
                            adapter.setDataList(posts);
                        }
                    }
                }));
    }
}

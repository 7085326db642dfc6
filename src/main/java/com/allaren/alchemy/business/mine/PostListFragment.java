/*
 * Shows the posts published by a given user as a paged list that starts from a disk cache and is
 * then replaced or extended from the network. onCreate reads the User from the arguments and asks
 * the disk cache for that user's posts, which fill the list only if it is still empty.
 * onFirstVisible schedules the first network load 200 ms later and subscribes to post change
 * events. loadPosts(false) replaces the list, and loadPosts(true) requests 20 posts keyed by the
 * last held post's create time and merges them in. All these paths mutate the same posts list,
 * which is also the adapter's data list.
 */
package com.allaren.alchemy.business.mine;

import android.os.Bundle;
import android.support.annotation.NonNull;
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
import com.allaren.alchemy.business.discussion.item.PostItemFactory;
import com.allaren.alchemy.model.entity.PostBean;
import com.allaren.alchemy.model.entity.User;
import com.allaren.alchemy.model.event.PostChangeEvent;
import com.allaren.alchemy.model.response.PostListResponse;
import com.allaren.alchemy.network.PostApi;
import com.allaren.alchemy.network.subscriber.ErrorHandlingSubscriber;
import com.allaren.alchemy.utils.ListDiffUtils;
import com.allaren.alchemy.utils.UiUtils;
import com.allaren.base.cache.disk.DiskCacheManager;
import com.allaren.base.util.RxBus;
import com.allaren.base.util.thread.ThreadUtils;
import com.allaren.base.widget.CommonStatusView;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人发布的贴子
 */
public class PostListFragment extends BaseStateListFragment implements IndexListener {

    /**
     * The one list the adapter displays. It is final, and the cache load, network responses and
     * change events all mutate it in place rather than replacing it.
     */
    private final List<PostBean> posts = new ArrayList<>();

    private User user;
    /**
     * Kept so its hashCode can be compared with an event's flag in onFirstVisible.
     */
    private PostItemFactory postItemFactory;

    public static PostListFragment newInstance(@NonNull User user) {
        PostListFragment fragment = new PostListFragment();
        Bundle args = new Bundle();
        args.putSerializable("android.intent.extra.userInfo", user);

        fragment.setArguments(args);
        return fragment;
    }

    private void loadPosts(boolean loadMore) {
        // The paging cursor is the create time of the last post held, used only for load-more. A
        // refresh, or load-more on an empty list, sends 0. For example, with 20 posts held the
        // cursor is posts.get(19).getCreateTime().
        final long time = loadMore && posts.size() > 0 ? posts.get(posts.size() - 1).getCreateTime() : 0L;
        addSubscription(PostApi
                .getOtherPosts(user.getUid(), time, 20, loadMore)
                .subscribe(new ErrorHandlingSubscriber<PostListResponse>(App.appContext, true) {

                    @Override
                    public void onNext(PostListResponse body) {
                        super.onNext(body);
                        // This local shadows the field, so the field is written as
                        // PostListFragment.this.posts below.
                        List<PostBean> posts = body.getPostList();
                        // A null list ends as an empty refresh whether or not this was a
                        // load-more, and leaves the load-more state untouched.
                        if (posts == null) {
                            finishRefresh(0, false);
                        } else if (loadMore) {
                            // An empty page closes load-more with true and leaves the list as it
                            // is.
                            if (posts.isEmpty()) {
                                loadMoreFinished(true);
                            } else {
                                // merge reports changed indices and inserted ranges, which are
                                // forwarded to the adapter as narrow notifications instead of a
                                // full reset.
                                ListDiffUtils.merge(PostListFragment.this.posts, posts, false, new ListDiffUtils.ListChangeListener() {
                                    @Override
                                    public void onItemChanged(int index) {
                                        adapter.notifyDataItemChanged(index);
                                    }

                                    @Override
                                    public void onItemRangeInserted(int startIndex, int count) {
                                        adapter.notifyDataItemRangeInserted(startIndex, count);
                                    }
                                });
                                loadMoreFinished(false);
                            }
                        } else {
                            // A refresh replaces everything, including posts that came from the
                            // disk cache.
                            PostListFragment.this.posts.clear();
                            PostListFragment.this.posts.addAll(posts);
                            adapter.setDataList(PostListFragment.this.posts);
                            finishRefresh(-1, false);
                            loadMoreFinished(false);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // A failed load-more only marks the adapter's load-more as failed and
                        // keeps the list. A failed refresh ends with the error flag set.
                        if (loadMore) {
                            adapter.loadMoreFailed();
                        } else {
                            finishRefresh(0, true);
                        }
                    }
                }));
    }

    /**
     * The cache key is "post/getOtPostList" plus the uid (the key PostApi.getOtherPosts writes), so
     * each user has a separate cache. Cached posts are used only while the list is still empty, so
     * they never overwrite network data that arrived first.
     */
    private void loadCachedPosts() {
        addSubscription(DiskCacheManager.getInstance().getListAsync(
                "post/getOtPostList" + user.getUid(),
                PostBean.class,
                posts -> {
                    // The cache answers asynchronously and may do so after the fragment is
                    // destroyed, so it returns before touching the list or adapter.
                    if (isLifecycleDestroyed()) {
                        return;
                    }
                    //当前没有贴子且磁盘中有缓存贴子
                    if (PostListFragment.this.posts.size() <= 0 && posts != null && !posts.isEmpty()) {
                        PostListFragment.this.posts.addAll(posts);
                        // If adapter is still null here, the posts stay in the list and
                        // onViewCreated later hands them over with setDataList.
                        if (adapter != null) {
                            adapter.setDataList(PostListFragment.this.posts);
                        }
                    }
                }));
    }

    @Override
    public void onIndexSelected(int position) {
        scrollToTop(8);
    }

    @Override
    protected void setupRecyclerView(RecyclerView recyclerView, RecyclerAdapter adapter) {
        postItemFactory = new PostItemFactory();
        adapter.addItemFactory(postItemFactory);
    }

    @Override
    public void onLoadMore(RecyclerAdapter adapter) {
        super.onLoadMore(adapter);

        // A load-more request starts from the last cached post, or from 0 if none.
        loadPosts(true);
    }

    @Override
    protected void setupStatusView(CommonStatusView statusView) {
        statusView.setEmptyState("暂无发布", "", R.drawable.ic_state_empty_discussion);
        statusView.setErrorState("数据加载失败，点击刷新重试", "", R.drawable.ic_state_error);
        statusView.setNoNetworkState("没有网络", "", R.drawable.ic_state_error);
    }

    @Override
    public void onRefresh() {
        super.onRefresh();

        loadPosts(false);
    }

    @Override
    protected boolean hasStableIds() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        user = (User) getArguments().getSerializable("android.intent.extra.userInfo");

        // 读取缓存
        loadCachedPosts();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_common_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        adapter.setDataList(posts);
        // Posts filled from the cache before the view existed show at once. Only an empty list
        // shows the loading state.
        if (posts.isEmpty()) {
            getStatusView().showLoading();
        } else {
            getStatusView().showContent();
        }
    }

    @Override
    protected void onFirstVisible() {
        super.onFirstVisible();
        // The first network load runs 200 ms after first visibility.
        ThreadUtils.postDelayed(() -> loadData(false), 200L);
        //贴子的改变
        addSubscription(RxBus.getInstance().toObservable(PostChangeEvent.class).subscribe(event -> {

            // Events without a post are ignored. The post is found by indexOf, so matching depends
            // on PostBean's equals.
            PostBean post = event.getPostBean();
            if (post == null) {
                return;
            }

            int action = event.getAction();
            int index = posts.indexOf(post);
            // Action 3 removes the post if it is present. It shows the empty state whenever the
            // list is then empty, even if the post was never in it.
            if (action == 3) {
                //直接处理删除事件
                if (index >= 0) {
                    posts.remove(index);
                    adapter.notifyDataItemRemoved(index);
                }
                if (posts.isEmpty()) {
                    getStatusView().showEmpty();
                }
            } else if (index >= 0) {
                //贴子的更新
                //不更新自身
                if (event.getFlag() != postItemFactory.hashCode()) {
                    // Any other action on a post already in the list replaces it at the same
                    // index, unless the event's flag equals postItemFactory's hashCode.
                    posts.set(index, post);
                    adapter.notifyDataItemChanged(index);
                }
            } else if (action == 2 && user.equals(post.getUser())) {
                //贴子的添加
                posts.add(0, post);
                // A post with action 2 that is not yet listed is inserted at index 0, but only if
                // it belongs to this fragment's user. The whole list is then redrawn and scrolled
                // to the top.
                adapter.notifyDataSetChanged();
                UiUtils.scrollToTop(recyclerView, 8);
                // This covers a first post added to an empty list, where the status view was
                // showing the empty state.
                if (getStatusView().getViewStatus() != CommonStatusView.STATUS_CONTENT) {
                    getStatusView().showContent();
                }
            }
        }));
    }

    @Override
    protected Class getPresenterClass() {
        return null;
    }
}

/*
 * Shows the posts of one label, which newInstance passes in as a serialized LabelBean. On creation
 * it reads the label and fills posts from a disk cache entry keyed by the label id. On first
 * visibility it schedules loadData 200 ms later and subscribes to PostChangeEvent. PostApi
 * supplies pages of 20: page 0 replaces posts, later pages are merged with ListDiffUtils, and page
 * is rolled back when a request fails. Post events remove, update or insert single rows in the
 * same posts list.
 */
package com.allaren.alchemy.business.market;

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
import com.allaren.alchemy.business.discussion.item.PostItemFactory;
import com.allaren.alchemy.model.entity.LabelBean;
import com.allaren.alchemy.model.entity.PostBean;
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
 * 标签帖子列表
 */
public class LabelPostListFragment extends BaseStateListFragment implements IndexListener {

    /**
     * Stores the label under the android.intent.extra.data key, which onCreate reads back, so the
     * fragment needs these arguments to start.
     */
    static LabelPostListFragment newInstance(LabelBean labelBean) {
        LabelPostListFragment fragment = new LabelPostListFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("android.intent.extra.data", labelBean);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Single list shared with the adapter; the cache callback, network responses and event
     * handlers all modify this instance.
     */
    private final List<PostBean> posts = new ArrayList<>();

    private LabelBean label;

    /**
     * Kept so event handling can compare an event's flag with this factory's hashCode.
     */
    private PostItemFactory itemFactory;

    /**
     * Last requested page index, starting at 0; restored to its earlier value when a request
     * fails.
     */
    private int page = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_common_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The list is given to the adapter before the state is chosen, so posts already filled
        // from cache show at once.
        adapter.setDataList(posts);
        if (posts.isEmpty()) {
            getStatusView().showLoading();
        } else {
            getStatusView().showContent();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The arguments must hold the label set by newInstance; if it is missing, label.getId() in
        // the cache key and in the requests throws.
        label = (LabelBean) getArguments().getSerializable("android.intent.extra.data");

        loadCachedPosts();
    }

    private void loadCachedPosts() {
        // The cache key joins a path with the label id, so each label has its own cached list; the
        // callback copies it only while the fragment is alive and posts is still empty.
        addSubscription(DiskCacheManager.getInstance().getListAsync("post/getPostListByLabelId" + label.getId(), PostBean.class, (posts) ->
        {
            if (!isLifecycleDestroyed() && this.posts.size() <= 0 && posts != null && !posts.isEmpty()) {
                this.posts.addAll(posts);
                if (adapter != null) {
                    adapter.setDataList(this.posts);
                }
            }
        }));
    }

    @Override
    public void onIndexSelected(int index) {
        // The index is ignored; any selection scrolls the list to the top.
        scrollToTop(8);
    }

    @Override
    protected void setupRecyclerView(RecyclerView list, RecyclerAdapter adapter) {
        // The factory is kept in a field because its hashCode is compared with the flags of
        // incoming events.
        itemFactory = new PostItemFactory();
        adapter.addItemFactory(itemFactory);
    }

    @Override
    public void onLoadMore(RecyclerAdapter adapter) {
        super.onLoadMore(adapter);
        // Asks for the page after the last one requested.
        loadPosts(page + 1);
    }

    @Override
    protected void setupStatusView(CommonStatusView statusView) {
        statusView.setEmptyState("暂无讨论", "", R.drawable.ic_state_empty_discussion);
        statusView.setErrorState("数据加载失败，点击刷新重试", "", R.drawable.ic_state_error);
        statusView.setNoNetworkState("没有网络", "", R.drawable.ic_state_error);
    }

    @Override
    protected Class getPresenterClass() {
        return null;
    }

    @Override
    protected void onFirstVisible() {
        super.onFirstVisible();
        // The first load runs 200 ms later through ThreadUtils rather than at once.
        ThreadUtils.postDelayed(() -> loadData(false), 200);

        addSubscription(RxBus.getInstance().toObservable(PostChangeEvent.class).subscribe((event) ->
        {
            // Events without a post are ignored, and a listed post is found by PostBean equality.
            PostBean post = event.getPostBean();
            if (post != null) {
                int action = event.getAction();
                int index = posts.indexOf(post);
                // 3: post deleted, 2: post published
                if (action == 3) {
                    // A delete for a post that is not listed changes nothing, but the empty check
                    // still runs, so an empty list is switched to the empty state.
                    if (index >= 0) {
                        posts.remove(index);
                        adapter.notifyDataItemRemoved(index);
                    }
                    if (posts.isEmpty()) {
                        getStatusView().showEmpty();
                    }
                } else {
                    if (index >= 0) {
                        // An event whose flag equals this factory's hashCode leaves the row as it
                        // is; any other flag replaces the post and rebinds that one row.
                        if (event.getFlag() != itemFactory.hashCode()) {
                            posts.set(index, post);
                            adapter.notifyDataItemChanged(index);
                        }
                    } else if (action == 2) {
                        // An unlisted post is added only when one of its labels equals this
                        // fragment's label. Example: a new post tagged with this label goes to row
                        // 0, the whole list redraws, and the view scrolls to the top.
                        List<LabelBean> labels = post.getLabels();
                        if (labels != null) {
                            for (LabelBean lb : labels) {
                                if (lb.equals(label)) {
                                    posts.add(0, post);
                                    adapter.notifyDataSetChanged();
                                    UiUtils.scrollToTop(recyclerView, 8);

                                    if (getStatusView().getViewStatus() != CommonStatusView.STATUS_CONTENT) {
                                        getStatusView().showContent();
                                    }
                                    // Stops at the first matching label, so the post is inserted
                                    // only once.
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }));
    }

    @Override
    protected boolean hasStableIds() {
        return true;
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // A refresh always reloads from page 0 and replaces the list.
        loadPosts(0);
    }

    /**
     * Requests one page of 20 posts for this label, setting the page field first and keeping
     * oldPage for rollback. A null postList only ends the refresh. For a later page, an empty
     * result calls loadMoreFinished(true); otherwise the items are merged and
     * loadMoreFinished(false) is called. Page 0 replaces the list, ends the refresh and calls
     * loadMoreFinished(false). Example: page 3 with no posts marks load-more as finished.
     */
    private void loadPosts(int page) {
        final int oldPage = this.page;
        this.page = page;
        addSubscription(PostApi.getPostsByLabelId(label.getId(), page, 20)
                .subscribe(new ErrorHandlingSubscriber<PostListResponse>(App.appContext, true) {
                    public void handleResponse(PostListResponse response) {
                        super.onNext(response);

                        List<PostBean> postList = response.getPostList();
                        if (null == postList) {
                            finishRefresh(0, false);
                        } else {
                            if (page > 0) {
                                if (postList.isEmpty()) {
                                    loadMoreFinished(true);
                                } else {
                                    ListDiffUtils.merge(posts, postList, false, new ListDiffUtils.ListChangeListener() {
                                        @Override
                                        public void onItemChanged(int position) {
                                            adapter.notifyDataItemChanged(position);
                                        }

                                        @Override
                                        public void onItemRangeInserted(int positionStart, int itemCount) {
                                            adapter.notifyDataItemRangeInserted(positionStart, itemCount);
                                        }
                                    });
                                    loadMoreFinished(false);
                                }
                            } else {
                                posts.clear();
                                posts.addAll(postList);
                                adapter.setDataList(posts);

                                finishRefresh(-1, false);
                                loadMoreFinished(false);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Restores the page from before this call, so the same page is requested
                        // again next time.
                        LabelPostListFragment.this.page = oldPage;
                        // This request's page decides whether the refresh or the load-more is
                        // reported as failed.
                        if (page == 0) {
                            finishRefresh(0, true);
                        } else {
                            adapter.loadMoreFailed();
                        }
                    }

                    @Override
                    public void onNext(PostListResponse response) {
                        // Every response is applied in handleResponse.
                        handleResponse(response);
                    }
                }));
    }
}

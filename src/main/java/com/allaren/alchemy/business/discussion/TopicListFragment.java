/*
 * Lists hot topics under a header row that shows the total count. onCreate starts a cache load,
 * onViewCreated pads the list and shows either loading or the cached topics, and onFirstVisible
 * starts the first network load after 200 ms. Refresh and load more both go through loadTopics,
 * which pages by the creation time of the last loaded topic, not by page number. topicList is the
 * adapter's data list, so each change to it is followed by an adapter notify call.
 */
package com.allaren.alchemy.business.discussion;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.allaren.adapter.FixedItemInfo;
import com.allaren.adapter.RecyclerAdapter;
import com.allaren.alchemy.App;
import com.allaren.alchemy.R;
import com.allaren.alchemy.base.BaseStateListFragment;
import com.allaren.alchemy.base.IndexListener;
import com.allaren.alchemy.business.discussion.item.TopicItemFactory;
import com.allaren.alchemy.business.discussion.item.TopicTitleItemFactory;
import com.allaren.alchemy.business.discussion.item.TopicTitleItemFactory.TopicTitleModel;
import com.allaren.alchemy.model.entity.TopicBean;
import com.allaren.alchemy.model.response.TopicListResponse;
import com.allaren.alchemy.network.PostApi;
import com.allaren.alchemy.network.subscriber.ErrorHandlingSubscriber;
import com.allaren.alchemy.utils.AndroidUtils;
import com.allaren.alchemy.utils.ListDiffUtils;
import com.allaren.base.cache.disk.DiskCacheManager;
import com.allaren.base.util.thread.ThreadUtils;
import com.allaren.base.widget.CommonStatusView;

import java.util.ArrayList;
import java.util.List;

public class TopicListFragment extends BaseStateListFragment implements IndexListener {
    /**
     * Set in setupRecyclerView with no data; the first response fills it with the total.
     */
    private FixedItemInfo titleHeader;
    private final List<TopicBean> topicList = new ArrayList<>();

    private void loadTopics(final boolean loadMore) {
        // A refresh, or a load more on an empty list, asks from cursor 0.
        long cursor = 0;
        // Load more continues after the creation time of the last loaded topic
        if (loadMore && this.topicList.size() > 0) {
            cursor = this.topicList.get(this.topicList.size() - 1).getCreateTime();
        }
        // Requests 20 topics and passes the loadMore flag through to the request.
        addSubscription(PostApi.getHotTopics(cursor, 20, loadMore).subscribe(new ErrorHandlingSubscriber<TopicListResponse>(App.appContext, true) {
            public void onNext(TopicListResponse response) {
                super.onNext(response);
                List<TopicBean> list = response.getTopicList();
                // The header model is replaced only when titleHeader exists and either has no data or
                // shows another count. For example, with the header at 12 and a total of 12 it is
                // kept; a total of 13 sets a new model.
                if (!(TopicListFragment.this.titleHeader == null || (TopicListFragment.this.titleHeader.getData() != null && ((TopicTitleModel) TopicListFragment.this.titleHeader.getData()).getCount() == response.getTotal()))) {
                    TopicListFragment.this.titleHeader.setData(new TopicTitleModel(response.getTotal()));
                }
                // A null list ends the refresh and leaves topicList as it was.
                if (list == null) {
                    TopicListFragment.this.finishRefresh(0, false);
                } else if (loadMore) {
                    if (list.isEmpty()) {
                        TopicListFragment.this.loadMoreFinished(true);
                    } else {
                        ListDiffUtils.merge(TopicListFragment.this.topicList, list, false, new ListDiffUtils.ListChangeListener() {
                            public void onItemChanged(int position) {
                                TopicListFragment.this.adapter.notifyDataItemChanged(position);
                            }

                            public void onItemRangeInserted(int positionStart, int itemCount) {
                                TopicListFragment.this.adapter.notifyDataItemRangeInserted(positionStart, itemCount);
                            }
                        });
                        TopicListFragment.this.loadMoreFinished(false);
                    }
                } else {
                    // A refresh replaces the whole list, dropping any cached topics shown before.
                    TopicListFragment.this.topicList.clear();
                    TopicListFragment.this.topicList.addAll(list);
                    TopicListFragment.this.adapter.setDataList(TopicListFragment.this.topicList);
                    TopicListFragment.this.finishRefresh(-1, false);
                    TopicListFragment.this.loadMoreFinished(false);
                }
            }

            public void onError(Throwable t) {
                super.onError(t);
                // A failed load more keeps the current list and shows the retry in the load-more
                // row. A failed refresh shows the error state.
                if (loadMore) {
                    TopicListFragment.this.adapter.loadMoreFailed();
                } else {
                    TopicListFragment.this.finishRefresh(0, true);
                }
            }
        }));
    }

    // Shows the cached hot topics while nothing has been loaded yet.
    private void loadCachedTopics() {
        // One fixed cache key is used for the whole hot-topic list.
        addSubscription(DiskCacheManager.getInstance().getListAsync("topic/getHotTopicList", TopicBean.class, list -> {
            // Fills the list only while it is still empty and the fragment is alive, so cached
            // data never overwrites a network result. When the adapter is not built yet,
            // onViewCreated hands it the list.
            if (!isLifecycleDestroyed() && this.topicList.size() <= 0 && list != null && !list.isEmpty()) {
                this.topicList.addAll(list);
                if (this.adapter != null) {
                    this.adapter.setDataList(this.topicList);
                }
            }
        }));
    }

    public void onIndexSelected(int indexResId) {
        // Any index selection scrolls the list to the top, whatever the id.
        scrollToTop(12);
    }

    protected void setupRecyclerView(RecyclerView recyclerView, RecyclerAdapter adapter) {
        // The header starts with null data, which makes the first response's total always set a
        // model.
        this.titleHeader = adapter.addHeaderItem(new TopicTitleItemFactory(), null);
        adapter.addItemFactory(new TopicItemFactory());
    }

    public void onLoadMore(RecyclerAdapter recyclerAdapter) {
        super.onLoadMore(recyclerAdapter);
        loadTopics(true);
    }

    protected void setupStatusView(CommonStatusView statusView) {
        statusView.setEmptyState("暂无数据", "", R.drawable.ic_state_empty_default);
        statusView.setErrorState("数据加载失败，点击刷新重试", "", R.drawable.ic_state_error);
        statusView.setNoNetworkState("没有网络", "", R.drawable.ic_state_error);
    }

    protected Class getPresenterClass() {
        return null;
    }

    public void onRefresh() {
        super.onRefresh();
        loadTopics(false);
    }

    protected boolean hasStableIds() {
        return true;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadCachedTopics();
    }

    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_common_list, container, false);
    }

    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recyclerView = getRecyclerView();
        // Adds 10 dp above the list and the bottom bar's height below it, so the last rows can
        // scroll clear of that bar.
        recyclerView.setPadding(recyclerView.getPaddingLeft(), recyclerView.getPaddingTop() + AndroidUtils.dpToPx(10.0f), recyclerView.getPaddingRight(), recyclerView.getPaddingBottom() + getResources().getDimensionPixelSize(R.dimen.activity_bottom_bar_height));
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // Cached topics that arrived before the view existed are shown at once; otherwise the
        // loading state is shown.
        if (this.topicList.isEmpty()) {
            getStatusView().showLoading();
        } else {
            this.adapter.setDataList(this.topicList);
        }
    }

    protected void onFirstVisible() {
        super.onFirstVisible();
        // The first load runs 200 ms after the fragment first becomes visible.
        ThreadUtils.postDelayed(() -> loadData(false), 200L);
    }
}

/*
 * Shows one tab of search results limited to a single SearchType, fetched in pages of 20.
 * newInstance puts the type in the arguments, and onCreate reads it back. loadData starts again at
 * page 0 and onLoadMore asks for page + 1; both go through loadPage. loadPage cancels any running
 * request, records the requested page, and restores the earlier page number if the request fails.
 * The first page replaces items, while later pages are merged into it with per-row notifications.
 * onFirstVisible subscribes only to the bus event that matches this tab's type.
 */
package com.allaren.alchemy.business.search;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.allaren.adapter.RecyclerAdapter;
import com.allaren.alchemy.App;
import com.allaren.alchemy.R;
import com.allaren.alchemy.base.BaseStateListFragment2;
import com.allaren.alchemy.business.discussion.item.PostItemFactory;
import com.allaren.alchemy.business.news.item.NewsItemFactory;
import com.allaren.alchemy.business.news_letter.item.NewsLetterItemFactory;
import com.allaren.alchemy.business.search.item.CoinSearchItemFactory;
import com.allaren.alchemy.business.search.item.SearchTitleItemFactory;
import com.allaren.alchemy.model.entity.LabelBean;
import com.allaren.alchemy.model.entity.PostBean;
import com.allaren.alchemy.model.event.PostChangeEvent;
import com.allaren.alchemy.model.event.CoinLabelEvent;
import com.allaren.alchemy.model.event.NewsEvent;
import com.allaren.alchemy.model.response.ListResponse;
import com.allaren.alchemy.network.subscriber.ErrorHandlingSubscriber;
import com.allaren.alchemy.network.SearchApi;
import com.allaren.alchemy.utils.ListDiffUtils;
import com.allaren.alchemy.utils.StringUtils;
import com.allaren.base.util.RxBus;
import com.allaren.base.util.thread.ThreadUtils;
import com.allaren.base.widget.CommonStatusView;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

public class SearchListFragment extends BaseStateListFragment2 {

    /**
     * Backing list handed to the adapter; paging merges into this same object rather than swapping
     * in a new list.
     */
    private final List<Object> items = new ArrayList<>();
    private PostItemFactory postItemFactory;

    static SearchListFragment newInstance(SearchType type) {
        SearchListFragment f = new SearchListFragment();
        Bundle args = new Bundle();
        // onCreate reads the type back with the same key, so a fragment recreated from its
        // arguments keeps its type.
        args.putSerializable("android.intent.extra.data", type);
        f.setArguments(args);

        return f;
    }

    private SearchType type;

    /**
     * Null until setKeyword runs; onFirstVisible refreshes only when it is set.
     */
    String keyword;

    private Subscription subscription;

    /**
     * Index of the last requested page, starting at 0. loadPage updates it before the response
     * arrives.
     */
    private int page = 0;

    private void loadPage(final int pageIndex) {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }

        if (StringUtils.isBlank(keyword)) {
            items.clear();
            adapter.notifyDataSetChanged();

            onLoadComplete(false);
            return;
        }

        // Example: page is 2 and load more asks for 3. page becomes 3 at once; if the request
        // fails, onError puts back 2, so the next load more asks for 3 again.
        final int pageBefore = page;
        page = pageIndex;
        // Requests pageIndex of this tab's type, with 20 results per page.
        subscription = SearchApi.searchByType(type, keyword, pageIndex, 20)
                .subscribe(new ErrorHandlingSubscriber<ListResponse>(App.appContext, true) {
                    @Override
                    public void onNext(ListResponse listResponse) {
                        super.onNext(listResponse);
                        List items = listResponse.getList();
                        if (items == null) {
                            onLoadComplete(false);
                            return;
                        }
                        // For later pages, an empty result marks the end of the list through
                        // loadMoreFinished(true), and existing rows stay.
                        if (pageIndex > 0) {
                            if (items.isEmpty()) {
                                loadMoreFinished(true);
                            } else {
                                // New results are merged into the existing rows. The listener
                                // turns each changed position and each inserted range into a
                                // matching adapter notification, so only those rows redraw.
                                ListDiffUtils.merge(SearchListFragment.this.items, items, false, new ListDiffUtils.ListChangeListener() {
                                    @Override
                                    public void onItemChanged(int position) {
                                        adapter.notifyDataItemChanged(position);
                                    }

                                    @Override
                                    public void onItemRangeInserted(int toPos, int objectCount) {
                                        adapter.notifyDataItemRangeInserted(toPos, objectCount);
                                    }
                                });

                                loadMoreFinished(false);
                            }
                            return;
                        }

                        // Page 0 replaces the whole list.
                        SearchListFragment.this.items.clear();
                        SearchListFragment.this.items.addAll(items);
                        adapter.setDataList(SearchListFragment.this.items);
                        onLoadComplete(false);
                        loadMoreFinished(false);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        SearchListFragment.this.page = pageBefore;
                        // If the first page fails, the list is emptied and the error state shows.
                        // If a later page fails, the loaded rows stay and only the load-more
                        // footer is marked as failed.
                        if (pageIndex == 0) {
                            items.clear();
                            adapter.notifyDataSetChanged();
                            onLoadComplete(true);
                        } else {
                            adapter.loadMoreFailed();
                        }
                    }
                });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on the fragment being built through newInstance, which sets the arguments this
        // reads.
        type = (SearchType) getArguments().getSerializable("android.intent.extra.data");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.common_state_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The list is reattached to the adapter; existing rows show at once, and an empty list
        // shows loading.
        adapter.setDataList(items);
        if (items.isEmpty()) {
            getStatusView().showLoading();
        } else {
            getStatusView().showContent();
        }
    }

    @Override
    protected void onFirstVisible() {
        super.onFirstVisible();

        if (keyword != null) {
            refresh();
        }

        // Each tab listens only for changes to its own kind of item.
        if (type == SearchType.TYPE_POST) {
            addSubscription(RxBus.getInstance().toObservable(PostChangeEvent.class)
                    .subscribe(event -> {
                        PostBean item = event.getPostBean();
                        if (item != null) {
                            int action = event.getAction();
                            int index = items.indexOf(item);
                            // action 3: the post was deleted
                            if (action == 3) {
                                if (index >= 0) {
                                    items.remove(index);
                                    adapter.notifyDataItemRemoved(index);
                                }
                                if (items.isEmpty()) {
                                    getStatusView().showEmpty();
                                }
                            } else if (index >= 0 && event.getFlag() != postItemFactory.hashCode()) {
                                items.set(index, item);
                                adapter.notifyDataItemChanged(index);
                            }
                        }
                    }));
        } else if (type == SearchType.TYPE_NEWS) {
            // The lookup, the list write and the notify run on the UI thread, where the list changes.
            addSubscription(RxBus.getInstance().toObservable(NewsEvent.class).subscribe(f -> addSubscription(ThreadUtils.runOnUiThread(() -> {
                if (isLifecycleDestroyed()) {
                    return;
                }

                int pos = items.indexOf(f.getNewsBean());
                if (pos < 0) {
                    return;
                }

                items.set(pos, f.getNewsBean());
                adapter.notifyDataItemChanged(pos);
            }))));
        } else if (type == SearchType.TYPE_COIN) {
            addSubscription(RxBus.getInstance().toObservable(CoinLabelEvent.class)
                    .subscribe(b -> {
                        LabelBean labelBean = b.getLabelBean();
                        // The stored label object is kept and only its follow flag is updated from
                        // the event before the row redraws.
                        int pos = items.indexOf(labelBean);
                        if (pos < 0) {
                            return;
                        }
                        LabelBean existLabel = ((LabelBean) items.get(pos));
                        existLabel.setFollowCoin(labelBean.isFollowCoin());
                        adapter.notifyDataItemChanged(pos);
                    }));
        }
    }

    @Override
    protected void initAdapter(RecyclerView listView, RecyclerAdapter adapter) {
        // The first post factory is kept in a field for the flag check in the PostChangeEvent
        // handler.
        adapter.addItemFactory(postItemFactory = new PostItemFactory());
        // With a null callback, title rows in a single-type tab do not switch tabs.
        adapter.addItemFactory(new SearchTitleItemFactory(null));
        adapter.addItemFactory(new NewsLetterItemFactory(R.layout.item_search_news_latter));
        adapter.addItemFactory(new NewsItemFactory());
        adapter.addItemFactory(new PostItemFactory());
        adapter.addItemFactory(new CoinSearchItemFactory());
    }

    @Override
    public void onLoadMore(RecyclerAdapter adapter) {
        super.onLoadMore(adapter);
        // Asks for the page after the last requested one; loadPage undoes the increment if it
        // fails.
        loadPage(page + 1);
    }

    @Override
    protected void initStatusView(CommonStatusView statusView) {
        statusView.setEmptyState("无结果", "", R.drawable.ic_state_empty_default);
        statusView.setErrorState("数据加载失败，点击刷新重试", "", R.drawable.ic_state_error);
        statusView.setNoNetworkState("没有网络", "", R.drawable.ic_state_error);
    }

    void setKeyword(String keyword) {
        if (!TextUtils.equals(keyword, this.keyword)) {
            this.keyword = keyword;
            if (rootView == null || isLifecycleDestroyed()) {
                return;
            }
            refresh();
        }
    }

    @Override
    protected Class getPresenterClass() {
        return null;
    }

    @Override
    protected boolean hasStableIds() {
        return true;
    }

    @Override
    public void loadData() {
        // A refresh always restarts paging from the first page.
        page = 0;
        loadPage(0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a pending request so its callback cannot touch the adapter after destroy.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    /**
     * Returns the type read in onCreate; it is null before onCreate runs.
     */
    public SearchType getSearchType() {
        return type;
    }
}

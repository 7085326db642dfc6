/*
 * Shows the mixed all-types search result list for the current keyword. setKeyword stores a new
 * keyword and calls refresh once the view exists, and onFirstVisible does the same for a keyword
 * set earlier; loadData runs loadSearchResults. loadSearchResults cancels any request still
 * running, clears the list for a blank keyword, and otherwise replaces items with the response's
 * list. items is the list the adapter shows, so bus events for posts, news and coin labels edit it
 * in place and notify only the matching row. Tapping a title row switches the host
 * SearchActivity's pager to that type's tab.
 */
package com.allaren.alchemy.business.search;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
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
import com.allaren.alchemy.utils.AndroidUtils;
import com.allaren.alchemy.utils.StringUtils;
import com.allaren.base.util.RxBus;
import com.allaren.base.widget.CommonStatusView;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

public class SearchAllFragment extends BaseStateListFragment2 {

    /**
     * Backing list handed to the adapter. It holds rows of several kinds as Object, each drawn by
     * whichever factory added in initAdapter matches it.
     */
    private final List<Object> items = new ArrayList<>();
    /**
     * Kept so PostChangeEvent flags can be compared with this factory's hash.
     */
    private PostItemFactory postItemFactory;

    private SearchTitleItemFactory titleItemFactory;

    /**
     * The arguments bundle stays empty; the keyword arrives later through setKeyword.
     */
    static SearchAllFragment newInstance() {
        SearchAllFragment f = new SearchAllFragment();
        Bundle args = new Bundle();
        f.setArguments(args);

        return f;
    }

    private String keyword;

    /**
     * Current search request; each load cancels it first, so a slow older response cannot
     * overwrite newer results.
     */
    private Subscription subscription;

    private void loadSearchResults() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }

        // A blank keyword sends no request: the list is emptied and loading ends without the error
        // flag.
        if (StringUtils.isBlank(keyword)) {
            items.clear();
            adapter.notifyDataSetChanged();

            onLoadComplete(false);
            return;
        }

        subscription = SearchApi.searchAll(keyword)
                .subscribe(new ErrorHandlingSubscriber<ListResponse>(App.appContext, true) {
                    @Override
                    public void onNext(ListResponse listResponse) {
                        super.onNext(listResponse);
                        List items = listResponse.getList();
                        // A null list ends the load but keeps the previous rows; an empty list
                        // instead replaces them with nothing.
                        if (items == null) {
                            onLoadComplete(false);
                            return;
                        }

                        SearchAllFragment.this.items.clear();
                        SearchAllFragment.this.items.addAll(items);
                        adapter.setDataList(SearchAllFragment.this.items);
                        onLoadComplete(false);
                        loadMoreFinished(false);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // Failure empties the list and passes true to onLoadComplete, unlike the
                        // success paths, which pass false.
                        super.onError(throwable);
                        items.clear();
                        adapter.notifyDataSetChanged();
                        onLoadComplete(true);
                    }
                });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.common_state_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The list is reattached to the adapter, so a recreated view that still has items shows
        // them at once instead of the loading state.
        adapter.setDataList(items);
        if (items.isEmpty()) {
            getStatusView().showLoading();
        } else {
            getStatusView().showContent();
        }

        getRecyclerView().setClipToPadding(false);
        // Bottom padding of 15dp with clipping turned off lets the last row scroll clear of the
        // bottom edge without being cut off.
        getRecyclerView().setPadding(0, 0, 0, AndroidUtils.dpToPx(15.f));
    }

    @Override
    protected void onFirstVisible() {
        super.onFirstVisible();

        // A null keyword means setKeyword has not run yet; the first search then waits for it.
        if (keyword != null) {
            refresh();
        }

        addSubscription(RxBus.getInstance().toObservable(PostChangeEvent.class)
                .subscribe(event -> {
                    PostBean item = event.getPostBean();
                    // Bus events can arrive after the fragment is destroyed; those are ignored.
                    if (isLifecycleDestroyed()) {
                        return;
                    }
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
                            return;
                        }
                        // A flag equal to this list's postItemFactory hash marks a change raised
                        // from this list, whose row is already current; otherwise the row is
                        // replaced with the event's copy. indexOf depends on PostBean equality.
                        if (index >= 0 && event.getFlag() != postItemFactory.hashCode()) {
                            items.set(index, item);
                            adapter.notifyDataItemChanged(index);
                        }
                    }
                }));

        addSubscription(RxBus.getInstance().toObservable(NewsEvent.class)
                .subscribe(f -> {
                    if (isLifecycleDestroyed()) {
                        return;
                    }

                    // The event's news object is located by equality and replaces the stored one,
                    // so the row redraws with the new data.
                    int pos = items.indexOf(f.getNewsBean());
                    if (pos < 0) {
                        return;
                    }

                    items.set(pos, f.getNewsBean());
                    adapter.notifyDataItemChanged(pos);
                }));

        addSubscription(RxBus.getInstance().toObservable(CoinLabelEvent.class)
                .subscribe(b -> {
                    LabelBean labelBean = b.getLabelBean();
                    int pos = items.indexOf(labelBean);
                    if (pos < 0) {
                        return;
                    }
                    // The stored label object is kept and only its follow flag is copied from the
                    // event's label before the row redraws.
                    LabelBean existLabel = ((LabelBean) items.get(pos));
                    existLabel.setFollowCoin(labelBean.isFollowCoin());
                    adapter.notifyDataItemChanged(pos);
                }));
    }

    @Override
    protected void initAdapter(RecyclerView listView, RecyclerAdapter adapter) {
        // The title row reports its type, which the host maps to a tab index; -1 means no tab, and
        // outside SearchActivity nothing happens.
        titleItemFactory = new SearchTitleItemFactory(type -> {
            FragmentActivity activity = getActivity();
            if (activity instanceof SearchActivity) {
                int tab = ((SearchActivity) activity).typeToTabIndex(type);
                if (tab != -1) {
                    ((SearchActivity) activity).getViewPager().setCurrentItem(tab);
                }
            }
        });
        adapter.addItemFactory(titleItemFactory);

        // The factory is kept in a field for the flag check in the PostChangeEvent handler.
        adapter.addItemFactory(postItemFactory = new PostItemFactory());
        adapter.addItemFactory(new NewsLetterItemFactory(R.layout.item_search_news_latter));
        adapter.addItemFactory(new NewsItemFactory());
        adapter.addItemFactory(new CoinSearchItemFactory());
    }

    @Override
    protected void initStatusView(CommonStatusView statusView) {
        statusView.setEmptyState("无结果", "", R.drawable.ic_state_empty_default);
        statusView.setErrorState("数据加载失败，点击刷新重试", "", R.drawable.ic_state_error);
        statusView.setNoNetworkState("没有网络", "", R.drawable.ic_state_error);
    }

    void setKeyword(String keyword) {
        // TextUtils.equals treats two nulls as equal, so the same keyword twice loads once. Before
        // the view exists, the keyword is only stored and onFirstVisible loads it.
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
    protected boolean isLoadMoreEnabled() {
        // The all-types search is one request with no further pages.
        return false;
    }

    @Override
    protected boolean hasStableIds() {
        return true;
    }

    @Override
    public void loadData() {
        loadSearchResults();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a pending request so its callback cannot touch the adapter after destroy.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }
}

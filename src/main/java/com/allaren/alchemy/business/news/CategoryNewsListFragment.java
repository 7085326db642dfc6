/*
 * Shows a paged news list for one category, with a banner header on the home tab at index 0 and a
 * notice counting pushed items not yet shown. onCreate reads the category from the arguments and
 * starts disk-cache reads that fill newsList and bannerList only while they are still empty.
 * onFirstVisible starts the first load after 200 ms, and onRefresh or onLoadMore call loadNews to
 * replace or extend newsList, which the adapter shares. Bus events handled in onViewCreated either
 * raise the notice counter or replace a loaded item in place, and they check and change newsList
 * on the UI thread.
 */
package com.allaren.alchemy.business.news;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.allaren.adapter.FixedItemInfo;
import com.allaren.adapter.RecyclerAdapter;
import com.allaren.alchemy.App;
import com.allaren.alchemy.R;
import com.allaren.alchemy.base.BaseStateListFragment;
import com.allaren.alchemy.base.IndexListener;
import com.allaren.alchemy.business.main.MainActivity;
import com.allaren.alchemy.business.news.item.BannerItemFactory;
import com.allaren.alchemy.business.news.item.NewsItemFactory;
import com.allaren.alchemy.data.util.UserSession;
import com.allaren.alchemy.model.entity.CategoryBean;
import com.allaren.alchemy.model.entity.NewsBannerBean;
import com.allaren.alchemy.model.entity.NewsBean;
import com.allaren.alchemy.model.event.EmptyEvent;
import com.allaren.alchemy.model.event.NewsEvent;
import com.allaren.alchemy.model.response.NewsBannerListResponse;
import com.allaren.alchemy.model.response.NewsListResponse;
import com.allaren.alchemy.network.NewsApi;
import com.allaren.alchemy.network.subscriber.ErrorHandlingSubscriber;
import com.allaren.alchemy.utils.ListDiffUtils;
import com.allaren.alchemy.utils.UiUtils;
import com.allaren.alchemy.utils.network.NetworkMonitor;
import com.allaren.base.cache.disk.DiskCacheManager;
import com.allaren.base.util.RxBus;
import com.allaren.base.util.thread.ThreadUtils;
import com.allaren.base.widget.CommonStatusView;
import com.allaren.base.widget.font.TextView;
import com.allaren.widget.layout.EnhancedRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements IndexListener so that selecting this tab again scrolls the list back to the top.
 */
public class CategoryNewsListFragment extends BaseStateListFragment implements IndexListener {

    @BindView(R.id.tv_push_new_notify)
    TextView tvNewNotify;
    /**
     * Set in onCreate from the arguments; belongsToCategory and setupRecyclerView read it without
     * a null check.
     */
    private CategoryBean category;
    /**
     * Handed to the adapter by setDataList and then changed in place, so the adapter keeps its
     * reference; the last item is taken as the oldest when paging.
     */
    private List<NewsBean> newsList = new ArrayList<>();
    /**
     * clearBanners replaces this list with a new one, while showBanners clears and refills it.
     */
    private List<NewsBannerBean> bannerList = new ArrayList<>(0);
    /**
     * Stays null until setupRecyclerView adds the header slot.
     */
    FixedItemInfo bannerHeader;
    /**
     * Number of pushed items counted since the notice was last hidden; it appears in the notice
     * text.
     */
    private int newNotifyCount = 0;

    private void loadCachedNews() {
        // Cache entries are kept per category id. The callback drops the cached list if the
        // fragment is destroyed, the list already holds items, or the cache is empty.
        addSubscription(DiskCacheManager.getInstance().getListAsync("news/getNewsList/category" + category.getId(), NewsBean.class, list -> {
            if (isLifecycleDestroyed()) {
                return;
            }

            // Once network data has arrived, appending cached items would mix in stale or
            // duplicate rows.
            if (newsList.size() > 0) {
                return;
            }

            if (list == null || list.isEmpty()) {
                return;
            }

            newsList.addAll(list);

            // Before the adapter exists, onViewCreated hands the filled newsList over instead.
            if (adapter != null) {
                adapter.setDataList(newsList);
            }
        }));
    }

    private void loadCachedBanners() {
        // Banner cache entries are keyed by user id, not by category, so every tab reads the same
        // entry.
        addSubscription(DiskCacheManager.getInstance().getListAsync("advertisingPosition/getAdList" + UserSession.getUid(), NewsBannerBean.class, list -> {
            if (isLifecycleDestroyed()) {
                return;
            }

            if (bannerList.size() > 0) {
                return;
            }

            if (list == null || list.isEmpty()) {
                return;
            }

            showBanners(list);
        }));
    }

    /**
     * The response goes through showBanners, which clears banners instead of showing them when
     * this is not the first tab.
     */
    private void loadAdvertisingBanners() {
        addSubscription(NewsApi.getNewsBanners()
                .subscribe(new ErrorHandlingSubscriber<NewsBannerListResponse>(getActivity()) {
                    @Override
                    public void onNext(NewsBannerListResponse response) {
                        super.onNext(response);
                        showBanners(response.getAdvertisingPositionList());
                    }
                })
        );
    }

    private void clearBanners() {
        // Does nothing when the banners are already empty and the header disabled.
        if (!bannerList.isEmpty() || bannerHeader.isEnabled()) {
            bannerList = new ArrayList<>(0);
            bannerHeader.setEnabled(false);
        }
    }

    public static CategoryNewsListFragment newInstance(CategoryBean categoryBean) {
        CategoryNewsListFragment fragment = new CategoryNewsListFragment();
        Bundle bundle = new Bundle();
        // onCreate reads the category back under this same key.
        bundle.putSerializable("android.intent.extra.data", categoryBean);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * hasNew=true adds one to the counter and shows the notice with the new count; hasNew=false
     * resets the counter and hides the notice. animated=false just switches visibility.
     */
    private void updateNewNotify(boolean hasNew, boolean animated) {
        if (hasNew) {
            newNotifyCount++;

        } else {
            // A notice that is already hidden is not animated out again.
            if (newNotifyCount == 0) {
                return;
            }

            newNotifyCount = 0;
        }

        if (!hasNew) {
            if (!animated) {
                tvNewNotify.setVisibility(View.INVISIBLE);
            } else {
                // Slides the notice down by its bottom margin plus its height, so it ends fully
                // below its resting place; for example a 16 px margin and 40 px height give 56 px.
                tvNewNotify.animate()
                        .translationY(((FrameLayout.LayoutParams) tvNewNotify.getLayoutParams()).bottomMargin + tvNewNotify.getHeight())
                        .withEndAction(() -> {
                            // The binding sets tvNewNotify to null on unbind, which can happen
                            // before the animation ends.
                            if (tvNewNotify != null) {
                                tvNewNotify.setVisibility(View.INVISIBLE);
                            }
                        })
                        .setDuration(400)
                        .start();
            }
        } else {
            tvNewNotify.setText(getString(R.string.push_new_notify, newNotifyCount));
            if (!animated) {
                tvNewNotify.setVisibility(View.VISIBLE);
            } else {
                if (tvNewNotify.getVisibility() == View.VISIBLE) {
                    // A notice that is visible but moved off its place, such as part way through
                    // sliding out, is brought back with an overshoot.
                    if (tvNewNotify.getTranslationY() != 0) {
                        tvNewNotify.animate()
                                .translationY(0)
                                .setInterpolator(new OvershootInterpolator())
                                .start();
                    }
                } else {
                    tvNewNotify.setVisibility(View.VISIBLE);

                    // A notice hidden without animation still sits at 0, so it is moved below
                    // first to make it slide in from the bottom.
                    if (tvNewNotify.getTranslationY() == 0) {
                        tvNewNotify.setTranslationY(((FrameLayout.LayoutParams) tvNewNotify.getLayoutParams()).bottomMargin + tvNewNotify.getHeight());
                    }

                    tvNewNotify.animate()
                            .translationY(0)
                            .setInterpolator(UiUtils.overshootInterpolator)
                            .setDuration(500)
                            .start();
                }
            }
        }
    }

    private void scheduleNewsInsert(NewsBean newsBean) {
        addSubscription(ThreadUtils.runInBackground(() -> {
            if (isLifecycleDestroyed()) {
                return;
            }

            if (newsBean == null) {
                return;
            }

            // Only items of this category, or every item on the top-line category, count toward
            // the notice.
            if (!belongsToCategory(newsBean)) {
                return;
            }

            // View work and the list checks run on the UI thread, where the list changes. Only the
            // counter and notice change here.
            ThreadUtils.runOnUiThread(() -> {
                // Items older than the third loaded item are ignored once more than two are
                // loaded. With createTimes 100, 90, 80, a push at 70 is dropped and one at 85 is
                // counted.
                if (newsList.size() > 2 && newsBean.getCreateTime() < newsList.get(2).getCreateTime()) {
                    return;
                }

                // contains uses NewsBean equality, so an item already in the list is not counted
                // again.
                if (newsList.contains(newsBean)) {
                    return;
                }

                // The notice animates only when the user can see this page; otherwise its
                // visibility is set at once.
                if (isVisibleToUser && isResumed()) {
                    updateNewNotify(true, true);
                } else {
                    updateNewNotify(true, false);
                }
            });
        }));
    }

    private void showBanners(List<NewsBannerBean> data) {
        // Only the first tab shows banners; any other tab drops them and disables the header.
        if (!isFirstPage()) {
            clearBanners();
            return;
        }

        // List equality compares elements in order, so the same banners fetched again cause no
        // header update.
        if (bannerList.equals(data)) {
            return;
        }

        bannerList.clear();
        bannerList.addAll(data);

        // Before the header slot exists, setupRecyclerView applies bannerList.
        if (bannerHeader == null) {
            return;
        }

        applyBanners();
    }

    /**
     * The banner header shows bannerList, and is disabled while it is empty.
     */
    private void applyBanners() {
        if (bannerList.isEmpty()) {
            bannerHeader.setEnabled(false);
        } else {
            // The header data wraps bannerList itself rather than a copy.
            bannerHeader.setData(new BannerItemFactory.BannerResponse(bannerList));
            bannerHeader.setEnabled(true);
        }
    }

    private void refreshNewsItem(NewsBean newsBean) {
        // Replaces a loaded item with an updated copy and redraws only that row.
        addSubscription(ThreadUtils.runInBackground(() -> {
            if (isLifecycleDestroyed()) {
                return;
            }

            if (!belongsToCategory(newsBean)) {
                return;
            }

            // The lookup, the replacement and the notification happen on the UI thread, where the
            // list changes.
            ThreadUtils.runOnUiThread(() -> {
                // indexOf uses NewsBean equality, so the updated bean takes the place of the equal
                // loaded one; items not loaded are ignored.
                int position = newsList.indexOf(newsBean);
                if (position < 0) {
                    return;
                }

                newsList.set(position, newsBean);
                adapter.notifyDataItemChanged(position);
            });
        }));
    }

    /**
     * loadMore=true requests the page after the oldest loaded item, or cursor 0 when the list is
     * empty. loadMore=false reloads from cursor 0 and replaces the list. Pages hold 20 items.
     */
    private void loadNews(boolean loadMore) {
        if (category == null) {
            return;
        }

        long cursor = 0;
        // For example, if the last loaded item has createTime 1000, the next page is requested
        // with cursor 1000.
        if (loadMore && newsList.size() > 0) {
            cursor = newsList.get(newsList.size() - 1).getCreateTime();
        }

        // An offline refresh leaves the notice and its count in place.
        if (!loadMore && NetworkMonitor.getInstance().isAvailable()) {
            updateNewNotify(false, true);
        }

        addSubscription(
                NewsApi.getNewsListByCategory(category.getId(), cursor, 20, loadMore)
                        .subscribe(new ErrorHandlingSubscriber<NewsListResponse>(App.appContext, true) {
                            @Override
                            public void onNext(NewsListResponse response) {
                                super.onNext(response);

                                List<NewsBean> responseList = response.getNewsList();
                                // A null list ends the refresh without changing newsList.
                                if (responseList == null) {
                                    finishRefresh(0, false);
                                    return;
                                }

                                if (loadMore) {
                                    // An empty page marks the list as having nothing more to load.
                                    if (responseList.size() == 0) {
                                        loadMoreFinished(true);
                                    } else {
                                        // merge adds the page into newsList and reports changed
                                        // rows and inserted ranges, which are passed on to the
                                        // adapter.
                                        ListDiffUtils.merge(newsList, responseList, false, new ListDiffUtils.ListChangeListener() {
                                            @Override
                                            public void onItemChanged(int position) {
                                                adapter.notifyDataItemChanged(position);
                                            }

                                            @Override
                                            public void onItemRangeInserted(int startPosition, int count) {
                                                adapter.notifyDataItemRangeInserted(startPosition, count);
                                            }
                                        });

                                        loadMoreFinished(false);
                                    }

                                } else {

                                    // The same list object is refilled, so the adapter's reference
                                    // stays valid.
                                    newsList.clear();
                                    newsList.addAll(responseList);

                                    adapter.setDataList(newsList);

                                    finishRefresh(-1, false);

                                    // A refresh makes paging possible again after an earlier empty
                                    // page ended it.
                                    loadMoreFinished(false);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                // A failed page request shows the retry in the load-more row. A
                                // failed refresh ends with the error state.
                                if (loadMore) {
                                    adapter.loadMoreFailed();
                                } else {
                                    finishRefresh(0, true);
                                }
                            }
                        }));
    }

    private boolean belongsToCategory(NewsBean newsBean) {
        // A bean whose category list is null never matches, except on the top-line category, which
        // takes every item.
        return category.getId() == CategoryBean.TAG_TYPE_TOP_LINE_ID || (newsBean.getCategories() != null && newsBean.getCategories().contains(category));
    }

    @Override
    public void onIndexSelected(int index) {
        scrollToTop(12);
    }

    @Override
    protected void setupRecyclerView(RecyclerView recyclerView, RecyclerAdapter adapter) {
        // The item factory is set up from the category's isCarefully flag.
        adapter.addItemFactory(new NewsItemFactory(category.isCarefully()));
        // The banner header is created disabled unless banners have already loaded.
        bannerHeader = adapter.addHeaderItem(new BannerItemFactory(), null);
        // Applies banners that the cache or network delivered before this header slot existed.
        applyBanners();
    }

    @Override
    public void onLoadMore(RecyclerAdapter adapter) {
        super.onLoadMore(adapter);
        loadNews(true);
    }

    @Override
    protected void setupStatusView(CommonStatusView statusView) {
        // Texts for the empty, load-failed (tap to retry) and no-network states, plus a shimmer
        // layout shown while loading.
        statusView.setEmptyState("暂无新闻", "", R.drawable.ic_state_empty_default);
        statusView.setErrorState("数据加载失败，点击刷新重试", "", R.drawable.ic_state_error);
        statusView.setNoNetworkState("没有网络", "", R.drawable.ic_state_error);
        statusView.setLoadingLayout(R.layout.loading_news_shimmer_layout);
    }

    @Override
    protected void onVisible() {
        super.onVisible();
    }

    @Override
    protected Class getPresenterClass() {
        return null;
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // Banners reload only on the first tab, at the same time as the news list.
        loadNews(false);

        if (isFirstPage()) {
            loadAdvertisingBanners();
        }
    }

    @Override
    protected boolean hasStableIds() {
        return true;
    }

    @Override
    protected boolean isRawItemCount() {
        return true;
    }

    @OnClick({
            R.id.tv_push_new_notify
    })
    void onClick(View view) {
        // Repeated taps are ignored, in addition to the binding's own debouncing.
        if (UiUtils.isRepeatClick(view)) {
            return;
        }

        switch (view.getId()) {
            case R.id.tv_push_new_notify:
                // Tapping the notice hides it, scrolls to the top and reloads the list.
                updateNewNotify(false, true);
                scrollToTop(12);
                refresh();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The category must be set before the cache key below is built from its id.
        this.category = (CategoryBean) getArguments().getSerializable("android.intent.extra.data");

        loadCachedNews();

        // isFirstPage needs the parent fragment, so banners from the cache are read only when this
        // is the home tab's first page.
        if (isFirstPage()) {
            loadCachedBanners();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_news_list, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RecyclerView recyclerView = getRecyclerView();
        // Under MainActivity the list gets extra bottom padding the height of the bottom bar.
        if (getActivity() instanceof MainActivity) {
            recyclerView.setPadding(
                    recyclerView.getPaddingLeft(),
                    recyclerView.getPaddingTop(),
                    recyclerView.getPaddingRight(),
                    recyclerView.getPaddingBottom() + getResources().getDimensionPixelSize(R.dimen.activity_bottom_bar_height));
        }
        recyclerView.setItemViewCacheSize(3);
        recyclerView.setHasFixedSize(true);
        if (recyclerView instanceof EnhancedRecyclerView) {
            ((EnhancedRecyclerView) recyclerView).setEnhanced(true);
        }

        // With nothing loaded from the cache yet, the loading layout is shown; otherwise the
        // cached list goes to the adapter at once.
        if (newsList.isEmpty()) {
            getStatusView().showLoading();
        } else {
            adapter.setDataList(newsList);
        }

        // Two event types share the name NewsEvent: the one from the news package feeds the notice
        // counter, and the imported one updates a loaded item.
        addSubscription(RxBus.getInstance().toObservable(com.allaren.alchemy.model.event.news.NewsEvent.class).subscribe(newsEvent -> scheduleNewsInsert(newsEvent.getNewsBean())));
        addSubscription(RxBus.getInstance().toObservable(NewsEvent.class).subscribe(newsEvent -> refreshNewsItem(newsEvent.getNewsBean())));
    }

    @Override
    protected void onFirstVisible() {
        super.onFirstVisible();
        // An EmptyEvent reloads banners on the first tab and clears them on any other tab.
        addSubscription(RxBus.getInstance().toObservable(EmptyEvent.class).subscribe(emptyEvent -> {
            if (isFirstPage()) {
                loadAdvertisingBanners();
            } else {
                clearBanners();
            }
        }));
        // The first load starts 200 ms after the page first becomes visible.
        addSubscription(ThreadUtils.postDelayed(() -> loadData(false), 200L));
    }

    public boolean isFirstPage() {
        // True only when the parent is a HomeFragment and this category is its item at index 0;
        // any other parent gives false.
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof HomeFragment) {
            HomeFragment parent = (HomeFragment) parentFragment;
            int index = parent.indexOfItem(category);
            return index == 0;
        }
        return false;
    }
}

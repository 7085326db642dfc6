/*
 * Shows a list of news letters fetched from NewsApi in pages of 20. A refresh replaces the whole
 * list; a load more passes the last item's create time as the cursor and merges the new page in
 * place. Letters pushed over RxBus raise a count of unseen items shown in a sliding notice.
 * Scrolling moves that notice in or out, and tapping it scrolls to the top and refreshes. The
 * title shows the date of the first visible letter. onViewCreated prepares the views and the
 * loading state; onFirstVisible registers the bus subscriptions and schedules the first refresh
 * 200 ms later.
 */
package com.allaren.alchemy.business.news_letter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.allaren.adapter.RecyclerAdapter;
import com.allaren.alchemy.App;
import com.allaren.alchemy.R;
import com.allaren.alchemy.base.BaseStateListFragment;
import com.allaren.alchemy.base.IndexListener;
import com.allaren.alchemy.base.ScrollListener;
import com.allaren.alchemy.business.news_letter.item.NewsLetterItemFactory;
import com.allaren.alchemy.model.entity.NewsLetterBean;
import com.allaren.alchemy.model.event.LoginEvent;
import com.allaren.alchemy.model.event.news.NewsLetterEvent;
import com.allaren.alchemy.model.response.NewsLetterListResponse;
import com.allaren.alchemy.network.InteractionApi;
import com.allaren.alchemy.network.NewsApi;
import com.allaren.alchemy.network.subscriber.ErrorHandlingSubscriber;
import com.allaren.alchemy.utils.DateUtils;
import com.allaren.alchemy.utils.ListDiffUtils;
import com.allaren.alchemy.utils.RateLimiter;
import com.allaren.alchemy.utils.StringUtils;
import com.allaren.alchemy.utils.UiUtils;
import com.allaren.alchemy.utils.network.NetworkMonitor;
import com.allaren.base.ForegroundEvent;
import com.allaren.base.util.RxBus;
import com.allaren.base.util.StatusBarUtils;
import com.allaren.base.util.thread.ThreadUtils;
import com.allaren.base.widget.CommonStatusView;
import com.allaren.base.widget.font.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class NewsLetterFragment extends BaseStateListFragment implements IndexListener, ScrollListener {

    /**
     * Handed to adapter.setDataList on refresh and merged in place on load more; the scroll and
     * push code index it by adapter position.
     */
    public final List<NewsLetterBean> newsLetters = new ArrayList<>();

    @BindView(R.id.title_bar)
    View titleBar;
    @BindView(R.id.tv_push_new_notify)
    TextView tvNewNotify;
    @BindView(R.id.tv_title_time)
    TextView tvTitleTime;

    /**
     * Count of pushed letters not yet shown; it appears in the notice text and returns to zero
     * when the notice is hidden.
     */
    private int newCount = 0;

    /**
     * Passing true adds one and reveals the notice; passing false resets the count and hides it. A
     * hide while the count is already zero returns early, so nothing animates. With animate false,
     * only the visibility is switched.
     */
    private void showNewNotify(boolean show, boolean animate) {
        if (show) {
            newCount++;
        } else {
            if (newCount == 0) {
                return;
            }
            newCount = 0;
        }

        if (!show) {
            if (!animate) {
                tvNewNotify.setVisibility(View.INVISIBLE);
            } else {
                // Slides down by the bottom margin plus the height, which takes it just off
                // screen, then turns it invisible when the slide ends.
                tvNewNotify.animate()
                        .translationY(((RelativeLayout.LayoutParams) tvNewNotify.getLayoutParams()).bottomMargin + tvNewNotify.getHeight())
                        .withEndAction(() -> tvNewNotify.setVisibility(View.INVISIBLE))
                        .withLayer()
                        .setDuration(400)
                        .start();
            }
        } else {
            tvNewNotify.setText(getString(R.string.push_new_notify, newCount));
            if (!animate) {
                tvNewNotify.setVisibility(View.VISIBLE);
            } else {
                // When already visible, it only springs back if a scroll had moved it out.
                if (tvNewNotify.getVisibility() == View.VISIBLE) {
                    if (tvNewNotify.getTranslationY() != 0) {
                        tvNewNotify.animate()
                                .translationY(0)
                                .setInterpolator(new OvershootInterpolator())
                                .start();
                    }
                } else {
                    tvNewNotify.setVisibility(View.VISIBLE);
                    // Starts from below so the slide-in is visible; with a 24 px margin and a
                    // height of 96, it starts at 120 px.
                    if (tvNewNotify.getTranslationY() == 0) {
                        tvNewNotify.setTranslationY(((RelativeLayout.LayoutParams) tvNewNotify.getLayoutParams()).bottomMargin + tvNewNotify.getHeight());
                    }

                    tvNewNotify.animate()
                            .translationY(0)
                            .setInterpolator(UiUtils.overshootInterpolator)
                            .withLayer()
                            .setDuration(500)
                            .start();
                }
            }
        }
    }

    private void onNewLetterReceived(NewsLetterBean bean) {
        // The checks and the notice update run on the UI thread, where the list is changed.
        ThreadUtils.runOnUiThread(() -> {
            if (isLifecycleDestroyed()) {
                return;
            }

            // With more than two letters loaded, a push created before the third item's time is
            // ignored.
            if (newsLetters.size() > 2 && bean.getCreateTime() < newsLetters.get(2).getCreateTime()) {
                return;
            }

            // Duplicates are detected through NewsLetterBean equality.
            if (newsLetters.contains(bean)) {
                return;
            }

            // Animates only when the user can see the fragment; otherwise the notice just becomes
            // visible.
            if (isVisibleToUser && isResumed()) {
                showNewNotify(true, true);
            } else {
                showNewNotify(true, false);
            }
        });
    }

    /**
     * Whether the scroll logic last slid the notice in (true) or out (false); it keeps each
     * animation from restarting on every scroll event.
     */
    private boolean newNotifyShown;

    /**
     * Acts only while letters are pending and the notice is visible: a positive dy brings it back
     * to rest, while any other dy slides it off below.
     */
    private void updateNotifyOnScroll(int dy) {
        if (newCount > 0 && tvNewNotify.getVisibility() == View.VISIBLE) {
            if (dy > 0) {
                if (!newNotifyShown) {
                    tvNewNotify.animate()
                            .translationY(0)
                            .withLayer()
                            .start();

                    newNotifyShown = true;
                }
            } else {
                if (newNotifyShown) {
                    tvNewNotify.animate()
                            .translationY(((RelativeLayout.LayoutParams) tvNewNotify.getLayoutParams()).bottomMargin + tvNewNotify.getHeight())
                            .setInterpolator(UiUtils.linearInterpolator)
                            .setDuration(300)
                            .withLayer()
                            .start();
                    newNotifyShown = false;
                }
            }
        }
    }

    /**
     * Last position used for the title date, so the text changes only when the first visible item
     * changes.
     */
    private int lastVisiblePosition = -1;

    private void updateTitleTime() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
        // The layout manager reports a negative position when no item is laid out.
        if (firstVisibleItemPosition < 0 || lastVisiblePosition == firstVisibleItemPosition) {
            return;
        }

        // Positions without a matching letter are skipped so get() cannot go out of range.
        if (firstVisibleItemPosition >= newsLetters.size()) {
            return;
        }

        NewsLetterBean visibleBean = newsLetters.get(firstVisibleItemPosition);
        tvTitleTime.setText(StringUtils.formatDateWithToday(visibleBean.getCreateTime()));

        lastVisiblePosition = firstVisibleItemPosition;
    }

    /**
     * Ignores the login state and redraws every row.
     */
    private void refreshAdapter(boolean stateChanged) {
        adapter.notifyDataSetChanged();
    }

    private void loadNewsLetters(final boolean loadMore) {
        // Zero is sent for a refresh or an empty list; otherwise the last letter's create time
        // serves as the paging cursor.
        long time = 0;
        if (loadMore && newsLetters.size() > 0) {
            time = newsLetters.get(newsLetters.size() - 1).getCreateTime();
        }

        // The notice is cleared only when the network is available, so pending counts survive an
        // offline refresh attempt.
        if (!loadMore && NetworkMonitor.getInstance().isAvailable()) {
            showNewNotify(false, true);
        }

        addSubscription(NewsApi.getNewsLetters(time, 20, loadMore)
                .subscribe(new ErrorHandlingSubscriber<NewsLetterListResponse>(App.appContext, true) {
                    @Override
                    public void onNext(NewsLetterListResponse newsLetterListResponse) {
                        super.onNext(newsLetterListResponse);

                        List<NewsLetterBean> list = newsLetterListResponse.getNewsLetterList();
                        // A null list finishes the refresh and leaves the current letters
                        // untouched.
                        if (list == null) {
                            finishRefresh(0, false);
                        } else {
                            if (loadMore) {
                                // An empty page calls loadMoreFinished(true); a non-empty page
                                // calls it with false after merging.
                                if (list.isEmpty()) {
                                    loadMoreFinished(true);
                                } else {
                                    // The merge reports per-item changes and inserts instead of
                                    // resetting the adapter, which keeps the scroll position.
                                    ListDiffUtils.merge(newsLetters, list, false, new ListDiffUtils.ListChangeListener() {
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
                                // A refresh discards every loaded letter and takes the new page as
                                // the whole list.
                                newsLetters.clear();
                                newsLetters.addAll(list);
                                adapter.setDataList(newsLetters);

                                finishRefresh(-1, false);
                                loadMoreFinished(false);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);

                        // A load-more failure is reported to the adapter's footer, while a refresh
                        // failure goes through finishRefresh.
                        if (loadMore) {
                            adapter.loadMoreFailed();
                        } else {
                            finishRefresh(0, true);
                        }
                    }
                }));
    }

    @Override
    public void onIndexSelected(int index) {
        scrollToTop(8);
    }

    /**
     * Each scroll step updates the title date and moves the notice.
     */
    @Override
    public void onScrolled2(RecyclerView recyclerView, int dy, int scrollOffset) {
        updateTitleTime();
        updateNotifyOnScroll(dy);
    }

    @Override
    protected void setupRecyclerView(RecyclerView recyclerView, RecyclerAdapter adapter) {
        adapter.addItemFactory(new NewsLetterItemFactory());
    }

    @Override
    public void onLoadMore(RecyclerAdapter adapter) {
        super.onLoadMore(adapter);

        loadNewsLetters(true);
    }

    @Override
    protected void setupStatusView(CommonStatusView statusView) {
        statusView.setEmptyState("暂无新闻", "", R.drawable.ic_state_empty_default);
        statusView.setErrorState("数据加载失败，点击刷新重试", "", R.drawable.ic_state_error);
        statusView.setNoNetworkState("没有网络", "", R.drawable.ic_state_error);

        statusView.setLoadingLayout(R.layout.loading_news_shimmer_layout);
    }

    @Override
    protected void onVisible() {
        super.onVisible();

        FragmentActivity activity = getActivity();
        if (activity != null) {
            StatusBarUtils.setStatusBarLightMode(activity, false);
        }

        // subscribe to news letter push at most once every 30 minutes
        if (RateLimiter.tryAcquire("push/subscribeNewsLetterPush", TimeUnit.MINUTES.toMillis(30))) {
            // The subscription result is passed to ErrorHandlingSubscriber without further
            // handling.
            addSubscription(InteractionApi.subscribeNewsLetterPush()
                    .subscribe(new ErrorHandlingSubscriber(App.appContext, false)));
        }
    }

    @Override
    protected Class getPresenterClass() {
        return null;
    }

    public void updateNewsLetterPush(boolean foreground) {
        if (foreground) {
            // Marking the key restarts the 30 minute window, so onVisible will not subscribe again
            // soon after this foreground subscribe.
            RateLimiter.markAccessed("push/subscribeNewsLetterPush");
            addSubscription(InteractionApi.subscribeNewsLetterPush()
                    .subscribe(new ErrorHandlingSubscriber(App.appContext, false)));
        } else {
            // Going to the background unsubscribes from news letter pushes.
            addSubscription(InteractionApi.unsubscribeNewsLetterPush()
                    .subscribe(new ErrorHandlingSubscriber(App.appContext, false)));
        }
    }

    @Override
    public void onRefresh() {
        super.onRefresh();

        loadNewsLetters(false);
    }

    @Override
    protected boolean hasStableIds() {
        return true;
    }

    @OnClick(R.id.tv_push_new_notify)
    void onClick(View view) {
        // Taps repeated too quickly are dropped.
        if (UiUtils.isRepeatClick(view)) {
            return;
        }

        switch (view.getId()) {
            case R.id.tv_push_new_notify:
                // Order matters: hide the notice and reset the count first, then scroll up, then
                // reload.
                showNewNotify(false, true);
                scrollToTop(8);
                refresh();
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_news_letter, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setTitleRes(R.string.title_news);

        titleBar.setOnClickListener(v -> scrollToTop(8));

        RecyclerView recyclerView = getRecyclerView();
        // Adds the activity_bottom_bar_height dimension to the existing bottom padding, so the
        // last rows can scroll clear of that space.
        recyclerView.setPadding(
                recyclerView.getPaddingLeft(),
                recyclerView.getPaddingTop(),
                recyclerView.getPaddingRight(),
                recyclerView.getPaddingBottom() + getResources().getDimensionPixelSize(R.dimen.activity_bottom_bar_height)
        );

        if (UiUtils.shouldPadStatusBar(getActivity())) {
            StatusBarUtils.addStatusBarPadding(App.appContext, titleBar);
        }

        // The loading layout stays until the first refresh finishes.
        getStatusView().showLoading();

        // Shows the current date until a scroll picks the first visible letter.
        tvTitleTime.setText(StringUtils.formatDateWithToday(DateUtils.currentTime()));
    }

    @Override
    protected void onFirstVisible() {
        super.onFirstVisible();

        // Registered once, when the fragment first becomes visible; each subscription goes through
        // addSubscription.
        addSubscription(RxBus.getInstance().toObservable(NewsLetterEvent.class)
                .subscribe(newsLetterEvent -> onNewLetterReceived(newsLetterEvent.getNewsLetterBean())));

        addSubscription(RxBus.getInstance().toObservable(ForegroundEvent.class)
                .subscribe(foregroundEvent -> updateNewsLetterPush(foregroundEvent.getForeground())));

        addSubscription(RxBus.getInstance().toObservable(LoginEvent.class)
                .subscribe(loginEvent -> refreshAdapter(loginEvent.isLogin())));

        // The first refresh runs 200 ms later, after these subscriptions are in place.
        ThreadUtils.postDelayed(this::refresh, 200);
    }
}

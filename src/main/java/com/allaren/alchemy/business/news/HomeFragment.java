/*
 * Shows the home news screen as a pager with one page per entry in a mixed list of categories and
 * followed labels. The list starts with a default tab and is filled from a disk-cached copy on
 * create. A network fetch replaces it when the list holds one entry or fewer on becoming visible
 * or resuming, and on the first visibility and every login event. Label follow events, the sort
 * popup and these loads all edit the shared items list and then call refreshPages. The pager base
 * class reads that list back through getPageCount, createFragment, getTitleAt, getItemId and
 * getFragmentPosition.
 */
package com.allaren.alchemy.business.news;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.allaren.alchemy.App;
import com.allaren.alchemy.R;
import com.allaren.alchemy.base.BasePagerFragment;
import com.allaren.alchemy.base.IndexListener;
import com.allaren.alchemy.business.news.widget.TagSortPopup;
import com.allaren.alchemy.business.search.SearchActivity;
import com.allaren.alchemy.data.util.UserSession;
import com.allaren.alchemy.model.entity.CategoryBean;
import com.allaren.alchemy.model.entity.LabelBean;
import com.allaren.alchemy.model.event.CoinLabelEvent;
import com.allaren.alchemy.model.event.EmptyEvent;
import com.allaren.alchemy.model.event.LoginEvent;
import com.allaren.alchemy.model.response.NewTagsResponse;
import com.allaren.alchemy.network.InteractionApi;
import com.allaren.alchemy.network.NewsApi;
import com.allaren.alchemy.network.subscriber.ErrorHandlingSubscriber;
import com.allaren.alchemy.utils.AndroidUtils;
import com.allaren.alchemy.utils.RateLimiter;
import com.allaren.alchemy.utils.UiUtils;
import com.allaren.alchemy.utils.ValidationUtils;
import com.allaren.alchemy.widget.viewpager.PagerSlidingTab;
import com.allaren.base.ForegroundEvent;
import com.allaren.base.cache.disk.DiskCacheManager;
import com.allaren.base.util.RxBus;
import com.allaren.base.util.StatusBarUtils;
import com.allaren.base.util.thread.ThreadUtils;
import com.allaren.base.ui.BaseActivity;
import com.allaren.base.ui.BaseFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Subscriber;
import rx.Subscription;

/**
 * Acts as an IndexListener only by passing the selected index on to the current page when that
 * page is one too.
 */
public class HomeFragment extends BasePagerFragment implements IndexListener {

    @BindView(R.id.layout_appbar)
    AppBarLayout appBarLayout;

    /**
     * Holds CategoryBean and LabelBean objects in tab order, so an index here is a pager position;
     * createFragment casts anything that is not a CategoryBean to LabelBean.
     */
    List<Object> items = new ArrayList<>();
    @BindView(R.id.tab_home_sliding)
    PagerSlidingTab pagerSlidingTab;

    @BindView(R.id.search_bar)
    View searchBar;

    /**
     * Linear search by equals that returns -1 when absent; the argument must be non-null because
     * equals is called on it.
     */
    int indexOfItem(Object item) {
        for (int i = 0; i < items.size(); i++) {
            if (item.equals(items.get(i))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The running category request; while it is non-null and still subscribed, fetchCategories
     * starts no second request.
     */
    private Subscription subscription;

    /**
     * Non-null only from creation until dismissal, because the dismiss listener resets it.
     */
    TagSortPopup sortPopup;

    /**
     * Keeps the tabs in step with follow changes without duplicates: indexOf finds the label by
     * equals, and the list is refreshed only when it actually changed.
     */
    private void onLabelFollowChanged(CoinLabelEvent event) {
        LabelBean labelBean = event.getLabelBean();
        if (labelBean != null) {
            int i = items.indexOf(labelBean);
            // unfollowed: drop the label's page
            if (!labelBean.isFollowCoin()) {
                if (i >= 0) {
                    items.remove(i);
                    refreshPages();
                }
            } else if (i == -1) {
                items.add(labelBean);
                refreshPages();
            }
        }
    }

    /**
     * The login flag is ignored; any login event refetches the category list.
     */
    private void onLoginChanged(boolean login) {
        fetchCategories();
    }

    /**
     * Adds the default tab synchronously so the pager has one page before any data, then reads
     * cached JSON stored under "categories/list" plus the user id.
     */
    private void loadCategories() {
        items.add(CategoryBean.getDefaultTagBean());

        addSubscription(DiskCacheManager.getInstance().getStringAsync("categories/list" + UserSession.getUid(), json -> {
            // Skips the cache when it is empty or when items already has more than the default
            // tab, so a network result that arrived first is not overwritten by the cached copy.
            if (TextUtils.isEmpty(json) || items.size() > 1) {
                return;
            }
            NewTagsResponse response = null;
            // A parse failure is only logged; response stays null and the default tab remains.
            try {
                response = JSON.parseObject(json, NewTagsResponse.class);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (response != null) {
                // Clearing also drops the default tab, which comes back only through
                // headlinePosition below.
                items.clear();

                List<LabelBean> followList = response.getLabelList();
                List<CategoryBean> showList = response.getShowCategory();
                if (showList != null) {
                    items.addAll(showList);
                }

                // A negative position leaves out the default tab. Example: three shown categories
                // with position 1 give category, default, category, category; position 7 appends
                // the default at index 3. Followed labels always come after.
                int headlinePosition = response.getHeadlinePosition();
                if (headlinePosition >= 0) {
                    CategoryBean categoryBean = CategoryBean.getDefaultTagBean();
                    if (headlinePosition >= items.size()) {
                        items.add(categoryBean);
                    } else {
                        items.add(headlinePosition, categoryBean);
                    }
                }

                if (followList != null) {
                    items.addAll(followList);
                }
                refreshPages();
                // Jumps to the first page without animation after the cached tabs replace the
                // default one.
                getViewPager().setCurrentItem(0, false);
            }

        }));

    }

    /**
     * Starts a request only when none is running.
     */
    private void fetchCategories() {
        if (subscription == null || subscription.isUnsubscribed()) {
            subscription = NewsApi.getCategories().subscribe(new ErrorHandlingSubscriber<List<Object>>(App.appContext, false) {

                @Override
                public void onNext(List<Object> list) {
                    super.onNext(list);
                    // 1 when only the default tab was shown before this load
                    int size;
                    if (items.size() > 1) {
                        size = 0;
                    } else {
                        size = 1;
                    }
                    items.clear();
                    // The fetched list replaces everything, including the default tab, and should
                    // hold only CategoryBean and LabelBean items because createFragment casts to
                    // them.
                    items.addAll(list);
                    refreshPages();

                    // A first load selects page 0; a reload over existing tabs keeps the page and
                    // posts an EmptyEvent on the bus instead.
                    if (size != 0) {
                        getViewPager().setCurrentItem(0, false);
                    } else {
                        RxBus.getInstance().post(new EmptyEvent());
                    }
                }

                @Override
                protected void removeSubscriber(Subscriber subscriber) {
                    super.removeSubscriber(subscriber);
                    // Clearing the field lets the guard in fetchCategories start a new request.
                    subscription = null;
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                }
            });

            addSubscription(subscription);
        }
    }

    /**
     * Opens only for a logged-in user with at least one tab, and never stacks a second popup over
     * a showing one; the popup is given the live items list.
     */
    private void showSortPopup() {
        if (!ValidationUtils.requireLogin((BaseActivity) getActivity()) || items.isEmpty()) {
            return;
        }

        if (sortPopup != null && sortPopup.isShowing()) {
            return;
        }

        sortPopup = new TagSortPopup(getActivity(), items);
        sortPopup.setAnimationStyle(R.style.anim_bottom);
        // Dismissal clears the field and animates the root view back from the offset and fade
        // applied below.
        sortPopup.setOnDismissListener(() -> {
            sortPopup = null;
            rootView.animate()
                    .translationY(0)
                    .alpha(1)
                    .start();
        });
        sortPopup.setListener(new TagSortPopup.OnTagSortListener() {
            @Override
            public void onTagClick(Object tag) {
                // A tag that is no longer in the list selects the first page.
                int i = indexOfItem(tag);
                if (i >= 0) {
                    getViewPager().setCurrentItem(i);
                } else {
                    getViewPager().setCurrentItem(0);
                }
                sortPopup.dismiss();
            }

            @Override
            public void onTagsChanged(List<Object> tags) {
                // Replacing the list and refreshing lets getFragmentPosition move existing pages
                // to their new indexes.
                items.clear();
                items.addAll(tags);
                refreshPages();
            }
        });
        // Anchored at the top, offset down by the status bar height.
        sortPopup.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.TOP, 0, StatusBarUtils.getStatusBarHeight(getActivity()));

        // While the popup shows, the page content slides down 20 dp and fades out.
        rootView.animate()
                .translationY(AndroidUtils.dpToPx(20))
                .alpha(0)
                .start();

        // After 500 ms the popup is dismissed if the fragment is no longer visible.
        ThreadUtils.postDelayed(() -> {
            if (!isVisibleToUser && sortPopup != null) {
                sortPopup.dismiss();
            }
        }, 500);
    }

    @Override
    protected int getFragmentPosition(BaseFragment fragment) {
        // Finds where a live page now belongs after a refresh. It reads the bean stored in the
        // page's arguments and looks it up in items, so a label moved from index 3 to 1 returns 1.
        // It returns POSITION_NONE when the bean is missing or gone, and getArguments must be
        // non-null.
        Serializable obj = fragment.getArguments().getSerializable("android.intent.extra.data");
        if (obj != null) {
            int index = indexOfItem(obj);
            if (index >= 0) {
                return index;
            }
        }
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public void onIndexSelected(int index) {
        if (getCurrentFragment() instanceof IndexListener) {
            ((IndexListener) getCurrentFragment()).onIndexSelected(index);
        }
    }

    /**
     * Foreground: marks the "push/subscribeNewsLetterPush" key and subscribes to news push.
     * Background: unsubscribes from news push. This key differs from the one checked in
     * onFirstVisible.
     */
    public void updateNewsPush(boolean foreground) {
        if (foreground) {
            RateLimiter.markAccessed("push/subscribeNewsLetterPush");
            addSubscription(InteractionApi.subscribeNewsPush().subscribe(new ErrorHandlingSubscriber(App.appContext, false)));
        } else {
            addSubscription(InteractionApi.unsubscribeNewsPush().subscribe(new ErrorHandlingSubscriber(App.appContext, false)));
        }
    }

    @Override
    protected void onVisible() {
        // Sets light status bar mode, then refetches when only the default tab or nothing is
        // shown.
        super.onVisible();

        FragmentActivity activity = getActivity();
        if (activity != null) {
            StatusBarUtils.setStatusBarLightMode(activity, true);
        }

        //no news data
        if (items.size() <= 1) {
            fetchCategories();
        }
    }

    /**
     * Categories get negative ids and labels non-negative ones, so the two kinds never share an
     * id. Example: category 5 gives 5 - 2^32 and label 5 gives 5; the default tab (-1) and
     * category 1 stay apart. Other types fall back to the position.
     */
    @Override
    protected long getItemId(int position) {
        Object item = items.get(position);
        // categories get negative ids so they never clash with label ids
        if (item instanceof CategoryBean) {
            return ((CategoryBean) item).getRecyclerModelId() - (1L << 32);
        } else if (item instanceof LabelBean) {
            return Math.abs(((LabelBean) item).getRecyclerModelId());
        }
        return position;
    }

    @Override
    public void onInvisible() {
        super.onInvisible();
    }

    @OnClick(R.id.btn_search)
    void clickSearch(View view) {
        // Passes the text and icon views found inside the clicked bar to the search screen.
        SearchActivity.openSearch((BaseActivity) getActivity(), view.findViewById(R.id.tv_search), view.findViewById(R.id.iv_search));
    }

    @Override
    protected BaseFragment createFragment(int position) {
        // Categories get CategoryNewsListFragment; every other item is cast to LabelBean, so any
        // other type throws ClassCastException.
        Object item = items.get(position);
        if (item instanceof CategoryBean) {
            return CategoryNewsListFragment.newInstance((CategoryBean) item);
        } else {
            return NewsListFragment.newInstance((LabelBean) item);
        }
    }

    @Override
    protected Class getPresenterClass() {
        return null;
    }

    @Override
    protected CharSequence getTitleAt(int position) {
        // String.valueOf turns a null name into "null"; unknown item types show "nil".
        Object obj = items.get(position);
        if (obj instanceof CategoryBean) {
            return String.valueOf(((CategoryBean) obj).getName());
        } else if (obj instanceof LabelBean) {
            return String.valueOf(((LabelBean) obj).getLabelName());
        }
        return "nil";
    }

    @Override
    protected int getPageCount() {
        return items.size();
    }

    @Override
    protected void refreshPages() {
        // After the base class rebuilds pages, the tabs are refreshed when bound and the current
        // category page gets onVisible called directly.
        super.refreshPages();

        if (pagerSlidingTab != null) {
            pagerSlidingTab.refreshTabs();
        }

        BaseFragment fragment = getCurrentFragment();
        if (fragment instanceof CategoryNewsListFragment) {
            ((CategoryNewsListFragment) fragment).onVisible();
        }
    }

    @Override
    public boolean onBackPressed() {
        // A showing sort popup takes the back press first and consumes it.
        if (sortPopup != null && sortPopup.isShowing()) {
            sortPopup.dismiss();
            return true;
        } else {
            return super.onBackPressed();
        }
    }

    @OnClick({R.id.iv_logo, R.id.btn_sort_tag})
    void onClick(View view) {
        // Repeated clicks are dropped; only btn_sort_tag has a case here.
        if (UiUtils.isRepeatClick(view)) {
            return;
        }

        switch (view.getId()) {
            case R.id.btn_sort_tag: {
                showSortPopup();
            }
            break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before the view exists, so the default tab is already in items when the pager first
        // asks for its count.
        loadCategories();
    }

    @Override
    public void onResume() {
        super.onResume();

        //no news data
        if (items.size() <= 1) {
            fetchCategories();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // When padding for the status bar, the app bar is pushed down by its height and the pager
        // gets the same bottom padding.
        if (UiUtils.shouldPadStatusBar(getActivity())) {
            CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
            lp.topMargin = StatusBarUtils.getStatusBarHeight(App.appContext);
            getViewPager().setPadding(0, 0, 0, lp.topMargin);
        }

        pagerSlidingTab.setViewPager(getViewPager());
        pagerSlidingTab.setOnVisiableTabClick(index -> {
            BaseFragment fragment = getCurrentFragment();
            if (fragment instanceof IndexListener) {
                ((IndexListener) fragment).onIndexSelected(index);
            }
        });

        getViewPager().addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {

            }
        });

        // Fades the search bar as the app bar collapses: alpha is 1 minus offset over scroll
        // range, so offset -50 of 200 gives 0.75 and a full collapse gives 0.
        appBarLayout.addOnOffsetChangedListener((appBarLayout1, verticalOffset) -> {
            verticalOffset = Math.abs(verticalOffset);
            float percent = (float) verticalOffset / appBarLayout1.getTotalScrollRange();
            searchBar.setAlpha(1 - percent);
        });
    }

    /**
     * Bus subscriptions are registered here, once, on first visibility. News push is subscribed
     * only when the limiter grants "push/subscribeNewsPush" for a 30-minute window.
     */
    @Override
    protected void onFirstVisible() {
        super.onFirstVisible();

        addSubscription(RxBus.getInstance().toObservable(LoginEvent.class)
                .subscribe(loginEvent -> onLoginChanged(loginEvent.isLogin())));

        addSubscription(RxBus.getInstance().toObservable(CoinLabelEvent.class)
                .subscribe(coinLabelEvent -> onLabelFollowChanged(coinLabelEvent)));

        addSubscription(RxBus.getInstance().toObservable(ForegroundEvent.class)
                .subscribe(foregroundEvent -> updateNewsPush(foregroundEvent.getForeground())));

        fetchCategories();

        if (RateLimiter.tryAcquire("push/subscribeNewsPush", TimeUnit.MINUTES.toMillis(30L))) {
            addSubscription(InteractionApi.subscribeNewsPush().subscribe(new ErrorHandlingSubscriber(App.appContext, false)));
        }
    }

}

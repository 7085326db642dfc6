/*
 * Hosts the tabbed detail screen for a label: news and discussion pages, plus a market page backed
 * by TagCoinDetailFragment for non-default labels. launch packs the label, an optional coin and a
 * refresh flag into the intent. shouldCreate reads them back and rejects a coin label without a
 * coin. initView sets up the header, tabs and publish button, and when refresh is set it
 * re-fetches the coin, then pushes it to the market fragment and header. follow toggles tracking
 * of the coin on the server, then updates the local objects, the header and an RxBus event.
 */
package com.allaren.alchemy.business.market;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.allaren.alchemy.App;
import com.allaren.alchemy.R;
import com.allaren.alchemy.base.IndexListener;
import com.allaren.alchemy.base.PagerActivity;
import com.allaren.alchemy.business.news.NewsListFragment;
import com.allaren.alchemy.business.publish.PostPublishActivity;
import com.allaren.alchemy.data.util.UserSession;
import com.allaren.alchemy.model.entity.CoinBean;
import com.allaren.alchemy.model.entity.LabelBean;
import com.allaren.alchemy.model.event.CoinLabelEvent;
import com.allaren.alchemy.model.response.CoinDetailResponse;
import com.allaren.alchemy.network.CoinApi;
import com.allaren.alchemy.network.subscriber.LoadingSubscriber;
import com.allaren.alchemy.utils.UiUtils;
import com.allaren.alchemy.utils.ValidationUtils;
import com.allaren.alchemy.utils.ViewUtils;
import com.allaren.alchemy.widget.viewpager.PagerSlidingTab;
import com.allaren.base.util.RxBus;
import com.allaren.base.util.StatusBarUtils;
import com.allaren.base.ui.BaseActivity;
import com.allaren.base.ui.BaseFragment;
import com.allaren.base.widget.font.TextView;

import java.util.Locale;

public class TagDetailActivity extends PagerActivity
{
    @BindView(R.id.collapsing_toolbar)
    CollapsingToolbarLayout toolbarLayout;
    @BindView(R.id.tab_sliding)
    PagerSlidingTab         pagerSlidingTab;
    @BindView(R.id.btn_publish)
    FloatingActionButton    btnPublish;
    @BindView(R.id.tv_info)
    TextView tvInfo;
    @BindView(R.id.tv_subtitle)
    TextView subTitle;
    @BindView(R.id.view_pager)
    ViewPager               viewPager;
    @BindView(R.id.view_top_background)
    View                    topBackground;
    @BindView(R.id.layout_appbar)
    AppBarLayout            appBarLayout;
    @BindView(R.id.layout_title_bar)
    View                    layoutTitleBar;
    @BindView(R.id.btn_follow)
    TextView                btnFollow;

    LabelBean label;
    CoinBean  coin;
    boolean   refresh;

    private LabelPostListFragment discussionFragment;
    private NewsListFragment    newsFragment;
    private TagCoinDetailFragment coinDetailFragment;

    /**
     * Wraps the coin in a LabelBean so the screen can also treat it as a label.
     */
    public static void startWithCoin(@NonNull BaseActivity activity, @NonNull CoinBean coin,
                                     boolean refresh)
    {
        launch(activity, new LabelBean(coin), coin, refresh);
    }

    /**
     * Default labels open at once. Coin labels first fetch the coin detail and open only in
     * onNext. A label of any other type opens nothing.
     */
    public static void startWithLabel(@NonNull BaseActivity activity, @NonNull final LabelBean label)
    {
        if (label.getType() == LabelBean.TAG_TYPE_DEFAULT)
        {
            launch(activity, label, null, false);
        }
        else if (label.getType() == LabelBean.TAG_TYPE_COIN)
        {
            //first get coin detail info
            activity.addSubscription(CoinApi.getCoinDetail(label.getId())
                    .subscribe(new LoadingSubscriber<CoinDetailResponse>(activity)
                    {
                        @Override
                        public void onNext(CoinDetailResponse response)
                        {
                            super.onNext(response);

                            // If the response carries no coin, launch returns without opening
                            // anything.
                            launch(activity, label, response.getCoinDetail(), false);
                        }
                    }));
        }
    }

    /**
     * A coin label without a coin is dropped here, matching the rule shouldCreate enforces.
     */
    public static void launch(@NonNull BaseActivity activity, @NonNull LabelBean label,
                              @Nullable CoinBean coin, boolean refresh)
    {
        if (label.getType() == LabelBean.TAG_TYPE_COIN && coin == null)
        {
            return;
        }

        // These keys must match the ones read back in shouldCreate.
        Intent intent = new Intent(activity, TagDetailActivity.class);
        intent.putExtra("android.intent.extra.tag", label);
        intent.putExtra("android.intent.extra.coin", coin);
        intent.putExtra("android.intent.extra.refresh", refresh);

        activity.startActivity(intent);
        activity.overrideOpenTransition();
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_tag_detail;
    }

    @Override
    protected int getPageCount()
    {
        // Default labels get 2 pages (news and discussion); any other type adds the market page,
        // for 3.
        return label.getType() == LabelBean.TAG_TYPE_DEFAULT ? 2 : 3;
    }

    @Override
    protected boolean shouldCreate()
    {
        label = (LabelBean) getIntent().getSerializableExtra("android.intent.extra.tag");
        coin = (CoinBean) getIntent().getSerializableExtra("android.intent.extra.coin");
        // Defaults to true when the extra is absent, although launch always writes it.
        refresh = getIntent().getBooleanExtra("android.intent.extra.refresh", true);

        // The screen is created only with a label, and a coin label also needs its coin.
        return label != null && (label.getType() != LabelBean.TAG_TYPE_COIN || coin !=
                null);
    }

    @Override
    protected void initData(Bundle savedInstanceState)
    {
        super.initData(savedInstanceState);

        // With a translucent status bar, the app bar's top margin is set to the status-bar height,
        // the same value is added as bottom padding on the pager, and the top background gets
        // status-bar padding.
        if (UiUtils.shouldPadStatusBar(this))
        {
            StatusBarUtils.setTranslucentStatus(this);

            CoordinatorLayout.LayoutParams layoutParams =
                    (CoordinatorLayout.LayoutParams) appBarLayout
                            .getLayoutParams();
            layoutParams.topMargin = StatusBarUtils.getStatusBarHeight(App.appContext);

            viewPager.setPadding(0, 0, 0, layoutParams.topMargin);

            StatusBarUtils.addStatusBarPadding(topBackground.getContext(),
                    topBackground);
        }
    }

    @Override
    public void back(View v)
    {
        super.back(v);
    }

    @Override
    protected CharSequence getTitleAt(int position)
    {
        // Position 0 is the news tab, 1 the discussion tab, and any other position the market tab.
        return position == 0 ? "新闻" : (position == 1 ?
                "讨论" : "行情");
    }

    @Override
    protected BaseFragment createFragment(int position)
    {
        // Each fragment is created once and cached, so repeated calls return the same instance.
        if (position == 0)
        {
            if (newsFragment == null)
            {
                newsFragment = NewsListFragment.newInstance(label);
            }
            return newsFragment;
        }
        else if (position == 1)
        {
            if (discussionFragment == null)
            {
                discussionFragment = LabelPostListFragment.newInstance(label);
            }
            return discussionFragment;
        }
        else if (position == 2)
        {
            // The market fragment is built from the current coin field, so a coin refreshed before
            // this page is created is already used here.
            if (coinDetailFragment == null)
            {
                coinDetailFragment = TagCoinDetailFragment.newInstance(coin);
            }
            return coinDetailFragment;
        }
        // Positions beyond 2 have no page.
        return null;
    }

    @Override
    protected void initView(Bundle savedInstanceState)
    {
        super.initView(savedInstanceState);
        ViewUtils.addPressEffect(btnPublish);
        ViewUtils.addPressEffect(btnFollow);

        appBarLayout.addOnOffsetChangedListener((appBarLayout, verticalOffset) ->
        {
            // Fades the follow button as the app bar collapses; an offset of -100 with a scroll
            // range of 200 gives alpha 0.5, so the button is drawn at half opacity.
            float alpha = (float) Math.abs(verticalOffset)
                    /
                    (float)
                            appBarLayout
                                    .getTotalScrollRange();
            btnFollow.setAlpha(1 - alpha);
        });

        toolbarLayout.setCollapsedTitleTypeface(UiUtils.getTypeface(this));
        toolbarLayout.setExpandedTitleTypeface(UiUtils.getTypeface(this));

        updateHeader();

        // A limit of 3 keeps every page alive while switching tabs.
        getViewPager().setOffscreenPageLimit(3);

        pagerSlidingTab.setViewPager(getViewPager());
        // Tapping a tab forwards its position to the current page when that page implements
        // IndexListener.
        pagerSlidingTab.setOnVisiableTabClick(
                (position) ->
                {
                    BaseFragment fragment = getCurrentFragment();
                    if (fragment instanceof IndexListener)
                    {
                        ((IndexListener) fragment).onIndexSelected(position);
                    }
                }
        );

        // Only coin labels launched with refresh re-fetch the detail; a null coin in the response
        // leaves the current state unchanged.
        if (refresh && label.getType() == LabelBean.TAG_TYPE_COIN)
        {
            addSubscription(CoinApi.getCoinDetail(label.getId()).subscribe(new
                    LoadingSubscriber<CoinDetailResponse>(this)
            {
                @Override
                public void onNext(CoinDetailResponse response)
                {
                    super.onNext(response);
                    CoinBean bean = response.getCoinDetail();
                    if (bean != null)
                    {
                        coin = bean;
                        if (coinDetailFragment != null)
                        {
                            // The market fragment is updated only if it already exists; otherwise
                            // createFragment picks up the new coin later.
                            coinDetailFragment.setCoin(coin);
                        }
                        updateHeader();
                    }
                }
            }));

        }

        getViewPager().addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
        {
            @Override
            public void onPageSelected(int position)
            {
                super.onPageSelected(position);
                // The publish button appears only on the discussion page.
                if (position == 1)
                {
                    btnPublish.show();
                }
                else
                {
                    btnPublish.hide();
                }
            }
        });
        // The publish button starts shrunk, transparent and invisible, so the first show() on the
        // discussion page brings it in from nothing.
        btnPublish.setScaleX(0);
        btnPublish.setScaleY(0);
        btnPublish.setAlpha(0);
        btnPublish.setVisibility(View.INVISIBLE);

        // Tapping the title bar expands the app bar and tells the current page to go back to the
        // start.
        layoutTitleBar.setOnClickListener(v ->
        {
            appBarLayout.setExpanded(true);
            BaseFragment fragment = getCurrentFragment();
            if (fragment instanceof IndexListener)
            {
                ((IndexListener) fragment).onIndexSelected(0);
            }
        });

        pagerSlidingTab.setOnVisiableTabClick((position) ->
                {
                    BaseFragment fragment = getCurrentFragment();
                    if (fragment instanceof IndexListener)
                    {
                        ((IndexListener) fragment).onIndexSelected(position);
                    }
                }
        );
    }

    @OnClick({R.id.btn_follow})
    public void follow(View v)
    {
        if (UiUtils.isRepeatClick(v))
        {
            return;
        }

        // Acts only for a coin and only when the ValidationUtils network and login checks pass.
        if (coin != null && ValidationUtils.checkNetwork() && ValidationUtils.checkLoggedIn())
        {
            // The requested state is the opposite of the current one, and it is written locally
            // only after the server call succeeds.
            boolean followed = !coin.isFollowCoin();
            CoinApi.followCoin(coin.getId(), followed)
                    .subscribe(new LoadingSubscriber<Void>(TagDetailActivity.this)
                    {
                        @Override
                        public void onNext(Void aVoid)
                        {
                            super.onNext(aVoid);

                            coin.setFollowCoin(followed);
                            label.setFollowCoin(followed);

                            updateHeader();

                            // The event carries both the updated coin and its label on RxBus.
                            RxBus.getInstance().post(new CoinLabelEvent(coin, label));
                        }
                    });
        }
    }

    /**
     * Fills the collapsing header. Default labels show their name and a fixed subtitle, with the
     * info badge and follow button hidden. Other labels show symbol and name, price and daily
     * change.
     */
    private void updateHeader()
    {
        if (label.getType() == LabelBean.TAG_TYPE_DEFAULT)
        {
            setTitle(label.getName());
            subTitle.setText("相关内容");
            tvInfo.setVisibility(View.INVISIBLE);
            btnFollow.setVisibility(View.INVISIBLE);
        }
        else
        {
            if (!TextUtils.isEmpty(label.getZhName()))
            {
                // The name in brackets prefers the localized name and falls back to the plain name
                // when it is empty.
                setTitle(String.format("%s(%s)", label.getSymbol(), label
                        .getZhName()));
            }
            else
            {
                setTitle(String.format("%s(%s)", label.getSymbol(), label
                        .getName
                                ()));
            }
            // The price shows six decimals, so 0.5 becomes "$ 0.500000".
            subTitle.setText(String.format(Locale.getDefault(),
                    "$ %.6f",
                    coin.getPriceUSD()));
            tvInfo.setVisibility(View.VISIBLE);
            float change = coin.getChange1d();
            // A positive change gets a plus sign and the red badge, so 2.5 shows "+2.50%". Zero or
            // a negative value uses the blue badge, so -1.2 shows "-1.20%".
            if (change > 0)
            {
                tvInfo.setText(String.format(Locale.getDefault(),
                        "+%.2f%%",
                        change));
                tvInfo.setBackgroundResource(R.drawable.shape_red_circle);
            }
            else
            {
                tvInfo.setText(String.format(Locale.getDefault(),
                        "%.2f%%",
                        change));
                tvInfo.setBackgroundResource(R.drawable.shape_blue_circle);
            }
            btnFollow.setVisibility(View.VISIBLE);
            // The unfollow text is shown only when a user is logged in and the coin is marked as
            // followed.
            if (UserSession.isLoggedIn() && coin.isFollowCoin())
            {
                btnFollow.setText("取消跟踪");
            }
            else
            {
                btnFollow.setText("跟踪");
            }
        }
    }

    @OnClick(R.id.btn_publish)
    void onClickPublish(View v)
    {
        if (UiUtils.isRepeatClick(v))
        {
            return;
        }

        // Opens the post editor for this label.
        PostPublishActivity.start(this, label, null);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();

        // Pairs with the overrideOpenTransition call made in launch.
        animateLeftIn();
    }

    @Override
    public void setTitle(CharSequence title)
    {
        // Titles go to the collapsing toolbar, so the setTitle calls in updateHeader show there.
        toolbarLayout.setTitle(title);
    }

    @Override
    protected Class getPresenterClass()
    {
        // Returns null, so no presenter class is supplied for this activity.
        return null;
    }
}

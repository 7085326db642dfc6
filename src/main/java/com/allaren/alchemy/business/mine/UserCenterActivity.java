/*
 * Shows a user's profile header above paged lists of that user's posts and, for other users, the
 * coins they track. The User arrives as an intent extra read in shouldCreate, which also decides
 * whether it is the signed-in user. The pager then shows one page (posts) for oneself, or two
 * (posts and coins), and each fragment is built from the same User. After the first window focus,
 * loadUserData fetches the fresh user, redraws the header, and listens for follow changes made
 * elsewhere. A menu, hidden on one's own page, offers to report the user.
 */
package com.allaren.alchemy.business.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.allaren.alchemy.App;
import com.allaren.alchemy.R;
import com.allaren.alchemy.base.IndexListener;
import com.allaren.alchemy.base.PagerActivity;
import com.allaren.alchemy.business.mine.item.UserItemFactory;
import com.allaren.alchemy.data.util.UserSession;
import com.allaren.alchemy.model.entity.User;
import com.allaren.alchemy.model.event.UserFlagEvent;
import com.allaren.alchemy.model.response.UserResponse;
import com.allaren.alchemy.network.UserApi;
import com.allaren.alchemy.network.subscriber.ErrorHandlingSubscriber;
import com.allaren.alchemy.network.subscriber.LoadingSubscriber;
import com.allaren.alchemy.utils.AndroidUtils;
import com.allaren.alchemy.utils.UiUtils;
import com.allaren.alchemy.utils.ValidationUtils;
import com.allaren.alchemy.utils.ViewUtils;
import com.allaren.alchemy.widget.dialog.BottomMenuDialog;
import com.allaren.alchemy.widget.dialog.BottomSelectMenuDialog;
import com.allaren.alchemy.widget.toast.ToastUtil;
import com.allaren.alchemy.widget.viewpager.PagerSlidingTab;
import com.allaren.base.util.RxBus;
import com.allaren.base.ui.BaseActivity;
import com.allaren.base.ui.BaseFragment;
import com.allaren.base.ui.UidProvider;

/**
 * 用户详情
 */

public class UserCenterActivity extends PagerActivity implements UidProvider {

    @BindView(R.id.layout_appbar)
    AppBarLayout appBarLayout;

    @BindView(R.id.tab_sliding)
    PagerSlidingTab pagerSlidingTab;

    @BindView(R.id.view_pager)
    ViewPager viewPager;

    @BindView(R.id.title_bar)
    View titleBar;

    @BindView(R.id.view_shadow)
    View viewShadow;

    @BindView(R.id.btn_menu)
    View btnMenu;

    /**
     * Read from the intent extra in shouldCreate, then replaced by the server copy in
     * loadUserData. It is null only when the activity was started without one.
     */
    private User user;
    /**
     * Header view holder built over layout_info in initView. refreshHeader and the follow event
     * handler both write to it, so both need initView to have run.
     */
    private UserItemFactory.UserRecyclerItem infoItem;

    /**
     * Set only when user is non-null, otherwise it stays false. It drives the menu visibility and
     * getPageCount.
     */
    private boolean isSelf;

    /**
     * Opens the signed-in user's own center only when requireLogin passes.
     */
    public static void startForCurrentUser(BaseActivity from) {
        if (ValidationUtils.requireLogin(from)) {
            start(from, UserSession.getUser());
        }
    }

    /**
     * A null user starts nothing. The User travels as a Serializable extra under the key read back
     * in shouldCreate.
     */
    public static void start(BaseActivity from, User user) {
        if (user != null) {
            Intent intent = new Intent(from, UserCenterActivity.class);
            intent.putExtra("android.intent.extra.data", user);
            from.startActivity(intent);

            // Paired with animateLeftIn in onBackPressed.
            from.overrideOpenTransition();
        }
    }


    /**
     * The fetched user replaces the field, so later reports and event matching use the server
     * copy.
     */
    private void loadUserData() {
        addSubscription(UserApi
                .getUserById(user.getUid())
                .subscribe(new ErrorHandlingSubscriber<UserResponse>(App.appContext) {

                    @Override
                    public void onNext(UserResponse body) {
                        super.onNext(body);
                        user = body.getUser();
                        refreshHeader();
                    }
                }));

        // A follow change is applied only when the event is for this user and its flag differs
        // from infoItem's hashCode. Only the follow state and follower count are copied, then just
        // those parts of the header are redrawn.
        addSubscription(RxBus.getInstance().toObservable(UserFlagEvent.class).subscribe(event -> {
            if (event.getFlag() != infoItem.hashCode()
                    && AndroidUtils.isEqual(user, event.getUser())) {
                user.setFollow(event.getUser().isFollow());
                user.setFollowMeCount(event.getUser().getFollowMeCount());
                infoItem.updateFollowButton();
                infoItem.updateFollowCounts();
            }
        }));
    }

    private void refreshHeader() {
        infoItem.setData(0, user);
        // INVISIBLE hides the menu on one's own page but keeps its space in the layout.
        if (isSelf) {
            btnMenu.setVisibility(View.INVISIBLE);
        } else {
            btnMenu.setVisibility(View.VISIBLE);
        }
    }

    @OnClick(R.id.btn_menu)
    void onClickMenu(View view) {
        // A repeated click on the menu is dropped before any dialog opens.
        if (UiUtils.isRepeatClick(view)) {
            return;
        }

        new BottomMenuDialog(this)
                .setItems(new String[]{"举报"})
                .setListener(position -> {
                    // The only entry is position 0, the report entry.
                    switch (position) {
                        case 0:
                            showReportMenu();
                            break;
                    }
                })
                .show();
    }

    private void showReportMenu() {
        // When not logged in, this ends without a dialog.
        if (!ValidationUtils.checkLoggedIn()) {
            return;
        }

        new BottomSelectMenuDialog(this)
                .setTitle(getString(R.string.title_report))
                .setSubTitle(getString(R.string.title_report_reason))
                .setItemsRes(R.array.menu_user_report)
                .setListener(position -> UserApi
                        .reportUser(user.getUid(), getResources().getStringArray(R.array.menu_user_report)[position])
                        .subscribe(new LoadingSubscriber<Void>(this) {
                            @Override
                            public void onNext(Void body) {
                                super.onNext(body);
                                // The toast shows only if the user is still logged in when the
                                // reply arrives.
                                if (ValidationUtils.checkLoggedIn()) {
                                    ToastUtil.show(R.string.str_report_success);
                                }
                            }
                        }))
                .show();
    }

    @Override
    protected boolean shouldCreate() {
        // A missing extra makes this return false, leaving user null and isSelf false.
        user = (User) getIntent().getSerializableExtra("android.intent.extra.data");
        if (user != null) {
            isSelf = UserSession.isCurrentUid(user.getUid());
        }
        return user != null;
    }

    @Override
    protected BaseFragment createFragment(int position) {
        // Position 0 is posts and any other position is coins. getPageCount limits positions to 0
        // on one's own page.
        return position == 0 ? PostListFragment.newInstance(user) : CoinListFragment.newInstance(user);
    }

    @Override
    protected CharSequence getTitleAt(int position) {
        return position == 0 ? "发布" : "跟踪币";
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        ViewUtils.addPressEffect(btnMenu);
        ViewUtils.addPressEffect(findViewCached(R.id.tv_publish));
        ViewUtils.addPressEffect(findViewCached(R.id.tv_me_follow));
        ViewUtils.addPressEffect(findViewCached(R.id.tv_follow_me));
        ViewUtils.addPressEffect(findViewCached(R.id.btn_follow));

        setTitle(R.string.title_user_center);

        pagerSlidingTab.setViewPager(getViewPager());
        pagerSlidingTab.setOnVisiableTabClick(position -> {
            BaseFragment fragment = getCurrentFragment();
            if (fragment instanceof IndexListener) {
                ((IndexListener) fragment).onIndexSelected(position);
            }
        });

        appBarLayout.addOnOffsetChangedListener((appBarLayout, verticalOffset) -> {
            // ratio is how far the app bar has collapsed, from 0 at rest to 1 fully collapsed. The
            // shadow fades from 0.6 to 0, so half collapsed gives 0.3.
            float ratio = 1.0F * Math.abs(verticalOffset) / appBarLayout.getTotalScrollRange();
            viewShadow.setAlpha((1 - ratio) * 0.6F);
        });

        infoItem = new UserItemFactory.UserRecyclerItem(findViewCached(R.id.layout_info));

        // The header first shows the user from the intent, until loadUserData replaces it.
        refreshHeader();
    }

    @Override
    protected boolean hasTitleBar() {
        return UiUtils.shouldPadStatusBar(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_other_center;
    }

    @Override
    protected int getPageCount() {
       // One page on one's own center (posts only), and two otherwise.
       return isSelf ? 1 : 2;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        animateLeftIn();
    }

    @Override
    protected void onFirstWindowFocus() {
        super.onFirstWindowFocus();

        // The network load waits until the window first gains focus.
        loadUserData();
    }

    @Override
    public String getUid() {
        // Returns the text "null", not a null reference, when no user is set.
        return user == null ? "null" : user.getUid();
    }

    @Override
    protected Class getPresenterClass() {
        return null;
    }
}

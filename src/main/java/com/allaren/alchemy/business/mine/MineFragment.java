/*
 * Drives the mine tab: the profile header, the collection count, the unread notice badges and the
 * entry buttons to other screens. All displayed user data is read from UserSession by
 * refreshUserInfo, which runs when the view is created, on each resume, after a successful
 * user-info request while visible, and on login events while visible. Becoming visible also
 * switches the status bar mode and shows the wave view, which is hidden again when the fragment
 * becomes invisible. The onClick handler routes taps to other activities, gating some of them
 * behind a login check.
 */
package com.allaren.alchemy.business.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.OnClick;

import com.allaren.alchemy.App;
import com.allaren.alchemy.R;
import com.allaren.alchemy.base.AlchemyBaseFragment;
import com.allaren.alchemy.business.notify.CommonNotifyActivity;
import com.allaren.alchemy.business.notify.ImportantNewsNotifyActivity;
import com.allaren.alchemy.business.notify.LikeNotifyActivity;
import com.allaren.alchemy.business.setting.FeedBackActivity;
import com.allaren.alchemy.business.setting.SettingActivity;
import com.allaren.alchemy.business.setting.item.SettingBaseItem;
import com.allaren.alchemy.component.image.ImageStyle;
import com.allaren.alchemy.data.util.UserSession;
import com.allaren.alchemy.model.entity.User;
import com.allaren.alchemy.model.event.LoginEvent;
import com.allaren.alchemy.model.event.UnreadCountEvent;
import com.allaren.alchemy.model.response.UserResponse;
import com.allaren.alchemy.network.UserApi;
import com.allaren.alchemy.network.subscriber.ErrorHandlingSubscriber;
import com.allaren.alchemy.utils.ValidationUtils;
import com.allaren.alchemy.utils.ViewUtils;
import com.allaren.alchemy.utils.UiUtils;
import com.allaren.alchemy.widget.BottomBarItem;
import com.allaren.alchemy.widget.WaveView;
import com.allaren.alchemy.widget.image.AdoreImageView;
import com.allaren.base.ui.BaseActivity;
import com.allaren.base.util.RxBus;
import com.allaren.base.util.StatusBarUtils;
import com.allaren.base.widget.font.TextView;

public class MineFragment extends AlchemyBaseFragment {

    /**
     * Top area that receives status-bar padding when UiUtils reports it is needed.
     */
    @BindView(R.id.layout_top)
    View layoutTop;

    @BindView(R.id.view_wave)
    WaveView waveView;

    /**
     * Profile area shown while logged in; tapping it opens the current user's center.
     */
    @BindView(R.id.layout_login)
    View layoutLogin;

    /**
     * Shown only while logged out; its visibility is always the opposite of layoutLogin's.
     */
    @BindView(R.id.btn_login)
    View btnLogin;

    @BindView(R.id.iv_head)
    AdoreImageView ivHead;

    @BindView(R.id.tv_info)
    TextView tvInfo;

    @BindView(R.id.tv_nick)
    TextView tvNick;

    /**
     * Its title carries the collection count when logged in and a count-free text when logged out.
     */
    @BindView(R.id.btn_collect)
    SettingBaseItem btnCollect;

    /**
     * Badge showing unread posts plus unread comments.
     */
    @BindView(R.id.item_notice_comment)
    BottomBarItem noticeItemComment;

    @BindView(R.id.item_notice_like)
    BottomBarItem noticeItemLike;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mine, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the session on each resume so changes made on other screens show up.
        refreshUserInfo();
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        FragmentActivity activity = getActivity();
        // getActivity can be null while the fragment is detached, so the status bar change is
        // skipped then.
        if (activity != null) {
            StatusBarUtils.setStatusBarLightMode(activity, false);
        }
        // Hidden again in onInvisible.
        waveView.setVisibility(View.VISIBLE);
        if (UserSession.isLoggedIn()) {
            // Only requested when logged in. The handler does not read the response fields itself;
            // it re-renders from UserSession.
            addSubscription(UserApi
                    .getUserInfo()
                    .subscribe(new ErrorHandlingSubscriber(App.appContext) {
                        public void handleResponse(UserResponse userResponse) {
                            super.onNext(userResponse);
                            refreshUserInfo();
                        }

                        @Override
                        public void onNext(Object o) {
                            handleResponse((UserResponse) o);
                        }

                    }));
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The press effect is applied to each notice item and its first child.
        ViewUtils.addPressEffect(noticeItemComment, noticeItemComment.getChildAt(0));
        ViewUtils.addPressEffect(noticeItemLike, noticeItemLike.getChildAt(0));
        ViewUtils.addPressEffect(btnLogin);
        ViewUtils.addPressEffect(findView(R.id.btn_edit_info));
        if (UiUtils.shouldPadStatusBar(getActivity())) {
            StatusBarUtils.addStatusBarPadding(App.appContext, layoutTop);
        }
        // The head image uses the circle style before any image is shown.
        ivHead.setOptionsByName(ImageStyle.CIRCLE);
        refreshUserInfo();
    }

    @Override
    protected void onFirstVisible() {
        super.onFirstVisible();
        // Registered once, on first visibility; login events only refresh while visible, and
        // onResume re-reads the session later otherwise.
        addSubscription(RxBus.getInstance().toObservable(LoginEvent.class).subscribe(loginEvent -> {
            if (!isVisibleToUser) {
                return;
            }
            refreshUserInfo();
        }));
        addSubscription(RxBus.getInstance().toObservable(UnreadCountEvent.class).subscribe(unreadCountEvent -> {
            // Unread counts update whether or not the fragment is visible.
            refreshUnreadCount();
        }));
    }

    @Override
    public void onInvisible() {
        super.onInvisible();
        waveView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected Class getPresenterClass() {
        return null;
    }


    /**
     * Renders from UserSession. When logged in but the session has no user, it returns early and
     * leaves the header and badges unchanged.
     */
    private void refreshUserInfo() {
        if (UserSession.isLoggedIn()) {
            User user = UserSession.getUser();
            if (user == null) {
                return;
            }
            ivHead.displayMedia(user.getImgMedia(), true);
            tvNick.setText(user.getNick());
            // The info line takes the follow and follower counts; the collect title takes the
            // collection count.
            tvInfo.setText(getString(R.string.item_user_info, user.getMeFollowCount(), user.getFollowMeCount()));
            btnCollect.setTitle(getString(R.string.title_collect, user.getCollectionCount()));
            layoutLogin.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the hidden view's space in the layout.
            btnLogin.setVisibility(View.INVISIBLE);
        } else {
            layoutLogin.setVisibility(View.INVISIBLE);
            btnLogin.setVisibility(View.VISIBLE);
            btnCollect.setTitle(getString(R.string.title_collect_empty));
        }
        // Badges are refreshed together with the header, so logging out zeroes them.
        refreshUnreadCount();
    }

    private void refreshUnreadCount() {
        if (UserSession.isLoggedIn()) {
            // For example, 3 unread posts and 2 unread comments show 5 on the comment badge.
            noticeItemComment.setUnreadNum(UserSession.getUnreadPostCount() + UserSession.getUnreadCommentsCount());
            noticeItemLike.setUnreadNum(UserSession.getUnreadUpCount());
        } else {
            noticeItemComment.setUnreadNum(0);
            noticeItemLike.setUnreadNum(0);
        }
    }

    @OnClick({R.id.layout_login, R.id.btn_login, R.id.btn_edit_info, R.id.item_notice_comment, R.id.item_notice_like, R.id.btn_push_news, R.id.btn_collect, R.id.btn_feedback, R.id.btn_setting})
    void onClick(View view) {
        // Drops a tap that UiUtils treats as a repeat of the previous one.
        if (UiUtils.isRepeatClick(view)) {
            return;
        }
        switch (view.getId()) {
            case R.id.layout_login:
                UserCenterActivity.startForCurrentUser((BaseActivity) getActivity());
                break;
            case R.id.btn_login:
                // Only asks for login; the returned value is not used here.
                ValidationUtils.requireLogin((BaseActivity) getActivity());
                break;
            case R.id.btn_edit_info:
                startActivity(new Intent(getActivity(), EditInfoActivity.class));
                animateActivityRightIn();
                break;
            case R.id.item_notice_comment:
                // Opens the screen only when requireLogin returns true.
                if (ValidationUtils.requireLogin((BaseActivity) getActivity())) {
                    startActivity(new Intent(getActivity(), CommonNotifyActivity.class));
                    animateActivityRightIn();
                }
                break;
            case R.id.item_notice_like:
                if (ValidationUtils.requireLogin((BaseActivity) getActivity())) {
                    startActivity(new Intent(getActivity(), LikeNotifyActivity.class));
                    animateActivityRightIn();
                }
                break;
            case R.id.btn_push_news:
                // Push news and settings open without a login check.
                startActivity(new Intent(getActivity(), ImportantNewsNotifyActivity.class));
                animateActivityRightIn();
                break;
            case R.id.btn_collect:
                if (ValidationUtils.requireLogin((BaseActivity) getActivity())) {
                    // The transition comes from MineCollectionActivity.start, so no animation call
                    // follows.
                    MineCollectionActivity.start((BaseActivity) getActivity());
                }
                break;
            case R.id.btn_feedback:
                if (ValidationUtils.requireLogin((BaseActivity) getActivity())) {
                    startActivity(new Intent(getActivity(), FeedBackActivity.class));
                    animateActivityRightIn();
                }
                break;
            case R.id.btn_setting:
                startActivity(new Intent(getActivity(), SettingActivity.class));
                animateActivityRightIn();
                break;
        }
    }
}

/*
 * Shows two comment-notification pages in a pager with sliding tabs and an unread-count badge.
 * Page 0 holds a CommentNotifyFragment created with false and page 1 one created with true, and
 * getFragmentPosition maps them back the same way. The badge shows UserSession's unread comment
 * count and is refreshed at start, on page selection and on each UnreadCountEvent from RxBus. It
 * stays hidden while page 1 is current.
 */
package com.allaren.alchemy.business.notify;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.BindView;

import com.allaren.alchemy.R;
import com.allaren.alchemy.base.IndexListener;
import com.allaren.alchemy.base.PagerActivity;
import com.allaren.alchemy.data.util.UserSession;
import com.allaren.alchemy.model.event.UnreadCountEvent;
import com.allaren.alchemy.utils.UiUtils;
import com.allaren.alchemy.widget.viewpager.PagerSlidingTab;
import com.allaren.base.util.RxBus;
import com.allaren.base.ui.BaseFragment;
import com.allaren.base.widget.font.TextView;

public class CommonNotifyActivity extends PagerActivity {

    @BindView(R.id.title_bar)
    View titleBar;

    @BindView(R.id.tab_sliding)
    PagerSlidingTab pagerSlidingTab;

    @BindView(R.id.tv_unred_num)
    TextView tvNewsUnreadNum;

    @Override
    protected int getPageCount() {
        // Must agree with createFragment and getTitleAt, whose default branches cover position 1.
        return 2;
    }


    @Override
    protected int getFragmentPosition(BaseFragment fragment) {
        // The mapping is reverse to createFragment. A CommentNotifyFragment whose isNewsType()
        // flag is true is page 1, a false flag is page 0, and any other fragment gives -1.
        int pos = -1;

        if (fragment instanceof CommentNotifyFragment) {
            pos = ((CommentNotifyFragment) fragment).isNewsType() ? 1 : 0;
        }

        return pos;
    }

    @Override
    protected long getFragmentId(int position) {
        return super.getFragmentId(position);
    }

    @Override
    protected BaseFragment createFragment(int position) {
        CommentNotifyFragment fragment = null;
        // Any position other than 0 gets the fragment created with true.
        switch (position) {
            case 0:
                fragment = CommentNotifyFragment.newInstance(false);
                break;
            default:
                fragment = CommentNotifyFragment.newInstance(true);
                break;
        }
        return fragment;
    }

    @Override
    protected CharSequence getTitleAt(int position) {
        String title;
        // Titles follow the same order as the fragments in createFragment.
        switch (position) {
            case 0:
                title = "讨论评论";
                break;
            default:
                title = "新闻评论";
                break;
        }
        return title;
    }

    @Override
    protected Class getPresenterClass() {
        // No presenter is used for this screen.
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_comment_notify;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        getViewPager().addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);

                // Only selecting page 1 refreshes, and that hides the badge; returning to page 0
                // does not refresh it.
                if (position > 0) {
                    refreshUnreadNum();
                }
            }
        });

        // Opens on page 1 without a scroll animation when there are no unread posts but some
        // unread comments. The listener above is added first, so this page change reaches it.
        if (UserSession.getUnreadPostCount() == 0 && UserSession.getUnreadCommentsCount() > 0) {
            getViewPager().setCurrentItem(1, false);
        } else {
            refreshUnreadNum();
        }

        pagerSlidingTab.setViewPager(getViewPager());
        // Tapping the tab that is already visible passes its position to the current fragment when
        // it implements IndexListener.
        pagerSlidingTab.setOnVisiableTabClick(position -> {
            BaseFragment baseFragment = getCurrentFragment();
            if (baseFragment instanceof IndexListener) {
                ((IndexListener) baseFragment).onIndexSelected(position);
            }
        });

        // Each UnreadCountEvent re-reads the counts from UserSession.
        addSubscription(RxBus.getInstance()
                .toObservable(UnreadCountEvent.class)
                .subscribe(unreadCountEvent -> {
                    refreshUnreadNum();
                }));
    }

    private void refreshUnreadNum() {
        if (getViewPager().getCurrentItem() == 1) {
            tvNewsUnreadNum.setVisibility(View.INVISIBLE);
        } else {
            int commentCount = UserSession.getUnreadCommentsCount();
            if (commentCount > 0) {
                // Example: 150 unread comments show as "99+", and 7 shows as "7".
                String text = commentCount > 99 ? "99+" : String.valueOf(commentCount);
                tvNewsUnreadNum.setText(text);
                tvNewsUnreadNum.setVisibility(View.VISIBLE);
            } else {
                tvNewsUnreadNum.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    protected boolean hasTitleBar() {
        return UiUtils.shouldPadStatusBar(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs the exit animation after the default back handling.
        finishWithAnimation();
    }
}

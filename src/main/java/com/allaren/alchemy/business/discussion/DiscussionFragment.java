/*
 * Hosts the discussion section as a three-page pager with a sliding tab strip: followed posts, all
 * posts and topics. createFragment, getTitleAt and getFragmentPosition map positions to pages the
 * same way, with anything unmatched treated as the topics page. The view opens on the all-posts
 * page, and both the tab strip's click callback and index selections from outside are passed to
 * whichever page is current, if it implements IndexListener. Each time the fragment becomes
 * visible it turns the status bar light mode off.
 */
package com.allaren.alchemy.business.discussion;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.allaren.alchemy.App;
import com.allaren.alchemy.R;
import com.allaren.alchemy.base.BasePagerFragment;
import com.allaren.alchemy.base.IndexListener;
import com.allaren.alchemy.utils.UiUtils;
import com.allaren.alchemy.widget.viewpager.PagerSlidingTab;
import com.allaren.base.util.StatusBarUtils;
import com.allaren.base.ui.BaseFragment;

public class DiscussionFragment extends BasePagerFragment implements IndexListener {

    @BindView(R.id.title_bar)
    View titleBar;
    @BindView(R.id.tab_discussion_sliding)
    PagerSlidingTab pagerSlidingTab;

    @Override
    protected Class getPresenterClass() {
        return null;
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        // getActivity returns null while the fragment is detached, so the status bar is changed
        // only with a host present.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            StatusBarUtils.setStatusBarLightMode(activity, false);
        }
    }

    @Override
    protected int getPageCount() {
        // Must match the cases in createFragment, getTitleAt and getFragmentPosition. Any
        // position past 2 falls through to topics.
        return 3;
    }

    @Override
    protected BaseFragment createFragment(int position) {
        switch (position) {
            case 0:
                return new FollowPostFragment();
            case 1:
                return new AllForumFragment();
            case 2:
            default:
                return new TopicListFragment();
        }
    }

    @Override
    protected CharSequence getTitleAt(int position) {
        switch (position) {
            case 0:
                return "关注";
            case 1:
                return "全部";
            case 2:
            default:
                return "话题";
        }
    }

    /**
     * Any fragment that is neither of the first two types maps to position 2.
     */
    @Override
    protected int getFragmentPosition(BaseFragment fragment) {
        if (fragment instanceof FollowPostFragment) {
            return 0;
        } else if (fragment instanceof AllForumFragment) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    protected long getItemId(int position) {
        return super.getItemId(position);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_discussion, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setTitleRes(R.string.tab_discussion);
        // Status bar padding is added to the title bar only in immersive mode, so the title clears
        // the status bar there.
        if (UiUtils.isImmersiveEnabled(getActivity())) {
            StatusBarUtils.addStatusBarPadding(App.appContext, titleBar);
        }
        // Selecting page 1 without animation makes the all-posts list the starting page; this runs
        // before the tab strip is attached to the pager.
        getViewPager().setCurrentItem(1, false);

        pagerSlidingTab.setViewPager(getViewPager());
        pagerSlidingTab.setOnVisiableTabClick(position -> {
            BaseFragment fragment = getCurrentFragment();
            if (fragment instanceof IndexListener) {
                ((IndexListener) fragment).onIndexSelected(position);
            }
        });
    }

    @Override
    public void onIndexSelected(int currentPosition) {
        BaseFragment fragment = getCurrentFragment();
        if (fragment instanceof IndexListener) {
            ((IndexListener) fragment).onIndexSelected(currentPosition);
        }
    }
}

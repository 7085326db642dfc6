/*
 * Keeps one fragment per tab in a single container and switches tabs by hiding the current one and
 * showing the next, adding it on first use. Each fragment is found by its tag, so ones the
 * FragmentManager restores after recreation are reused instead of duplicated. The static
 * currentFragmentIndex is the shared state: showTab reads it as the old tab, and the saved state,
 * new intents and back presses all go through it. Startup also starts push, syncs switches, and
 * fetches the unread count now and again after each login.
 */
package com.allaren.alchemy.business.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.allaren.alchemy.R;
import com.allaren.alchemy.base.AlchemyBaseActivity;
import com.allaren.alchemy.base.IndexListener;
import com.allaren.alchemy.business.discussion.DiscussionFragment;
import com.allaren.alchemy.business.market.MarketFragment;
import com.allaren.alchemy.business.mine.MineFragment;
import com.allaren.alchemy.business.news.HomeFragment;
import com.allaren.alchemy.business.news_letter.NewsLetterFragment;
import com.allaren.alchemy.component.push.PushManager;
import com.allaren.alchemy.component.router.IntentDispatcher;
import com.allaren.alchemy.component.update.UpdateChecker;
import com.allaren.alchemy.data.SwitchManager;
import com.allaren.alchemy.data.util.UserSession;
import com.allaren.alchemy.model.event.LoginEvent;
import com.allaren.alchemy.network.UserApi;
import com.allaren.alchemy.network.subscriber.ErrorHandlingSubscriber;
import com.allaren.base.ui.BaseFragment;
import com.allaren.base.util.RxBus;

/**
 * The main screen: five tabs behind a bottom bar (0 news, 1 newsletters, 2 market, 3 discussion,
 * 4 mine). The "initFragmentIndex" extra picks the tab, also on a new intent; notification intents
 * go on to IntentDispatcher.
 */
public class MainActivity extends AlchemyBaseActivity implements IndexListener {

    /**
     * The same key names both the intent extra and the saved-state entry that initData reads back.
     */
    public static final String KEY_INIT_FRAGMENT_INDEX = "initFragmentIndex";

    /**
     * The tab shown now; NotifyMessageHandler reads it.
     */
    public static int currentFragmentIndex = 0;

    /**
     * The order must match createTabFragment and tabTag, since the array index is the tab index
     * everywhere.
     */
    private static final int[] TAB_IDS = {R.id.tab_news, R.id.tab_news_letter, R.id.tab_market, R.id.tab_discussion, R.id.tab_mine};

    @Override
    protected Class getPresenterClass() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        for (int i = 0; i < TAB_IDS.length; i++) {
            final int index = i;
            // The index is copied into a final local for the lambda, so tapping the third view
            // calls onIndexSelected(2).
            findViewCached(TAB_IDS[i]).setOnClickListener(v -> onIndexSelected(index));
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The static field may still hold a value from an earlier instance. Without this reset,
        // showTab(0) would return early when that value is 0 and show nothing. At -1,
        // getTabFragment finds no current fragment to hide.
        currentFragmentIndex = -1;
        if (savedInstanceState == null) {
            // Without the extra, the first tab (0) is shown.
            showTab(getIntent().getIntExtra(KEY_INIT_FRAGMENT_INDEX, 0));
            IntentDispatcher.dispatch(this, getIntent());
        } else {
            // Recreated (rotation, restore): the restored tab shows again, and the intent was
            // dispatched the first time.
            showTab(savedInstanceState.getInt(KEY_INIT_FRAGMENT_INDEX));
        }

        PushManager.getInstance().startPush(this, UserSession.getUid());
        SwitchManager.getInstance().syncSwitches();
        addSubscription(UserApi.getUnReadCount().subscribe(new ErrorHandlingSubscriber(this, false)));
        // Only login events, not logouts, trigger a new unread-count request, and each one's
        // subscription is tracked like the first.
        addSubscription(RxBus.getInstance().toObservable(LoginEvent.class).filter(LoginEvent::isLogin)
                .subscribe(event -> addSubscription(UserApi.getUnReadCount().subscribe(new ErrorHandlingSubscriber(this, false)))));
        UpdateChecker.getInstance().checkUpdate(this, false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_INIT_FRAGMENT_INDEX, currentFragmentIndex);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls see this intent, not the one that first started
        // the screen.
        setIntent(intent);
        if (intent.hasExtra(KEY_INIT_FRAGMENT_INDEX)) {
            showTab(intent.getIntExtra(KEY_INIT_FRAGMENT_INDEX, currentFragmentIndex));
        }
        IntentDispatcher.dispatch(this, intent);
    }

    /**
     * A tap on another tab shows it; a tap on the tab shown goes to its fragment (scroll to top).
     */
    @Override
    public void onIndexSelected(int index) {
        if (index == currentFragmentIndex) {
            Fragment fragment = getTabFragment(index);
            if (fragment instanceof IndexListener) {
                ((IndexListener) fragment).onIndexSelected(index);
            }
        } else {
            showTab(index);
        }
    }

    private void showTab(int index) {
        // Bad indexes and the tab already shown are ignored, so a repeat request does no fragment
        // work.
        if (index < 0 || index >= TAB_IDS.length || index == currentFragmentIndex) {
            return;
        }
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // Before the first tab is shown the index is -1, so current is null and nothing is hidden.
        Fragment current = getTabFragment(currentFragmentIndex);
        if (current != null) {
            transaction.hide(current);
        }
        Fragment next = getTabFragment(index);
        if (next == null) {
            next = createTabFragment(index);
            // The tag lets later getTabFragment calls, and restoration after recreation, find this
            // fragment.
            transaction.add(R.id.layout_main_content, next, tabTag(index));
        } else {
            transaction.show(next);
        }
        // Committing now puts the fragment in the manager before the hints below and before the
        // next lookup by tag. The state-loss variant avoids the exception a commit throws after
        // state was saved.
        transaction.commitNowAllowingStateLoss();
        if (current != null) {
            // Hide and show don't change the user-visible hint, so it is set here to tell each
            // fragment whether its tab is in front.
            current.setUserVisibleHint(false);
        }
        next.setUserVisibleHint(true);

        for (int i = 0; i < TAB_IDS.length; i++) {
            findViewCached(TAB_IDS[i]).setSelected(i == index);
        }
        // This is set last because the lookups above needed the old index to find the fragment to
        // hide.
        currentFragmentIndex = index;
    }

    private static String tabTag(int index) {
        return "main_tab_" + index;
    }

    private Fragment getTabFragment(int index) {
        // -1 means no tab yet, so null is returned without a lookup.
        return index < 0 ? null : getSupportFragmentManager().findFragmentByTag(tabTag(index));
    }

    private static Fragment createTabFragment(int index) {
        switch (index) {
            case 0:
                return new HomeFragment();
            case 1:
                return new NewsLetterFragment();
            case 2:
                return new MarketFragment();
            case 3:
                return new DiscussionFragment();
            default:
                // Index 4; showTab has already rejected anything outside 0 to 4.
                return new MineFragment();
        }
    }

    /**
     * The tab shown handles back first (e.g. an open popup closes); otherwise the screen closes.
     */
    @Override
    public void onBackPressed() {
        Fragment fragment = getTabFragment(currentFragmentIndex);
        if (fragment instanceof BaseFragment && ((BaseFragment) fragment).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}

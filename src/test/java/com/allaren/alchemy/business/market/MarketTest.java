/*
 * Covers the market tab against ApiServer with a freshly logged-in account. The first test goes
 * from the coin list into a coin's detail and checks its news, price chart, official link, posts
 * and follow button. The second searches and follows a coin in CoinTraceActivity, then sees it on
 * the followed page and removes it there. The third checks the login gate on adding and tracing
 * coins. Each follow or unfollow is checked on the server-side account's followedLabels, not only
 * in the UI, while waitFor pumps the main looper until requests complete.
 */
package com.allaren.alchemy.business.market;

import static com.allaren.alchemy.business.market.ServerSession.loginNewUser;
import static com.allaren.alchemy.business.market.ServerSession.row;
import static com.allaren.alchemy.business.market.ServerSession.shown;
import static com.allaren.alchemy.business.market.ServerSession.texts;
import static com.allaren.alchemy.business.market.ServerSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.allaren.alchemy.R;
import com.allaren.alchemy.business.common.WebActivity;
import com.allaren.alchemy.business.login.LoginActivity;
import com.allaren.alchemy.business.main.MainActivity;
import com.allaren.alchemy.server.ApiServer;
import com.allaren.alchemy.server.ServerState;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class MarketTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ApiServer.shared();
    }

    @Test
    public void allCoinsOpenTheCoinDetailWhoseButtonFollowsIt() throws Exception {
        // Each test gets its own account, so follows made in one test cannot leak into another.
        ServerState.Account me = loginNewUser();
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra(MainActivity.KEY_INIT_FRAGMENT_INDEX, 2)).setup().get();
        View root = main.getWindow().getDecorView();
        waitFor(() -> texts(root).contains("BTC"));
        // Clicks the whole list row holding the first shown coin name, not the name TextView
        // itself.
        row(shown(root, R.id.tv_name).get(0)).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(TagDetailActivity.class.getName(), intent.getComponent().getClassName());

        // Built from the started intent, so the detail screen sees the coin picked in the list.
        TagDetailActivity detail = Robolectric.buildActivity(TagDetailActivity.class, intent).setup().get();
        View droot = detail.getWindow().getDecorView();
        // Header price, the coin's news and its market page; its posts once the discussion tab shows.
        waitFor(() -> texts(droot).containsAll(java.util.Arrays.asList("$ 93619.280000", "比特币是第一个去中心化的数字货币，总量 2100 万枚。"))
                && String.join("|", texts(droot)).contains("比特币站上新高，交易所成交量放大"));
        // The market page's chart plots the server's 14 K-line prices of the coin.
        com.github.mikephil.charting.charts.LineChart chart = detail.findViewById(R.id.chart);
        // Waits for all 14 entries, then compares the highest plotted price with the header price,
        // within a tolerance of 1.
        waitFor(() -> chart.getData() != null && chart.getData().getEntryCount() == 14);
        assertEquals(93619.28f, chart.getData().getYMax(), 1f);
        // A tap on the official site's link opens it in the app's web screen.
        android.widget.TextView official = detail.findViewById(R.id.tv_official);
        // A point 2 px inside the padding lands on the first characters of the text; a DOWN then
        // UP at that spot is the tap the test expects to open the link.
        float x = official.getTotalPaddingLeft() + 2, y = official.getTotalPaddingTop() + 2;
        official.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        official.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        Intent web = shadowOf(detail).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // The URL is checked only as a substring of the extras' string form, so the key it is
        // stored under does not matter.
        assertTrue(web.getExtras().toString().contains("/coins/btc/site.html"));
        // Page 1 of the detail pager holds the coin's posts; false skips the scroll animation.
        detail.getViewPager().setCurrentItem(1, false);
        waitFor(() -> texts(droot).contains("#牛市来了吗# 成交量放大，大家怎么看？"));
        android.widget.TextView follow = detail.findViewById(R.id.btn_follow);
        // The button shows this label before the coin is followed.
        assertEquals("跟踪", follow.getText().toString());
        follow.performClick();
        // The click must reach the server: the account's followed labels gain 101.
        waitFor(() -> me.followedLabels.contains(101));
    }

    @Test
    public void coinTraceFollowsASearchedCoinThatTheFollowedPageThenShows() throws Exception {
        ServerState.Account me = loginNewUser();
        CoinTraceActivity trace = Robolectric.buildActivity(CoinTraceActivity.class).setup().get();
        View root = trace.getWindow().getDecorView();
        ((android.widget.EditText) trace.findViewById(R.id.et_search)).setText("索拉");
        // Waiting for BTC to disappear as well shows that the list was filtered by the search
        // text, not merely loaded.
        waitFor(() -> texts(root).contains("SOL") && !texts(root).contains("BTC"));
        // Clicks the row that holds the first shown follow check, which is the SOL result.
        row(shown(root, R.id.layout_check_follow).get(0)).performClick();
        waitFor(() -> me.followedLabels.contains(104));
        // Finishes the trace screen before the followed page is opened.
        trace.finish();

        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra(MainActivity.KEY_INIT_FRAGMENT_INDEX, 2)).setup().get();
        MarketFragment market = (MarketFragment) main.getSupportFragmentManager().findFragmentByTag("main_tab_2");
        // Page 0 of the market pager is the followed-coins page; its fragment is then taken from
        // the child fragment manager, and get() throws if none exists.
        market.getViewPager().setCurrentItem(0, false);
        View followed = market.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof FollowCoinFragment).findFirst().get().getView();
        waitFor(() -> texts(followed).contains("SOL-索拉纳"));
        // Exactly one name row is shown: only the coin followed in this test.
        assertEquals(1, shown(followed, R.id.tv_name).size());

        // Edit mode shows the delete buttons; a delete unfollows on the server.
        main.findViewById(R.id.btn_edit).performClick();
        waitFor(() -> !shown(followed, R.id.btn_delete).isEmpty());
        // Runs pending main-thread work once the delete buttons show, before the first one is
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();
        shown(followed, R.id.btn_delete).get(0).performClick();
        // Passes only when the server has dropped 104 and the list has no shown names left.
        waitFor(() -> !me.followedLabels.contains(104) && shown(followed, R.id.tv_name).isEmpty());
    }

    @Test
    public void addingAndTracingCoinsNeedALogin() throws Exception {
        // Clears the session so both screens below see no logged-in user.
        com.allaren.alchemy.data.util.UserSession.clearSession();
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra(MainActivity.KEY_INIT_FRAGMENT_INDEX, 2)).setup().get();
        main.findViewById(R.id.btn_add_tag).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        CoinTraceActivity trace = Robolectric.buildActivity(CoinTraceActivity.class).setup().get();
        // CoinTraceActivity redirects to login and finishes itself, so the gate also holds when
        // that screen is opened directly.
        assertEquals(LoginActivity.class.getName(), shadowOf(trace).getNextStartedActivity().getComponent().getClassName());
        assertTrue(trace.isFinishing());
    }
}

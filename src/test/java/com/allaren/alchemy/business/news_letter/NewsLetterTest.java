/*
 * Checks the news letter tab against the server's timeline. The tab, opened as MainActivity's
 * index 1, must list what NewsApi.getNewsLetters returns, and votes tapped on the first row must
 * change the up and down state on the server. Logged-out taps must leave the server unchanged. A
 * pushed letter fed through EventBusHandler must not raise the new notice when it is already
 * listed, while one with a new id and a later time must. serverLetters fetches again on each call,
 * so the waits poll the server until it shows the change.
 */
package com.allaren.alchemy.business.news_letter;

import static com.allaren.alchemy.business.news.NewsTestSession.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.allaren.alchemy.R;
import com.allaren.alchemy.component.push.PushMessageType;
import com.allaren.alchemy.component.push.handler.EventBusHandler;
import com.allaren.alchemy.business.main.MainActivity;
import com.allaren.alchemy.business.news.NewsTestSession;
import com.allaren.alchemy.data.util.UserSession;
import com.allaren.alchemy.model.entity.NewsLetterBean;
import com.allaren.alchemy.network.NewsApi;
import com.allaren.alchemy.server.ApiServer;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NewsLetterTest {

    @After
    public void closeDialogs() {
        NewsTestSession.closeDialogs();
    }

    @Before
    public void startServer() throws Exception {
        ApiServer.shared();
    }

    private static NewsLetterFragment openTab() {
        // Index 1 makes MainActivity start on this tab; the fragment is then found by its tag
        // main_tab_1.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra(MainActivity.KEY_INIT_FRAGMENT_INDEX, 1)).setup().get();
        NewsLetterFragment fragment = (NewsLetterFragment) main.getSupportFragmentManager().findFragmentByTag("main_tab_1");
        // Waits for the fragment's own list, which it fills from the server after setup.
        await(() -> fragment.newsLetters.size() > 0);
        return fragment;
    }

    /** The server's list as the logged-in (or logged-out) caller sees it. */
    private static List<NewsLetterBean> serverLetters() {
        List<NewsLetterBean> letters = new ArrayList<>();
        // Page 0 with 20 items. The wait needs a non-empty list, so an empty server list or an
        // error makes await fail.
        NewsApi.getNewsLetters(0, 20, false).subscribe(r -> letters.addAll(r.getNewsLetterList()), e -> { });
        await(() -> !letters.isEmpty());
        return letters;
    }

    @Test
    public void tabShowsTheServerTimelineAndVotesChangeIt() throws Exception {
        NewsTestSession.login();
        NewsLetterFragment fragment = openTab();
        List<NewsLetterBean> before = serverLetters();
        // The fragment's list must equal the server's as this user sees it, vote flags included.
        assertEquals(before, fragment.newsLetters);

        RecyclerView list = fragment.getView().findViewById(R.id.recycler_view);
        View row = NewsTestSession.row(list, 0);
        // contains, because the row's text may hold more than the title.
        assertTrue(((TextView) row.findViewById(R.id.tv_content)).getText().toString().contains(before.get(0).getTitle()));

        row.findViewById(R.id.tv_up).performClick();
        await(() -> serverLetters().get(0).isUp());
        // An up vote adds exactly one to the count.
        assertEquals(before.get(0).getUpCount() + 1, serverLetters().get(0).getUpCount());

        // a down vote replaces the up vote; a second tap takes it back
        row.findViewById(R.id.tv_down).performClick();
        await(() -> serverLetters().get(0).isDown());
        // The down vote must also clear the up flag.
        assertFalse(serverLetters().get(0).isUp());
        Thread.sleep(600); // past the 500 ms repeat-click guard (wall clock) before the next tap on the view
        row.findViewById(R.id.tv_down).performClick();
        await(() -> !serverLetters().get(0).isDown());
        // With the down vote taken back and the up vote already replaced, the up count is back to
        // its value before the first tap.
        assertEquals(before.get(0).getUpCount(), serverLetters().get(0).getUpCount());
    }

    @Test
    public void votesNeedALogin() {
        // Logged out, so the tap must reach neither the server nor the local flag.
        UserSession.clearSession();
        NewsLetterFragment fragment = openTab();
        NewsLetterBean first = serverLetters().get(0);

        RecyclerView list = fragment.getView().findViewById(R.id.recycler_view);
        NewsTestSession.row(list, 0).findViewById(R.id.tv_up).performClick();
        // Advances 600 ms of looper time so any delayed work from the tap has run before the
        // checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(first.getUpCount(), serverLetters().get(0).getUpCount());
        assertFalse(fragment.newsLetters.get(0).isUp());
    }

    @Test
    public void aPushedLetterRaisesTheNewNoticeAndAListedOneDoesNot() throws Exception {
        NewsLetterFragment fragment = openTab();
        TextView notice = fragment.getView().findViewById(R.id.tv_push_new_notify);
        EventBusHandler push = new EventBusHandler();

        // Pushes the first listed letter again; after a short wall-clock sleep and an idle, the
        // notice must stay hidden.
        push.handle(PushMessageType.MESSAGE_TYPE_NEWS_LETTER, JSON.toJSONString(fragment.newsLetters.get(0)));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(notice.getVisibility() != View.VISIBLE);

        // Integer.MAX_VALUE as the id and a create time one minute (60000 ms) after the newest
        // keep this letter out of the list and newer than all of it.
        NewsLetterBean fresh = new NewsLetterBean().setId(Integer.MAX_VALUE).setTitle("ETH 新高")
                .setCreateTime(fragment.newsLetters.get(0).getCreateTime() + 60000);
        push.handle(PushMessageType.MESSAGE_TYPE_NEWS_LETTER, JSON.toJSONString(fresh));
        await(() -> notice.getVisibility() == View.VISIBLE);
        // The notice text is push_new_notify formatted with 1, for one new letter.
        assertEquals(fragment.getString(R.string.push_new_notify, 1), notice.getText().toString());
    }
}

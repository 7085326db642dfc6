/*
 * Exercises the home tab's label sort popup after a fresh user follows labels 101 and 102. The
 * @Before follows both through CoinApi, opens MainActivity, waits for seven tabs and opens the
 * popup, so every test starts from the open popup. Tests tap a label, press back, or drag a label
 * to a new place and then read the server's tab order back through NewsApi.getCategories. One test
 * logs out to check the follow marks in a news detail.
 */
package com.allaren.alchemy.business.news;

import static com.allaren.alchemy.business.news.NewsTestSession.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;

import com.allaren.alchemy.R;
import com.allaren.alchemy.business.main.MainActivity;
import com.allaren.alchemy.business.news.widget.TagSortPopup;
import com.allaren.alchemy.data.util.UserSession;
import com.allaren.alchemy.model.entity.LabelBean;
import com.allaren.alchemy.network.CoinApi;
import com.allaren.alchemy.network.NewsApi;
import com.allaren.alchemy.server.ApiServer;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TagSortTest {

    @After
    public void closeDialogs() {
        NewsTestSession.closeDialogs();
    }

    private HomeFragment home;

    @Before
    public void followTwoLabelsAndOpenTheNewsTab() throws Exception {
        ApiServer.shared();
        NewsTestSession.login();
        for (int id : new int[]{101, 102}) {
            boolean[] done = {false};
            // followCoin may end in an error or a completion, and either one sets done. The loop
            // moves on once the server has answered, even when a call failed.
            CoinApi.followCoin(id, true).subscribe(v -> { }, e -> done[0] = true, () -> done[0] = true);
            await(() -> done[0]);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        home = (HomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.layout_main_content);
        // Seven tabs are expected once both followed labels are listed; the tests below expect
        // label 102 at position 6.
        await(() -> home.items.size() == 7);
        // The sort button opens the popup; every test reads or closes home.sortPopup.
        main.findViewById(R.id.btn_sort_tag).performClick();
        assertTrue(home.sortPopup.isShowing());
    }

    private static List<Object> serverTabs() {
        // Each call sends a new request, and the list is non-empty only after the answer, so
        // callers always get the server's current order.
        List<Object> tabs = new ArrayList<>();
        NewsApi.getCategories().subscribe(tabs::addAll, e -> { });
        await(() -> !tabs.isEmpty());
        return tabs;
    }

    @Test
    public void tappingALabelOpensItsNewsPage() {
        RecyclerView tags = home.sortPopup.getContentView().findViewById(R.id.recycler_view);
        // Row 6 of the popup is expected to match tab 6, so tapping it moves the pager to that
        // page.
        NewsTestSession.row(tags, 6).performClick();

        assertEquals(6, home.getViewPager().getCurrentItem());
        NewsListFragment page = (NewsListFragment) home.getCurrentFragment();
        RecyclerView list = page.getView().findViewById(R.id.recycler_view);
        await(() -> list.getAdapter().getItemCount() > 0);
        // Position 6 holds label 102, the second label followed in the @Before.
        assertEquals(((LabelBean) home.items.get(6)).getId(), 102);
    }

    /** Back closes the open sort popup and leaves the main screen open. */
    @Test
    public void backClosesTheSortPopupFirst() {
        MainActivity main = (MainActivity) home.getActivity();
        TagSortPopup popup = home.sortPopup;
        // Back must close the popup without finishing the main screen.
        main.onBackPressed();
        assertFalse(popup.isShowing());
        assertFalse(main.isFinishing());
    }

    /** The labels that the logged-in user's tabs mark as followed stay unmarked for others. */
    @Test
    public void aLoggedOutNewsDetailMarksNoLabelFollowed() {
        // Logged out first, so getNewsDetail answers for no user. Label 101, followed by the
        // test's user, must still come back unmarked.
        UserSession.clearSession();
        List<LabelBean> labels = new ArrayList<>();
        NewsApi.getNewsDetail(1).subscribe(r -> labels.addAll(r.getNews().getLabels()), e -> { });
        await(() -> !labels.isEmpty());
        assertEquals(101, labels.get(0).getId());
        assertFalse(labels.get(0).isAttention());
    }

    @Test
    public void draggingALabelSavesTheOrderOnTheServer() {
        RecyclerView tags = home.sortPopup.getContentView().findViewById(R.id.recycler_view);
        // row lays the popup out before each lookup, so the views have real positions for the
        // touch coordinates.
        View from = NewsTestSession.row(tags, 6);
        View to = NewsTestSession.row(tags, 5);
        long t = SystemClock.uptimeMillis();
        // The gesture starts at the centre of row 6.
        float x = from.getLeft() + from.getWidth() / 2f, y = from.getTop() + from.getHeight() / 2f;
        tags.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        ((ItemTouchHelper) tags.getTag(R.id.touch_helper)).startDrag(tags.getChildViewHolder(from));
        float tx = x - (from.getLeft() - to.getLeft()) - 10; // the dragged tag's left edge passes the target's
        // Ten moves go evenly from x to tx, 16 ms apart; for example i = 5 sends the point
        // halfway. Each step lays the list out again through row, so the helper sees the swapped
        // positions.
        for (int i = 1; i <= 10; i++) {
            tags.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x + (tx - x) * i / 10, y, 0));
            NewsTestSession.row(tags, 5);
        }
        // Release at the target, then idle so the main-thread work queued by the drop runs.
        tags.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, tx, y, 0));
        shadowOf(Looper.getMainLooper()).idle();

        // Polls the server until position 5 is label 102, then checks that the on-screen tab list
        // moved too.
        await(() -> {
            List<Object> server = serverTabs();
            return server.get(5) instanceof LabelBean && ((LabelBean) server.get(5)).getId() == 102;
        });
        assertEquals(102, ((LabelBean) home.items.get(5)).getId());
    }
}

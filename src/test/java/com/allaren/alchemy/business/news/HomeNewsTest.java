/*
 * Checks the home news tab against what the server returns for a logged-out caller. The test first
 * fetches the categories and headlines through NewsApi, then opens MainActivity and compares
 * HomeFragment's tabs and first page with them. The first page must show a banner header before
 * the news rows, and tapping a news row must start NewsDetailActivity with that NewsBean. The
 * @Before starts the shared server and clears any login.
 */
package com.allaren.alchemy.business.news;

import static com.allaren.alchemy.business.news.NewsTestSession.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.allaren.alchemy.R;
import com.allaren.alchemy.business.main.MainActivity;
import com.allaren.alchemy.data.util.UserSession;
import com.allaren.alchemy.model.entity.CategoryBean;
import com.allaren.alchemy.model.entity.NewsBean;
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
public class HomeNewsTest {

    @After
    public void closeDialogs() {
        NewsTestSession.closeDialogs();
    }

    @Before
    public void startServer() throws Exception {
        ApiServer.shared();
        UserSession.clearSession();
    }

    @Test
    public void newsTabShowsTheServerCategoriesBannersAndHeadlinesAndOpensANews() {
        List<Object> categories = new ArrayList<>();
        // categories::addAll adds the whole answer at once, so a non-empty list means the call has
        // answered.
        NewsApi.getCategories().subscribe(categories::addAll, e -> { });
        List<NewsBean> headlines = new ArrayList<>();
        NewsApi.getNewsListByCategory(CategoryBean.TAG_TYPE_TOP_LINE_ID, 0, 20, false)
                .subscribe(r -> headlines.addAll(r.getNewsList()), e -> { });
        await(() -> !categories.isEmpty() && !headlines.isEmpty());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.layout_main_content);
        // Waits for more than one tab before comparing the fragment's whole tab list, in order,
        // with the server's.
        await(() -> home.items.size() > 1);
        assertEquals(categories, home.items);

        await(() -> home.getCurrentFragment() != null && home.getCurrentFragment().getView() != null
                && ((RecyclerView) home.getCurrentFragment().getView().findViewById(R.id.recycler_view)).getAdapter().getItemCount() >= headlines.size() + 2); // banner header and load-more row
        CategoryNewsListFragment page = (CategoryNewsListFragment) home.getCurrentFragment();
        // The banner header is only expected on the first page, so the page must report being the
        // first.
        assertTrue(page.isFirstPage());
        RecyclerView list = page.getView().findViewById(R.id.recycler_view);
        // the banner header comes first on the first page, then the news in the server's order
        assertNotNull(NewsTestSession.row(list, 0).findViewById(R.id.view_pager));
        // Row 1 is the first news row, since row 0 holds the banner's pager.
        View first = NewsTestSession.row(list, 1);
        // endsWith, because the row's text may carry something before the title.
        assertTrue(((TextView) first.findViewById(R.id.tv_content)).getText().toString().endsWith(headlines.get(0).getTitle()));

        first.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), next.getComponent().getClassName());
        // The started intent must carry an equal NewsBean under the data extra.
        assertEquals(headlines.get(0), next.getSerializableExtra("android.intent.extra.data"));

        // the default tab (id -1) and category 1 keep their own pages once the pager has let them go
        home.getViewPager().setCurrentItem(home.items.size() - 1, false);
        // Jumping to the last tab and back makes the pager drop and rebuild the first page. The
        // wait checks that the rebuilt fragment got items.get(0) as its data argument.
        home.getViewPager().setCurrentItem(0, false);
        await(() -> home.getCurrentFragment() != null && home.items.get(0).equals(home.getCurrentFragment().getArguments().get("android.intent.extra.data")));
    }
}

/*
 * Checks that NewsDetailActivity's collect and comment buttons change the server's data for the
 * first headline. Before each test a fresh account logs in through NewsTestSession, and the first
 * item of the headline list becomes the news under test. Results are read back through
 * CollectionApi and NewsApi.getNewsDetail. Each read blocks in await until its call has answered.
 */
package com.allaren.alchemy.business.news;

import static com.allaren.alchemy.business.news.NewsTestSession.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.allaren.alchemy.R;
import com.allaren.alchemy.model.entity.CategoryBean;
import com.allaren.alchemy.model.entity.CollectionBean;
import com.allaren.alchemy.model.entity.NewsBean;
import com.allaren.alchemy.network.CollectionApi;
import com.allaren.alchemy.network.NewsApi;
import com.allaren.alchemy.server.ApiServer;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NewsDetailCommentTest {

    @After
    public void closeDialogs() {
        NewsTestSession.closeDialogs();
    }

    private NewsBean first;

    @Before
    public void login() throws Exception {
        ApiServer.shared();
        NewsTestSession.login();
        List<NewsBean> news = new ArrayList<>();
        NewsApi.getNewsListByCategory(CategoryBean.TAG_TYPE_TOP_LINE_ID, 0, 20, false).subscribe(r -> news.addAll(r.getNewsList()), e -> { });
        await(() -> !news.isEmpty());
        first = news.get(0);
    }

    private Activity openDetail() {
        // The detail screen gets both the link under extra_url and the NewsBean under the data
        // extra.
        return Robolectric.buildActivity(NewsDetailActivity.class, new Intent()
                .putExtra("extra_url", first.getLink()).putExtra("android.intent.extra.data", first)).setup().get();
    }

    private static int serverCommentCount(int newsId) {
        // -1 means no answer yet; any real count is zero or more, so the wait ends on the first
        // answer. An error leaves -1 and await fails.
        int[] count = {-1};
        NewsApi.getNewsDetail(newsId).subscribe(r -> count[0] = r.getNews().getCommentsCount(), e -> { });
        await(() -> count[0] >= 0);
        return count[0];
    }

    @Test
    public void detailCollectsTheNewsOnTheServer() {
        Activity detail = openDetail();
        // The collect request answers on another thread, so the test polls the server's collection
        // list until this news id appears.
        detail.findViewById(R.id.btn_collect).performClick();

        await(() -> serverCollected().contains(first.getId()));
    }

    /** Ids of the news the logged-in user has collected, as the server lists them. */
    private static List<Integer> serverCollected() {
        List<Integer> ids = new ArrayList<>();
        boolean[] answered = {false};
        // Reads only the first 20 collections and skips entries that hold no news.
        CollectionApi.getCollectionList(0, 20, false).subscribe(r -> {
            for (CollectionBean c : r.getCollectionList()) {
                if (c.getNews() != null) {
                    ids.add(c.getNews().getId());
                }
            }
            answered[0] = true;
        }, e -> { });
        await(() -> answered[0]);
        return ids;
    }

    @Test
    public void commentWrittenFromTheDetailReachesTheServer() {
        // The count is read before the screen opens, so the final check expects exactly one more.
        int before = serverCommentCount(first.getId());
        Activity detail = openDetail();
        // Comment does not post anything itself: it starts NewsCommentActivity, which the test
        // then builds from the captured intent.
        detail.findViewById(R.id.btn_comment).performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(NewsCommentActivity.class.getName(), next.getComponent().getClassName());

        Activity comments = Robolectric.buildActivity(NewsCommentActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // btn_reply on the comment screen opens the reply dialog, which is then the latest dialog.
        comments.findViewById(R.id.btn_reply).performClick();
        Dialog reply = ShadowDialog.getLatestDialog();
        ((EditText) reply.findViewById(R.id.et_content)).setText("站稳再说");
        shadowOf(Looper.getMainLooper()).idle(); // lets the click debounce reset
        reply.findViewById(R.id.btn_send).performClick();

        // The dialog closing is taken as the server having answered, so the count is compared only
        // once afterwards.
        await(() -> !reply.isShowing());
        assertEquals(before + 1, serverCommentCount(first.getId()));
    }
}

/*
 * Drives the news comment screen against the shared ApiServer. Each test logs in a fresh account
 * through NewsTestSession and opens NewsCommentActivity for news 3. It then taps rows and the menu
 * dialogs they open, and polls the server through NewsApi until the change shows there.
 * serverComments is the server-side check both tests share; it blocks in await until getComments
 * has answered. The idles between taps let queued main-thread work run before the next dialog is
 * looked up. The @After hook dismisses leftover dialogs before the next test.
 */
package com.allaren.alchemy.business.news;

import static com.allaren.alchemy.business.news.NewsTestSession.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.allaren.alchemy.R;
import com.allaren.alchemy.model.entity.NewsBean;
import com.allaren.alchemy.model.entity.comment.CommentBean;
import com.allaren.alchemy.network.NewsApi;
import com.allaren.alchemy.server.ApiServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommentActionsTest {

    @After
    public void closeDialogs() {
        NewsTestSession.closeDialogs();
    }

    /**
     * Every comment here is made and checked on news 3. The second test relies on the server
     * already holding a comment there by uid 10002.
     */
    private static final int NEWS_ID = 3;

    /** The news' top-level comments, newest first, as the server lists them to the caller. */
    private static List<CommentBean> serverComments() {
        List<CommentBean> comments = new ArrayList<>();
        // A one-element array lets the lambda set the flag. await polls it, so the list is
        // returned only after the first answer arrived; an error leaves the flag false and await
        // then fails the test.
        boolean[] answered = {false};
        // Page 0 with 20 items, so only the first 20 comments are seen. Tests that read index 0
        // rely on the newest-first order.
        NewsApi.getComments(NEWS_ID, false, 0, 20).subscribe(r -> {
            comments.addAll(r.getCommentsList());
            answered[0] = true;
        }, e -> { });
        await(() -> answered[0]);
        return comments;
    }

    @Test
    public void ownCommentIsLikedAsANewsCommentAndDeletedFromTheMenu() throws Exception {
        ApiServer.shared();
        NewsTestSession.login();
        boolean[] written = {false};
        // The comment is created straight through the API before the screen opens, so it is the
        // newest and serverComments().get(0) returns it.
        NewsApi.createComment(NEWS_ID, "二层终于便宜了吗").subscribe(r -> written[0] = true, e -> { });
        await(() -> written[0]);
        CommentBean mine = serverComments().get(0);

        NewsBean news = new NewsBean();
        news.setId(NEWS_ID);
        NewsCommentActivity activity = Robolectric.buildActivity(NewsCommentActivity.class,
                new Intent().putExtra("android.intent.extra.data", news)).setup().get();
        activity.getViewPager().setCurrentItem(1); // the "new" tab
        // Polls until the current fragment has a view and its list adapter holds more than one
        // item. Only then is the list read and a row tapped.
        await(() -> activity.getCurrentFragment() != null && activity.getCurrentFragment().getView() != null
                && ((RecyclerView) activity.getCurrentFragment().getView().findViewById(R.id.recycler_view)).getAdapter().getItemCount() > 1);
        RecyclerView list = activity.getCurrentFragment().getView().findViewById(R.id.recycler_view);

        // Row 0 of the new tab is the comment just written, because it is the newest. The wait
        // checks both an up count of exactly 1 and the caller's own isUp flag on the server.
        NewsTestSession.row(list, 0).findViewById(R.id.layout_admire).performClick();
        await(() -> serverComments().get(0).getUpCount() == 1 && serverComments().get(0).isUp());

        // Runs queued main-thread work before the row is tapped again. The row tap opens the
        // action menu, which is then the latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        NewsTestSession.row(list, 0).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        RecyclerView items = menu.findViewById(R.id.rv_list);
        NewsTestSession.row(items, 2).performClick(); // delete, for the user's own comment
        shadowOf(Looper.getMainLooper()).idle();
        // Choosing delete opens a second dialog; its btn_confirm is what sends the delete.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        // The comment counts as deleted when none remain or the newest one has another id.
        await(() -> serverComments().isEmpty() || serverComments().get(0).getId() != mine.getId());
    }

    @Test
    public void anotherUsersCommentIsRepliedToFromTheMenu() throws Exception {
        ApiServer.shared();
        NewsTestSession.login();
        NewsBean news = new NewsBean();
        news.setId(NEWS_ID);
        NewsCommentActivity activity = Robolectric.buildActivity(NewsCommentActivity.class,
                new Intent().putExtra("android.intent.extra.data", news)).setup().get();
        await(() -> activity.getCurrentFragment() != null && activity.getCurrentFragment().getView() != null
                && ((RecyclerView) activity.getCurrentFragment().getView().findViewById(R.id.recycler_view)).getAdapter().getItemCount() > 1);
        RecyclerView list = activity.getCurrentFragment().getView().findViewById(R.id.recycler_view);
        CommentBean theirs = null;
        for (CommentBean c : serverComments()) {
            // Keeps the last comment by uid 10002 in the server's list. If there is none, theirs
            // stays null and the next line throws.
            theirs = c.getUser().getUid().equals("10002") ? c : theirs;
        }
        // The reply count before replying, with a null child list counted as zero, so the wait can
        // look for exactly one more.
        int replies = theirs.getChild() == null ? 0 : theirs.getChild().size();
        int row = 0;
        // Walks the rows until one whose tag, a CommentBean, has the chosen id. The rows are read
        // from the screen, so their order may differ from the server list.
        while (((CommentBean) NewsTestSession.row(list, row).getTag()).getId() != theirs.getId()) {
            row++;
        }

        NewsTestSession.row(list, row).performClick();
        // For another user's comment, menu item 0 is reply; in the own-comment menu above, item 2
        // deletes.
        NewsTestSession.row(ShadowDialog.getLatestDialog().findViewById(R.id.rv_list), 0).performClick(); // reply
        shadowOf(Looper.getMainLooper()).idle();
        Dialog reply = ShadowDialog.getLatestDialog();
        ((EditText) reply.findViewById(R.id.et_content)).setText("同感");
        // Idles so the click debounce resets before the send tap, as the other tests do.
        shadowOf(Looper.getMainLooper()).idle();
        reply.findViewById(R.id.btn_send).performClick();
        // Copied into an int because the lambda needs an effectively final value, and theirs is
        // reassigned in the loop.
        int theirId = theirs.getId();
        await(() -> {
            for (CommentBean c : serverComments()) {
                if (c.getId() == theirId) {
                    return c.getChild() != null && c.getChild().size() == replies + 1;
                }
            }
            return false;
        });
    }
}

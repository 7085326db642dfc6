/*
 * Checks the notice screens reached from the mine tab against the server's seed data and against
 * notices made by replies. Each test logs in as seed user 10001 and keeps that account's
 * ServerState record, so tests can set or read its unread counters directly. Screens are opened
 * the way the app opens them: fromMine starts MainActivity on index 4, taps an entry and builds
 * the target activity from the captured intent. Lists are laid out at 720 by 2000 so that rows get
 * view holders, and waitFor polls with a ten-second limit while idling the main looper.
 */
package com.allaren.alchemy.business.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.allaren.alchemy.R;
import com.allaren.alchemy.business.common.WebActivity;
import com.allaren.alchemy.business.market.ServerSession;
import com.allaren.alchemy.business.main.MainActivity;
import com.allaren.alchemy.business.news.NewsDetailActivity;
import com.allaren.alchemy.data.util.UserSession;
import com.allaren.alchemy.model.entity.comment.CommentBean;
import com.allaren.alchemy.model.entity.NewsBean;
import com.allaren.alchemy.network.NewsApi;
import com.allaren.alchemy.network.UserApi;
import com.allaren.alchemy.server.ApiServer;
import com.allaren.alchemy.widget.dialog.LoadingDialog;
import com.allaren.alchemy.server.ServerState;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Comment, like and important-news notices against the stand-in server; notification taps; notices made by replies. */
@RunWith(RobolectricTestRunner.class)
public class NotifyTest {

    private ApiServer server;
    private ServerState.Account account;

    /**
     * Polls for up to ten seconds of wall clock, idling 50 ms of looper time and sleeping 50 ms
     * each round. On timeout it fails with the given message.
     */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertTrue(what, condition.getAsBoolean());
    }

    /** Logs in through UserApi as the seed user 10001, who holds the seed's notices. */
    public static void login() throws InterruptedException {
        UserSession.clearSession();
        // The seed phone and password of 10001. A login error is only printed, and the wait then
        // fails as "logged in".
        UserApi.login("+86", "13800000001", 1, "abc12345").subscribe(r -> { }, Throwable::printStackTrace);
        waitFor("logged in", UserSession::isLoggedIn);
    }

    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        // After setup, the activity's window is also given focus.
        return Robolectric.buildActivity(type, intent).setup().windowFocusChanged(true).get();
    }

    /**
     * Measures and lays out the list at 720 by 2000, so findViewHolderForAdapterPosition finds
     * holders for rows that fit in that height.
     */
    static RecyclerView list(View root) {
        RecyclerView list = root.findViewById(R.id.recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 2000);
        return list;
    }

    /**
     * Lays the list out before every tap so the row at that position has a holder. The idle then
     * runs the work the click queued, such as showing a dialog.
     */
    private static void clickRow(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 2000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Takes the next started intent; fails if there is none or if it targets another class.
     */
    private static Intent next(Activity activity, Class<?> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(expected.getSimpleName() + " started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Opens a notice screen as the mine tab's entry does. */
    private static <T extends Activity> T fromMine(int entry, Class<T> type) {
        // Index 4 opens MainActivity on the mine tab, whose entries start the notice screens.
        MainActivity main = open(MainActivity.class, new Intent().putExtra(MainActivity.KEY_INIT_FRAGMENT_INDEX, 4));
        main.findViewById(entry).performClick();
        return open(type, next(main, type));
    }

    @Before
    public void setUp() throws Exception {
        server = ApiServer.shared();
        login();
        account = server.state().accountsByUid.get("10001");
    }

    @Test
    public void likeScreenShowsTheServersLikesAndClearsTheUnreadLikes() throws Exception {
        // Sets the unread likes to 3, so the checks below prove the screen cleared them both on
        // the server and in UserSession.
        account.upUnreadCount = 3;
        LikeNotifyActivity activity = fromMine(R.id.item_notice_like, LikeNotifyActivity.class);
        RecyclerView list = list(activity.getWindow().getDecorView());
        // Waits until the adapter holds more than two items before row 0 is read.
        waitFor("likes listed", () -> list.getAdapter().getItemCount() > 2);

        // seed: notices 1 (a news comment liked) and 2 (a post liked) of 10001
        TextView action = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_action);
        assertEquals("赞了你", action.getText().toString());
        assertEquals(0, account.upUnreadCount);
        assertEquals(0, UserSession.getUnreadUpCount());
    }

    @Test
    public void commentScreenRepliesToANewsCommentNotice() throws Exception {
        CommonNotifyActivity activity = fromMine(R.id.item_notice_comment, CommonNotifyActivity.class);
        // Page 1 holds the news comment notices; the idle lets the pager create it before its view
        // is read.
        activity.getViewPager().setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        View page = activity.getCurrentFragment().getView();
        RecyclerView list = list(page);
        waitFor("news comment notices listed", () -> list.getAdapter().getItemCount() > 1);
        // Opening the screen has already cleared the account's unread comment count.
        assertEquals(0, account.commentsUnreadCount);

        // seed notice 3: 10002's comment 5 answers 10001's comment 3 on news 1
        clickRow(list, 0);
        Dialog menu = ShadowDialog.getLatestDialog();
        // Item 1 of the notice's menu opens the reply dialog, which then becomes the latest
        // dialog.
        clickRow(menu.findViewById(R.id.rv_list), 1);
        Dialog reply = ShadowDialog.getLatestDialog();
        ((EditText) reply.findViewById(R.id.et_content)).setText("回复通知里的评论");
        reply.findViewById(R.id.btn_send).performClick();
        // Done once the latest dialog is not a LoadingDialog or has stopped showing.
        waitFor("reply answered", () -> !(ShadowDialog.getLatestDialog() instanceof LoadingDialog) || !ShadowDialog.getLatestDialog().isShowing());
        List<CommentBean> replies = new ArrayList<>();
        // Reads page 0 of news 1's comments, 50 items, and collects the children of comment 3. The
        // wait needs the new text among them.
        NewsApi.getComments(1, false, 0, 50).subscribe(r -> r.getCommentsList().stream().filter(c -> c.getId() == 3)
                .forEach(c -> replies.addAll(c.getChild())), Throwable::printStackTrace);
        waitFor("reply stored under comment 3", () -> replies.stream().anyMatch(c -> "回复通知里的评论".equals(c.getContent())));
    }

    /** Subscribes and waits for the one answer. */
    private static <T> T call(rx.Observable<T> request) throws InterruptedException {
        // Only the first answer is returned; an error is printed, and waitFor then fails as
        // "answered".
        List<T> answers = new ArrayList<>();
        request.subscribe(answers::add, Throwable::printStackTrace);
        waitFor("answered", () -> !answers.isEmpty());
        return answers.get(0);
    }

    @Test
    public void aReplyToSomeonesCommentRaisesTheirUnreadCountAndShowsInTheirCommentNotices() throws Exception {
        // A comments on news 1 and answers herself (no notice to oneself); then B answers A
        ServerState.Account a = ServerSession.loginNewUser();
        // The created CommentBean comes back in the answer, and both replies below target it.
        CommentBean comment = call(NewsApi.createComment(1, "A 的评论")).getComments();
        call(NewsApi.replyComment(comment, "A 自己补充"));
        // B logs in after A, so the next reply is sent as B.
        ServerState.Account b = ServerSession.loginNewUser();
        call(NewsApi.replyComment(comment, "B 回复 A"));

        // Logs back in as A. The wait also matches A's uid, so a session still held by B does not
        // count.
        UserSession.clearSession();
        UserApi.login(a.areaCode, a.phone, 1, a.password).subscribe(r -> { }, Throwable::printStackTrace);
        waitFor("logged in as A", () -> UserSession.isLoggedIn() && a.uid.equals(UserSession.getUid()));
        // After this call answers, UserSession must report exactly one unread comment: B's reply,
        // not A's own.
        call(UserApi.getUnReadCount());
        assertEquals(1, UserSession.getUnreadCommentsCount());

        CommonNotifyActivity activity = fromMine(R.id.item_notice_comment, CommonNotifyActivity.class);
        activity.getViewPager().setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        RecyclerView list = list(activity.getCurrentFragment().getView());
        waitFor("B's reply listed", () -> list.getAdapter().getItemCount() > 0);
        // list is called again to lay out the filled list before row 0 is read.
        View row = list(activity.getCurrentFragment().getView()).findViewHolderForAdapterPosition(0).itemView;
        assertEquals(b.nick, ((TextView) row.findViewById(R.id.tv_nick)).getText().toString());
        assertEquals("B 回复 A", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
        assertEquals("A 的评论", ((TextView) row.findViewById(R.id.tv_comment)).getText().toString());
        // Exactly one data row, so A's reply to her own comment made no notice for her.
        assertEquals(1, ((com.allaren.adapter.RecyclerAdapter) list.getAdapter()).getDataItemCount());
    }

    @Test
    public void importantNewsRowsOpenTheNewsOrItsLink() throws Exception {
        // btn_push_news on the mine tab opens the important news notices.
        ImportantNewsNotifyActivity activity = fromMine(R.id.btn_push_news, ImportantNewsNotifyActivity.class);
        RecyclerView list = list(activity.getWindow().getDecorView());
        waitFor("important news listed", () -> list.getAdapter().getItemCount() > 2);

        // seed: newest first, type 1 (a flash, its link) then type 0 (news 1 in the detail screen)
        clickRow(list, 0);
        assertEquals(WebActivity.class.getName(), next(activity, WebActivity.class).getComponent().getClassName());
        clickRow(list, 1);
        NewsBean news = (NewsBean) next(activity, NewsDetailActivity.class).getSerializableExtra("android.intent.extra.data");
        assertEquals(1, news.getId());
    }

    @Test
    public void notificationIntentsOfMainOpenTheirScreens() {
        // Each notifyIntent starts MainActivity as opened from a notification. The test expects
        // type 97 to start CommonNotifyActivity, 98 ImportantNewsNotifyActivity, and 99 with a
        // news NewsDetailActivity.
        MainActivity main = open(MainActivity.class, notifyIntent(97));
        next(main, CommonNotifyActivity.class);

        main = Robolectric.buildActivity(MainActivity.class, notifyIntent(98)).setup().get();
        next(main, ImportantNewsNotifyActivity.class);
        NewsBean news = new NewsBean();
        news.setId(1);
        main = Robolectric.buildActivity(MainActivity.class, notifyIntent(99).putExtra("android.intent.extra.data", news)).setup().get();
        assertEquals(1, ((NewsBean) next(main, NewsDetailActivity.class).getSerializableExtra("android.intent.extra.data")).getId());

        // a tap while Main is open arrives as a new intent; without a news item 99 opens the list
        org.robolectric.android.controller.ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // newIntent delivers the intent to the running activity rather than creating a new one.
        controller.newIntent(notifyIntent(99));
        next(controller.get(), ImportantNewsNotifyActivity.class);
        // An intent without the notification-source extra starts nothing, even with type 97.
        controller.newIntent(new Intent().putExtra("android.intent.extra.Type", 97));
        assertEquals(null, shadowOf(controller.get()).getNextStartedActivity());
    }

    /**
     * Starts MainActivity on index 4, marks it as opened from a notification, and carries the type
     * under the Type extra.
     */
    public static Intent notifyIntent(int type) {
        return new Intent().putExtra(MainActivity.KEY_INIT_FRAGMENT_INDEX, 4).putExtra("KEY_ACTIVITY_FROM", "FROM_NOTIFY")
                .putExtra("android.intent.extra.Type", type);
    }
}

/*
 * Tests the mine tab and the user screens it leads to against ApiServer: unread badges and the
 * user's own profile, another user's center with follow and unfollow, posts and followed coins,
 * reporting, the collection list, and editing nick, profile and avatar. The main looper is paused,
 * so queued main-thread work runs only while the test waits or idles it. Server effects are read
 * from the accounts and from the shared user state. Screens reached by a click are built from the
 * intent that click started, via next.
 */
package com.allaren.alchemy.business.mine;

import static com.allaren.alchemy.business.mine.TestSession.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;
import android.widget.EditText;
import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.allaren.alchemy.business.login.LoginActivity;
import com.allaren.alchemy.data.util.UserSession;
import com.allaren.alchemy.network.CollectionApi;
import com.allaren.adapter.RecyclerAdapter;
import com.allaren.alchemy.component.picture.model.PictureMedia;
import com.allaren.alchemy.component.picture.ui.PictureImageGridActivity;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.ArrayList;
import java.util.List;

import com.allaren.alchemy.R;
import com.allaren.alchemy.business.discussion.PostCommentActivity;
import com.allaren.alchemy.business.main.MainActivity;
import com.allaren.alchemy.server.ApiServer;
import com.allaren.alchemy.server.ServerState;
import com.allaren.alchemy.server.UserEndpoints;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MineTest {

    /**
     * The server's shared user state, fetched once; tests read follows (uid to the set of followed
     * uids) and reports from it.
     */
    private static UserEndpoints.UserState users;

    @BeforeClass
    public static void startServer() throws Exception {
        users = UserEndpoints.users(ApiServer.shared().state());
    }

    /**
     * Takes the next started intent off the queue, checks its target class, and builds that
     * activity from it, set up and given window focus.
     */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().windowFocusChanged(true).get();
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** The unread badge of a BottomBarItem (its icon frame's second child), "" while hidden. */
    public static String badge(Activity a, int id) {
        // Throws if the item's layout is not an icon frame with the badge as its second child.
        TextView badge = (TextView) ((android.view.ViewGroup) ((android.view.ViewGroup) a.findViewById(id)).getChildAt(0)).getChildAt(1);
        return badge.getVisibility() == android.view.View.VISIBLE ? badge.getText().toString() : "";
    }

    private static String text(android.view.View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The mine tab shows the server's user and unread counts, the user center follows another user. */
    @Test
    public void mineTabOpensUserCenterWhereFollowingChangesTheServer() throws Exception {
        ServerState.Account me = TestSession.newAccount("我自己");
        ServerState.Account other = TestSession.newAccount("别人");
        // Badge math: the comment badge should show comments plus posts, 1 + 2 = 3, and the like
        // badge the up count, 4.
        me.commentsUnreadCount = 1;
        me.postUnreadCount = 2;
        me.upUnreadCount = 4;
        TestSession.login(me);

        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra(MainActivity.KEY_INIT_FRAGMENT_INDEX, 4)).setup().get();
        await(() -> "我自己".equals(text(main, R.id.tv_nick)));
        await(() -> "3".equals(badge(main, R.id.item_notice_comment)) && "4".equals(badge(main, R.id.item_notice_like)));
        TestSession.click(main.findViewById(R.id.layout_login));
        UserCenterActivity own = next(main, UserCenterActivity.class);
        await(() -> "我自己".equals(text(own, R.id.tv_nick)));
        // The user's own center has a single pager page.
        assertEquals(1, ((ViewPager) own.findViewById(R.id.view_pager)).getAdapter().getCount());

        com.allaren.alchemy.model.entity.User user = new com.allaren.alchemy.model.entity.User();
        user.setUid(other.uid);
        // Another user's center is opened from a User carrying only the uid, passed under the
        // "android.intent.extra.data" extra.
        UserCenterActivity center = Robolectric.buildActivity(UserCenterActivity.class,
                new Intent().putExtra("android.intent.extra.data", user)).setup().windowFocusChanged(true).get();
        await(() -> "别人".equals(text(center, R.id.tv_nick)));
        // Another user's center has two pages; the second test uses page 1 for followed coins.
        assertEquals(2, ((ViewPager) center.findViewById(R.id.view_pager)).getAdapter().getCount());
        TestSession.click(center.findViewById(R.id.btn_follow));
        // getOrDefault avoids a null before me has any follow entry.
        await(() -> users.follows.getOrDefault(me.uid, java.util.Collections.emptySet()).contains(other.uid));
        await(() -> "已关注".equals(text(center, R.id.btn_follow)));

        // The other user's followers list must hold exactly one entry, me.
        TestSession.click(center.findViewById(R.id.tv_follow_me));
        FollowMineUserActivity followers = next(center, FollowMineUserActivity.class);
        await(() -> followers.findViewById(R.id.recycler_view) != null
                && ((RecyclerAdapter) ((RecyclerView) followers.findViewById(R.id.recycler_view)).getAdapter()).getDataItemCount() == 1);

        // Goes back to the own center built earlier. Its following list holds the one user
        // followed above, and that row's follow button unfollows on the server.
        TestSession.click(own.findViewById(R.id.tv_me_follow));
        MineFollowUserActivity following = next(own, MineFollowUserActivity.class);
        RecyclerView list = following.findViewById(R.id.recycler_view);
        await(() -> ((RecyclerAdapter) list.getAdapter()).getDataItemCount() == 1 && list.getChildCount() > 0);
        TestSession.click(list.getChildAt(0).findViewById(R.id.btn_follow));
        // Plain get is enough here, since the follow above created me's entry.
        await(() -> !users.follows.get(me.uid).contains(other.uid));
    }

    /** Another user's page lists their posts and followed coins; a report reaches the server with the reason checked last. */
    @Test
    public void otherUserCenterShowsPostsCoinsAndReports() throws Exception {
        ServerState.Account me = TestSession.newAccount("举报人");
        ServerState.Account other = TestSession.newAccount("有币");
        // Gives the other account one followed coin label, for the coins page checked at the end.
        other.followedLabels.add(101);
        TestSession.login(me);
        com.allaren.alchemy.model.entity.User user = new com.allaren.alchemy.model.entity.User();
        // Uid 10002 is used as given; the wait below only needs its posts page to show at least
        // one item.
        user.setUid("10002");
        UserCenterActivity seeded = Robolectric.buildActivity(UserCenterActivity.class,
                new Intent().putExtra("android.intent.extra.data", user)).setup().windowFocusChanged(true).get();
        await(() -> listCount(seeded, 0) > 0);

        TestSession.click(seeded.findViewById(R.id.btn_menu));
        // The first entry of the menu dialog opens the dialog of report reasons.
        TestSession.click(((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.rv_list)).getChildAt(0));
        Dialog reasons = ShadowDialog.getLatestDialog();
        RecyclerView reasonList = reasons.findViewById(R.id.rv_list);
        // a quick change of mind within one frame: the first reason ends up checked, without its inner circle
        reasonList.getChildAt(1).performClick();
        reasonList.getChildAt(0).performClick();
        // A second of looper time lets queued work from both clicks finish before the check view's
        // innerScale field is read by reflection.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0f, (float) ReflectionHelpers.getField(reasonList.getChildAt(0).findViewById(R.id.view_check), "innerScale"), 0f);
        TestSession.click(reasons.findViewById(R.id.btn_sure));
        // The reported reason must be entry 0 of the reasons array, the one clicked last.
        String reason = seeded.getResources().getStringArray(R.array.menu_user_report)[0];
        await(() -> users.reports.stream().anyMatch(r -> me.uid.equals(r.getString("uid"))
                && "10002".equals(r.getString("violatorId")) && reason.equals(r.getString("reason"))));

        user.setUid(other.uid);
        UserCenterActivity coins = Robolectric.buildActivity(UserCenterActivity.class,
                new Intent().putExtra("android.intent.extra.data", user)).setup().windowFocusChanged(true).get();
        ((ViewPager) coins.findViewById(R.id.view_pager)).setCurrentItem(1);
        await(() -> listCount(coins, 1) == 1);
    }

    /** Items in the recycler of the user center's page at this position. */
    private static int listCount(UserCenterActivity center, int position) {
        for (android.support.v4.app.Fragment f : center.getSupportFragmentManager().getFragments()) {
            // Position 0 means the posts page; any other position means the coins page.
            boolean match = position == 0 ? f instanceof PostListFragment : f instanceof CoinListFragment;
            // Only the first matching fragment that has a view counts; no match, no recycler or no
            // adapter yields 0.
            if (match && f.getView() != null) {
                RecyclerView list = findRecycler(f.getView());
                return list == null || list.getAdapter() == null ? 0 : ((RecyclerAdapter) list.getAdapter()).getDataItemCount();
            }
        }
        return 0;
    }

    private static RecyclerView findRecycler(android.view.View view) {
        // Searches depth-first, the view itself first, and returns the first RecyclerView found,
        // or null.
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RecyclerView found = findRecycler(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A collected post is counted on the mine tab and shows in my collections, its row opens the post; delete after confirm uncollects it on the server. */
    @Test
    public void collectionRowUncollectsAfterConfirm() throws Exception {
        ServerState.Account me = TestSession.newAccount("收藏者");
        TestSession.login(me);
        // One-element arrays let the lambdas update the flag and the results.
        boolean[] done = {false};
        // Collects post 3 through the app's API so the mine tab has one collection to count.
        CollectionApi.togglePostCollection(3, true).subscribe(v -> done[0] = true, e -> { });
        await(() -> done[0]);

        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra(MainActivity.KEY_INIT_FRAGMENT_INDEX, 4)).setup().get();
        // The collect button's title carries the count from the server, 1 here.
        await(() -> "我的收藏（1）".equals(text(main.findViewById(R.id.btn_collect), R.id.tv_title)));
        TestSession.click(main.findViewById(R.id.btn_collect));
        MineCollectionActivity list = next(main, MineCollectionActivity.class);
        RecyclerView recycler = list.findViewById(R.id.recycler_view);
        await(() -> ((RecyclerAdapter) recycler.getAdapter()).getDataItemCount() == 1 && recycler.getChildCount() > 0);
        // A row click starts PostCommentActivity; the intent is only checked, not built.
        TestSession.click(recycler.getChildAt(0));
        assertEquals(PostCommentActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        // Delete only asks for confirmation; the uncollect is sent after the confirm button is
        // clicked.
        TestSession.click(recycler.getChildAt(0).findViewById(R.id.btn_delete));
        Dialog confirm = ShadowDialog.getLatestDialog();
        TestSession.click(confirm.findViewById(R.id.btn_confirm));

        List<Object> left = new ArrayList<>();
        done[0] = false;
        // Polls the server: done marks a request in flight and left takes its result. An empty
        // list passes. A non-empty one is dropped and a new request starts in the next round, so a
        // list fetched before the uncollect landed is retried, e.g. [post] and then [].
        await(() -> {
            if (!done[0]) {
                done[0] = true;
                CollectionApi.getCollectionList(0, 20, false).subscribe(r -> left.add(r.getCollectionList()), e -> { });
            }
            if (left.isEmpty()) {
                return false;
            }
            if (((List<?>) left.get(0)).isEmpty()) {
                return true;
            }
            left.clear();
            done[0] = false;
            return false;
        });
    }

    /** The picked avatar is uploaded, then it, the nick and the profile go to user/setUser; the session takes them. */
    @Test
    public void editInfoSavesNickAndProfileOnTheServer() throws Exception {
        ServerState.Account me = TestSession.newAccount("旧昵称");
        TestSession.login(me);
        // Built after login, so the screen is past the gate and shows the account's nick.
        EditInfoActivity edit = Robolectric.buildActivity(EditInfoActivity.class).setup().get();
        assertEquals("旧昵称", ((EditText) edit.findViewById(R.id.et_nick)).getText().toString());
        TestSession.click(edit.findViewById(R.id.iv_head));
        // The avatar click starts the picture picker for a result.
        ShadowActivity.IntentForResult picker = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(PictureImageGridActivity.class.getName(), picker.intent.getComponent().getClassName());
        File avatar = new File(edit.getCacheDir(), "avatar.png");
        // The same small cache file is used as both the picked path and the crop path below.
        Files.write(avatar.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        PictureMedia media = new PictureMedia(avatar.getPath(), 0);
        media.setCropPath(avatar.getPath());
        // Delivers the pick as a one-item list under the "result" extra; the idle that follows
        // lets the activity handle it.
        shadowOf(edit).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("result", new ArrayList<>(Collections.singletonList(media))));
        shadowOf(Looper.getMainLooper()).idle();

        ((EditText) edit.findViewById(R.id.et_nick)).setText("新昵称");
        ((EditText) edit.findViewById(R.id.et_profile)).setText("简介");
        TestSession.click(edit.findViewById(R.id.btn_submit));
        // Waits until the screen finishes, which it does once saving is done.
        await(edit::isFinishing);
        // The server now keeps an uploaded file URL, and the session holds the same URL and the
        // new nick.
        assertTrue(me.imgUrl, me.imgUrl.contains("/files/"));
        assertEquals(me.imgUrl, UserSession.getUser().getImgUrl());
        assertEquals("新昵称", UserSession.getUser().getNick());
        assertEquals("新昵称", me.nick);
        assertEquals("简介", me.profile);
    }

    /** Edit profile is behind the login gate; an empty nick is not sent. */
    @Test
    public void editInfoRules() throws Exception {
        UserSession.clearSession();
        // While logged out, the screen finishes at once and starts login.
        EditInfoActivity gated = Robolectric.buildActivity(EditInfoActivity.class).setup().get();
        assertTrue(gated.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(gated).getNextStartedActivity().getComponent().getClassName());

        ServerState.Account me = TestSession.newAccount("不变");
        TestSession.login(me);
        EditInfoActivity edit = Robolectric.buildActivity(EditInfoActivity.class).setup().get();
        ((EditText) edit.findViewById(R.id.et_nick)).setText("");
        TestSession.click(edit.findViewById(R.id.btn_submit));
        // A second of looper time gives any request a chance to run; the nick must stay unchanged
        // and the screen must stay open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("不变", me.nick);
        assertTrue(!edit.isFinishing());

        // a styled paste loses its line breaks and emoji, and keeps to the nickname's length
        EditText nick = edit.findViewById(R.id.et_nick);
        // Each paste is a bold SpannableString, so the input filters see styled text, as from a
        // paste.
        nick.setText(styled("ab\ncd"));
        assertEquals("abcd", nick.getText().toString());
        // The emoji is a surrogate pair; it is removed whole, leaving abcd.
        nick.setText(styled("ab\uD83D\uDE00cd"));
        assertEquals("abcd", nick.getText().toString());
        // Thirteen characters go in and the first eleven are kept, so the nickname limit is 11
        // characters.
        nick.setText(styled("一二三四五六七八九十百千万"));
        assertEquals("一二三四五六七八九十百", nick.getText().toString());
    }

    private static android.text.SpannableString styled(String text) {
        android.text.SpannableString styled = new android.text.SpannableString(text);
        // The span covers the whole text, with flags 0.
        styled.setSpan(new android.text.style.StyleSpan(android.graphics.Typeface.BOLD), 0, text.length(), 0);
        return styled;
    }
}

/*
 * End-to-end tests of the discussion tab and the screens it opens. Each test compares what the UI
 * shows or does with what the shared ApiServer holds, reading the server back through the app's
 * own API calls via ForumTestSupport.fetch. A typical test logs in a freshly registered user,
 * opens MainActivity on the discussion tab and waits for a page's list to fill. It then clicks a
 * row or button, settles the looper and asserts on the server's answer. The looper runs in PAUSED
 * mode, so posted work runs only when ForumTestSupport's waits idle it, and the fixed screen
 * qualifier gives the lists a known size.
 */
package com.allaren.alchemy.business.discussion;

import static com.allaren.alchemy.business.discussion.ForumTestSupport.await;
import static com.allaren.alchemy.business.discussion.ForumTestSupport.fetch;
import static com.allaren.alchemy.business.discussion.ForumTestSupport.laidOut;
import static com.allaren.alchemy.business.discussion.ForumTestSupport.list;
import static com.allaren.alchemy.business.discussion.ForumTestSupport.loginNewUser;
import static com.allaren.alchemy.business.discussion.ForumTestSupport.openDiscussionTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.allaren.alchemy.R;
import com.allaren.alchemy.business.market.TagDetailActivity;
import com.allaren.alchemy.business.publish.PostPublishActivity;
import com.allaren.alchemy.data.util.UserSession;
import com.allaren.alchemy.model.entity.LabelBean;
import com.allaren.alchemy.model.entity.PostBean;
import com.allaren.alchemy.model.entity.TopicBean;
import com.allaren.alchemy.model.entity.comment.CommentBean;
import com.allaren.alchemy.model.response.TopicListResponse;
import com.allaren.alchemy.network.PostApi;
import com.allaren.alchemy.network.UserApi;
import com.allaren.alchemy.server.ApiServer;
import com.allaren.adapter.RecyclerAdapter;
import com.allaren.base.ui.BaseFragment;
import com.allaren.base.widget.CommonStatusView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/** The discussion tab against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DiscussionTest {

    @After
    public void logout() {
        // Clears the login after every test, so a test that opens the tab without logging in
        // really is logged out.
        UserSession.clearSession();
    }

    @Test
    public void tabOpensOnAllPostsAndALikeReachesTheServer() throws Exception {
        String uid = loginNewUser();
        DiscussionFragment discussion = openDiscussionTab();
        // Pager index 1 is the all-posts page; the other tests select index 0 for the follow page
        // and index 2 for the topic list.
        assertEquals(1, discussion.getViewPager().getCurrentItem());
        BaseFragment all = discussion.getCurrentFragment();
        assertTrue(all instanceof AllForumFragment);

        List<PostBean> onServer = fetch(PostApi.getPostList(1, 20)).getPostList();
        RecyclerView rows = list(all);
        PostBean first = onServer.get(0);
        // The private "posts" field is read once by reflection and the await polls that reference,
        // so this relies on the page filling the same list object.
        List<PostBean> shown = ReflectionHelpers.getField(all, "posts");
        // Waits until the page holds at least the server's first page of posts and the same post
        // leads, so the row clicked below is the one checked on the server.
        await(() -> shown.size() >= onServer.size() && shown.get(0).getId() == first.getId());
        assertEquals(first.getId(), shown.get(0).getId());
        // The new user has not liked the post yet, so one click must set isUp and raise the count
        // by exactly one, for example 4 to 5.
        assertFalse(first.isUp());

        // laidOut gives the list a 720 by 4000 pixel layout, so row views exist before a view
        // holder is looked up by position.
        laidOut(rows).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_like).performClick();
        ForumTestSupport.settle();
        PostBean after = fetch(PostApi.getPostDetail(first.getId())).getPost();
        assertTrue(after.isUp());
        assertEquals(first.getUpCount() + 1, after.getUpCount());
        assertNotNull(uid);
    }

    @Test
    public void followPageShowsFollowedAuthorsOnlyAndIsEmptyLoggedOut() throws Exception {
        // Opened before any login, and the After hook has cleared the session, so the follow page
        // sees a logged-out user.
        DiscussionFragment loggedOut = openDiscussionTab();
        loggedOut.getViewPager().setCurrentItem(0, false);
        await(() -> loggedOut.getCurrentFragment() instanceof FollowPostFragment);
        BaseFragment empty = loggedOut.getCurrentFragment();
        assertEquals(CommonStatusView.STATUS_EMPTY, ((CommonStatusView) empty.getView().findViewById(R.id.state_view)).getViewStatus());

        loginNewUser();
        // The reply is mapped to true because fetch waits for a non-null result; the call's own
        // value is not needed.
        fetch(UserApi.toggleFollow("10002", true).map(v -> true));
        List<PostBean> followed = fetch(PostApi.getFollowPosts(1, 20)).getPostList();
        int all = fetch(PostApi.getPostList(1, 50)).getPostList().size();
        // The followed list must be non-empty and smaller than all posts, so a follow page that
        // showed every post would fail the count check below.
        assertTrue(followed.size() > 0 && followed.size() < all);

        // A second MainActivity is built after login, so this follow page loads with the session
        // present.
        DiscussionFragment discussion = openDiscussionTab();
        discussion.getViewPager().setCurrentItem(0, false);
        await(() -> discussion.getCurrentFragment() instanceof FollowPostFragment);
        RecyclerAdapter rows = (RecyclerAdapter) list(discussion.getCurrentFragment()).getAdapter();
        await(() -> rows.getDataItemCount() >= followed.size());
        assertEquals(followed.size(), rows.getDataItemCount());
    }

    @Test
    public void topicRowOpensTheTopicWithItsPostsAndAPostPublishedIntoItJoinsThem() throws Exception {
        loginNewUser();
        DiscussionFragment discussion = openDiscussionTab();
        discussion.getViewPager().setCurrentItem(2, false);
        await(() -> discussion.getCurrentFragment() instanceof TopicListFragment);
        RecyclerAdapter rows = (RecyclerAdapter) list(discussion.getCurrentFragment()).getAdapter();
        // Page 0 with size 20 of hot topics; the topic page must show exactly that many data rows.
        TopicListResponse hot = fetch(PostApi.getHotTopics(0, 20, false));
        await(() -> rows.getDataItemCount() >= hot.getTopicList().size());
        assertEquals(hot.getTopicList().size(), rows.getDataItemCount());
        RecyclerView laid = laidOut(list(discussion.getCurrentFragment()));
        // The first row shows the server's total topic count in the header text.
        assertEquals("共" + hot.getTotal() + "条", ((TextView) laid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_total)).getText().toString());

        // Clicks the first topic, which comes after the header rows, hence the getHeaderCount()
        // offset.
        laid.findViewHolderForAdapterPosition(rows.getHeaderCount()).itemView.performClick();
        Intent next = shadowOf(discussion.getActivity()).getNextStartedActivity();
        // The topic is passed as a Serializable under "android.intent.extra.data"; its post count
        // is the expected number of rows on the detail screen.
        TopicBean topic = (TopicBean) next.getSerializableExtra("android.intent.extra.data");
        assertEquals(hot.getTopicList().get(0).getId(), topic.getId());
        TopicDetailActivity detail = Robolectric.buildActivity(TopicDetailActivity.class, next)
                .setup().visible().windowFocusChanged(true).get();
        RecyclerAdapter posts = (RecyclerAdapter) ((RecyclerView) detail.findViewById(R.id.recycler_view)).getAdapter();
        await(() -> posts.getDataItemCount() >= topic.getPostCount());
        assertTrue(topic.getPostCount() > 0);
        assertEquals(topic.getPostCount(), posts.getDataItemCount());

        // settle idles the looper for its whole bound, so pending work has run before the publish
        // button is clicked.
        ForumTestSupport.settle();
        detail.findViewById(R.id.btn_publish).performClick();
        Intent publishIntent = shadowOf(detail).getNextStartedActivity();
        PostPublishActivity publish = Robolectric.buildActivity(PostPublishActivity.class, publishIntent).setup().visible().get();
        EditText content = publish.findViewById(R.id.et_content);
        // The publish screen starts prefilled with the topic content between "#" marks, and the
        // new text is appended after it.
        assertEquals("#" + topic.getContent() + "#", content.getText().toString().trim());
        content.append("话题里的新帖");
        publish.findViewById(R.id.btn_submit).performClick();
        // The detail list grows without being reopened; the list, the server's topic posts and the
        // count label must all show one more, for example 3 becoming 4.
        await(() -> posts.getDataItemCount() > topic.getPostCount());
        assertEquals(topic.getPostCount() + 1, posts.getDataItemCount());
        assertEquals(topic.getPostCount() + 1, fetch(PostApi.getPostsByTopicId(topic.getId(), 1, 50)).getPostList().size());
        assertEquals((topic.getPostCount() + 1) + " 帖子", ((TextView) detail.findViewById(R.id.tv_post_count)).getText().toString());
    }

    @Test
    public void postRowOpensItsCommentsAndCommentCollectFollowReachTheServer() throws Exception {
        loginNewUser();
        DiscussionFragment discussion = openDiscussionTab();
        RecyclerView rows = list(discussion.getCurrentFragment());
        // One post from page 1 gives the newest id, and the page is awaited until its reflected
        // list starts with it, so row 0 is that post.
        int newest = fetch(PostApi.getPostList(1, 1)).getPostList().get(0).getId();
        List<PostBean> listed = ReflectionHelpers.getField(discussion.getCurrentFragment(), "posts");
        await(() -> !listed.isEmpty() && listed.get(0).getId() == newest);
        laidOut(rows).findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent next = shadowOf(discussion.getActivity()).getNextStartedActivity();
        PostBean post = (PostBean) next.getSerializableExtra("android.intent.extra.data");

        PostCommentActivity detail = Robolectric.buildActivity(PostCommentActivity.class, next)
                .setup().visible().windowFocusChanged(true).get();
        RecyclerView comments = detail.getCurrentFragment().getView().findViewById(R.id.recycler_view);
        // Counts the comments on the server first; the wait ends at once when there are none,
        // because an empty list never gets rows.
        int before = fetch(PostApi.getComments(post.getId(), false, 1, 50)).getCommentsList().size();
        await(() -> comments.getAdapter().getItemCount() > 0 || before == 0);

        // getLatestDialog returns the most recently shown dialog, so settle runs first to let the
        // comment dialog appear.
        detail.findViewById(R.id.btn_comment).performClick();
        ForumTestSupport.settle();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_content)).setText("测试评论");
        dialog.findViewById(R.id.btn_send).performClick();
        ForumTestSupport.settle();

        List<CommentBean> after = fetch(PostApi.getComments(post.getId(), false, 1, 50)).getCommentsList();
        // The new comment is first in the server's list, has the typed text and belongs to the
        // logged-in user.
        assertEquals(before + 1, after.size());
        assertEquals("测试评论", after.get(0).getContent());
        assertEquals(UserSession.getUid(), after.get(0).getUser().getUid());

        // The list is looked up again from the current fragment's view and not reused from before
        // the comment was sent.
        RecyclerView fresh = laidOut(detail.getCurrentFragment().getView().findViewById(R.id.recycler_view));
        await(() -> fresh.getAdapter().getItemCount() > before);
        // Tapping the new top comment opens a menu dialog, and its first item opens a reply
        // dialog; the reply must end up as the last child of that comment on the server.
        laidOut(fresh).findViewHolderForAdapterPosition(0).itemView.performClick();
        ForumTestSupport.settle();
        RecyclerView menu = laidOut(ShadowDialog.getLatestDialog().findViewById(R.id.rv_list));
        menu.getChildAt(0).performClick();
        ForumTestSupport.settle();
        android.app.Dialog reply = ShadowDialog.getLatestDialog();
        ((EditText) reply.findViewById(R.id.et_content)).setText("测试回复");
        reply.findViewById(R.id.btn_send).performClick();
        ForumTestSupport.settle();
        CommentBean top = fetch(PostApi.getComments(post.getId(), false, 1, 50)).getCommentsList().get(0);
        assertEquals("测试回复", top.getChild().get(top.getChild().size() - 1).getContent());

        // Collect and follow are settled one after the other, so each request is answered before
        // the next click.
        detail.findViewById(R.id.btn_collect).performClick();
        ForumTestSupport.settle();
        detail.findViewById(R.id.btn_follow).performClick();
        ForumTestSupport.settle();
        PostBean now = fetch(PostApi.getPostDetail(post.getId())).getPost();
        assertTrue(now.isCollection());
        assertTrue(now.getUser().isFollow());
    }

    /** A comment page that fails to load leaves a retry in the load-more row, and the retry loads it. */
    @Test
    public void aFailedCommentPageOffersARetry() throws Exception {
        // The original comments handler is kept so the wrapper below can delegate to it and the
        // endpoint can be restored at the end.
        ApiServer server = ApiServer.shared();
        ApiServer.Endpoint comments = server.endpoint("forum/comments/getComments");
        AtomicBoolean failNextPage = new AtomicBoolean(true);
        server.on("forum/comments/getComments", r -> {
            // Fails only the first request with a page above 0, so the first page loads normally
            // and only the next page errors.
            if (r.intParam("page", 0) > 0 && failNextPage.getAndSet(false)) {
                throw new IllegalStateException("network down");
            }
            return comments.handle(r);
        });
        // A post with comments is chosen, so the screen has a first page to show and requests a
        // further page.
        PostBean post = fetch(PostApi.getPostList(0, 50)).getPostList().stream().filter(p -> p.getCommentCount() > 0).findFirst().get();
        PostCommentActivity detail = Robolectric.buildActivity(PostCommentActivity.class,
                new Intent().putExtra("android.intent.extra.data", post)).setup().visible().windowFocusChanged(true).get();
        RecyclerView rows = detail.getCurrentFragment().getView().findViewById(R.id.recycler_view);
        // Waits until the failure has happened and the last row shows the load-error view.
        await(() -> !failNextPage.get() && footer(laidOut(rows), R.id.tv_load_error).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, footer(rows, R.id.tv_load_error).getVisibility());

        // Tapping the error view retries; the flag is now cleared, the request passes through and
        // the footer shows the load-end view.
        footer(rows, R.id.tv_load_error).performClick();
        await(() -> footer(laidOut(rows), R.id.tv_load_end).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, footer(rows, R.id.tv_load_end).getVisibility());
        // Puts the original handler back on the shared server.
        server.on("forum/comments/getComments", comments);
    }

    private static View footer(RecyclerView rows, int id) {
        // The footer is the adapter's last position, the item count minus one.
        return rows.findViewHolderForAdapterPosition(rows.getAdapter().getItemCount() - 1).itemView.findViewById(id);
    }

    @Test
    public void theAuthorsMenuDeletesTheOwnPostFromServerAndList() throws Exception {
        String uid = loginNewUser();
        // The post is created through the API before the tab opens, so it is the newest and
        // appears at row 0.
        PostBean mine = fetch(PostApi.addPost("要删除的帖子", null, null)).getPost();
        DiscussionFragment discussion = openDiscussionTab();
        RecyclerAdapter rows = (RecyclerAdapter) list(discussion.getCurrentFragment()).getAdapter();
        List<PostBean> listed = ReflectionHelpers.getField(discussion.getCurrentFragment(), "posts");
        await(() -> !listed.isEmpty() && listed.get(0).getId() == mine.getId());
        RecyclerView laid = laidOut(list(discussion.getCurrentFragment()));
        assertEquals(uid, listed.get(0).getUser().getUid());
        int shown = rows.getDataItemCount();

        laid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_menu).performClick();
        ForumTestSupport.settle();
        RecyclerView menu = ShadowDialog.getLatestDialog().findViewById(R.id.rv_list);
        laidOut(menu);
        // On the author's own post the menu holds exactly one item, and clicking it removes the
        // post.
        assertEquals(1, menu.getAdapter().getItemCount());
        menu.getChildAt(0).performClick();
        // The page drops one data row without reloading, and none of the server's first 100 posts
        // keeps the id.
        await(() -> rows.getDataItemCount() < shown);

        assertEquals(shown - 1, rows.getDataItemCount());
        for (PostBean post : fetch(PostApi.getPostList(1, 100)).getPostList()) {
            assertTrue(post.getId() != mine.getId());
        }
    }

    @Test
    public void aPostRowShowsItsLabelWhoseTapOpensThatLabelsDetail() throws Exception {
        DiscussionFragment discussion = openDiscussionTab();
        List<PostBean> listed = ReflectionHelpers.getField(discussion.getCurrentFragment(), "posts");
        // Finds post id 1 in the reflected list; its index there is used as the adapter position.
        await(() -> listed.stream().anyMatch(p -> p.getId() == 1));
        int at = listed.indexOf(listed.stream().filter(p -> p.getId() == 1).findFirst().get());
        RecyclerView rows = list(discussion.getCurrentFragment());
        // Scrolls first so the row at that position is created when the list is laid out.
        rows.scrollToPosition(at);
        ViewGroup tags = laidOut(rows).findViewHolderForAdapterPosition(at).itemView.findViewById(R.id.tag_layout);
        TextView chip = (TextView) tags.getChildAt(0);
        assertEquals("比特币", chip.getText().toString());
        chip.performClick();
        // The label tap may start the detail screen only after posted work has run, so the test
        // waits for the intent; the label comes as a Serializable under
        // "android.intent.extra.tag".
        await(() -> shadowOf(discussion.getActivity()).peekNextStartedActivity() != null);
        Intent next = shadowOf(discussion.getActivity()).getNextStartedActivity();
        assertEquals(TagDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(101, ((LabelBean) next.getSerializableExtra("android.intent.extra.tag")).getId());
    }
}

/*
 * Robolectric tests for posting through the publish screen and picking a topic, run with a paused
 * main looper and a fixed 360x640 dp xhdpi screen. Each test reaches PostPublishActivity as a user
 * would, through the discussion tab's publish button. Results are checked on the server through
 * PostApi and not only in the UI. ForumTestSupport supplies login, waiting, settling and a fetch
 * helper that returns an API call's result. The logout hook clears the session after every test,
 * so each test starts logged out.
 */
package com.allaren.alchemy.business.publish;

import static com.allaren.alchemy.business.discussion.ForumTestSupport.await;
import static com.allaren.alchemy.business.discussion.ForumTestSupport.fetch;
import static com.allaren.alchemy.business.discussion.ForumTestSupport.loginNewUser;
import static com.allaren.alchemy.business.discussion.ForumTestSupport.openDiscussionTab;
import static com.allaren.alchemy.business.discussion.ForumTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.allaren.adapter.RecyclerAdapter;
import com.allaren.alchemy.R;
import com.allaren.alchemy.business.discussion.DiscussionFragment;
import com.allaren.alchemy.business.login.LoginActivity;
import com.allaren.alchemy.component.picture.model.PictureMedia;
import com.allaren.alchemy.data.util.UserSession;
import com.allaren.alchemy.model.entity.PostBean;
import com.allaren.alchemy.model.entity.TopicBean;
import com.allaren.alchemy.network.PostApi;
import com.allaren.alchemy.server.ApiServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** Publishing a post and picking its topic against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PublishTest {

    @After
    public void logout() {
        // Clearing the session matters for publishNeedsLoginAndSomethingToPost, whose first step
        // expects a logged-out user.
        UserSession.clearSession();
    }

    /** The publish screen as the discussion tab's publish button opens it. */
    private static PostPublishActivity openPublish() throws Exception {
        // Needs a logged-in user; when logged out, the same button starts LoginActivity instead,
        // and the class assertion below fails.
        DiscussionFragment discussion = openDiscussionTab();
        discussion.getCurrentFragment().getView().findViewById(R.id.btn_publish).performClick();
        Intent next = shadowOf(discussion.getActivity()).getNextStartedActivity();
        assertEquals(PostPublishActivity.class.getName(), next.getComponent().getClassName());
        // Builds the activity from the captured intent, so it receives every extra that the button
        // set.
        return Robolectric.buildActivity(PostPublishActivity.class, next).setup().visible().get();
    }

    private static PostBean newest() throws Exception {
        // Requests the post list with arguments 1 and 1 and takes its first entry, which the tests
        // treat as the post they have just published.
        return fetch(PostApi.getPostList(1, 1)).getPostList().get(0);
    }

    @Test
    public void textWithATopicIsPublishedToTheServer() throws Exception {
        String uid = loginNewUser();
        PostPublishActivity publish = openPublish();
        // Lets the paused looper run the screen's pending start-up work before text is typed.
        settle();
        ((EditText) publish.findViewById(R.id.et_content)).append("#发布测试话题# 第一次发帖");
        // The text carries a topic between two # signs; submitting finishes the activity once the
        // post is accepted.
        publish.findViewById(R.id.btn_submit).performClick();
        await(publish::isFinishing);
        assertTrue(publish.isFinishing());

        PostBean post = newest();
        assertEquals(uid, post.getUser().getUid());
        assertEquals("#发布测试话题# 第一次发帖", post.getContent());
        // The server stores the topic as the text between the # signs, without the signs
        // themselves.
        assertEquals("发布测试话题", post.getTopics().get(0).getContent());
    }

    @Test
    public void imagesUploadOnceAndTheCachedUrlIsReused() throws Exception {
        loginNewUser();
        // A nanoTime file name gives each run a new file, so the server has not seen it before and
        // the stored-file count can grow by exactly one.
        File image = new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "publish-" + System.nanoTime() + ".png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // The bytes are not a real PNG; the upload only needs file content that is unique to
            // this run.
            out.write(("png " + image.getName()).getBytes("UTF-8"));
        }
        ApiServer server = ApiServer.shared();
        // The number of stored files before both posts, compared after the loop.
        int uploads = server.state().files.size();
        String firstUrl = null;
        // Publishes the same picture twice from fresh activities; the second post must reuse the
        // URL of the first upload.
        for (int i = 0; i < 2; i++) {
            PostPublishActivity publish = openPublish();
            PictureMedia picture = new PictureMedia(image.getPath(), 0);
            picture.setCompressPath(image.getPath());
            // Fills the activity's selectedPictures list by reflection, bypassing the picture
            // picker.
            List<PictureMedia> selected = ReflectionHelpers.getField(publish, "selectedPictures");
            selected.add(picture);
            publish.findViewById(R.id.btn_submit).performClick();
            await(publish::isFinishing);
            assertTrue(publish.isFinishing());
            List<String> photos = newest().getPhotos();
            assertEquals(1, photos.size());
            // The first pass records the URL, and the second pass must then see the identical URL.
            firstUrl = firstUrl == null ? photos.get(0) : firstUrl;
            assertEquals(firstUrl, photos.get(0));
        }
        // Only one file was added across both posts, which shows that the cached URL was reused
        // and no second upload took place.
        assertEquals(uploads + 1, server.state().files.size());
    }

    @Test
    public void publishNeedsLoginAndSomethingToPost() throws Exception {
        DiscussionFragment discussion = openDiscussionTab();
        // While logged out, the publish button must lead to LoginActivity.
        discussion.getCurrentFragment().getView().findViewById(R.id.btn_publish).performClick();
        Intent next = shadowOf(discussion.getActivity()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        loginNewUser();
        // Counts the posts returned for arguments 1 and 100 before submitting, to show afterwards
        // that nothing was added.
        int before = fetch(PostApi.getPostList(1, 100)).getPostList().size();
        PostPublishActivity publish = openPublish();
        ((EditText) publish.findViewById(R.id.et_content)).append("   ");
        // Content made only of spaces counts as nothing to post, so the activity stays open and
        // the server's count is unchanged.
        publish.findViewById(R.id.btn_submit).performClick();
        settle();
        assertFalse(publish.isFinishing());
        assertEquals(before, fetch(PostApi.getPostList(1, 100)).getPostList().size());
    }

    @Test
    public void topicPickerShowsHotTopicsOffersTheTypedTextAndReturnsTheChoice() throws Exception {
        loginNewUser();
        PostPublishActivity publish = openPublish();
        // The add-topic button starts SelectTopicActivity for a result; that activity is built
        // from the captured intent so its result can be read back.
        publish.findViewById(R.id.btn_add_topic).performClick();
        Intent next = shadowOf(publish).getNextStartedActivityForResult().intent;
        // windowFocusChanged(true) gives the screen window focus, as a real window would have.
        SelectTopicActivity select = Robolectric.buildActivity(SelectTopicActivity.class, next)
                .setup().visible().windowFocusChanged(true).get();
        RecyclerView list = select.findViewById(R.id.recycler_view);
        RecyclerAdapter rows = (RecyclerAdapter) list.getAdapter();
        // The picker's expected rows are the server's hot topics fetched with arguments 0, 10 and
        // false; it must show exactly that many data rows.
        List<TopicBean> hot = fetch(PostApi.getHotTopics(0, 10, false)).getTopicList();
        await(() -> rows.getDataItemCount() == hot.size());
        assertEquals(hot.size(), rows.getDataItemCount());

        ((EditText) select.findViewById(R.id.et_search)).setText("全新的话题");
        // Typing text that matches no existing topic leaves a single row, which offers the typed
        // text as the topic.
        await(() -> rows.getDataItemCount() == 1);
        // Measuring and laying out by hand creates the row views; findViewHolderForAdapterPosition
        // finds nothing for positions that were never laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        // Data rows follow the adapter's header rows, so the first data row sits at position
        // getHeaderCount().
        list.findViewHolderForAdapterPosition(rows.getHeaderCount()).itemView.performClick();
        assertTrue(select.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        // The chosen topic comes back in the result intent as a serializable TopicBean under
        // android.intent.extra.data.
        TopicBean chosen = (TopicBean) shadowOf(select).getResultIntent().getSerializableExtra("android.intent.extra.data");
        assertEquals("全新的话题", chosen.getContent());
    }
}

/*
 * Robolectric tests of two share flows that run against the in-process API server. One is the
 * news-letter share dialog opened from the main screen's tab at index 1, and the other is the
 * share sheet opened from a news detail screen. Each test clicks real views and waits with the
 * shared await helper for asynchronous data or fragments. It then checks the dialog text, the
 * started share intent or the clipboard. Dialogs are looked up by a fragment tag equal to their
 * class's full name, and the After hook closes any that are still open.
 */
package com.allaren.alchemy.business.other;

import static com.allaren.alchemy.business.news.NewsTestSession.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.allaren.alchemy.R;
import com.allaren.alchemy.business.main.MainActivity;
import com.allaren.alchemy.business.news.NewsDetailActivity;
import com.allaren.alchemy.business.news.NewsTestSession;
import com.allaren.alchemy.business.news_letter.NewsLetterFragment;
import com.allaren.alchemy.model.entity.CategoryBean;
import com.allaren.alchemy.model.entity.NewsBean;
import com.allaren.alchemy.model.entity.NewsLetterBean;
import com.allaren.alchemy.network.NewsApi;
import com.allaren.alchemy.server.ApiServer;
import com.allaren.alchemy.utils.StringUtils;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest {

    /**
     * Runs after every test so that a dialog left open by one test cannot be found by the next.
     */
    @After
    public void closeDialogs() {
        NewsTestSession.closeDialogs();
    }

    @Before
    public void startServer() throws Exception {
        // Obtains the shared server before each test so that it is in place before any activity
        // asks it for data.
        ApiServer.shared();
    }

    /**
     * Waits until a DialogFragment tagged with the given class's full name is attached, then idles
     * the main looper before returning its dialog, so the dialog's pending setup work has run.
     */
    private static Dialog shownDialog(FragmentActivity activity, Class<?> type) {
        await(() -> activity.getSupportFragmentManager().findFragmentByTag(type.getName()) != null);
        shadowOf(Looper.getMainLooper()).idle();
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(type.getName())).getDialog();
    }

    /**
     * Returns the text of the first item of the primary clip; if nothing was copied,
     * getPrimaryClip gives null and this throws.
     */
    private static String clipboard() {
        ClipboardManager manager = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        return manager.getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void newsLetterSharesAnImageOfTheItemAndCopiesItsLink() throws Exception {
        // KEY_INIT_FRAGMENT_INDEX 1 makes the activity create the fragment tagged main_tab_1,
        // which is looked up next.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra(MainActivity.KEY_INIT_FRAGMENT_INDEX, 1)).setup();
        MainActivity main = controller.get();
        NewsLetterFragment fragment = (NewsLetterFragment) main.getSupportFragmentManager().findFragmentByTag("main_tab_1");
        // The list is filled from the server asynchronously, so the test waits for at least one
        // item before reading the first.
        await(() -> fragment.newsLetters.size() > 0);
        NewsLetterBean letter = fragment.newsLetters.get(0);
        RecyclerView list = fragment.getView().findViewById(R.id.recycler_view);

        NewsTestSession.row(list, 0).findViewById(R.id.btn_share).performClick();
        Dialog dialog = shownDialog(main, NewsLetterDialogFragment.class);
        assertEquals(letter.getTitle(), ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        // The system share button must start a chooser whose EXTRA_INTENT holds the real
        // ACTION_SEND intent, and that intent's EXTRA_STREAM points at the rendered image file.
        dialog.findViewById(R.id.btn_share_system).performClick();

        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        File image = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        byte[] png = Files.readAllBytes(image.toPath());
        // The image read back from disk must decode to a width of 1080 pixels; the class's NATIVE
        // graphics mode lets BitmapFactory report real dimensions.
        assertEquals(1080, BitmapFactory.decodeByteArray(png, 0, png.length).getWidth());

        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(600); // past the 500 ms repeat-click guard (wall clock) before the next tap on the view
        // Reopens the dialog on the same row to copy the link; the clipboard must then hold the
        // news-flash URL built from the item's id.
        NewsTestSession.row(list, 0).findViewById(R.id.btn_share).performClick();
        shownDialog(main, NewsLetterDialogFragment.class).findViewById(R.id.btn_copy_link).performClick();
        assertEquals(StringUtils.buildNewsFlashUrl(letter.getId()), clipboard());

        // a rotation recreates the open dialog, which still shows the item
        Thread.sleep(600);
        NewsTestSession.row(list, 0).findViewById(R.id.btn_share).performClick();
        shownDialog(main, NewsLetterDialogFragment.class);
        // controller.recreate() restarts the activity as a configuration change would, so the
        // dialog fragment must be restored under the same tag and bind the same title again.
        Dialog recreated = shownDialog(controller.recreate().get(), NewsLetterDialogFragment.class);
        assertEquals(letter.getTitle(), ((TextView) recreated.findViewById(R.id.tv_content)).getText().toString());
    }

    @Test
    public void newsShareSheetCopiesTheNewsLink() {
        List<NewsBean> news = new ArrayList<>();
        // Loads the top-line category directly through NewsApi with arguments 0, 20 and false; the
        // error callback does nothing, so a failure leaves the list empty and await keeps waiting.
        NewsApi.getNewsListByCategory(CategoryBean.TAG_TYPE_TOP_LINE_ID, 0, 20, false).subscribe(r -> news.addAll(r.getNewsList()), e -> { });
        await(() -> !news.isEmpty());
        NewsBean first = news.get(0);
        // The detail screen receives the item twice: its link as extra_url and the whole bean
        // under android.intent.extra.data.
        FragmentActivity detail = Robolectric.buildActivity(NewsDetailActivity.class, new Intent()
                .putExtra("extra_url", first.getLink()).putExtra("android.intent.extra.data", first)).setup().get();

        detail.findViewById(R.id.btn_share).performClick();
        Dialog sheet = shownDialog(detail, ShareDialogFragment.class);
        // The sheet opened here is a ShareDialogFragment, and it must include the btn_weixin
        // option.
        assertNotNull(sheet.findViewById(R.id.btn_weixin));
        sheet.findViewById(R.id.btn_copy_link).performClick();
        // This sheet copies the link built by buildNewsUrl, not the news-flash URL that the letter
        // dialog copies.
        assertEquals(StringUtils.buildNewsUrl(first.getId()), clipboard());
        // After copying, the sheet counts as closed if it is no longer showing or if its fragment
        // has been removed.
        assertTrue(!sheet.isShowing() || detail.getSupportFragmentManager().findFragmentByTag(ShareDialogFragment.class.getName()) == null);
    }
}

/*
 * Robolectric tests of the full-screen image preview opened through PreviewLauncher from a news
 * banner, a post's picture grid, a user's avatar, the publish screen's album and hand-built media
 * lists. Server pictures are ApiServer placeholders whose urls carry size and colour, so a test
 * tells which picture is shown by its intrinsic size or centre pixel. Gestures are fed as
 * MotionEvents, and frames are drawn by hand because the looper is paused. After each test, reset
 * clears the user session and turns the transition switch back on. Both are static state that
 * would otherwise outlive the test that changed them.
 */
package com.allaren.alchemy.component.preview;

import static com.allaren.alchemy.business.discussion.ForumTestSupport.await;
import static com.allaren.alchemy.business.discussion.ForumTestSupport.fetch;
import static com.allaren.alchemy.business.discussion.ForumTestSupport.laidOut;
import static com.allaren.alchemy.business.discussion.ForumTestSupport.list;
import static com.allaren.alchemy.business.discussion.ForumTestSupport.loginNewUser;
import static com.allaren.alchemy.business.discussion.ForumTestSupport.openDiscussionTab;
import static com.allaren.alchemy.business.discussion.ForumTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.allaren.alchemy.R;
import com.allaren.alchemy.business.discussion.DiscussionFragment;
import com.allaren.alchemy.business.main.MainActivity;
import com.allaren.alchemy.business.mine.UserCenterActivity;
import com.allaren.alchemy.business.publish.PostPublishActivity;
import com.allaren.alchemy.business.publish.adapter.AlbumAdapter;
import com.allaren.alchemy.component.picture.model.PictureMedia;
import com.allaren.alchemy.component.picture.ui.PictureImageGridActivity;
import com.allaren.alchemy.component.preview.model.PreviewInfo;
import com.allaren.alchemy.data.util.UserSession;
import com.allaren.alchemy.component.preview.image.ImagePreviewActivity;
import com.allaren.alchemy.model.entity.MediaBean;
import com.allaren.alchemy.model.entity.PostBean;
import com.allaren.alchemy.settings.FeatureSwitches;
import com.allaren.alchemy.widget.layout.ZoomAnimRelativeLayout;
import com.allaren.alchemy.network.NewsApi;
import com.allaren.alchemy.network.UserApi;
import com.allaren.alchemy.server.ApiServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * w360dp at xhdpi is a 720 px wide screen and 640dp a 1280 px tall one, the pixel sizes that the
 * drag and mask numbers rest on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ImagePreviewTest {

    /**
     * The urls of the post's pictures found by openFromPostImages. colourOf reads the expected
     * colours from them.
     */
    private List<String> photos;

    @After
    public void reset() {
        UserSession.clearSession();
        FeatureSwitches.enablePreviewTransition = true;
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Same polling as the picker test: up to 100 rounds of a 50 ms sleep and a main-looper
        // idle, then a final assert.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void bannerImageOpensFullScreenFromTheServer() throws Exception {
        ApiServer.shared();
        MediaBean[] media = {null};
        // The banner list arrives asynchronously, so the first banner's media is captured in the
        // array and waited for below.
        NewsApi.getNewsBanners().subscribe(r -> media[0] = r.getAdvertisingPositionList().get(0).getImgMedia());
        waitFor(() -> media[0] != null);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A detached view serves as the launch source.
        View avatar = new View(main);
        PreviewLauncher.launchWithView(main, media[0], null, avatar);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ImagePreviewActivity.class.getName(), next.getComponent().getClassName());

        ImagePreviewActivity preview = Robolectric.buildActivity(ImagePreviewActivity.class, next).setup().get();
        // Waits until the loading drawable has been replaced by the decoded picture.
        waitFor(() -> {
            ImageView image = preview.findViewById(R.id.image_view);
            return image != null && image.getDrawable() != null
                    && !(image.getDrawable() instanceof com.allaren.image.drawable.LoadingDrawable);
        });
        ImageView image = preview.findViewById(R.id.image_view);
        // the banner's picture as the server serves it (placeholder/750x300.png)
        assertEquals(750, image.getDrawable().getIntrinsicWidth());
        assertEquals(300, image.getDrawable().getIntrinsicHeight());
    }

    private static ImagePreviewActivity open(Intent next) throws Exception {
        assertEquals(ImagePreviewActivity.class.getName(), next.getComponent().getClassName());
        // Made visible and given window focus, because the zoom transition waits for focus before
        // it shows the picture.
        ImagePreviewActivity preview = Robolectric.buildActivity(ImagePreviewActivity.class, next)
                .setup().visible().windowFocusChanged(true).get();
        settle();
        return preview;
    }

    /** Taps a picture of the discussion tab's first post with three or more, as a reader does. */
    private ImagePreviewActivity openFromPostImages(int tapped) throws Exception {
        DiscussionFragment discussion = openDiscussionTab();
        List<PostBean> listed = ReflectionHelpers.getField(discussion.getCurrentFragment(), "posts");
        await(() -> !listed.isEmpty());
        int row = 0;
        // Finds the first post with three or more photos. If none has that many, the index runs
        // past the list and the test errors.
        while (listed.get(row).getPhotos() == null || listed.get(row).getPhotos().size() < 3) {
            row++;
        }
        photos = listed.get(row).getPhotos();
        // The post row is laid out so its photo grid exists. Its children are in photo order, so
        // tapped picks the picture.
        ViewGroup grid = laidOut(list(discussion.getCurrentFragment())).findViewHolderForAdapterPosition(row)
                .itemView.findViewById(R.id.layout_photo);
        grid.getChildAt(tapped).performClick();
        return open(shadowOf(discussion.getActivity()).getNextStartedActivity());
    }

    private static String indicator(ImagePreviewActivity preview) {
        return ((TextView) preview.findViewById(R.id.tv_indicator)).getText().toString();
    }

    /** The centre colour of the picture on the page the user sees. */
    private static int shownColour(ImagePreviewActivity preview) {
        // The page the user sees is the fragment with the visible hint. Its drawable is drawn at
        // intrinsic size and the centre pixel is read. 0 is returned if no page is marked visible,
        // so a colour assertion then fails.
        for (Fragment page : preview.getSupportFragmentManager().getFragments()) {
            if (page.getUserVisibleHint()) {
                Drawable d = ((ImageView) page.getView().findViewById(R.id.image_view)).getDrawable();
                Bitmap bitmap = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                d.draw(new Canvas(bitmap));
                return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
            }
        }
        return 0;
    }

    private static int colourOf(String placeholderUrl) {
        // Takes everything after "color=" as hex, e.g. "...?color=F5A623" gives #F5A623, so the
        // colour must be the url's last parameter.
        return Color.parseColor("#" + placeholderUrl.substring(placeholderUrl.indexOf("color=") + 6));
    }

    /** One finger from the screen's middle by (dx, dy) over the given time, then lifted. */
    private static void drag(ImagePreviewActivity preview, float dx, float dy, long millis) {
        // Down at (360, 400), then ten moves of a tenth each: dx -500 over 300 ms moves 50 px
        // every 30 ms. Then up, and a second of looper time for animations.
        long t = SystemClock.uptimeMillis();
        preview.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 360, 400, 0));
        for (int i = 1; i <= 10; i++) {
            preview.dispatchTouchEvent(MotionEvent.obtain(t, t + millis * i / 10, MotionEvent.ACTION_MOVE,
                    360 + dx * i / 10, 400 + dy * i / 10, 0));
        }
        preview.dispatchTouchEvent(MotionEvent.obtain(t, t + millis, MotionEvent.ACTION_UP, 360 + dx, 400 + dy, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // frames drawn: the pager's scroll moves and ends in draw (computeScroll), as on a screen
        View root = preview.getWindow().getDecorView();
        for (int frame = 0; frame < 2; frame++) {
            root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void postImageOpensOnTheTappedPictureAndSwipesToTheNext() throws Exception {
        ImagePreviewActivity preview = openFromPostImages(1);
        assertEquals("2/3", indicator(preview));
        assertEquals(colourOf(photos.get(1)), shownColour(preview));

        // A 500 px pull to the left moves the pager one page on.
        drag(preview, -500, 0, 300);
        assertEquals("3/3", indicator(preview));
        assertEquals(colourOf(photos.get(2)), shownColour(preview));
    }

    @Test
    public void avatarOnAUsersPageOpensFullScreenAndBackZoomsToIt() throws Exception {
        ApiServer.shared();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        UserCenterActivity.start(main, fetch(UserApi.getUserById("10002")).getUser());
        UserCenterActivity center = Robolectric.buildActivity(UserCenterActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().visible().windowFocusChanged(true).get();
        settle();
        View head = center.findViewById(R.id.iv_head);
        head.performClick();
        ImagePreviewActivity preview = open(shadowOf(center).getNextStartedActivity());
        ImageView image = preview.findViewById(R.id.image_view);
        // the seed avatar as the server serves it (placeholder/240x240.png)
        assertEquals(240, image.getDrawable().getIntrinsicWidth());

        // Back zooms the picture into the head view. The mask ends on the head's rectangle in the
        // window, and the preview finishes.
        preview.onBackPressed();
        settle();
        int[] at = new int[2];
        head.getLocationInWindow(at);
        assertEquals(new RectF(at[0], at[1], at[0] + head.getWidth(), at[1] + head.getHeight()),
                ((ZoomAnimRelativeLayout) preview.findViewById(R.id.layout_zoom)).getMask());
        assertTrue(preview.isFinishing());
    }

    @Test
    public void pullPastAQuarterOfTheScreenClosesAndAShortPullSnapsBack() throws Exception {
        ImagePreviewActivity preview = openFromPostImages(0);
        View image = preview.findViewById(R.id.image_view);

        // 150 px is short of a quarter of the 1280 px height (320 px), so the picture snaps back:
        // no offset, full background.
        drag(preview, 0, 150, 1000);
        assertFalse(preview.isFinishing());
        assertEquals(0f, image.getTranslationY(), 0f);
        assertEquals(1f, preview.findViewById(R.id.v_bg).getAlpha(), 0f);

        // 500 px passes 320 px, so the preview closes and the launcher's registry is cleared.
        drag(preview, 0, 500, 1000);
        assertTrue(preview.isFinishing());
        assertNull(PreviewLauncher.getRegistry());
    }

    /** Puts a JPEG into the MediaStore, where the picker finds it. */
    private static void insertImage(String name) throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, "Pictures/Camera");
        values.put(MediaStore.MediaColumns.DATE_ADDED, 1_700_000_000L);
        values.put(MediaStore.MediaColumns.SIZE, 1000);
        Uri uri = RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            c.moveToFirst();
            File file = new File(c.getString(0));
            file.getParentFile().mkdirs();
            Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
    }

    @Test
    public void deletingInThePreviewRemovesThePictureFromThePublishAlbum() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        insertImage("first.jpg");
        insertImage("second.jpg");
        loginNewUser();
        DiscussionFragment discussion = openDiscussionTab();
        discussion.getCurrentFragment().getView().findViewById(R.id.btn_publish).performClick();
        PostPublishActivity publish = Robolectric.buildActivity(PostPublishActivity.class,
                shadowOf(discussion.getActivity()).getNextStartedActivity()).setup().visible().get();
        RecyclerView album = publish.findViewById(R.id.recycler_view);
        settle();

        // the add tile opens the picker; both pictures are checked and confirmed
        album.getChildAt(0).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(publish).getNextStartedActivityForResult();
        PictureImageGridActivity grid = Robolectric.buildActivity(PictureImageGridActivity.class, pick.intent).setup().visible().get();
        RecyclerView cells = grid.findViewById(R.id.recycler_view);
        // More than three items means both pictures are listed beside the grid's other cells.
        await(() -> cells.getAdapter().getItemCount() > 3);
        laidOut(cells);
        // Every cell with a check box is checked. Cells without one, like headers, are skipped.
        for (int i = 0; i < cells.getChildCount(); i++) {
            View check = cells.getChildAt(i).findViewById(R.id.ll_check);
            if (check != null) {
                check.performClick();
            }
        }
        grid.findViewById(R.id.id_ll_ok).performClick();
        await(grid::isFinishing);
        shadowOf(publish).receiveResult(pick.intent, shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());
        settle();
        // The publish screen's own list, kept by reference: the later assertions see deletes made
        // in place.
        List<PictureMedia> pictures = ReflectionHelpers.getField(publish, "selectedPictures");
        assertEquals(2, pictures.size());
        PictureMedia kept = pictures.get(0);

        // Position 1 is the second picture, so the preview opens on 2/2.
        laidOut(album).findViewHolderForAdapterPosition(1).itemView.performClick();
        ImagePreviewActivity preview = open(shadowOf(publish).getNextStartedActivity());
        assertEquals("2/2", indicator(preview));
        View delete = preview.findViewById(R.id.btn_delete);
        assertEquals(View.VISIBLE, delete.getVisibility());

        delete.performClick();
        settle();
        // The first picture is left. The album shows it plus the add tile, and the indicator hides
        // with a single picture.
        assertEquals(Arrays.asList(kept), pictures);
        assertEquals(2, album.getAdapter().getItemCount());
        assertFalse(preview.isFinishing());
        assertEquals(View.GONE, preview.findViewById(R.id.tv_indicator).getVisibility());

        // the last picture goes too, and the preview closes
        delete.performClick();
        settle();
        assertTrue(pictures.isEmpty());
        assertEquals(1, album.getAdapter().getItemCount());
        assertTrue(preview.isFinishing());
    }

    @Test
    public void transitionStartsOnTheSourceViewOnlyWithItsSwitchOnAndUnusableEntriesAreDropped() throws Exception {
        // A 300x200 placeholder url carrying a colour.
        String url = ApiServer.shared().baseUrl() + "placeholder/300x200.png?color=F5A623";
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        ImageView source = new ImageView(main);
        ((ViewGroup) main.findViewById(android.R.id.content)).addView(source, 200, 100);
        settle();
        PreviewLauncher.launchWithView(main, MediaBean.parseMedia(url), null, source);
        ActivityController<ImagePreviewActivity> opening = Robolectric.buildActivity(ImagePreviewActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().visible();
        ZoomAnimRelativeLayout zoom = opening.get().findViewById(R.id.layout_zoom);
        int[] at = new int[2];
        source.getLocationInWindow(at);
        // masked on the source view until the window has focus, then grown to the screen
        assertEquals(new RectF(at[0], at[1], at[0] + 200, at[1] + 100), zoom.getMask());
        assertEquals(View.INVISIBLE, zoom.getVisibility());
        assertEquals(View.GONE, opening.get().findViewById(R.id.btn_delete).getVisibility());
        opening.windowFocusChanged(true);
        settle();
        assertEquals(View.VISIBLE, zoom.getVisibility());
        // After focus the mask has grown to the 720 px screen width.
        assertEquals(720f, zoom.getMask().width(), 0f);

        // switch off: no source view and no delete, even for a deletable listener; entries without
        // a url or not an image are dropped, and a start past the end opens the first
        FeatureSwitches.enablePreviewTransition = false;
        MediaBean noUrl = new MediaBean();
        MediaBean notImage = new MediaBean().setUrl(url);
        // Four entries: no url and no image type are dropped, and the two parsed image urls
        // remain, giving 1/2. Start index 5 is past the end, so the first is shown.
        List<MediaBean> media = Arrays.asList(noUrl, MediaBean.parseMedia(url), notImage, MediaBean.parseMedia(url + "0"));
        // An AlbumAdapter is passed as the listener, which would make pictures deletable, yet
        // delete stays hidden while the switch is off.
        AlbumAdapter album = new AlbumAdapter(new RecyclerView(main), new ArrayList<>(), 100);
        PreviewLauncher.launchWithCallback(main, media, null, 5, 0L, album);
        ImagePreviewActivity plain = open(shadowOf(main).getNextStartedActivity());
        assertEquals("1/2", indicator(plain));
        assertEquals(View.GONE, plain.findViewById(R.id.btn_delete).getVisibility());
        assertNull(((ZoomAnimRelativeLayout) plain.findViewById(R.id.layout_zoom)).getMask());

        // nothing left to show: the preview does not open
        PreviewLauncher.launchList(main, new ArrayList<>(Arrays.asList(PreviewInfo.create(noUrl, null))), 0);
        assertTrue(open(shadowOf(main).getNextStartedActivity()).isFinishing());
    }
}

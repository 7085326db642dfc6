/*
 * Robolectric tests drive the picture picker end to end: a MainActivity launches it through
 * PictureLauncher with a PictureConfig and a callback, each screen it starts is built from the
 * recorded intent, and each result is passed back with receiveResult until the callback fills a
 * list. Media come from the MediaStore through AppStart's insertImage and insertVideo. Camera apps
 * are faked by registering a handler for the capture action and writing bytes through the
 * EXTRA_OUTPUT uri the picker hands out. The looper is paused, so waitFor idles it until
 * background loads and finishes land. The fields main, pick and picked are set by openGrid and
 * read by returnResult, so a test calls openGrid first.
 */
package com.allaren.alchemy.component.picture;

import static com.allaren.alchemy.AppStart.delivered;
import static com.allaren.alchemy.AppStart.insertImage;
import static com.allaren.alchemy.AppStart.insertVideo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.VideoView;

import com.allaren.alchemy.R;
import com.allaren.alchemy.business.main.MainActivity;
import com.allaren.alchemy.component.picture.adapter.MediaGridAdapter;
import com.allaren.alchemy.component.picture.compress.PictureCropImageActivity;
import com.allaren.alchemy.component.picture.loader.PictureFolderHolder;
import com.allaren.alchemy.component.picture.model.PictureConfig;
import com.allaren.alchemy.component.picture.model.PictureMedia;
import com.allaren.alchemy.component.picture.ui.PictureCameraActivity;
import com.allaren.alchemy.component.picture.ui.PictureImageGridActivity;
import com.allaren.alchemy.component.picture.ui.PicturePreviewActivity;
import com.allaren.alchemy.component.picture.ui.PictureVideoPlayActivity;
import com.allaren.alchemy.server.ApiServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Native graphics make Bitmap compress and BitmapFactory decode real pixels and sizes, which the
 * size assertions depend on. With a paused looper, posted work runs only when a test idles the
 * main looper.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class PicturePickerTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.shared();
        Application app = RuntimeEnvironment.getApplication();
        // Grants camera and storage permissions on the shadow application, so permission checks in
        // the picker's screens pass without a prompt.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // FileProvider keeps each authority's roots in a static cache, and each test's storage is a new folder
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // The cache field is private to FileProvider, so reflection opens it before it is cleared.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // as when the grids of earlier tests were closed: they keep the folders they showed until destroyed
        PictureFolderHolder.getInstance().clear();
    }

    /**
     * Polls up to 100 times with a 50 ms sleep, about five seconds in all: the sleep lets
     * background threads finish, and idling runs what they posted to the main thread. If the
     * condition still fails, the final assert fails the test.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void gridShowsTheMediaStoreAndReturnsTheTappedPicture() throws Exception {
        // The red photo is 3000x1500, larger than the 1000x1000 output, so its crop has to scale
        // down as well as cut to a square.
        String photo = insertImage("Camera", "big.jpg", 3000, 1500, Color.RED);
        String shot = insertImage("Screenshots", "shot.jpg", 200, 200, Color.BLUE);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<PictureMedia> picked = new ArrayList<>();
        // No camera cell, so the grid holds only headers and pictures. With select mode 2, a tap
        // goes straight to the cropper, as the assertions below show.
        PictureConfig config = new PictureConfig.Builder().setOutputWidth(1000).setOutputHeight(1000)
                .setShowCamera(false).setEnableCompress(true).setSelectMode(2).build();
        PictureLauncher.launchWithCallback(main, config, new PictureLauncher.PictureCallback() {
            @Override
            public void onPicturesSelected(List<PictureMedia> medias) {
                picked.addAll(medias);
            }
        });
        // The launcher starts the grid for a result. Robolectric only records that start, so the
        // test builds the grid from the recorded intent itself.
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PictureImageGridActivity.class.getName(), pick.intent.getComponent().getClassName());

        PictureImageGridActivity grid = Robolectric.buildActivity(PictureImageGridActivity.class, pick.intent).setup().get();
        RecyclerView list = grid.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        // Measuring and laying out the list creates its child views, which getChildAt needs.
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        // a day header and both pictures (the provider stamps DATE_ADDED itself)
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.picture_all_image), ((TextView) grid.findViewById(R.id.tv_title)).getText().toString());
        // Child 0 is the day header, so child 1 is the first picture cell.
        list.getChildAt(1).performClick();
        ShadowActivity.IntentForResult crop = shadowOf(grid).getNextStartedActivityForResult();
        assertEquals(PictureCropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        // both pictures share the provider's DATE_ADDED second, so either may stand first
        String tapped = crop.intent.getStringExtra("path");
        assertTrue(tapped.equals(photo) || tapped.equals(shot));
        PictureCropImageActivity cropper = Robolectric.buildActivity(PictureCropImageActivity.class, crop.intent).setup().get();
        // Confirming the crop finishes the cropper. Its result is then fed back to the grid by
        // hand, and the grid's result to main, as the framework would do.
        cropper.findViewById(R.id.btn_sure).performClick();
        waitFor(cropper::isFinishing);
        shadowOf(grid).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        waitFor(grid::isFinishing);
        Intent result = shadowOf(grid).getResultIntent();
        shadowOf(main).receiveResult(pick.intent, shadowOf(grid).getResultCode(), result);
        waitFor(() -> picked.size() == 1);
        assertEquals(tapped, picked.get(0).getPath());
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(picked.get(0).getCropPath(), o);
        // the crop is square at the configured output width
        assertEquals(1000, o.outWidth);
        assertEquals(1000, o.outHeight);
    }

    /** A camera app that answers the capture action. */
    private static Application addCamera(String action) {
        Application app = RuntimeEnvironment.getApplication();
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(action), camera);
        return app;
    }

    @Test
    public void cameraShotIsCompressedToTheConfiguredSize() throws Exception {
        Application app = addCamera(MediaStore.ACTION_IMAGE_CAPTURE);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<PictureMedia> picked = new ArrayList<>();
        // Crop is off, so the only step between the shot and the callback is compression.
        PictureConfig config = new PictureConfig.Builder().setOutputWidth(800).setOutputHeight(800)
                .setEnableCrop(false).setEnableCompress(true).setSelectMode(3).build();
        PictureLauncher.launchWithCallback(main, config, new PictureLauncher.PictureCallback() {
            @Override
            public void onPicturesSelected(List<PictureMedia> medias) {
                picked.addAll(medias);
            }
        });
        ShadowActivity.IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
        // Select mode 3 makes the launcher open the camera screen. That screen at once starts the
        // capture action for a result.
        PictureCameraActivity shooter = Robolectric.buildActivity(PictureCameraActivity.class, open.intent).setup().get();
        ShadowActivity.IntentForResult capture = shadowOf(shooter).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());

        // the camera app writes its shot through the FileProvider uri it was handed
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A 2400x1600 shot: compression brings its longer side from 2400 down to 800. Only the
        // longer side is asserted, so rounding of the shorter side does not matter.
        Bitmap shot = Bitmap.createBitmap(2400, 1600, Bitmap.Config.ARGB_8888);
        try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
            shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result carries no data intent, like camera apps that only write to EXTRA_OUTPUT, so
        // the shot must be found through the uri handed out.
        shadowOf(shooter).receiveResult(capture.intent, Activity.RESULT_OK, null);
        waitFor(shooter::isFinishing);
        shadowOf(main).receiveResult(open.intent, shadowOf(shooter).getResultCode(), shadowOf(shooter).getResultIntent());
        waitFor(() -> picked.size() == 1);

        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(picked.get(0).getCompressPath(), o);
        assertEquals(800, Math.max(o.outWidth, o.outHeight));
    }

    /**
     * State shared by openGrid and returnResult. JUnit makes a new instance for each test, so
     * picked starts empty every time.
     */
    private MainActivity main;
    private ShadowActivity.IntentForResult pick;
    private final List<PictureMedia> picked = new ArrayList<>();

    /** Opens the grid from an activity as the app's screens do and waits for the MediaStore's media. */
    private PictureImageGridActivity openGrid(PictureConfig config) throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PictureLauncher.launchWithCallback(main, config, new PictureLauncher.PictureCallback() {
            @Override
            public void onPicturesSelected(List<PictureMedia> medias) {
                picked.addAll(medias);
            }
        });
        pick = shadowOf(main).getNextStartedActivityForResult();
        PictureImageGridActivity grid = Robolectric.buildActivity(PictureImageGridActivity.class, pick.intent).setup().get();
        MediaGridAdapter adapter = (MediaGridAdapter) ((RecyclerView) grid.findViewById(R.id.recycler_view)).getAdapter();
        // Waits on the adapter's media list rather than its item count, because headers and the
        // camera cell add items that are not media.
        waitFor(() -> !adapter.getMedias().isEmpty());
        return grid;
    }

    /** Hands the grid's result to the screen that opened it and waits for the callback. */
    private void returnResult(PictureImageGridActivity grid, int count) throws InterruptedException {
        waitFor(grid::isFinishing);
        // Unlike the first test, the grid's result intent goes through AppStart's delivered before
        // main receives it.
        shadowOf(main).receiveResult(pick.intent, shadowOf(grid).getResultCode(), delivered(shadowOf(grid).getResultIntent()));
        waitFor(() -> picked.size() == count);
    }

    private static void layout(View view) {
        // Idling first applies pending adapter updates. Exact 1080x1920 specs then lay out every
        // visible cell.
        shadowOf(Looper.getMainLooper()).idle();
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /** The grid cell showing the media at path (its adapter position is recorded when bound). */
    private static View cell(PictureImageGridActivity grid, String path) {
        RecyclerView list = grid.findViewById(R.id.recycler_view);
        layout(list);
        for (PictureMedia media : ((MediaGridAdapter) list.getAdapter()).getMedias()) {
            if (media.getPath().equals(path)) {
                // sortOrder is the adapter position recorded at bind time, so the cell is found by
                // position and not by searching the views.
                return list.findViewHolderForAdapterPosition(media.sortOrder).itemView;
            }
        }
        // Reached when the path is not among the listed media, for example a picture outside the
        // album shown now.
        throw new AssertionError("no cell for " + path);
    }

    private static void check(PictureImageGridActivity grid, String path) {
        // Clicks the check box area, which toggles the choice. A click on the cell itself opens a
        // screen instead.
        cell(grid, path).findViewById(R.id.ll_check).performClick();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A config listing videos: media type 2, which no Builder setter sets (no screen of the app asks for videos). */
    private static PictureConfig videos(PictureConfig config) throws Exception {
        // The media type lives on the config's private param object, so two reflective hops reach
        // it.
        Field param = PictureConfig.class.getDeclaredField("param");
        param.setAccessible(true);
        Field type = param.getType().getDeclaredField("mediaType");
        type.setAccessible(true);
        type.setInt(param.get(config), 2);
        return config;
    }

    @Test
    public void albumSwitchFiltersTheGridAndTheListCountsTheChosen() throws Exception {
        String red = insertImage("Camera", "a.jpg", 100, 100, Color.RED);
        insertImage("Camera", "b.jpg", 100, 100, Color.GREEN);
        String blue = insertImage("Screenshots", "c.jpg", 100, 100, Color.BLUE);
        // The default config shows the camera cell, which is why the count below includes it.
        PictureImageGridActivity grid = openGrid(new PictureConfig.Builder().setMaxSelectCount(9).build());
        RecyclerView list = grid.findViewById(R.id.recycler_view);
        // a day header, the camera cell and the three pictures
        assertEquals(5, list.getAdapter().getItemCount());
        check(grid, red);

        grid.findViewById(R.id.tv_title).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        RecyclerView albums = popup.getContentView().findViewById(R.id.recycler_view);
        // Lays out the popup's list so its album rows exist as children.
        layout(albums);
        // all pictures first, then the albums by size; an album holding chosen pictures counts them
        assertEquals(3, albums.getChildCount());
        assertEquals("所有图片", text(albums.getChildAt(0), R.id.tv_folder_name));
        // The all-pictures row counts the three pictures. Camera holds two and Screenshots one, so
        // Camera comes first.
        assertEquals("(3)", text(albums.getChildAt(0), R.id.image_num));
        assertEquals("Camera", text(albums.getChildAt(1), R.id.tv_folder_name));
        // The chosen red picture is in Camera, so its row shows 1. Screenshots holds nothing
        // chosen, so its counter is hidden.
        assertEquals("1", text(albums.getChildAt(1), R.id.tv_img_num));
        assertEquals(View.INVISIBLE, albums.getChildAt(2).findViewById(R.id.tv_img_num).getVisibility());

        // Tapping an album row closes the popup and reloads the grid with only that album.
        albums.getChildAt(2).performClick();
        assertFalse(popup.isShowing());
        assertEquals("Screenshots", text(grid.getWindow().getDecorView(), R.id.tv_title));
        // the album's picture under its day; the camera cell only shows in "all"
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(blue, ((MediaGridAdapter) list.getAdapter()).getMedias().get(0).getPath());
        // the choice made in another album stands
        assertEquals("(1)", text(grid.getWindow().getDecorView(), R.id.tv_img_num));
    }

    @Test
    public void previewShowsTheChosenAndItsDoneReturnsWhatIsLeft() throws Exception {
        String red = insertImage("Camera", "a.jpg", 100, 100, Color.RED);
        insertImage("Camera", "b.jpg", 100, 100, Color.GREEN);
        String blue = insertImage("Camera", "c.jpg", 100, 100, Color.BLUE);
        // Compression is off, so the returned path is the original file. Checking red and then
        // blue numbers them 1 and 2.
        PictureImageGridActivity grid = openGrid(new PictureConfig.Builder().setMaxSelectCount(9).setEnableCompress(false).build());
        check(grid, red);
        check(grid, blue);

        grid.findViewById(R.id.id_preview).performClick();
        ShadowActivity.IntentForResult open = shadowOf(grid).getNextStartedActivityForResult();
        // The preview opens on the chosen pictures only, two here, starting with the first in
        // choice order.
        PicturePreviewActivity preview = Robolectric.buildActivity(PicturePreviewActivity.class, delivered(open.intent)).setup().get();
        View bars = preview.getWindow().getDecorView();
        ViewPager pager = preview.findViewById(R.id.preview_pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("1/2", text(bars, R.id.tv_title));
        assertEquals("1", text(bars, R.id.check));
        // Paging to blue shows its choice number 2 in the check box.
        pager.setCurrentItem(1);
        assertEquals("2/2", text(bars, R.id.tv_title));
        assertEquals("2", text(bars, R.id.check));

        // unchoosing the shown (blue) picture here unchooses it in the grid too
        preview.findViewById(R.id.ll_check).performClick();
        assertFalse(bars.findViewById(R.id.check).isSelected());
        assertEquals("(1)", text(bars, R.id.tv_img_num));
        assertEquals("(1)", text(grid.getWindow().getDecorView(), R.id.tv_img_num));
        // Done finishes the preview. Once its result is handed back, the grid finishes by itself
        // with no tap on its own done, and returnResult waits for that.
        preview.findViewById(R.id.id_ll_ok).performClick();
        assertTrue(preview.isFinishing());
        shadowOf(grid).receiveResult(open.intent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        returnResult(grid, 1);
        assertEquals(red, picked.get(0).getPath());
    }

    @Test
    public void multiSelectStopsAtTheLimitAndReturnsAllChosenInOrder() throws Exception {
        String red = insertImage("Camera", "a.jpg", 100, 100, Color.RED);
        String green = insertImage("Camera", "b.jpg", 100, 100, Color.GREEN);
        String blue = insertImage("Camera", "c.jpg", 100, 100, Color.BLUE);
        // Limit of two. Done is disabled while nothing is chosen.
        PictureImageGridActivity grid = openGrid(new PictureConfig.Builder().setMaxSelectCount(2).setEnableCompress(false).build());
        View bars = grid.getWindow().getDecorView();
        assertFalse(bars.findViewById(R.id.id_ll_ok).isEnabled());
        check(grid, red);
        check(grid, green);
        check(grid, blue);
        // the third is refused
        assertFalse(cell(grid, blue).findViewById(R.id.check).isSelected());
        assertEquals("(2)", text(bars, R.id.tv_img_num));

        // at the limit one still comes off, the rest are renumbered, and another takes the free place
        check(grid, red);
        check(grid, blue);
        assertEquals("", text(cell(grid, red), R.id.check));
        assertEquals("1", text(cell(grid, green), R.id.check));
        assertEquals("2", text(cell(grid, blue), R.id.check));

        bars.findViewById(R.id.id_ll_ok).performClick();
        returnResult(grid, 2);
        // The result follows choice order (green, blue), not grid order.
        assertEquals(green, picked.get(0).getPath());
        assertEquals(blue, picked.get(1).getPath());
    }

    @Test
    public void aVideoInTheGridPlaysInThePlayer() throws Exception {
        // The second argument is the duration in ms: 125400 ms is 125.4 s, shown as 02:05.
        String path = insertVideo("v.mp4", 125_400);
        PictureImageGridActivity grid = openGrid(videos(new PictureConfig.Builder().build()));
        assertEquals("所有视频", text(grid.getWindow().getDecorView(), R.id.tv_title));
        View cell = cell(grid, path);
        // rounded to the second
        assertEquals("时长：02:05", text(cell, R.id.tv_duration));

        // A video cell opens the player with a plain start, not for a result, so
        // getNextStartedActivity finds it.
        cell.performClick();
        Intent open = shadowOf(grid).getNextStartedActivity();
        assertEquals(PictureVideoPlayActivity.class.getName(), open.getComponent().getClassName());
        PictureVideoPlayActivity player = Robolectric.buildActivity(PictureVideoPlayActivity.class, open).setup().get();
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.video_view));
        assertEquals(path, video.getVideoPath());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        // at the end the play button shows, and it plays again
        video.getOnCompletionListener().onCompletion(null);
        View play = player.findViewById(R.id.iv_play);
        assertEquals(View.VISIBLE, play.getVisibility());
        play.performClick();
        assertEquals(View.INVISIBLE, play.getVisibility());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }

    @Test
    public void theCameraCellRecordsAVideoThatJoinsTheGridChosen() throws Exception {
        Application app = addCamera(MediaStore.ACTION_VIDEO_CAPTURE);
        // An older video makes sure the grid has media, because openGrid waits for a non-empty
        // list.
        insertVideo("old.mp4", 1000);
        PictureImageGridActivity grid = openGrid(videos(new PictureConfig.Builder().build()));
        RecyclerView list = grid.findViewById(R.id.recycler_view);
        layout(list);
        // Child 0 is the day header, and child 1 is the camera cell.
        list.getChildAt(1).performClick();

        ShadowActivity.IntentForResult capture = shadowOf(grid).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.intent.getAction());
        // the camera app records into the file behind the uri it was handed
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
            // Four bytes, not a playable video. The length check below shows that the grid's new
            // entry is the very file written here.
            out.write(new byte[]{0, 0, 0, 24});
        }
        shadowOf(grid).receiveResult(capture.intent, Activity.RESULT_OK, null);
        // the recording stands first, chosen; its length is 0 where the retriever cannot read the file
        List<PictureMedia> medias = ((MediaGridAdapter) list.getAdapter()).getMedias();
        // The old video plus the recording, with the recording first.
        assertEquals(2, medias.size());
        assertEquals(4, new File(medias.get(0).getPath()).length());
        assertEquals(2, medias.get(0).getMediaType());
        assertEquals(0, medias.get(0).getDuration());
        assertEquals("(1)", text(grid.getWindow().getDecorView(), R.id.tv_img_num));
    }
}

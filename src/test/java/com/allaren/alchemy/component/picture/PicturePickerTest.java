package com.allaren.alchemy.component.picture;

import static com.allaren.alchemy.AppStart.insertImage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.allaren.alchemy.R;
import com.allaren.alchemy.business.main.MainActivity;
import com.allaren.alchemy.component.picture.model.PictureConfig;
import com.allaren.alchemy.component.picture.model.PictureMedia;
import org.robolectric.shadows.ShadowActivity;
import java.util.ArrayList;
import java.util.List;
import com.allaren.alchemy.component.picture.compress.PictureCropImageActivity;
import com.allaren.alchemy.component.picture.ui.PictureCameraActivity;
import com.allaren.alchemy.component.picture.ui.PictureImageGridActivity;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import java.io.OutputStream;
import com.allaren.alchemy.server.ApiServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class PicturePickerTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.shared();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void gridShowsTheMediaStoreAndReturnsTheTappedPicture() throws Exception {
        String photo = insertImage("Camera", "big.jpg", 3000, 1500, Color.RED);
        String shot = insertImage("Screenshots", "shot.jpg", 200, 200, Color.BLUE);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<PictureMedia> picked = new ArrayList<>();
        PictureConfig config = new PictureConfig.Builder().setOutputWidth(1000).setSpacing(1000)
                .setShowCamera(false).setEnableCompress(true).setSelectMode(2).build();
        PictureLauncher.launchWithCallback(main, config, new PictureLauncher.PictureCallback() {
            @Override
            public void onPicturesSelected(List<PictureMedia> medias) {
                picked.addAll(medias);
            }
        });
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PictureImageGridActivity.class.getName(), pick.intent.getComponent().getClassName());

        PictureImageGridActivity grid = Robolectric.buildActivity(PictureImageGridActivity.class, pick.intent).setup().get();
        RecyclerView list = grid.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        // a day header and both pictures (the provider stamps DATE_ADDED itself)
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.picture_all_image), ((TextView) grid.findViewById(R.id.tv_title)).getText().toString());
        list.getChildAt(1).performClick();
        ShadowActivity.IntentForResult crop = shadowOf(grid).getNextStartedActivityForResult();
        assertEquals(PictureCropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        // both pictures share the provider's DATE_ADDED second, so either may stand first
        String tapped = crop.intent.getStringExtra("path");
        assertTrue(tapped.equals(photo) || tapped.equals(shot));
        PictureCropImageActivity cropper = Robolectric.buildActivity(PictureCropImageActivity.class, crop.intent).setup().get();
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
        BitmapFactory.decodeFile(picked.get(0).getThumbPath(), o);
        // the crop is square at the configured output width
        assertEquals(1000, o.outWidth);
        assertEquals(1000, o.outHeight);
    }

    @Test
    public void cameraShotIsCompressedToTheConfiguredSize() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<PictureMedia> picked = new ArrayList<>();
        PictureConfig config = new PictureConfig.Builder().setOutputWidth(800).setSpacing(800)
                .setEnableCrop(false).setEnableCompress(true).setSelectMode(3).build();
        PictureLauncher.launchWithCallback(main, config, new PictureLauncher.PictureCallback() {
            @Override
            public void onPicturesSelected(List<PictureMedia> medias) {
                picked.addAll(medias);
            }
        });
        ShadowActivity.IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
        PictureCameraActivity shooter = Robolectric.buildActivity(PictureCameraActivity.class, open.intent).setup().get();
        ShadowActivity.IntentForResult capture = shadowOf(shooter).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());

        // the camera app writes its shot through the FileProvider uri it was handed
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap shot = Bitmap.createBitmap(2400, 1600, Bitmap.Config.ARGB_8888);
        try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
            shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(shooter).receiveResult(capture.intent, Activity.RESULT_OK, null);
        waitFor(shooter::isFinishing);
        shadowOf(main).receiveResult(open.intent, shadowOf(shooter).getResultCode(), shadowOf(shooter).getResultIntent());
        waitFor(() -> picked.size() == 1);

        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(picked.get(0).getFolderName(), o);
        assertEquals(800, Math.max(o.outWidth, o.outHeight));
    }
}

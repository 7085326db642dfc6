package com.allaren.alchemy.component.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.allaren.alchemy.R;
import com.allaren.alchemy.business.main.MainActivity;
import com.allaren.alchemy.component.preview.image.ImagePreviewActivity;
import com.allaren.alchemy.model.entity.MediaBean;
import com.allaren.alchemy.network.NewsApi;
import com.allaren.alchemy.server.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class ImagePreviewTest {

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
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
        NewsApi.getNewsBanners().subscribe(r -> media[0] = r.getAdvertisingPositionList().get(0).getImgMedia());
        waitFor(() -> media[0] != null);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View avatar = new View(main);
        PreviewLauncher.launchWithView(main, media[0], null, avatar);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ImagePreviewActivity.class.getName(), next.getComponent().getClassName());

        ImagePreviewActivity preview = Robolectric.buildActivity(ImagePreviewActivity.class, next).setup().get();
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
}

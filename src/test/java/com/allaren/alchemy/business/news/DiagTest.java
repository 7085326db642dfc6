package com.allaren.alchemy.business.news;

import static com.allaren.alchemy.business.news.NewsTestSession.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.allaren.alchemy.R;
import com.allaren.alchemy.business.main.MainActivity;
import com.allaren.alchemy.model.entity.LabelBean;
import com.allaren.alchemy.network.CoinApi;
import com.allaren.alchemy.server.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DiagTest {
    static int n = 10;
    static void shot(View root, String name) throws Exception {
        for (int i = 0; i < 10; i++) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); }
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap b = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream("/tmp/s-news-screens/" + (++n) + "-" + name + ".png")) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
    }
    @Test
    public void diag() throws Exception {
        ApiServer.shared();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra(MainActivity.KEY_INIT_FRAGMENT_INDEX, 1)).setup().get();
        com.allaren.alchemy.business.news_letter.NewsLetterFragment f = (com.allaren.alchemy.business.news_letter.NewsLetterFragment) main.getSupportFragmentManager().findFragmentByTag("main_tab_1");
        await(() -> f.newsLetters.size() > 0);
        RecyclerView list = f.getView().findViewById(R.id.recycler_view);
        NewsTestSession.row(list, 0).findViewById(R.id.btn_share).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.support.v4.app.DialogFragment d = (android.support.v4.app.DialogFragment) main.getSupportFragmentManager().findFragmentByTag(com.allaren.alchemy.business.other.NewsLetterDialogFragment.class.getName());
        System.out.println("DIAG dialog " + d);
        shot(d.getDialog().getWindow().getDecorView(), "letter-share");
        d.getDialog().findViewById(R.id.btn_share_system).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(main).getNextStartedActivity();
        System.out.println("DIAG next " + next + " " + (next == null ? "" : next.getExtras()));
        if (next != null && next.getExtras() != null) { Intent in = next.getParcelableExtra(Intent.EXTRA_INTENT); System.out.println("DIAG inner " + in + " " + (in == null ? "" : in.getExtras())); }
    }
}

/*
 * Serves a 200×200 red PNG from a local HttpServer and displays it through ImageLoader into
 * AlchemyImageView, with an Outcome listener recording how each request ended. setUp builds the
 * image, starts the server on a free port and logs every request path in hits; tearDown stops it.
 * display commits a request and pumps the main looper until the listener reports completion or
 * error, or ten seconds pass. One test checks decoding at the requested size and circle shape,
 * then memory and disk cache hits after a single download; the other checks that a 404 ends in the
 * error image after one retry.
 */
package com.allaren.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;

import com.allaren.alchemy.widget.image.AlchemyImageView;
import com.allaren.image.core.DisplayOptions;
import com.allaren.image.decode.ImageAttrs;
import com.allaren.image.download.DownloadErrorChecker;
import com.allaren.image.drawable.BitmapDrawableWrapper;
import com.allaren.image.drawable.LoadingDrawable;
import com.allaren.image.placeholder.ColorPlaceholder;
import com.allaren.image.request.CancelCause;
import com.allaren.image.request.DisplayListener;
import com.allaren.image.request.ErrorCause;
import com.allaren.image.request.ImageFrom;
import com.allaren.image.shape.CircleShaper;
import com.allaren.image.util.ImageLoadException;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Images come from a local HTTP server through the loader, as App set it up, into an AlchemyImageView. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoaderTest {

    private HttpServer server;
    /**
     * Copy-on-write because the server thread appends while the test thread reads.
     */
    private final List<String> hits = new CopyOnWriteArrayList<>();
    private String base;
    private Context context;

    /** Records the last outcome of a display. */
    private static class Outcome implements DisplayListener {
        Drawable drawable;
        ImageFrom from;
        ImageAttrs attrs;
        ErrorCause error;

        @Override public void onStarted() { }
        @Override public void onCompleted(Drawable d, ImageFrom f, ImageAttrs a) { drawable = d; from = f; attrs = a; }
        @Override public void onError(ErrorCause cause) { error = cause; }
        @Override public void onCanceled(CancelCause cause) { }
        /**
         * Only completion or error ends a display; a cancel does not, so display would wait until
         * its timeout.
         */
        boolean done() { return from != null || error != null; }
    }

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        Bitmap png = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        png.eraseColor(Color.RED);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        png.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        byte[] body = bytes.toByteArray();

        // Port 0 lets the system pick a free port, which is read back below to build base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            hits.add(exchange.getRequestURI().toString());
            // Paths starting with /img get the PNG with status 200; every other path gets 404.
            boolean found = exchange.getRequestURI().getPath().startsWith("/img");
            // A length of -1 sends headers with no body, which is how the 404 is written.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            if (found) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private Outcome display(AlchemyImageView view, String url, DisplayOptions options) throws InterruptedException {
        Outcome outcome = new Outcome();
        // commit returns at once; the result arrives later through the listener.
        ImageLoader.with(context).display(url, view).options(options).listener(outcome).commit();
        long end = System.currentTimeMillis() + 10000;
        // Callbacks are posted to the main looper, which Robolectric runs only when idled, so the
        // loop alternates idling with short sleeps while the download runs on other threads, for
        // up to 10 seconds.
        while (!outcome.done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return outcome;
    }

    @Test
    public void downloadedImageShowsAtRequestedSizeAndShapeThenComesFromTheCaches() throws Exception {
        // A nanoTime suffix gives each run a new url, so nothing cached by an earlier run can
        // serve it.
        String url = base + "/img-" + System.nanoTime() + ".png";
        // Resize to 40×40 in thumbnail mode with a circle shaper and a gray loading placeholder.
        DisplayOptions options = new DisplayOptions().setResize(40, 40).setThumbnailMode(true)
                .setShaper(new CircleShaper()).setLoadingImage(new ColorPlaceholder(Color.GRAY));
        AlchemyImageView view = new AlchemyImageView(context);

        Outcome first = display(view, url, options);
        assertEquals(ImageFrom.NETWORK, first.from);
        // attrs reports the source's width of 200, while the shown bitmap is the resized 40×40.
        assertEquals(200, first.attrs.getWidth());
        assertTrue(view.getDrawable() instanceof BitmapDrawableWrapper);
        Bitmap shown = ((BitmapDrawableWrapper) view.getDrawable()).getBitmapDrawable().getBitmap();
        assertEquals(40, shown.getWidth());
        assertEquals(40, shown.getHeight());
        // Draws the drawable into a 40×40 bitmap: the near-corner pixel (1,1) lies outside the
        // circle and is transparent, and the centre (20,20) keeps the source red.
        Bitmap drawn = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        view.getDrawable().setBounds(0, 0, 40, 40);
        view.getDrawable().draw(new Canvas(drawn));
        assertEquals(0, Color.alpha(drawn.getPixel(1, 1)));   // outside the circle
        assertEquals(Color.RED, drawn.getPixel(20, 20));

        // the same uri and options again: from memory at once, then from disk once memory is dropped
        Outcome second = new Outcome();
        // With the image in memory, commit returns null and the listener already holds
        // MEMORY_CACHE without any looper pumping.
        assertNull(ImageLoader.with(context).display(url, new AlchemyImageView(context)).options(options).listener(second).commit());
        assertEquals(ImageFrom.MEMORY_CACHE, second.from);
        // Dropping the memory cache makes the third request load from disk; hits stays at 1
        // because only the first request reached the server.
        ImageLoader.with(context).onLowMemory();
        assertEquals(ImageFrom.DISK_CACHE, display(new AlchemyImageView(context), url, options).from);
        assertEquals(1, hits.size());
    }

    @Test
    public void missingImageEndsInErrorStateAfterTheRetryTheAppConfigures() throws Exception {
        // App.onCreate ran ImageLoaderSetup.initLoader: an HTTP error counts, one retry at a distinct url
        DisplayOptions options = new DisplayOptions().setErrorImage(new ColorPlaceholder(Color.BLUE));
        AlchemyImageView view = new AlchemyImageView(context);
        // The w=9 query shows that the retry keeps the original query and appends retryCount=1.
        Outcome retried = display(view, base + "/missing.png?w=9", options);
        assertEquals(ErrorCause.DOWNLOAD_FAIL, retried.error);
        // Exactly two requests, the original and one retry, before the error is reported as
        // DOWNLOAD_FAIL.
        assertEquals(List.of("/missing.png?w=9", "/missing.png?w=9&retryCount=1"), hits);
        // The error placeholder ends up in the view as a blue ColorDrawable.
        assertTrue(view.getDrawable() instanceof ColorDrawable);
        assertEquals(Color.BLUE, ((ColorDrawable) view.getDrawable()).getColor());
    }
}

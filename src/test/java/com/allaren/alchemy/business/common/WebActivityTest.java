/*
 * Robolectric tests of WebActivity, the in-app browser, run against the shared ApiServer. One test
 * follows a home-page banner click through to the web screen and checks that the back link closes
 * it. The other checks which links the screen's WebViewClient lets the WebView load, and how its
 * error view appears and goes away. No real page loading happens, so both tests build the
 * activities with Robolectric and call the WebViewClient callbacks by hand.
 */
package com.allaren.alchemy.business.common;

import static com.allaren.alchemy.business.news.NewsTestSession.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.allaren.alchemy.R;
import com.allaren.alchemy.business.main.MainActivity;
import com.allaren.alchemy.business.news.HomeFragment;
import com.allaren.alchemy.business.news.NewsTestSession;
import com.allaren.alchemy.model.entity.NewsBannerBean;
import com.allaren.alchemy.network.NewsApi;
import com.allaren.alchemy.server.ApiServer;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    @After
    public void closeDialogs() {
        NewsTestSession.closeDialogs();
    }

    @Before
    public void startServer() throws Exception {
        // Called for its side effect only, so the shared server is in place before any request;
        // the instance is fetched again wherever a base URL is needed.
        ApiServer.shared();
    }

    private static WebActivity open(String url) {
        // Uses the same "extra_url" key that the banner click puts on its intent (asserted in the
        // first test), so the screen opens the way the app opens it.
        return Robolectric.buildActivity(WebActivity.class, new Intent().putExtra("extra_url", url)).setup().get();
    }

    /** The page at a URL, or its status when that is not 200. */
    private static String fetch(String url) throws java.io.IOException {
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        // The response code is read first, and for anything but 200 the body is never read: a
        // missing page comes back as the text "404", so callers can assert on status and on page
        // content with plain string checks.
        return connection.getResponseCode() != 200 ? String.valueOf(connection.getResponseCode())
                : new String(connection.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
    }

    @Test
    public void bannerOpensItsPageAndBackLinkCloses() throws Exception {
        List<NewsBannerBean> banners = new ArrayList<>();
        // Reads the banners through the app's own NewsApi, so the expected title and link are the
        // data the home screen binds; errors are swallowed and leave the list empty.
        NewsApi.getNewsBanners().subscribe(r -> banners.addAll(r.getAdvertisingPositionList()), e -> { });
        await(() -> !banners.isEmpty());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.layout_main_content);
        // Waits until the current news page has a view and its list holds more than two items, so
        // the first row with the banner pager can be looked up.
        await(() -> home.getCurrentFragment() != null && home.getCurrentFragment().getView() != null
                && ((RecyclerView) home.getCurrentFragment().getView().findViewById(R.id.recycler_view)).getAdapter().getItemCount() > 2);
        ViewPager pager = NewsTestSession.row(home.getCurrentFragment().getView().findViewById(R.id.recycler_view), 0).findViewById(R.id.view_pager);
        View page = null;
        // Pager children are not matched by index: each child's title text is compared with the
        // first banner's title, and the last matching child is used.
        for (int i = 0; i < pager.getChildCount(); i++) {
            ViewGroup child = (ViewGroup) pager.getChildAt(i);
            if (banners.get(0).getTitle().equals(((TextView) child.findViewById(R.id.tv_banner_title)).getText().toString())) {
                page = child;
            }
        }
        page.findViewById(R.id.iv_banner_image).performClick();

        // Under Robolectric the click only records the start intent, and the WebActivity is built
        // from that same intent so it receives exactly the extra the app sent.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(banners.get(0).getLink(), next.getStringExtra("extra_url"));
        WebActivity web = Robolectric.buildActivity(WebActivity.class, next).setup().get();
        // Window focus is delivered by hand after setup() before the loaded URL is read; the
        // second test does the same.
        web.onWindowFocusChanged(true);
        WebView webView = web.findViewById(R.id.web_view);
        assertEquals(banners.get(0).getLink(), shadowOf(webView).getLastLoadedUrl());
        // the stand-in server serves the page that a seed link names, and no other
        assertTrue(fetch(banners.get(0).getLink()).contains("<title>" + banners.get(0).getTitle() + "</title>"));
        // A banner number the server has no page for gives 404, so the check above shows that the
        // page is served per link and not for any banner path.
        assertEquals("404", fetch(ApiServer.shared().baseUrl() + "banner/99.html"));

        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://back/");
        assertTrue(web.isFinishing());
    }

    @Test
    public void onlyInternalLinksLoadAndAFailedPageShowsTheErrorView() throws Exception {
        WebActivity web = open(ApiServer.shared().baseUrl() + "banner/1.html");
        web.onWindowFocusChanged(true);
        WebView webView = web.findViewById(R.id.web_view);
        WebViewClient client = shadowOf(webView).getWebViewClient();

        // A non-HTTP scheme is overridden (true), so the WebView never tries to load it; a page
        // under the server's base URL returns false, loads in place and leaves the screen open.
        assertTrue(client.shouldOverrideUrlLoading(webView, "weixin://dl/chat"));
        assertFalse(client.shouldOverrideUrlLoading(webView, ApiServer.shared().baseUrl() + "banner/2.html"));
        assertFalse(web.isFinishing());

        // Simulates a main-frame connection failure with hand-built request and error objects; the
        // URL points at port 1 on the local host.
        client.onReceivedError(webView, new android.webkit.WebResourceRequest() {
            public android.net.Uri getUrl() { return android.net.Uri.parse("http://127.0.0.1:1/x"); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public java.util.Map<String, String> getRequestHeaders() { return new java.util.HashMap<>(); }
        }, new android.webkit.WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_CONNECT; }
            public CharSequence getDescription() { return "net::ERR_CONNECTION_REFUSED"; }
        });
        assertEquals(View.VISIBLE, web.findViewById(R.id.view_error_state).getVisibility());

        // retry reloads, and the page that then loads hides the error view
        web.findViewById(R.id.retry_view).performClick();
        // The shadow WebView records no history by itself, so the current URL is pushed before
        // onPageFinished is called as a successful reload would call it.
        shadowOf(webView).pushEntryToHistory(webView.getUrl());
        client.onPageFinished(webView, webView.getUrl());
        assertEquals(View.INVISIBLE, web.findViewById(R.id.view_error_state).getVisibility());
    }
}

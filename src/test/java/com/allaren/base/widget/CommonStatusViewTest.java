/*
 * Wraps one content View in a CommonStatusView and, in setUp, registers titles for the empty,
 * error and no-network states. The tests switch states directly, let updateStatus choose a state
 * from an item count and an error flag, and click the retry view. visibleStateTitle scans the
 * children and fails when more than one non-content child is visible, so every call also checks
 * the one-state-at-a-time rule.
 */
package com.allaren.base.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.allaren.base.Resources;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** List screens show one state at a time; after a load the count and the error pick the state. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CommonStatusViewTest {

    private Context context;
    private CommonStatusView statusView;
    private View content;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        statusView = new CommonStatusView(context);
        content = new View(context);
        statusView.addView(content);
        // Each state gets its title here; the other two arguments are an empty string and 0.
        statusView.setEmptyState("暂无数据", "", 0);
        statusView.setErrorState("数据加载失败，点击刷新重试", "", 0);
        statusView.setNoNetworkState("没有网络", "", 0);
    }

    /** The one visible state view's title, or null when only content shows. */
    private String visibleStateTitle() {
        // The loading view has no title view, so it is reported as "loading"; null means only
        // content is visible.
        String title = null;
        for (int i = 0; i < statusView.getChildCount(); i++) {
            View child = statusView.getChildAt(i);
            // Any visible child other than the content is a state view, and a second one fails the
            // assertNull with the given message.
            if (child != content && child.getVisibility() == View.VISIBLE) {
                assertNull("two state views visible", title);
                TextView tv = child.findViewById(Resources.Id.tv_state_title);
                title = tv != null ? tv.getText().toString() : "loading";
            }
        }
        return title;
    }

    @Test
    public void switchesBetweenLoadingEmptyErrorAndContent() {
        statusView.showLoading();
        assertEquals(CommonStatusView.STATUS_LOADING, statusView.getViewStatus());
        assertEquals("loading", visibleStateTitle());
        assertNotNull(statusView.findViewById(Resources.Id.state_loading));
        // While loading, the content view is hidden.
        assertEquals(View.GONE, content.getVisibility());

        statusView.showEmpty();
        assertEquals(CommonStatusView.STATUS_EMPTY, statusView.getViewStatus());
        assertEquals("暂无数据", visibleStateTitle());

        // The three-argument showError shows its own title in place of the one set in setUp.
        statusView.showError("网络错误", "", 0);
        assertEquals("网络错误", visibleStateTitle());
        assertEquals(View.GONE, content.getVisibility());

        // showContent hides every state view and shows the content again.
        statusView.showContent();
        assertEquals(CommonStatusView.STATUS_CONTENT, statusView.getViewStatus());
        assertNull(visibleStateTitle());
        assertEquals(View.VISIBLE, content.getVisibility());
    }

    @Test
    public void loadResultPicksTheState() {
        // A non-zero count shows content even with the error flag set.
        statusView.updateStatus(3, true);
        assertEquals(CommonStatusView.STATUS_CONTENT, statusView.getViewStatus());

        // Zero items without an error gives the empty state; zero with an error gives the error
        // state while a network is present.
        statusView.updateStatus(0, false);
        assertEquals("暂无数据", visibleStateTitle());

        statusView.updateStatus(0, true);
        assertEquals("数据加载失败，点击刷新重试", visibleStateTitle());

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the same zero-with-error result gives the no-network state
        // instead.
        shadowOf(cm).setActiveNetworkInfo(null);
        statusView.updateStatus(0, true);
        assertEquals(CommonStatusView.STATUS_NO_NETWORK, statusView.getViewStatus());
        assertEquals("没有网络", visibleStateTitle());
    }

    @Test
    public void clickOnAStateViewRetries() {
        boolean[] retried = {false};
        statusView.setOnRetryClickListener(v -> retried[0] = true);
        statusView.showError();
        // The retry view is found inside the error state now shown, and clicking it reaches the
        // listener set above.
        View retry = statusView.findViewById(Resources.Id.retry_view);
        assertTrue(retry.performClick());
        assertTrue(retried[0]);
    }
}

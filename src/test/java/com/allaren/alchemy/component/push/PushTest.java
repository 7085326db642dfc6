/*
 * Robolectric tests that follow a push from registration to what the user sees. Each test logs in,
 * opens MainActivity, then injects a pass-through message through MiPushClient with the push
 * helper and checks the reaction. The checks cover the device binding recorded by the server, the
 * headline list's new-items notice, the unread counters in UserSession, the important-news dialog
 * and posted notifications. Every reaction after a push is awaited through waitFor with a
 * condition rather than asserted at once.
 */
package com.allaren.alchemy.component.push;

import static com.allaren.alchemy.business.notify.NotifyTest.login;
import static com.allaren.alchemy.business.notify.NotifyTest.open;
import static com.allaren.alchemy.business.notify.NotifyTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.allaren.alchemy.R;
import com.allaren.alchemy.business.main.MainActivity;
import com.allaren.alchemy.business.news.NewsDetailActivity;
import com.allaren.alchemy.data.util.UserSession;
import com.allaren.alchemy.model.entity.CategoryBean;
import com.allaren.alchemy.model.entity.NewsBean;
import com.allaren.alchemy.server.ApiServer;
import com.allaren.alchemy.server.MarketEndpoints;
import com.allaren.alchemy.utils.AndroidUtils;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Main starts the push, the device is bound on the server, pushed messages reach the app. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * The API server the app talks to; the binding test reads the device record it stored.
     */
    private ApiServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.shared();
        // Used both for MiPushClient calls and for looking up the notification and power services.
        context = RuntimeEnvironment.getApplication();
        // Every test starts logged in; the binding test expects uid 10001 for the account this
        // login uses.
        login();
    }

    /**
     * Builds the envelope {"type": type, "content": string}. A String content is used as given and
     * anything else is serialized to JSON, so content is always a JSON text nested inside the
     * envelope. For example, push(UP, "{}") sends {"type":<UP>,"content":"{}"}.
     */
    private void push(int type, Object content) {
        JSONObject message = new JSONObject();
        message.put("type", type);
        message.put("content", content instanceof String ? content : JSONObject.toJSONString(content));
        // The assertion is labelled "registered", and each test opens MainActivity before its
        // first push.
        assertTrue("registered", MiPushClient.sendPassThroughMessage(context, message.toJSONString()));
    }

    private static NewsBean news(String title) {
        NewsBean news = new NewsBean();
        // For a non-negative nanoTime the id lies in 100000..199999; a remainder of 42 gives
        // 100042. Each call gets its own id, so two news items pushed in one test stay apart.
        news.setId((int) (System.nanoTime() % 100000) + 100000);
        news.setTitle(title);
        news.setCreateTime(System.currentTimeMillis());
        return news;
    }

    @Test
    public void mainRegistersThePushAndBindsThisDeviceForTheUser() throws Exception {
        open(MainActivity.class, new Intent());
        String deviceId = AndroidUtils.getDeviceId(context);
        // Waits until the server holds a binding for this device whose uid is the logged-in user
        // and whose pushId equals the registration id the client reports.
        waitFor("device bound", () -> {
            JSONObject device = MarketEndpoints.boundDevice(server, deviceId);
            return device != null && "10001".equals(device.getString("uid"))
                    && device.getString("pushId").equals(MiPushClient.getRegId(context));
        });
        // The binding must also record the MI_PUSH provider code as its channel.
        assertEquals(PushProvider.PushProviderType.MI_PUSH.getCode(), MarketEndpoints.boundDevice(server, deviceId).getIntValue("channel"));
    }

    // Passes run alone; after the other tests of this class the process-wide RxBus no longer delivers the
    // NewsEvent that EventBusHandler posts.
    @Test
    public void pushedNewsShowsAsNewOnTheHeadlineList() throws Exception {
        MainActivity main = open(MainActivity.class, new Intent());
        // The home tab, looked up by the tag of tab index 0.
        Fragment home = main.getSupportFragmentManager().findFragmentByTag("main_tab_0");
        // Only once a headline page with a view exists can the notice be checked after the push.
        waitFor("headline list shown", () -> headlineNotice(home) != null);
        // Advances the main looper by one second of virtual time so work already posted to it runs
        // before the message arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        push(PushMessageType.MESSAGE_TYPE_NEWS, news("推送的新闻"));
        waitFor("new-items notice", () -> headlineNotice(home).getVisibility() == View.VISIBLE);
        // Exactly one pushed item, so the notice text carries the count 1.
        assertEquals("有1条新内容，点击查看", headlineNotice(home).getText().toString());
    }

    /** The new-items notice of the headline page (category -1) shown now; the tabs are rebuilt when the categories load. */
    private static TextView headlineNotice(Fragment home) {
        // The pages are scanned on every call because the tabs are rebuilt once the categories
        // load, and a view found earlier could be detached.
        for (Fragment page : home.getChildFragmentManager().getFragments()) {
            // Every page is expected to carry its CategoryBean under this argument key; a page
            // without it would throw here.
            CategoryBean category = (CategoryBean) page.getArguments().getSerializable("android.intent.extra.data");
            // Pages that are not added or have no view are skipped, so a page dropped by a rebuild
            // is not matched.
            if (page.isAdded() && page.getView() != null && category.getId() == CategoryBean.TAG_TYPE_TOP_LINE_ID) {
                return page.getView().findViewById(R.id.tv_push_new_notify);
            }
        }
        return null;
    }

    @Test
    public void commentAndLikePushesRaiseTheUnreadCountsAndImportantNewsAsksInTheApp() throws Exception {
        // Opens MainActivity on tab index 4.
        open(MainActivity.class, new Intent().putExtra(MainActivity.KEY_INIT_FRAGMENT_INDEX, 4));
        // The baseline counts are read first, so the test checks an increase of one rather than an
        // absolute value left by earlier tests.
        int up = UserSession.getUnreadUpCount();
        int comments = UserSession.getUnreadCommentsCount();

        push(PushMessageType.MESSAGE_TYPE_UP, "{}");
        // A comment push whose inner type is 0 is the one expected to raise the news-comment
        // count.
        push(PushMessageType.MESSAGE_TYPE_COMMENT, "{\"type\":0}");
        waitFor("like counted", () -> UserSession.getUnreadUpCount() == up + 1);
        waitFor("news comment counted", () -> UserSession.getUnreadCommentsCount() == comments + 1);

        push(PushMessageType.MESSAGE_TYPE_IMPORTANT_NEWS, news("要闻推送"));
        // With the screen on, important news is awaited as a showing dialog.
        waitFor("要闻 dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // No notification may be posted while the news is shown in the app.
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void importantNewsWithTheScreenOffIsNotifiedAndItsTapOpensTheNews() throws Exception {
        // The screen is turned off before MainActivity opens, so important news must go to the
        // notification manager rather than a dialog.
        shadowOf((PowerManager) context.getSystemService(Context.POWER_SERVICE)).turnScreenOn(false);
        open(MainActivity.class, new Intent());
        NewsBean news = news("锁屏时的要闻");
        push(PushMessageType.MESSAGE_TYPE_IMPORTANT_NEWS, news);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor("notification posted", () -> shadowOf(manager).size() == 1);
        // a later notification leaves the first one's tap on its own news
        push(PushMessageType.MESSAGE_TYPE_IMPORTANT_NEWS, news("锁屏时的第二条要闻"));
        waitFor("notifications posted", () -> shadowOf(manager).size() == 2);
        // The first news is picked out by its text; the order of getAllNotifications is not relied
        // on.
        Notification notification = shadowOf(manager).getAllNotifications().stream()
                .filter(n -> "锁屏时的要闻".equals(n.extras.getString(Notification.EXTRA_TEXT))).findFirst().get();
        assertEquals("【要闻】", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("锁屏时的要闻", notification.extras.getString(Notification.EXTRA_TEXT));

        shadowOf((PowerManager) context.getSystemService(Context.POWER_SERVICE)).turnScreenOn(true);
        // The intent wrapped in the first notification's PendingIntent, replayed as a fresh launch
        // of MainActivity.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        // MainActivity forwards to NewsDetailActivity. The id check proves the second notification
        // did not overwrite the first one's target news.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(news.getId(), ((NewsBean) started.getSerializableExtra("android.intent.extra.data")).getId());
    }
}

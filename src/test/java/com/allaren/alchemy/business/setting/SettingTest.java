/*
 * Robolectric tests of the settings screens against the shared API server's state, run with a
 * paused main looper. Tests click real views and build each started activity with next. They then
 * check both the UI and server records such as an account's switches, its token, the feedback list
 * and the sets of subscribed devices. The switch tests depend on comparing local and server
 * updateTime values, so short sleeps keep those timestamps strictly ordered. The update test
 * changes the shared update tip and restores it in a finally block.
 */
package com.allaren.alchemy.business.setting;

import static com.allaren.alchemy.business.mine.TestSession.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.allaren.alchemy.App;
import com.allaren.alchemy.R;
import com.allaren.alchemy.business.main.MainActivity;
import com.allaren.alchemy.business.mine.TestSession;
import com.allaren.alchemy.component.update.UpdateChecker;
import com.allaren.alchemy.component.update.UpdateDialog;
import com.allaren.alchemy.data.SwitchManager;
import com.allaren.alchemy.data.util.CacheUtils;
import com.allaren.alchemy.data.util.UserSession;
import com.allaren.alchemy.server.ApiServer;
import com.allaren.alchemy.server.ServerState;
import com.allaren.alchemy.server.UserEndpoints;
import com.allaren.alchemy.utils.AndroidUtils;
import com.allaren.base.util.PreferenceUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SettingTest {

    /**
     * The server's state, read and changed directly by the tests; it is shared by every test in
     * the class.
     */
    private static ServerState state;
    /**
     * Per-user server records such as feedback and the device subscription sets, taken from the
     * same state.
     */
    private static UserEndpoints.UserState users;

    @BeforeClass
    public static void startServer() throws Exception {
        // Captured once for the whole class, since the server instance is shared.
        state = ApiServer.shared().state();
        users = UserEndpoints.users(state);
    }

    /**
     * Asserts that the next started activity has the given type and builds it from that intent, so
     * it gets the same extras; if nothing was started, the intent is null and this throws.
     */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Closes the dialogs left showing (the start's own update check shows one). */
    private static void dismissDialogs() {
        // getShownDialogs also lists dialogs that are already closed, so only those still showing
        // are dismissed; idling then runs the dismissal.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                d.dismiss();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static SettingActivity openSettings() {
        // Index 4 opens the tab that holds the setting and feedback buttons used by these tests.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra(MainActivity.KEY_INIT_FRAGMENT_INDEX, 4)).setup().get();
        TestSession.click(main.findViewById(R.id.btn_setting));
        return next(main, SettingActivity.class);
    }

    /** The pinned ids reach onClick: contact us opens, the cache clears, version shows the server's tip, logout ends the session on both sides. */
    @Test
    public void settingsItemsReachTheirActions() throws Exception {
        ServerState.Account me = TestSession.newAccount("设置");
        TestSession.login(me);
        SettingActivity settings = openSettings();

        TestSession.click(settings.findViewById(R.id.item_contact_us));
        next(settings, ContactUsActivity.class);

        // Writes a 1 KB file into the app's files directory; clearing the cache must delete it.
        File cached = new File(CacheUtils.getFilesDir(settings), "page.cache");
        Files.write(cached.toPath(), new byte[1024]);
        TestSession.click(settings.findViewById(R.id.item_cache));
        await(() -> !cached.exists());

        // Earlier dialogs are closed so that the next latest dialog can only come from the version
        // item.
        dismissDialogs();
        TestSession.click(settings.findViewById(R.id.item_version));
        await(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The title must read the fixed prefix, then v, then the version string from the server's
        // update tip.
        assertEquals("最新版 v" + state.updateTip.getString("version"),
                ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        TestSession.click(dialog.findViewById(R.id.btn_cancel));

        assertEquals(View.VISIBLE, settings.findViewById(R.id.btn_logout).getVisibility());
        // The token is saved first to prove the account had one; logout must clear the local
        // session, null the server token and finish the screen.
        String token = me.token;
        TestSession.click(settings.findViewById(R.id.btn_logout));
        assertFalse(UserSession.isLoggedIn());
        await(() -> me.token == null);
        assertTrue(token != null && settings.isFinishing());
    }

    /** Push settings open with the server's switches; toggles go to the server and (un)subscribe the device. */
    @Test
    public void pushSwitchesFollowAndChangeTheServer() throws Exception {
        ServerState.Account me = TestSession.newAccount("推送");
        TestSession.login(me);
        // Switch 2 is turned off on the server with a current updateTime, so on opening push
        // settings the app must take it as the comment switch's state.
        me.switches.get(2).put("on", false);
        me.switches.get(2).put("updateTime", System.currentTimeMillis());
        SettingActivity settings = openSettings();

        TestSession.click(settings.findViewById(R.id.item_push));
        await(() -> shadowOf(settings).peekNextStartedActivity() != null);
        PushSettingActivity push = next(settings, PushSettingActivity.class);
        assertFalse(SwitchManager.getInstance().isCommentSwitchOn());
        Thread.sleep(5); // the toggle's updateTime is newer than the server's

        // Turning the comment toggle on must set the server's switch 2 on.
        TestSession.click(push.findViewById(R.id.item_toggle_comment).findViewById(R.id.view_toggle));
        await(() -> me.switches.get(2).getBooleanValue("on"));

        String device = AndroidUtils.getDeviceId(App.appContext);
        // The news switch may be on or off after earlier tests, so its current value is read, the
        // stored subscription flag is awaited to match it, and the toggle must then invert both
        // server switch 3 and the device's membership in importNewsDevices.
        boolean news = SwitchManager.getInstance().isImportantNewsSwitchOn();
        await(() -> PreferenceUtils.getValue("SwitchConfig", "subscribe_news_" + device, false) == news);
        TestSession.click(push.findViewById(R.id.item_toggle_news).findViewById(R.id.view_toggle));
        await(() -> me.switches.get(3).getBooleanValue("on") != news);
        if (news) {
            await(() -> !users.importNewsDevices.contains(device));
        } else {
            await(() -> users.importNewsDevices.contains(device));
        }
    }

    /** SwitchManager: logged out, switch 4 still (un)subscribes the device; a local change newer than the server's is pushed at login. */
    @Test
    public void switchRules() throws Exception {
        // While logged out, the news-letter switch still adds or removes the device on the server
        // and in the SwitchConfig preference.
        UserSession.clearSession();
        String device = AndroidUtils.getDeviceId(App.appContext);
        assertTrue(SwitchManager.getInstance().setImportantNewsLetterSwitch(true));
        await(() -> users.importNewsLetterDevices.contains(device)
                && PreferenceUtils.getValue("SwitchConfig", "subscribe_news_letter_" + device, false));
        assertTrue(SwitchManager.getInstance().setImportantNewsLetterSwitch(false));
        await(() -> !users.importNewsLetterDevices.contains(device));

        ServerState.Account me = TestSession.newAccount("本地开关");
        // The sleep makes the local change that follows strictly later than the moment the account
        // was created.
        Thread.sleep(5);
        assertTrue(SwitchManager.getInstance().setMainSwitch(false));
        // The local change stays local while logged out, so the server still has switch 1 on.
        assertTrue(me.switches.get(1).getBooleanValue("on"));
        TestSession.login(me);
        // At login the newer local value is sent, and the server's switch 1 turns off.
        await(() -> !me.switches.get(1).getBooleanValue("on"));
    }

    /** Feedback is sent with its email; an empty content sends nothing. */
    @Test
    public void feedbackReachesTheServer() throws Exception {
        ServerState.Account me = TestSession.newAccount("反馈");
        TestSession.login(me);
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra(MainActivity.KEY_INIT_FRAGMENT_INDEX, 4)).setup().get();
        TestSession.click(main.findViewById(R.id.btn_feedback));
        FeedBackActivity feedback = next(main, FeedBackActivity.class);

        int before = users.feedback.size();
        ((EditText) feedback.findViewById(R.id.et_contact)).setText("a@b.cn");
        // Only the contact is filled in; with empty content, submit must add nothing even after a
        // second of looper time.
        TestSession.click(feedback.findViewById(R.id.btn_submit));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(before, users.feedback.size());

        ((EditText) feedback.findViewById(R.id.edit_content)).setText("行情页很好用");
        Thread.sleep(600); // past the repeat-click guard
        TestSession.click(feedback.findViewById(R.id.btn_submit));
        // The stored feedback must carry this user's uid, the content, and the contact text saved
        // as email.
        await(() -> users.feedback.stream().anyMatch(f -> me.uid.equals(f.getString("uid"))
                && "行情页很好用".equals(f.getString("content")) && "a@b.cn".equals(f.getString("email"))));
        await(feedback::isFinishing);
    }

    /** An ignored version stays quiet unless forced; a forbidding tip forces a dialog that cannot be dismissed and whose download opens the tip's URL. */
    @Test
    public void updateCheckerRules() throws Exception {
        UserSession.clearSession();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        dismissDialogs();
        // Removes every non-digit from the tip's version string to get the integer passed to
        // ignoreVersion; for example 1.2.3 becomes 123.
        int tipVersion = Integer.parseInt(state.updateTip.getString("version").replaceAll("\\D", ""));
        UpdateChecker.getInstance().ignoreVersion(tipVersion);
        Dialog before = ShadowDialog.getLatestDialog();
        UpdateChecker.getInstance().checkUpdate(settings, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Keeps idling for about half a second of wall time, so a delayed reply would already have
        // shown its dialog.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Either no new dialog appeared or the newest one is not an UpdateDialog, meaning the
        // ignored version stays quiet.
        assertTrue(ShadowDialog.getLatestDialog() == before || !(ShadowDialog.getLatestDialog() instanceof UpdateDialog));

        // Changes to the shared tip are made while holding the lock on state; finally sets
        // forbidden back to false so later tests see a normal tip.
        synchronized (state) {
            state.updateTip.put("forbidden", true);
        }
        try {
            UpdateChecker.getInstance().checkUpdate(settings, false);
            await(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog && ShadowDialog.getLatestDialog().isShowing());
            Dialog forced = ShadowDialog.getLatestDialog();
            // A forbidding tip shows the forced bottom layout; cancel must not close the dialog.
            assertEquals(View.VISIBLE, forced.findViewById(R.id.layout_bottom_force).getVisibility());
            TestSession.click(forced.findViewById(R.id.btn_cancel));
            assertTrue(forced.isShowing());
            TestSession.click(forced.findViewById(R.id.btn_top_confirm));
            Intent download = shadowOf(settings).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, download.getAction());
            // The download button opens an ACTION_VIEW whose data ends with the tip's url, and the
            // dialog stays showing afterwards.
            assertTrue(download.getDataString().endsWith(state.updateTip.getString("url")));
            assertTrue(forced.isShowing());
            // Dismissed in code because the forced dialog stays open after cancel and after
            // download.
            forced.dismiss();
        } finally {
            synchronized (state) {
                state.updateTip.put("forbidden", false);
            }
        }
    }
}

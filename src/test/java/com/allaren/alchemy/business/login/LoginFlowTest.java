/*
 * Robolectric tests of the login screens against the shared ApiServer: password login from the
 * mine tab, code login of a new number through register and profile, password reset followed by
 * code login of an unfinished account, and the login gate. Each test types into views and clicks
 * them by id, then builds the next activity from the intent the last one started. It checks both
 * the app session in UserSession and the account records in server.state(). setUp clears the
 * session, so every test starts logged out.
 */
package com.allaren.alchemy.business.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.allaren.alchemy.R;
import com.allaren.alchemy.business.main.MainActivity;
import com.allaren.alchemy.business.mine.MineTest;
import com.allaren.alchemy.component.picture.model.PictureMedia;
import com.allaren.alchemy.data.util.UserSession;
import com.allaren.alchemy.model.event.LoginEvent;
import com.allaren.alchemy.server.ApiServer;
import com.allaren.alchemy.server.ServerState;
import com.allaren.alchemy.utils.ValidationUtils;
import com.allaren.base.util.RxBus;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Login, register, reset password, register profile and the login gate against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.shared();
        UserSession.clearSession();
    }

    /**
     * Polls the condition and idles the main looper between checks, so posted UI work and network
     * answers land; after ten seconds it asserts with the given label, so a timeout fails as, for
     * example, "logged in".
     */
    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        boolean met;
        while (!(met = condition.getAsBoolean()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(what, met);
    }

    private static String newPhone() {
        // An 8-digit zero-padded random suffix after "139", for example 42 gives 13900000042.
        return "139" + String.format("%08d", new Random().nextInt(100000000));
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** ButterKnife's listeners take one click per main-looper turn. */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent next(Activity activity, Class<?> expected) {
        // getNextStartedActivity removes the intent it returns, so each started screen can be
        // taken only once.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(expected.getSimpleName() + " started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void mineLoginButtonOpensLoginAndPasswordLoginStoresSession() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra(MainActivity.KEY_INIT_FRAGMENT_INDEX, 4)).setup().get();
        // Unread counts are set on the seeded account "10002" before login; the mine tab's badges
        // must later show 1 and 2.
        ServerState.Account account = server.state().accountsByUid.get("10002");
        account.commentsUnreadCount = 1;
        account.upUnreadCount = 2;
        click(main, R.id.btn_login);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next(main, LoginActivity.class)).setup().get();
        List<LoginEvent> events = new ArrayList<>();
        // Subscribes before the login click, so the LoginEvent posted on success is captured.
        RxBus.getInstance().toObservable(LoginEvent.class).subscribe(events::add);

        type(login, R.id.et_phone, "13800000002");
        type(login, R.id.et_password, "abc12345");
        click(login, R.id.btn_login);

        waitFor("logged in", UserSession::isLoggedIn);
        assertEquals("10002", UserSession.getUid());
        assertEquals(server.state().accountsByUid.get("10002").token, UserSession.getToken());
        waitFor("LoginEvent", () -> !events.isEmpty() && events.get(0).isLogin());
        assertTrue(login.isFinishing());
        // the mine tab redraws from the login's user, with its counts, and asks for the unread counts again
        waitFor("counts", () -> "关注 0 · 粉丝 1".equals(((TextView) main.findViewById(R.id.tv_info)).getText().toString()));
        waitFor("badges", () -> "1".equals(MineTest.badge(main, R.id.item_notice_comment)) && "2".equals(MineTest.badge(main, R.id.item_notice_like)));
    }

    @Test
    public void codeLoginOfNewPhoneRegistersThenProfileCompletesTheAccount() throws Exception {
        String phone = newPhone().substring(3); // a Hong Kong number has 8 digits
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.btn_area_code);
        Intent areaRequest = next(login, AreaCodeActivity.class);
        AreaCodeActivity areaCodes = Robolectric.buildActivity(AreaCodeActivity.class, areaRequest).setup().get();
        RecyclerView list = areaCodes.findViewById(R.id.recycler_view);
        // The area list is laid out at a fixed size so its rows exist; row 1 is the entry whose
        // code then shows as "+852".
        list.measure(0, 0);
        list.layout(0, 0, 720, 1280);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(areaCodes.isFinishing());
        // The picker's result is handed to the login screen by hand, because the two activities
        // were built separately.
        shadowOf(login).receiveResult(areaRequest, shadowOf(areaCodes).getResultCode(), shadowOf(areaCodes).getResultIntent());
        assertEquals("+852", ((TextView) login.findViewById(R.id.btn_area_code)).getText().toString());

        click(login, R.id.btn_login_type);
        type(login, R.id.et_phone, phone);
        click(login, R.id.btn_get_auth_code);
        waitFor("code sent", () -> server.state().lastAuthCode("+852", phone) != null);
        TextView codeButton = login.findViewById(R.id.btn_get_auth_code);
        // Right after the code is sent, the button shows "59s" and is disabled.
        waitFor("countdown shown", () -> "59s".equals(codeButton.getText().toString()));
        assertFalse(codeButton.isEnabled());

        // 3305: the phone has no account, so login hands the number and code on to register
        type(login, R.id.et_auth_code, server.state().lastAuthCode("+852", phone));
        click(login, R.id.btn_login);
        // A one-element array lets the lambda keep the intent it found.
        Intent[] started = new Intent[1];
        waitFor("register opened", () -> (started[0] = shadowOf(login).getNextStartedActivity()) != null);
        assertEquals(RegisterForgotActivity.class.getName(), started[0].getComponent().getClassName());
        assertEquals(phone, started[0].getStringExtra("android.intent.extra.Phone"));

        RegisterForgotActivity register = Robolectric.buildActivity(RegisterForgotActivity.class, started[0]).setup().get();
        type(register, R.id.et_password, "pass1234");
        type(register, R.id.et_repassword, "pass1234");
        click(register, R.id.btn_submit);
        // Register creates the account on the server with the typed password and passes its token
        // on to the profile step.
        waitFor("account created", () -> server.state().accountByPhone("+852", phone) != null);
        ServerState.Account account = server.state().accountByPhone("+852", phone);
        assertEquals("pass1234", account.password);
        waitFor("profile step opened", () -> (started[0] = shadowOf(register).getNextStartedActivity()) != null);
        assertEquals(account.token, started[0].getStringExtra("android.intent.extra.token"));

        // the avatar comes back from the picker, is uploaded, then the profile is submitted
        RegisterInfoActivity info = Robolectric.buildActivity(RegisterInfoActivity.class, started[0]).setup().get();
        click(info, R.id.iv_head);
        shadowOf(Looper.getMainLooper()).idle();
        Intent picker = shadowOf(info).getNextStartedActivity();
        assertNotNull("picker opened", picker);
        // A temporary file that starts with the PNG signature bytes is returned as the picked
        // image.
        File avatar = File.createTempFile("avatar", ".png");
        Files.write(avatar.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        ArrayList<PictureMedia> picked = new ArrayList<>();
        picked.add(new PictureMedia(avatar.getPath(), 0));
        // The picker result carries the chosen media list under the "result" extra.
        shadowOf(info).receiveResult(picker, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("result", picked));
        shadowOf(Looper.getMainLooper()).idle();
        type(info, R.id.et_nick, "新用户");
        type(info, R.id.et_profile, "hello");
        click(info, R.id.btn_submit);

        // Submitting the profile sets accountState to 1 and stores the uploaded avatar under the
        // server's files/ path; only then does the session hold the account.
        waitFor("profile stored", () -> account.accountState == 1);
        assertEquals("新用户", account.nick);
        assertTrue(account.imgUrl, account.imgUrl.startsWith(server.baseUrl() + "files/"));
        waitFor("profile screen closed", info::isFinishing);
        assertTrue(UserSession.isLoggedIn());
        assertEquals(account.uid, UserSession.getUid());
        assertEquals(account.token, UserSession.getToken());
    }

    @Test
    public void resetPasswordThenCodeLoginOfUnfinishedAccountGoesToProfile() throws Exception {
        String phone = newPhone();
        // Registered directly in server state without setting accountState, unlike the forum
        // tests' loginNewUser, which sets it to 1.
        ServerState.Account account = server.state().register("+86", phone, "old12345");
        // Type 1 with a phone number opens RegisterForgotActivity for a password reset of that
        // number.
        Intent intent = new Intent().putExtra("android.intent.extra.Type", 1).putExtra("android.intent.extra.Phone", phone);
        RegisterForgotActivity forgot = Robolectric.buildActivity(RegisterForgotActivity.class, intent).setup().get();
        click(forgot, R.id.btn_get_voice_code);
        waitFor("code sent", () -> server.state().lastAuthCode("+86", phone) != null);

        // a wrong code leaves the password as it was
        type(forgot, R.id.et_auth_code, "0000000");
        type(forgot, R.id.et_password, "new12345");
        type(forgot, R.id.et_repassword, "new12345");
        click(forgot, R.id.btn_submit);
        // The answer has arrived once the latest dialog is no longer showing.
        waitFor("answered", () -> !ShadowDialog.getLatestDialog().isShowing());
        Thread.sleep(500); // past the screen's 500 ms repeat-click guard
        assertEquals("old12345", account.password);

        type(forgot, R.id.et_auth_code, server.state().lastAuthCode("+86", phone));
        click(forgot, R.id.btn_submit);
        waitFor("password reset", () -> "new12345".equals(account.password));

        // a code login of an account with accountState 0 goes on to the profile step, not into the app
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.btn_login_type);
        type(login, R.id.et_phone, phone);
        // the voice-code countdown started on the reset screen still runs here
        assertFalse(login.findViewById(R.id.btn_get_voice_code).isEnabled());
        click(login, R.id.btn_get_auth_code);
        waitFor("code sent", () -> server.state().lastAuthCode("+86", phone) != null);
        type(login, R.id.et_auth_code, server.state().lastAuthCode("+86", phone));
        click(login, R.id.btn_login);
        Intent[] started = new Intent[1];
        waitFor("profile step opened", () -> (started[0] = shadowOf(login).getNextStartedActivity()) != null);
        assertEquals(RegisterInfoActivity.class.getName(), started[0].getComponent().getClassName());
        assertEquals(account.token, started[0].getStringExtra("android.intent.extra.token"));
        // The code login hands the token to the profile step but stores no session.
        assertFalse(UserSession.isLoggedIn());
    }

    @Test
    public void checkLoggedInOpensLoginFromTheTopScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // With no session, checkLoggedIn returns false and starts LoginActivity from the top
        // activity.
        assertFalse(ValidationUtils.checkLoggedIn());
        next(main, LoginActivity.class);
    }
}

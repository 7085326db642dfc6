package com.allaren.alchemy.business.mine;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.allaren.alchemy.data.util.UserSession;
import com.allaren.alchemy.network.UserApi;
import com.allaren.alchemy.server.ApiServer;
import com.allaren.alchemy.server.ServerState;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/** Test-side: a fresh account on the shared stand-in server, logged in through the app's UserApi. */
public final class TestSession {

    private static final AtomicInteger NEXT = new AtomicInteger((int) (System.nanoTime() % 100000));

    private TestSession() {
    }

    /** A new registered account (profile step done) with this nick. */
    public static ServerState.Account newAccount(String nick) throws Exception {
        ServerState state = ApiServer.shared().state();
        synchronized (state) {
            ServerState.Account account = state.register("+86", "139" + String.format("%08d", NEXT.incrementAndGet()), "abc12345");
            account.accountState = 1;
            account.nick = nick;
            return account;
        }
    }

    /** Logs the account in as LoginActivity does (UserApi.login = user/login, type 1). */
    public static void login(ServerState.Account account) {
        UserSession.clearSession();
        UserApi.login(account.areaCode, account.phone, 1, account.password).subscribe(r -> { }, e -> { });
        await(UserSession::isLoggedIn);
    }

    /** Idles the paused main looper until the condition holds (network answers come on other threads). */
    public static void await(BooleanSupplier condition) {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    /** A tap as the user makes it: the click, then the main looper runs (ButterKnife's debounce re-arms there). */
    public static void click(android.view.View view) {
        assertTrue("not clickable", view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }
}

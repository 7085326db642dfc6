package com.allaren.alchemy.business.news;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.allaren.alchemy.data.util.UserSession;
import com.allaren.alchemy.network.UserApi;
import com.allaren.alchemy.server.ApiServer;
import com.allaren.alchemy.server.ServerState;

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/** Test-side: a fresh account on the shared stand-in server, logged in through the app's UserApi. */
public final class NewsTestSession {

    private static final AtomicInteger NEXT = new AtomicInteger((int) (System.nanoTime() % 100000));

    private NewsTestSession() {
    }

    /** Registers a new account (profile step done) and logs it in as LoginActivity does (type 1). */
    public static ServerState.Account login() throws Exception {
        ServerState state = ApiServer.shared().state();
        ServerState.Account account;
        synchronized (state) {
            account = state.register("+86", "137" + String.format("%08d", NEXT.incrementAndGet()), "abc12345");
            account.accountState = 1;
            account.nick = "news" + account.uid;
        }
        UserSession.clearSession();
        UserApi.login(account.areaCode, account.phone, 1, account.password).subscribe(r -> { }, e -> { });
        await(UserSession::isLoggedIn);
        return account;
    }

    /** Idles the paused main looper (its clock too) until the condition holds. */
    public static void await(BooleanSupplier condition) {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    /** Lays the list out and returns the row at the adapter position. */
    public static View row(RecyclerView list, int position) {
        View root = list.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Closes the dialogs a test left open (MainActivity's update prompt among them), so the app's
     * singletons that track them (UpdateChecker) start clean in the next test.
     */
    public static void closeDialogs() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}

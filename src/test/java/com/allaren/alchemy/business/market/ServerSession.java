/*
 * Helpers shared by the market tests. loginNewUser registers an account directly in the server's
 * state and logs it in through the app's UserApi. waitFor polls a condition while pumping the main
 * looper, and loginNewUser relies on it to know the login has finished. shown, texts and row walk
 * view trees to find visible views with an id, the texts of visible TextViews, and the list row
 * around a view.
 */
package com.allaren.alchemy.business.market;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allaren.alchemy.data.util.UserSession;
import com.allaren.alchemy.network.UserApi;
import com.allaren.alchemy.server.ApiServer;
import com.allaren.alchemy.server.ServerState;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/** A fresh account on the stand-in server, logged in through the app's UserApi, and a bounded wait. */
public final class ServerSession {

    /**
     * Seeded from the clock so phone numbers differ between runs; each call takes the next value.
     * For example, a seed of 41 makes the first phone 13700000042.
     */
    private static final AtomicInteger NEXT = new AtomicInteger((int) (System.nanoTime() % 1000000));

    private ServerSession() {
    }

    public static ServerState.Account loginNewUser() throws Exception {
        ApiServer server = ApiServer.shared();
        String phone = String.format("137%08d", NEXT.incrementAndGet());
        ServerState.Account account;
        // Holds the state object's monitor around registering and setting accountState, so code
        // locking the same object never sees the account half set up.
        synchronized (server.state()) {
            account = server.state().register("+86", phone, "abc12345");
            account.accountState = 1;
        }
        // Clears any earlier session first, so the wait below can only pass on this login.
        UserSession.clearSession();
        // Both callbacks are empty: success is read from UserSession, and a failed login shows up
        // as a waitFor timeout.
        UserApi.login("+86", phone, 1, "abc12345").subscribe(r -> { }, e -> { });
        waitFor(() -> UserSession.isLoggedIn() && account.uid.equals(UserSession.getUid()));
        return account;
    }

    /** Runs the main looper (and its clock) until the condition holds, for at most 5 seconds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before each round, so one that already holds returns at once.
        // The real sleep gives other threads time, and idleFor runs the main-looper tasks due
        // within the next 50 ms.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // Fails the test if the condition still does not hold after the last round.
        assertTrue(condition.getAsBoolean());
    }

    /** The shown views under root with this id, in layout order. */
    public static List<View> shown(View root, int id) {
        List<View> out = new ArrayList<>();
        // A view that is not VISIBLE hides its whole subtree, even children marked VISIBLE.
        // Results come parent first, then children in order.
        if (root.getVisibility() == View.VISIBLE) {
            if (root.getId() == id) {
                out.add(root);
            }
            if (root instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                    out.addAll(shown(((ViewGroup) root).getChildAt(i), id));
                }
            }
        }
        return out;
    }

    /** The texts of the shown TextViews under root. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        if (root.getVisibility() == View.VISIBLE) {
            // Subclasses of TextView such as Button and EditText are counted too.
            if (root instanceof TextView) {
                out.add(((TextView) root).getText().toString());
            }
            if (root instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                    out.addAll(texts(((ViewGroup) root).getChildAt(i)));
                }
            }
        }
        return out;
    }

    /** The list row (the RecyclerView's child) that holds view. */
    public static View row(View view) {
        // The view must sit inside a RecyclerView; the loop climbs parents until the parent is
        // one, then returns that child.
        while (!(view.getParent() instanceof android.support.v7.widget.RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }
}

package com.allaren.alchemy.business.discussion;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.allaren.alchemy.R;
import com.allaren.alchemy.business.main.MainActivity;
import com.allaren.alchemy.data.util.UserSession;
import com.allaren.alchemy.network.UserApi;
import com.allaren.alchemy.server.ApiServer;
import com.allaren.alchemy.server.ServerState;
import com.allaren.base.ui.BaseFragment;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/** Shared steps of the forum tests: a fresh user on the stand-in server, the discussion tab, waiting. */
public final class ForumTestSupport {

    private static final AtomicInteger PHONES = new AtomicInteger((int) (System.nanoTime() % 100000));

    private ForumTestSupport() {
    }

    /** Lets network answers land and delayed posts run, until the condition holds (bounded). */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 30 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    public static void settle() throws InterruptedException {
        await(() -> false);
    }

    /** What the server answers to one of the app's API calls (waits for it, bounded). */
    public static <T> T fetch(rx.Observable<T> call) throws InterruptedException {
        java.util.concurrent.atomic.AtomicReference<T> result = new java.util.concurrent.atomic.AtomicReference<>();
        call.subscribe(result::set, Throwable::printStackTrace);
        await(() -> result.get() != null);
        return result.get();
    }

    /** A new account on the server, logged in through the app's login call; returns its uid. */
    public static String loginNewUser() throws Exception {
        ApiServer server = ApiServer.shared();
        String phone = "139" + String.format("%08d", PHONES.incrementAndGet());
        synchronized (server.state()) {
            ServerState.Account account = server.state().register("+86", phone, "abc12345");
            account.accountState = 1;
        }
        UserApi.login("+86", phone, 1, "abc12345").subscribe(r -> { }, Throwable::printStackTrace);
        await(UserSession::isLoggedIn);
        return UserSession.getUid();
    }

    /** MainActivity opened on the discussion tab, as the tab bar opens it. */
    public static DiscussionFragment openDiscussionTab() throws Exception {
        ApiServer.shared();
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra(MainActivity.KEY_INIT_FRAGMENT_INDEX, 3)).setup().visible().get();
        DiscussionFragment discussion = (DiscussionFragment) main.getSupportFragmentManager().findFragmentByTag("main_tab_3");
        await(() -> discussion.getCurrentFragment() != null);
        return discussion;
    }

    public static RecyclerView list(BaseFragment page) {
        return page.getView().findViewById(R.id.recycler_view);
    }

    /** The list laid out on a phone-sized screen, so its rows exist as views. */
    public static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 4000);
        return list;
    }
}

package com.allaren.alchemy.business.mine;

import static com.allaren.alchemy.business.mine.TestSession.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.allaren.alchemy.R;
import com.allaren.alchemy.business.main.MainActivity;
import com.allaren.alchemy.server.ApiServer;
import com.allaren.alchemy.server.ServerState;
import com.allaren.alchemy.server.UserEndpoints;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MineTest {

    private static UserEndpoints.UserState users;

    @BeforeClass
    public static void startServer() throws Exception {
        users = UserEndpoints.users(ApiServer.shared().state());
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().windowFocusChanged(true).get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** J24 → J25 → J26: the mine tab shows the server's user, the user center follows another user. */
    @Test
    public void mineTabOpensUserCenterWhereFollowingChangesTheServer() throws Exception {
        ServerState.Account me = TestSession.newAccount("我自己");
        ServerState.Account other = TestSession.newAccount("别人");
        TestSession.login(me);

        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra(MainActivity.KEY_INIT_FRAGMENT_INDEX, 4)).setup().get();
        await(() -> "我自己".equals(text(main, R.id.tv_nick)));
        main.findViewById(R.id.layout_login).performClick();
        UserCenterActivity own = next(main, UserCenterActivity.class);
        await(() -> "我自己".equals(text(own, R.id.tv_nick)));
        assertEquals(1, ((ViewPager) own.findViewById(R.id.view_pager)).getAdapter().getCount());

        com.allaren.alchemy.model.entity.User user = new com.allaren.alchemy.model.entity.User();
        user.setUid(other.uid);
        UserCenterActivity center = Robolectric.buildActivity(UserCenterActivity.class,
                new Intent().putExtra("android.intent.extra.data", user)).setup().windowFocusChanged(true).get();
        await(() -> "别人".equals(text(center, R.id.tv_nick)));
        assertEquals(2, ((ViewPager) center.findViewById(R.id.view_pager)).getAdapter().getCount());
        center.findViewById(R.id.btn_follow).performClick();
        await(() -> users.follows.getOrDefault(me.uid, java.util.Collections.emptySet()).contains(other.uid));
        await(() -> "已关注".equals(text(center, R.id.btn_follow)));

        center.findViewById(R.id.tv_follow_me).performClick();
        FollowMineUserActivity followers = next(center, FollowMineUserActivity.class);
        await(() -> followers.findViewById(R.id.recycler_view) != null
                && ((android.support.v7.widget.RecyclerView) followers.findViewById(R.id.recycler_view)).getAdapter().getItemCount() > 0);
    }
}

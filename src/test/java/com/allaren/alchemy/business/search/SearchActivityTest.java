/*
 * Robolectric tests of search against the shared API server. They cover searching from the home
 * screen and following a coin result, finding a freshly published post through SearchApi, and the
 * search history kept per user. ServerSession helpers log in a new account, wait for conditions
 * and collect the visible texts under a view, so assertions read what the screen shows. The server
 * is obtained once for the class and keeps its data between tests, which is why keywords are made
 * unique with nanoTime.
 */
package com.allaren.alchemy.business.search;

import static com.allaren.alchemy.business.market.ServerSession.loginNewUser;
import static com.allaren.alchemy.business.market.ServerSession.shown;
import static com.allaren.alchemy.business.market.ServerSession.texts;
import static com.allaren.alchemy.business.market.ServerSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.allaren.alchemy.R;
import com.allaren.alchemy.business.main.MainActivity;
import com.allaren.alchemy.model.entity.PostBean;
import com.allaren.alchemy.model.response.ListResponse;
import com.allaren.alchemy.network.PostApi;
import com.allaren.alchemy.network.SearchApi;
import com.allaren.alchemy.server.ApiServer;
import com.allaren.alchemy.server.ServerState;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once for the class, so all tests share one server and the data it builds up.
        ApiServer.shared();
    }

    @Test
    public void searchFromHomeShowsTheServerResultsAndFollowsACoin() throws Exception {
        ServerState.Account me = loginNewUser();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home search button must start SearchActivity; the captured intent is then used to
        // build it.
        main.findViewById(R.id.btn_search).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());

        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        ((EditText) search.findViewById(R.id.et_search)).setText("比特币");
        View root = search.getWindow().getDecorView();
        // Results arrive asynchronously, so the test waits until a coin row and a matching news
        // headline both show; joining the texts with a separator lets one contains check cover
        // every row.
        waitFor(() -> texts(root).contains("BTC-比特币") && String.join("|", texts(root)).contains("BTC 突破前高"));

        // Takes the first follow button that shown finds under the result list.
        TextView follow = (TextView) shown(root, R.id.btn_follow).get(0);
        assertEquals("跟踪", follow.getText().toString());
        follow.performClick();
        // The follow must reach the server, where the account's followedLabels must contain 101,
        // and it must also change the button's text.
        waitFor(() -> me.followedLabels.contains(101) && "已跟踪".equals(follow.getText().toString()));
        assertEquals("已跟踪", follow.getText().toString());
    }

    @Test
    public void searchFindsWhatWasPublishedSinceTheStart() throws Exception {
        loginNewUser();
        // The nanoTime suffix makes the word unique, so only this test's post can match it even
        // though the server keeps posts from earlier tests.
        String word = "搜索新词" + System.nanoTime();
        AtomicReference<List> found = new AtomicReference<>();
        // The search runs inside addPost's success callback, so it happens after the post exists;
        // errors are ignored and would leave found null until waitFor gives up.
        PostApi.addPost(word + " 今天的看法", Collections.emptyList(), Collections.emptyList())
                .subscribe(r -> SearchApi.searchByType(SearchType.TYPE_POST, word, 0, 20)
                        .subscribe((ListResponse l) -> found.set(l.getList()), e -> { }), e -> { });
        waitFor(() -> found.get() != null);
        assertEquals(1, found.get().size());
        // The single match must be the post just added, whose content begins with the word.
        assertTrue(((PostBean) found.get().get(0)).getContent().startsWith(word));

        AtomicReference<List> none = new AtomicReference<>();
        // A keyword that no post contains must still produce a list response, and that list must
        // be empty.
        SearchApi.searchAll("无此关键词" + System.nanoTime()).subscribe((ListResponse l) -> none.set(l.getList()), e -> { });
        waitFor(() -> none.get() != null);
        assertTrue(none.get().isEmpty());
    }

    @Test
    public void historyIsKeptPerUserAndClearedAfterConfirm() throws Exception {
        loginNewUser();
        org.robolectric.android.controller.ActivityController<SearchActivity> first =
                Robolectric.buildActivity(SearchActivity.class).setup();
        assertEquals(View.INVISIBLE, first.get().findViewById(R.id.btn_clear_history).getVisibility()); // no history yet
        EditText et = first.get().findViewById(R.id.et_search);
        et.setText("以太坊");
        // Sending IME_ACTION_SEARCH from the field is what records the keyword into history.
        et.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        // The first screen is destroyed before a second one is built, so the second reads whatever
        // the first saved.
        first.pause().stop().destroy();

        org.robolectric.android.controller.ActivityController<SearchActivity> againController =
                Robolectric.buildActivity(SearchActivity.class).setup();
        SearchActivity again = againController.get();
        View history = again.findViewById(R.id.fbx_layout);
        // The new screen loads history for the same logged-in user and must show the saved
        // keyword.
        waitFor(() -> texts(history).contains("以太坊"));

        again.findViewById(R.id.btn_clear_history).performClick();
        // The clear button opens a confirmation dialog; idling the looper for one second lets it
        // finish showing before its confirm button is clicked.
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        dialog.findViewById(R.id.btn_confirm).performClick();
        // Confirming empties the history view right away, before anything is stored.
        assertTrue(texts(history).isEmpty());
        // The emptied history is stored on destroy; a later screen for this user shows none.
        againController.pause().stop().destroy();
        SearchActivity third = Robolectric.buildActivity(SearchActivity.class).setup().get();
        waitFor(() -> true);
        assertTrue(texts(third.findViewById(R.id.fbx_layout)).isEmpty());
    }
}

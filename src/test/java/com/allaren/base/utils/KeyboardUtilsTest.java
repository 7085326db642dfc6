/*
 * Binds an action to an EditText with KeyboardUtils.bindImeAction and fires editor actions
 * directly on the field. The search action runs the bound action and the next action does not.
 * Once the activity is finishing, the search action no longer runs it.
 */
package com.allaren.base.utils;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.allaren.base.utils.keyboard.KeyboardUtils;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Search and login submit from the keyboard's action key, not from other keys or a closing screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class KeyboardUtilsTest {

    @Test
    public void imeActionRunsTheActionWhileTheScreenIsOpen() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        EditText editText = new EditText(activity);
        AtomicInteger runs = new AtomicInteger();
        KeyboardUtils.bindImeAction(activity, editText, runs::incrementAndGet);

        // SEARCH counts once and NEXT is ignored, so the count is 1.
        editText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        editText.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        assertEquals(1, runs.get());

        // After finish, the same SEARCH action leaves the count at 1.
        activity.finish();
        editText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(1, runs.get());
    }
}

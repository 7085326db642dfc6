/*
 * Shows and hides the soft keyboard through InputMethodManager, and ties an EditText's editor
 * actions to a Runnable. showKeyboardDelayed binds the action first, then posts the show request
 * on the view, so it runs after SHOW_DELAY. Both the delayed show and the bound action check
 * Activity.isFinishing, so neither runs on a screen that is closing.
 */
package com.allaren.base.utils.keyboard;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 软键盘显示、隐藏，以及输入框的键盘动作（搜索/完成/回车）
 */
public final class KeyboardUtils {

    /**
     * Milliseconds the show request waits in the view's message queue.
     */
    private static final long SHOW_DELAY = 200L;

    private KeyboardUtils() {
    }

    public static void showSoftInput(EditText editText) {
        if (editText == null) {
            return;
        }
        // The input method can only attach to a view that holds focus.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideSoftInput(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 输入框得到焦点后稍等界面布局完成再弹出键盘，键盘动作执行 action
     */
    public static void showKeyboardDelayed(Activity activity, EditText editText, Runnable action) {
        bindImeAction(activity, editText, action);
        editText.postDelayed(() -> {
            // The activity may have started finishing during the delay.
            if (!activity.isFinishing()) {
                showSoftInput(editText);
            }
        }, SHOW_DELAY);
    }

    /**
     * 键盘上的搜索、完成、前往、发送或回车键执行 action；界面正在关闭时不执行
     */
    public static void bindImeAction(Activity activity, EditText editText, Runnable action) {
        editText.setOnEditorActionListener((v, actionId, event) -> {
            boolean imeAction = actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
                    || actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_SEND;
            // Enter presses that arrive as a KeyEvent are matched by key code, whatever their
            // actionId.
            boolean enter = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
            if (!imeAction && !enter) {
                return false;
            }
            // A key press delivers ACTION_DOWN and then ACTION_UP. The action runs on down, or
            // when there is no event (as with IME action buttons), so one press fires it once.
            if ((event == null || event.getAction() == KeyEvent.ACTION_DOWN) && !activity.isFinishing()) {
                action.run();
            }
            // The up half of the press is consumed as well, so the EditText does not handle it
            // too.
            return true;
        });
    }
}

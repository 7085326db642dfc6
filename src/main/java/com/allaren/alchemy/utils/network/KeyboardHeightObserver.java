/*
 * Watches global layouts of an activity's content view and reports keyboard height to a listener.
 * Each pass adds a bottom inset to the visible window height and compares the sum with the last
 * value. A gap from the content frame's height larger than a quarter of that frame is reported as
 * a height. A smaller gap after an earlier height is reported as hidden.
 */
package com.allaren.alchemy.utils.network;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

import com.allaren.alchemy.utils.AndroidUtils;
import com.allaren.alchemy.utils.UiUtils;

public class KeyboardHeightObserver
{
    Context activity;

    private int lastHeight;

    int bottomInset = 0;

    private View contentView;

    /**
     * 监听键盘高度变化
     */
    public interface KeyboardListener
    {
        void onKeyboardHeightChanged(int height);

        void onKeyboardHidden();
    }

    private KeyboardHeightObserver(Activity activity, KeyboardListener listener)
    {
        this.activity = activity;

        FrameLayout content = activity.findViewById(android.R.id.content);
        this.contentView = content.getChildAt(0);

        this.contentView.getViewTreeObserver().addOnGlobalLayoutListener(() ->
        {
            int visibleHeight = getVisibleHeight();

            int newHeight = bottomInset + visibleHeight;

            if (newHeight != lastHeight)
            {
                int rootHeight = content.getHeight();
                // e.g. a frame of 2000 and a visible height of 1200 give 800. If the gap is zero
                // but the visible height shrank, the shrink itself is used.
                int keyboardHeight = rootHeight - newHeight;

                if (keyboardHeight == 0 && lastHeight > newHeight)
                {
                    keyboardHeight = lastHeight - newHeight;
                }

                // 800 > 2000 / 4 = 500 counts as a keyboard; smaller gaps go to the hidden branch.
                if (keyboardHeight > rootHeight / 4)
                {
                    if (listener != null)
                    {
                        // A content view shorter than screen height minus half the keyboard gets 0
                        // instead; e.g. a screen of 2200 and a keyboard of 800 make the limit
                        // 1800.
                        if (contentView.getHeight() < UiUtils.getScreenHeight() - keyboardHeight / 2)
                        {
                            listener.onKeyboardHeightChanged(0);
                        }
                        else
                        {
                            listener.onKeyboardHeightChanged(keyboardHeight);
                        }
                    }
                }
                else
                {
                    if (newHeight != rootHeight)
                    {
                        // While the visible height still differs from the frame, the status bar
                        // height becomes the inset for later comparisons.
                        bottomInset = com.allaren.base.util.StatusBarUtils.getStatusBarHeight(this.activity);
                    }

                    // lastHeight is 0 only before the first change, so hidden is not sent on the
                    // first layout.
                    if (lastHeight > 0)
                    {
                        if (listener != null)
                        {
                            listener.onKeyboardHidden();
                        }
                    }
                }

                lastHeight = newHeight;
            }
        });
    }

    private int getVisibleHeight()
    {
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        return r.bottom - r.top;
    }

    public static void observe(Activity activity, KeyboardListener listener)
    {
        new KeyboardHeightObserver(activity, listener);
    }

}

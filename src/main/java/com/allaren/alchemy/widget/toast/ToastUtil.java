/*
 * Static entry points that keep a single top toast and reuse it. When the last toast is still
 * showing, the show and showError paths update its message, data, listener and duration and
 * restart its hide timer; otherwise they build and show a new ToastBuilder. errorShown records
 * which background the visible toast has, so switching between normal and error messages animates
 * the colour instead of rebuilding the view. Delayed overloads post the same call through
 * ThreadUtils.postDelayed, so whether a toast is reused is decided when the delay expires.
 */
package com.allaren.alchemy.widget.toast;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.support.annotation.StringRes;

import com.allaren.alchemy.App;
import com.allaren.base.util.thread.ThreadUtils;

import java.lang.ref.WeakReference;

/**
 * 显示规则：不设置栈的概念，新的提示替换旧的提示
 */
public class ToastUtil
{
    /**
     * A weak reference, so this static field does not keep a dismissed toast from being garbage
     * collected; a collected toast reads as null and a new one is created.
     */
    static WeakReference<ToastBuilder> current = new WeakReference<>(null);

    private static void clearPending()
    {
    }

    /**
     * 一般情况
     */
    public static void show(@StringRes int msgId)
    {
        // A duration of -1 falls back to TopToast's 1500 ms default inside setDuration.
        show(App.appContext.getString(msgId), null, null, -1);
    }

    /**
     * 一般情况
     */
    public static void show(CharSequence message)
    {
        show(message, null, null, -1);
    }

    /**
     * delay再弹出的
     */
    public static void show(CharSequence message, long delay)
    {
        show(message, delay, -1);
    }

    /**
     * delay再弹出，duration 为存在时长
     */
    public static void show(CharSequence message, long delay, long duration)
    {
        // A zero or negative delay shows the toast immediately on the calling thread.
        if (delay <= 0)
        {
            show(message, null, null, duration);
        } else
        {
            ThreadUtils.postDelayed(() -> show(message, null, null, duration), delay);
        }
    }

    public static void show(CharSequence message, ToastBuilder.ToastClickListener listener, Object data, long duration)
    {
        clearPending();

        ToastBuilder presenter = current.get();
        // isShowing turns false as soon as the dismissal animation starts, so a toast that is
        // sliding away is replaced by a new one rather than reused.
        if (presenter != null && presenter.isShowing())
        {
            // Switching from an error message back to a normal one fades the background back to
            // the normal colour.
            if (errorShown)
            {
                errorShown = false;
                animateBackground(presenter, TopToast.errorColor, TopToast.normalColor);
            }
            presenter.setDuration(duration);
            // -1 makes the timer use the duration just set, restarting the countdown: with a
            // duration of 3000 the toast hides 3 s after this call.
            presenter.hideDelayed(-1);
            presenter.setData(data);
            presenter.setListener(listener);
            presenter.setMessageChained(message);
        } else
        {
            errorShown = false;
            // A new toast starts with the normal background, matching errorShown being false.
            presenter = ToastBuilder.create(message, listener, data);
            presenter.setDuration(duration);
            presenter.show();
            current = new WeakReference<>(presenter);
        }
    }

    /**
     * 一般错误情况
     */
    public static void showError(@StringRes int msgId)
    {
        showError(App.appContext.getString(msgId), null, null, -1);
    }

    /**
     * 一般错误情况
     */
    public static void showError(CharSequence message)
    {
        showError(message, null, null, -1);
    }

    /**
     * delay再弹出的
     */
    public static void showError(CharSequence message, long delay)
    {
        showError(message, delay, -1);
    }

    /**
     * delay再弹出，duration 为存在时长
     */
    public static void showError(CharSequence message, long delay, long duration)
    {
        if (delay <= 0)
        {
            showError(message, null, null, duration);
        } else
        {
            ThreadUtils.postDelayed(() -> showError(message, null, null, duration), delay);
        }
    }

    public static void showError(CharSequence message, ToastBuilder.ToastClickListener listener, Object data, long duration)
    {
        // A null message is ignored, because the duplicate check below calls equals on it.
        if (message == null)
        {
            return;
        }

        clearPending();

        ToastBuilder presenter = current.get();
        if (presenter != null && presenter.isShowing())
        {
            presenter.setDuration(duration);
            // The timer is restarted before the duplicate check, so repeating the same error keeps
            // the toast on screen longer without changing its text.
            presenter.hideDelayed(-1);
            //检测与当前显示是否重复
            if (message.equals(presenter.getMessage()))
            {
                return;
            }
            if (!errorShown)
            {
                errorShown = true;
                animateBackground(presenter, TopToast.normalColor, TopToast.errorColor);
            }
            presenter.setData(data);
            presenter.setListener(listener);
            presenter.setMessageChained(message);
        } else
        {
            errorShown = true;
            presenter = ToastBuilder.createError(message, listener, data);
            presenter.setDuration(duration);
            presenter.show();
            current = new WeakReference<>(presenter);
        }
    }

    /**
     * True while the visible toast carries the error background.
     */
    private static boolean errorShown;

    private static void animateBackground(TopToast toast, int fromColor, int toColor)
    {
        // ArgbEvaluator blends each colour channel separately over the 200 ms animation.
        ValueAnimator anim = ValueAnimator.ofObject(new ArgbEvaluator(), fromColor, toColor).setDuration(200);
        anim.addUpdateListener(valueAnimator -> toast.getContainer().setBackgroundColor((Integer) valueAnimator.getAnimatedValue()));
        anim.start();
    }
}

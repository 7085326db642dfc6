/*
 * A banner that slides down from the top of the screen inside the app. show attaches the container
 * through a WindowManagerOverlay when that is allowed, otherwise through a DecorOverlay, then
 * after layout offsets it up by its own height and animates it down; when the slide ends,
 * hideDelayed schedules the slide back up. All timing runs through handler messages, so
 * rescheduling means removing the pending messages and posting them again. A GestureDetector lets
 * the user tap, fling or drag the banner, and optional callbacks report show and hide.
 */
package com.allaren.alchemy.widget.toast;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.ColorInt;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.allaren.alchemy.App;
import com.allaren.alchemy.R;
import com.allaren.alchemy.utils.AndroidUtils;
import com.allaren.alchemy.utils.UiUtils;
import com.allaren.alchemy.widget.window.AbstractOverlay;
import com.allaren.alchemy.widget.window.DecorOverlay;
import com.allaren.alchemy.widget.window.WindowManagerOverlay;
import com.allaren.base.ActivityStackManager;
import com.allaren.base.util.StatusBarUtils;
import com.allaren.base.util.log.ErrorLog;
import com.allaren.base.util.thread.ThreadUtils;
import com.allaren.base.widget.font.TextView;

class TopToast
{
    /**
     * Used whenever setDuration receives zero or a negative value.
     */
    private static int DEFAULT_DURATION = 1500;

    // 1000: 收起  2000: 显示  3000: 移除浮层  4000/4001: 状态栏样式
    @SuppressLint("HandlerLeak")
    protected Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 1000:
                    dismiss();
                    break;
                case 2000:
                    show();
                    break;
                case 3000:
                    if (presenter != null)
                    {
                        presenter.hide(container);
                    }
                    break;
                case 4000:
                case 4001:
                    if (presenter != null)
                    {
                        // show sends 4001, which passes false; hideDelayed posts 4000, which
                        // passes true, at the same moment as the dismissal.
                        presenter.setLightStatusBar(msg.what != 4001);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private View.OnClickListener clickListener;
    @ColorInt
    static final int errorColor = App.appContext.getResources().getColor(R.color.toast_bg_error);
    @ColorInt
    static final int normalColor = App.appContext.getResources().getColor(R.color.toast_bg_normal);

    private View contentView;
    private TextView textView;
    private RelativeLayout container;
    /**
     * Measured after the first layout in show; it is the distance every slide animation travels.
     */
    private int containerHeight;
    private AbstractOverlay presenter;
    private ToastLifecycleCallback callback;
    /**
     * True from show until dismiss begins.
     */
    private boolean showing;
    /**
     * True while a dismissal is scheduled or running; touch handling checks it to avoid scheduling
     * a second one.
     */
    private boolean dismissing;
    private long duration = DEFAULT_DURATION;

    protected TopToast()
    {
        // On a background thread no views are built and an error is only logged, so container
        // stays null.
        if (ThreadUtils.isBackgroundThread())
        {
            ErrorLog.error("请不要再子线程中执行TopToast");
        } else
        {
            initView();
        }
    }

    public interface ToastLifecycleCallback
    {
        void onShow(TopToast toast, int callbackTag);

        void onHideStart(TopToast toast, int callbackTag);

        void onHideEnd(TopToast toast, int callbackTag);
    }

    /**
     * Static and true at start; while true, show always uses DecorOverlay and any touch dismisses
     * the banner instead of dragging it. Only a failed WindowManager show sets it within this
     * code.
     */
    static boolean systemToastFailed = true;

    GestureDetector gestureDetector = new GestureDetector(App.appContext, new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e)
        {
            // Touching the banner slides it fully back into place and cancels the pending
            // dismissal, without restarting the timer.
            if (showing)
            {
                hide(false);
            }
            return super.onDown(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
        {
            // Negative velocity means upward; a fling upward faster than 1000 px/s dismisses at
            // once.
            if (velocityY < -1000)
            {
                dismissNow();
            }
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
        {
            if (systemToastFailed)
            {
                return super.onScroll(e1, e2, distanceX, distanceY);
            }

            // The banner follows the finger but is clamped at 0, so it cannot move below its
            // resting position: at -10 with distanceY 15 it moves to -25.
            float curTranslationY = getContainer().getTranslationY();
            curTranslationY -= distanceY;

            if (curTranslationY > 0)
            {
                curTranslationY = 0;
            }

            getContainer().setTranslationY(curTranslationY);

            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e)
        {
            // A confirmed tap dismisses first and then reports the click with the container as its
            // view.
            dismissNow();
            if (clickListener != null)
            {
                clickListener.onClick(getContainer());
            }
            return super.onSingleTapConfirmed(e);
        }
    });

    private void initView()
    {
        container = new RelativeLayout(App.appContext);
        container.setVisibility(View.INVISIBLE);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, height sized to its content.
        ViewGroup.LayoutParams containerLP = new ViewGroup.LayoutParams(-1, -2);
        container.setLayoutParams(containerLP);
        container.setSoundEffectsEnabled(false);

        contentView = createView(container);
        container.setBackgroundColor(normalColor);
        container.setClickable(true);

        // A subclass's createView may attach the view itself, so it is only added when it has no
        // parent yet.
        if (contentView.getParent() == null)
        {
            RelativeLayout.LayoutParams contentLP = new RelativeLayout.LayoutParams(-1, -2);
            container.addView(contentView, contentLP);
        }

        // When shouldPadStatusBar returns false for the top activity, the status bar height is
        // added to the container's top padding.
        if (!UiUtils.shouldPadStatusBar(ActivityStackManager.getInstance().getTopActivity()))
        {
            int statusBarHeight = StatusBarUtils.getStatusBarHeight(App.appContext);
            container.setPadding(container.getPaddingLeft(), container.getPaddingTop() + statusBarHeight, container.getPaddingRight(), container.getPaddingBottom());
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            // Elevation exists only from API 21 on.
            container.setElevation(AndroidUtils.dpToPx(1.0f));
        }
    }

    protected View createView(ViewGroup container)
    {
        textView = new TextView(App.appContext);

        setTextColorValue(Color.WHITE);
        // The dimension is already in pixels, so the size is applied in PX units to avoid scaling
        // it a second time.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getContext().getResources().getDimension(R.dimen.text_size_13));

        textView.setMaxLines(1);
        textView.setIncludeFontPadding(false);
        textView.setGravity(Gravity.CENTER);

        int p = AndroidUtils.dpToPx(10.0f);
        textView.setPadding(p, p, p, p);

        return textView;
    }

    protected void setTextColorValue(int color)
    {
        if (textView != null)
        {
            textView.setTextColor(color);
        }
    }

    public void setDuration(long duration)
    {
        if (duration <= 0)
        {
            this.duration = DEFAULT_DURATION;
        } else
        {
            this.duration = duration;
        }
    }

    public void setOnClickListener(View.OnClickListener l)
    {
        clickListener = l;
    }

    protected void setMessage(CharSequence message)
    {
        if (textView != null)
        {
            textView.setText(message);
        }
    }

    public boolean isShowing()
    {
        return showing;
    }

    /**
     * Passed as callbackTag to every callback; subclasses can override it to tell themselves
     * apart.
     */
    protected int getCallbackType()
    {
        return 1;
    }

    /**
     * 修改背景色
     */
    public final TopToast setBackgroundColorValue(int colorValue)
    {
        getContainer().setBackgroundColor(colorValue);
        return this;
    }

    /**
     * 修改提示文字
     */
    public final TopToast setMessageChained(CharSequence message)
    {
        setMessage(message);
        return this;
    }

    /**
     * 延迟收起，delay 小于0时使用当前时长
     */
    public final void hideDelayed(long delay)
    {
        if (delay < 0)
        {
            delay = duration;
        }
        // Removing before sending keeps exactly one pending dismissal; 1000 and 4000 share the
        // delay so the status bar style changes back as the slide-up begins.
        dismissing = true;
        handler.removeMessages(1000);
        handler.removeMessages(4000);
        handler.sendEmptyMessageDelayed(1000, delay);
        handler.sendEmptyMessageDelayed(4000, delay);
    }

    public String getMessage()
    {
        return textView != null ? textView.getText().toString() : null;
    }

    public final View getContainer()
    {
        return container;
    }

    /**
     * 立即隐藏
     */
    public void dismissNow()
    {
        // Even a zero delay goes through the handler, so dismissal runs on a later pass of the
        // message loop.
        hideDelayed(0);
    }

    /**
     * 显示
     */
    public void show()
    {
        boolean showByWM = false;
        showing = true;
        dismissing = false;

        // 优先使用 WindowManager 浮窗显示
        if (!systemToastFailed && ActivityStackManager.getInstance().isForeground()
                && !UiUtils.shouldPadStatusBar(ActivityStackManager.getInstance().getTopActivity()))
        {
            presenter = new WindowManagerOverlay();
            if (!presenter.show(container))
            {
                // The static flag stays set, so every later toast in the process goes straight to
                // DecorOverlay.
                systemToastFailed = true;
            } else
            {
                showByWM = true;
            }
        }

        if (!showByWM)
        {
            presenter = new DecorOverlay();
            presenter.show(container);
        }

        // Posted so the height is known after layout; the banner is moved up by its own height,
        // 120 px for a 120 px banner, and then slid down into view.
        container.post(() -> {
            containerHeight = container.getHeight();
            container.setTranslationY(-containerHeight);
            hide(true);
        });
        handler.sendEmptyMessage(4001);
    }

    private void hide(boolean delayHide)
    {
        if (containerHeight < 0)
        {
            return;
        }

        // Cancels any pending dismissal, so sliding back into view always wins over a scheduled
        // hide.
        dismissing = false;
        handler.removeMessages(1000);
        handler.removeMessages(4000);

        // Duration is proportional to the distance left: from -60 of 120 px it takes 150 ms, from
        // -120 the full 300 ms.
        container.animate().translationY(0)
                .setDuration(Math.max(0, Math.min((long) (300 * Math.abs(container.getTranslationY() / containerHeight)), 300)))
                .withStartAction(() -> container.setVisibility(View.VISIBLE))
                .withEndAction(() -> {
                    // Only the first slide-in and a release after dragging restart the timer and
                    // reinstall the touch listener; onDown passes false, so the banner stays while
                    // touched.
                    if (delayHide)
                    {
                        hideDelayed(duration);
                        setupTouchListener();
                    }
                }).start();
    }

    private void dismiss()
    {
        if (containerHeight < 0)
        {
            containerHeight = 0;
        }
        dismissing = true;
        showing = false;

        // Duration is proportional to the distance still to travel: from -30 of 120 px it is (90 /
        // 120) * 300 = 225 ms.
        container.animate().translationY(-containerHeight)
                .setDuration(Math.max(0, Math.min((long) (300 * ((containerHeight - Math.abs(container.getTranslationY())) / containerHeight)), 300)))
                .withEndAction(() -> {
                    // The overlay is removed only after the slide-up has finished, through message
                    // 3000.
                    handler.sendEmptyMessage(3000);

                    if (callback != null)
                    {
                        callback.onHideEnd(this, getCallbackType());
                    }
                }).start();

        // onHideStart fires as the animation starts, before onHideEnd.
        if (callback != null)
        {
            callback.onHideStart(this, getCallbackType());
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    protected void setupTouchListener()
    {
        if (callback != null)
        {
            // Fires on every call, including after each drag release that slides the banner back.
            callback.onShow(this, getCallbackType());
        }

        getContainer().setOnTouchListener((v, event) -> {
            boolean consumed = gestureDetector.onTouchEvent(event);

            // In this mode any touch event dismisses once, and dismissing then blocks repeats.
            if (systemToastFailed)
            {
                if (!dismissing)
                {
                    dismissNow();
                }
            } else
            {
                // On release, a drag of more than half the height dismisses; otherwise the banner
                // snaps back and the timer restarts. With 120 px, -70 dismisses and -40 snaps
                // back.
                if (!dismissing && (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL))
                {
                    if (Math.abs(getContainer().getTranslationY()) > containerHeight / 2)
                    {
                        dismissNow();
                    } else
                    {
                        hide(true);
                    }
                }
            }

            return consumed;
        });
    }
}

/*
 * Static helpers on top of ScreenUtils for view animation, click throttling, text styling,
 * RecyclerView scrolling, dialogs and status-bar or window checks. shake stores its animator in
 * the view's R.id.anim tag through startAnimator, so cancelAnimation can stop a running one before
 * another starts. Click throttling keeps its last timestamp in the R.id.last_click_time tag.
 * disableClickFor shares one main-looper Handler that re-enables views after a delay. The app
 * typeface is loaded lazily and cached in a static field shared by every caller.
 */
package com.allaren.alchemy.utils;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.transition.ChangeBounds;
import android.support.transition.Fade;
import android.support.transition.TransitionManager;
import android.support.transition.TransitionSet;
import android.support.v4.view.animation.FastOutLinearInInterpolator;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;

import com.allaren.alchemy.App;
import com.allaren.alchemy.R;
import com.allaren.alchemy.utils.imagecallback.SimpleTextWatcher;
import com.allaren.base.AppInitializer;
import com.allaren.base.ui.BaseActivity;
import com.allaren.base.utils.ScreenUtils;
import com.allaren.base.util.StatusBarUtils;
import com.allaren.base.widget.font.EditText;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;

public class UiUtils extends ScreenUtils
{

    public static float getContentRatio()
    {
        // Width over the height left below the status bar; the 1.0f forces float division.
        // Example: 1080 wide, 1920 tall and a 60 px status bar give 1080 / 1860 ≈ 0.58.
        return getScreenWidth() * 1.0f / (getScreenHeight() - StatusBarUtils.getStatusBarHeight(App.appContext));
    }

    /**
     * Estimates how far the list has scrolled, assuming every item is as tall as the first visible
     * one. Example: item height 200, first visible position 3 and its decorated bottom at 120 give
     * 200 * 4 - 120 = 680. Returns 0 for a null list, a missing or non-linear layout manager, or
     * when no view is found at that position.
     */
    public static int getFirstItemOffset(RecyclerView rv)
    {
        int firstItemOffset = 0;
        if (rv == null) return 0;

        RecyclerView.LayoutManager layoutManager = rv.getLayoutManager();
        if (layoutManager == null) return firstItemOffset;

        if (layoutManager instanceof LinearLayoutManager)
        {
            LinearLayoutManager lm = (LinearLayoutManager) layoutManager;
            int firstItemPosition = lm.findFirstVisibleItemPosition();
            View firstView = lm.findViewByPosition(firstItemPosition);
            if (firstView == null) return firstItemOffset;
            firstItemOffset = firstView.getHeight() * (firstItemPosition + 1) - lm.getDecoratedBottom(firstView);
        }
        return firstItemOffset;
    }

    @Nullable
    public static ValueAnimator shake(View view, float offset)
    {
        if (view == null) return null;

        cancelAnimation(view);

        // Swings translationX left and right, halving the amplitude after four full swings and
        // ending back at 0.
        ValueAnimator animator = ObjectAnimator.ofFloat(view, View.TRANSLATION_X,
                0,
                offset,
                -offset,
                offset,
                -offset,
                offset / 2,
                -offset / 2,
                offset / 4,
                -offset / 4,
                0);
        // Duration grows with the offset in dp: an offset of 30 px at density 3 is 10 dp, giving
        // 2000 ms.
        animator.setDuration((long) (200 * AndroidUtils.pxToDp(offset)));
        animator.setInterpolator(decelerateInterpolator);
        // Stores the animator in the view tag so a later shake or cancelAnimation can stop it.
        startAnimator(view, animator);
        return animator;
    }

    /**
     * Only the first occurrence of matchStr is underlined. Example: "Read the terms" with "terms"
     * spans 9 to 14. When text is already a SpannableString the span is added to that same object;
     * otherwise a new SpannableString is built. With no match, text comes back unchanged.
     */
    public static CharSequence underlineText(CharSequence text, String matchStr)
    {
        String source = text.toString();
        int matchIndex = source.indexOf(matchStr);
        if (matchIndex >= 0)
        {
            SpannableString spBuilder;
            if (text instanceof SpannableString)
            {
                spBuilder = (SpannableString) text;
            } else
            {
                spBuilder = new SpannableString(text);
            }
            spBuilder.setSpan(new UnderlineSpan(), matchIndex, matchIndex + matchStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spBuilder;
        } else
        {
            return text;
        }
    }

    public static void showRationaleDialog(Activity context, String msg, PermissionRequest listener)
    {
        // Not cancelable, so the user must pick a button: positive proceeds with the permission
        // request, negative cancels it.
        new AlertDialog.Builder(context)
                .setPositiveButton("确定", (dialog, which) -> listener.proceed())
                .setNegativeButton("取消", (dialog, which) -> listener.cancel())
                .setCancelable(false)
                .setMessage(msg)
                .show();
    }

    /**
     * 自定义快速滚动至顶部
     *
     * @param recyclerView   列表
     * @param maxSmoothRange 小于0时直接跳到顶部；大于0且当前位置超出该值时先跳到该位置再平滑滚动
     */
    public static void scrollToTop(RecyclerView recyclerView, int maxSmoothRange)
    {
        if (recyclerView == null) return;

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Does nothing while a smooth scroll is already running, so repeated taps don't restart
        // it; only LinearLayoutManager and its subclasses are handled.
        if (layoutManager == null || !(layoutManager instanceof LinearLayoutManager) || layoutManager.isSmoothScrolling())
            return;

        int pos = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        // Example with maxSmoothRange 10: at first visible position 50 the list jumps to 10 and
        // then animates the last 10 items; at position 5 it just smooth-scrolls. A value of 0
        // always smooth-scrolls from the current position.
        if (maxSmoothRange < 0)
        {
            layoutManager.scrollToPosition(0);
        } else if (maxSmoothRange > 0 && pos > maxSmoothRange)
        {
            layoutManager.scrollToPosition(maxSmoothRange);
            recyclerView.smoothScrollToPosition(0);
        } else
        {
            recyclerView.smoothScrollToPosition(0);
        }
    }

    // 防重复点击
    private static Handler clickHandler = new Handler(Looper.getMainLooper())
    {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg)
        {
            // Message 1000 is the one posted by disableClickFor. The view is held through a
            // WeakReference so a pending message does not keep it alive, and a view that has
            // already been collected is skipped.
            switch (msg.what)
            {
                case 1000:
                    if (msg.obj != null && msg.obj instanceof WeakReference)
                    {
                        View view = ((WeakReference<View>) msg.obj).get();
                        if (view != null)
                        {
                            view.setClickable(true);
                        }
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Makes the view unclickable at once and posts a delayed message that restores it. Earlier
     * pending messages are not removed, so with overlapping calls the view becomes clickable again
     * when the first delay ends.
     */
    public static void disableClickFor(@Nullable View view, long duration)
    {
        if (view == null) return;

        view.setClickable(false);
        Message message = Message.obtain();
        message.obj = new WeakReference<View>(view);
        message.what = 1000;
        clickHandler.sendMessageDelayed(message, duration);
    }

    private static void startAnimator(View view, ValueAnimator animator)
    {
        // This tag is the one cancelAnimation reads.
        view.setTag(R.id.anim, animator);
        animator.start();
    }

    /**
     * Must be called before the children change: the next layout pass animates bounds changes and
     * fades views in or out over 250 ms. A null container is ignored.
     */
    public static void animateLayoutChange(ViewGroup container)
    {
        if (container != null)
        {
            TransitionSet transitionSet = new TransitionSet();
            transitionSet.setDuration(250);
            transitionSet.addTransition(new ChangeBounds())
                    .addTransition(new Fade());
            TransitionManager.beginDelayedTransition(container, transitionSet);
        }
    }

    /**
     * Fakes bold and italic on the paint only for the style bits the current typeface lacks.
     * Example: a BOLD typeface (1) with style BOLD_ITALIC (3) gives 3 & ~1 = 2, so there is no
     * fake bold and only a -0.25 skew. A style of 0 or less clears both effects.
     */
    public static void applyTextStyle(@NonNull TextView textView, int style)
    {
        if (style > 0)
        {
            int oldStyle = textView.getTypeface() != null ? textView.getTypeface().getStyle() : 0;
            int newStyle = style & (~oldStyle);
            textView.getPaint().setFakeBoldText((newStyle & Typeface.BOLD) != 0);
            textView.getPaint().setTextSkewX(((newStyle & Typeface.ITALIC) != 0) ? -0.25f : 0);
        } else
        {
            textView.getPaint().setFakeBoldText(false);
            textView.getPaint().setTextSkewX(0);
        }
    }

    /**
     * The positive button opens this app's system settings page before finishing. When isfinish is
     * set, both buttons finish the activity and then call clearTransition.
     */
    public static void showConfirmDialog(BaseActivity context, String msg, boolean isfinish)
    {
        new AlertDialog.Builder(context)
                .setPositiveButton("确定", (dialog, which) ->
                {
                    UiUtils.openAppSettings(context);
                    if (isfinish)
                    {
                        context.finish();
                        context.clearTransition();
                    }
                })
                .setNegativeButton("取消", (dialog, which) ->
                {
                    if (isfinish)
                    {
                        context.finish();
                        context.clearTransition();
                    }
                })
                .setCancelable(false)
                .setMessage(msg)
                .show();
    }

    /**
     * Index 2 of the compound drawables is the right-hand one. The clear icon is shown only while
     * there is text, and the other three drawables are kept as they are. Tapping the icon empties
     * the text, and the watcher then removes the icon.
     */
    public static void addClearButton(EditText editText)
    {
        // 设置清除内容按钮
        editText.setOnCompoundRightClickListener(text -> text.setText(""));
        editText.addTextChangedListener(new SimpleTextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                Drawable[] drawables = editText.getCompoundDrawables();

                // Drawables are reset only when the icon's state has to flip, not on every
                // keystroke.
                if (s.length() > 0 && drawables[2] == null)
                {
                    drawables[2] = App.appContext.getResources().getDrawable(R.drawable.ic_reg_edit_clear);
                    editText.setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], drawables[2], drawables[3]);
                } else if (s.length() == 0 && drawables[2] != null)
                {
                    drawables[2] = null;
                    editText.setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], drawables[2], drawables[3]);
                }
            }
        });
    }

    public static boolean shouldPadStatusBar(Activity activity)
    {
        // Same check as isImmersiveSupported.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !isFullScreen(activity);
    }

    /**
     * 检查是否频繁点击
     *
     * @param target 点击目标
     * @return 是否连续点击了两次
     */
    public static boolean isRepeatClick(View target)
    {
        // Uses a 500 ms window; see isClickTooFrequent.
        return isClickTooFrequent(target, 500);
    }

    /**
     * Opens the system app-details page for this package in a new task with request code 101.
     * Returns false when no activity can handle the intent or starting it throws.
     */
    private static boolean openAppSettings(BaseActivity context)
    {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        if (intent.resolveActivity(context.getPackageManager()) != null)
        {
            try
            {
                context.startActivityForResult(intent, 101);
                context.animateAlphaIn();
                return true;
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return false;
    }

    public static void cancelAnimation(View target)
    {
        // Only cancels a ValueAnimator stored by startAnimator, and only if it is running; the tag
        // itself stays set.
        Object obj = target.getTag(R.id.anim);
        if (obj != null && obj instanceof ValueAnimator)
        {
            ValueAnimator animator = (ValueAnimator) obj;
            if (animator.isRunning())
            {
                animator.cancel();
            }
        }
    }

    /**
     * Example with duration 500: a click at t=1000 stores 1000 and returns false, and one at 1300
     * returns true without updating the stamp. One at 1600 is 600 ms after the last accepted
     * click, so it returns false and stores 1600. A duration of 0 or less always returns false but
     * still records the time.
     */
    public static boolean isClickTooFrequent(View target, long duration)
    {
        long now = System.currentTimeMillis();
        if (duration <= 0)
        {
            target.setTag(R.id.last_click_time, now);
            return false;
        }

        Long lastClickTime = (Long) target.getTag(R.id.last_click_time);
        if (lastClickTime != null && now - lastClickTime <= duration)
        {
            return true;
        }

        target.setTag(R.id.last_click_time, now);
        return false;
    }

    /**
     * Stateless interpolators shared by all callers; the overshoot uses tension 1.2.
     */
    public static final Interpolator linearInterpolator = new LinearInterpolator();
    public static final Interpolator decelerateInterpolator = new DecelerateInterpolator();
    public static final Interpolator overshootInterpolator = new OvershootInterpolator(1.2f);
    public static final Interpolator fastOutSlowInInterpolator = new FastOutSlowInInterpolator();
    public static final Interpolator fastOutLinearInInterpolator = new FastOutLinearInInterpolator();
    public static final Interpolator linearOutSlowInInterpolator = new LinearOutSlowInInterpolator();

    /**
     * 设置焦点背景
     * @param target 获取焦点时切换背景的view
     */
    public static void setFocusBackground(View target)
    {
        // Replaces any focus-change listener already set on the view.
        target.setOnFocusChangeListener((view, has) ->
        {
            if (has)
            {
                target.setBackgroundResource(R.drawable.shape_edit_focus);
            } else
            {
                target.setBackgroundResource(R.drawable.shape_edit);
            }
        });
    }

    /**
     * Whether the window hides the status bar (FLAG_FULLSCREEN); false without an activity.
     */
    public static boolean isFullScreen(@Nullable Activity activity)
    {
        return activity != null && (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    /**
     * A translucent status bar needs KITKAT or later.
     */
    public static boolean isTranslucentStatusSupported(Context context)
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * Whether the activity can draw under a translucent status bar.
     */
    public static boolean isImmersiveSupported(Activity activity)
    {
        return isTranslucentStatusSupported(activity) && !isFullScreen(activity);
    }

    /**
     * Whether the activity currently draws under the status bar: translucent status or a layout
     * that extends behind it.
     */
    public static boolean isImmersiveEnabled(@Nullable Activity activity)
    {
        if (activity == null || !isTranslucentStatusSupported(activity)) return false;
        int flags = activity.getWindow().getAttributes().flags;
        int ui = activity.getWindow().getDecorView().getSystemUiVisibility();
        return (flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0
                || (ui & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) != 0;
    }

    /**
     * A display cutout is reported from API 28 on, once the window is attached.
     */
    public static boolean hasNotch(Activity activity)
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return false;
        android.view.WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        return insets != null && insets.getDisplayCutout() != null;
    }

    /**
     * Slides across a split screen look broken, so activities in multi-window mode fade instead.
     */
    public static boolean useAlphaTransition(Activity activity)
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && activity.isInMultiWindowMode();
    }

    public static void setVisibility(@Nullable View view, int visibility)
    {
        // Skips the call when the visibility is already the requested value; a null view is
        // ignored.
        if (view != null && view.getVisibility() != visibility)
        {
            view.setVisibility(visibility);
        }
    }

    public static int getDefaultThemeColor()
    {
        return App.appContext.getResources().getColor(R.color.theme_blue);
    }

    /**
     * Cached app typeface, read and written only inside the synchronized getTypeface.
     */
    private static Typeface typeface;

    /**
     * The app font at AppInitializer's font path, loaded once; null (the system font) when no path
     * is set or it cannot be loaded.
     */
    @Nullable
    public static synchronized Typeface getTypeface(Context context)
    {
        // If loading fails the field stays null, so the next call tries again. The application
        // context keeps the cached font from holding on to an activity.
        if (typeface == null && AppInitializer.getFontPath() != null)
        {
            try
            {
                typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), AppInitializer.getFontPath());
            } catch (RuntimeException e)
            {
                e.printStackTrace();
            }
        }
        return typeface;
    }

    /**
     * The app font in bold, for collapsing titles.
     */
    public static Typeface getTitleTypeface(Context context)
    {
        // When getTypeface returns null, Typeface.create falls back to the default family in bold.
        return Typeface.create(getTypeface(context), Typeface.BOLD);
    }
}

/*
 * Template for the app's dialogs: subclasses supply the layout id, gravity, size and animation,
 * and onCreate builds the window from them. onCreate removes the title and applies gravity, a
 * transparent background and the animation, then calls onWindowConfigured. It then inflates the
 * view, binds ButterKnife fields, sets the content with the subclass's width and height, and calls
 * onViewInflated. onStop and onWindowFocusChanged are final, so subclasses react through onStopped
 * and onFirstFocus. Rx subscriptions added to the shared composite are cleared on each stop.
 */
package com.allaren.alchemy.widget.dialog.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import butterknife.ButterKnife;

import com.allaren.alchemy.R;

abstract class BaseDialog extends Dialog {

    private Context context;
    /**
     * Reset in onCreate, so onFirstFocus fires once per creation, on the first gain of focus.
     */
    private boolean focusHandled;
    private View contentView;
    private boolean stopped;

    /**
     * Cleared rather than unsubscribed in onStop, so the composite stays usable if the dialog is
     * shown again.
     */
    public rx.subscriptions.CompositeSubscription subscriptions;

    public BaseDialog(Context context) {
        // Defaults to the transparent dialog theme.
        this(context, R.style.ThemeTransparentDialog);
    }

    public BaseDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        init(context);
    }

    private void init(Context context) {
        subscriptions = new rx.subscriptions.CompositeSubscription();
        this.context = context;

        setCanceledOnTouchOutside(true);
    }

    protected abstract int getLayoutId();

    protected View createContentView(LayoutInflater inflater, Context context) {
        return inflater.inflate(getLayoutId(), null);
    }

    protected void onViewInflated(View contentView) {

    }

    protected void onWindowConfigured(@NonNull Window window) {

    }

    protected void onFirstFocus() {

    }


    /**
     * 获取动画style
     */
    @StyleRes
    protected abstract int getAnimStyle();

    /**
     * 获取位置
     */
    protected abstract int getGravity();

    /**
     * 获取高度
     */
    protected abstract int getHeight();

    @Override
    public <T extends View> T findViewById(int id) {
        // Once onCreate has inflated the content, lookups search that view directly. Before that,
        // the platform search is used.
        return contentView != null ? contentView.<T>findViewById(id) : super.<T>findViewById(id);
    }

    /**
     * 获取宽度
     */
    protected abstract int getWidth();

    /**
     * 停止后回调
     */
    protected void onStopped() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        focusHandled = false;
        stopped = false;
        //去除标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        if (window != null) {
            //设置位置
            window.setGravity(getGravity());
            //设置透明背景
            window.setBackgroundDrawableResource(android.R.color.transparent);
            //设置动画
            int animStyleId = getAnimStyle();
            // Zero means no animation style, so the theme's default is kept.
            if (animStyleId != 0) {
                window.setWindowAnimations(animStyleId);
            }

            onWindowConfigured(window);
        }
        //设置长宽
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(getWidth(), getHeight());
        //取得布局
        contentView = createContentView(getLayoutInflater(), context);
        // Binding must come before onViewInflated because subclasses read bound fields there.
        ButterKnife.bind(this, contentView);
        //设置布局
        setContentView(contentView, params);

        onViewInflated(contentView);
    }

    @Override
    @CallSuper
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected final void onStop() {
        super.onStop();
        if (subscriptions != null) {
            subscriptions.clear();
        }

        stopped = true;
        onStopped();
    }


    @CallSuper
    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus && !focusHandled) {
            focusHandled = true;
            onFirstFocus();
        }
    }
}

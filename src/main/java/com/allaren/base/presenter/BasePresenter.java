/*
 * Base presenter holding its view and an RxJava CompositeSubscription; onDestroy clears every
 * added subscription and drops the view, after which addSubscription ignores new ones and getView
 * returns null.
 */
package com.allaren.base.presenter;

import android.support.annotation.CallSuper;

import com.allaren.base.LoadView;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * 基类presenter
 */
public abstract class BasePresenter<ViewType extends LoadView> implements com.allaren.base.BasePresenter<ViewType> {

    private boolean detached = false;
    private ViewType view;
    //此订阅集合中处理：解除绑定时,取消所有订阅者的执行.
    protected CompositeSubscription subscriptions = new CompositeSubscription();

    @Override
    public final void setView(ViewType view) {
        this.view = view;
    }

    /*** 添加观察者   一般在{@link #onResume()} 调用*/
    public void addSubscription(Subscription s) {
        // subscriptions is null after onDestroy, so later additions are ignored.
        if (s != null && subscriptions != null) {
            subscriptions.add(s);
        }
    }

    /**
     * 解除绑定时调用   必须调用super
     */
    @Override
    @CallSuper
    public void onDestroy() {
        if (subscriptions != null) {
            subscriptions.clear();
        }
        subscriptions = null;
        view = null;
        detached = true;
    }

    /**
     * Null before setView and after onDestroy, so callers should check it.
     */
    public ViewType getView() {
        return view;
    }
}

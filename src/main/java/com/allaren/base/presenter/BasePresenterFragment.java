/*
 * Fragment base that creates its presenter in onCreate from getPresenterClass, binds itself as the
 * view and forwards lifecycle events. Visibility, not resume and pause, drives the presenter:
 * onVisible resumes it and onInvisible pauses it. Loading and result dialogs go through the host
 * activity only when it is a BaseActivity; otherwise both calls do nothing.
 */
package com.allaren.base.presenter;

import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import com.allaren.base.BasePresenter;
import com.allaren.base.LoadView;
import com.allaren.base.ui.BaseActivity;
import com.allaren.base.ui.BaseFragment;
import com.allaren.base.util.log.ErrorLog;

/**
 * 使用Presenter的基类fragment
 */
public abstract class BasePresenterFragment<PresenterType extends BasePresenter>
        extends BaseFragment
        implements LoadView<PresenterType> {

    protected PresenterType presenter;

    /**
     * 初始化presenter
     */
    private void initPresenter() {
        // Any earlier presenter is destroyed before being replaced, so its subscriptions are
        // cleared.
        if (presenter != null) {
            presenter.onDestroy();
        }
        Class<? extends PresenterType> clazz = getPresenterClass();
        if (clazz != null) {
            try {
                // Class.newInstance needs an accessible no-arg constructor; unlike the activity,
                // no setAccessible call is made, so a private one fails with
                // IllegalAccessException and leaves presenter null.
                PresenterType p = clazz.newInstance();
                //让实例化的P获取此Fragment对象的引用
                p.setView(this);
                //为此V层对象赋值一个P对象
                setPresenter(p);
            } catch (java.lang.InstantiationException e) {
                ErrorLog.report(e);
            } catch (IllegalAccessException e) {
                ErrorLog.report(e);
            }
        }
    }

    @CallSuper
    public void setPresenter(PresenterType presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showResult(String result, boolean isSuccess) {
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof BaseActivity) {
            ((BaseActivity) activity).showDialog(isSuccess);
        }
    }

    /**
     * 获取presenter的类对象
     */

    protected abstract Class<? extends PresenterType> getPresenterClass();

    /**
     * 创建时初始化presenter
     */
    @CallSuper
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPresenter();
    }

    /**
     * 解除绑定
     */
    @CallSuper
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The field is not cleared, so the destroyed presenter stays referenced until replaced.
        if (presenter != null) {
            presenter.onDestroy();
        }
    }


    /**
     * 对于fragment进入前台进行的处理
     */
    @CallSuper
    @Override
    protected void onVisible() {
        super.onVisible();
        if (presenter != null) {
            presenter.onResume();
        }
    }


    /**
     * 对于fragment进入后台进行的处理
     */
    @CallSuper
    @Override
    public void onInvisible() {
        super.onInvisible();
        if (presenter != null) {
            presenter.onPause();
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Retries creation when onCreate left no presenter, for example after a failed
        // instantiation.
        if (presenter == null) {
            initPresenter();
        }
    }

    @Override
    public void hideLoading() {
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof BaseActivity) {
            ((BaseActivity) activity).dismissDialog();
        }
    }
}

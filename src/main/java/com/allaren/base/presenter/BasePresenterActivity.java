/*
 * Activity base that builds its presenter by reflection from getPresenterClass, binds itself as
 * the presenter's view and forwards resume, pause and destroy to it. The presenter is first
 * created in the constructor and created again in onRestoreInstanceState if that attempt left
 * none. showResult and hideLoading map onto the BaseActivity dialog.
 */
package com.allaren.base.presenter;

import android.os.Bundle;
import android.support.annotation.CallSuper;

import com.allaren.base.BasePresenter;
import com.allaren.base.LoadView;
import com.allaren.base.ui.BaseActivity;
import com.allaren.base.util.log.ErrorLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * 使用Presenter的基类activity
 */
public abstract class BasePresenterActivity<PresenterType extends BasePresenter>
        extends BaseActivity
        implements LoadView<PresenterType> {

    protected PresenterType presenter;

    /**
     * Runs before any subclass field initializers, so getPresenterClass must not rely on subclass
     * fields.
     */
    public BasePresenterActivity() {
        initPresenter();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (presenter == null) {
            initPresenter();
        }
    }

    /**
     * 初始化presenter
     */
    private void initPresenter() {
        // Destroys any previous presenter first so its subscriptions are cleared before it is
        // replaced.
        if (presenter != null) {
            presenter.onDestroy();
        }

        Class<? extends PresenterType> classType = getPresenterClass();
        if (classType != null) {
            try {
                //获取无参构造器
                Constructor<? extends PresenterType> constructor = classType.getDeclaredConstructor();
                //设置权限
                constructor.setAccessible(true);
                // setAccessible above lets a private no-arg constructor be used; a presenter
                // without a no-arg constructor ends in NoSuchMethodException and the error log
                // below.
                PresenterType p = constructor.newInstance();
                //让实例化的P获取此Activity对象的引用
                p.setView(this);
                //为此V层对象赋值一个P对象
                setPresenter(p);
            } catch (InstantiationException e) {
                ErrorLog.report(e);
            } catch (IllegalAccessException e) {
                ErrorLog.report(e);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                ErrorLog.error("Presenter必须提供无参数构造方法");
            } catch (InvocationTargetException e) {
                e.printStackTrace();
                ErrorLog.report(e);
            }
        }
    }

    @CallSuper
    public final void setPresenter(PresenterType presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showResult(String result, boolean isSuccess) {
        // The result text is ignored; only the success flag chooses the dialog.
        showDialog(isSuccess);
    }

    /**
     * 手动返回Presenter的类对象,为空则不实例化Presenter
     */
    protected abstract Class<? extends PresenterType> getPresenterClass();

    /**
     * 解除绑定
     */
    @Override
    @CallSuper
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy; the field is not cleared, so the destroyed presenter stays
        // referenced.
        if (presenter != null) {
            presenter.onDestroy();
        }
    }

    /**
     * 暂停数据的获取
     */
    @Override
    @CallSuper
    protected void onPause() {
        super.onPause();
        if (presenter != null) {
            presenter.onPause();
        }
    }

    /**
     * 开始添加数据的获取
     */
    @Override
    @CallSuper
    protected void onResume() {
        super.onResume();
        if (presenter != null) {
            presenter.onResume();
        }
    }

    @Override
    public void hideLoading() {
        dismissDialog();

    }
}

package com.allaren.base;

/**
 * Presenter 与界面生命周期的约定：界面创建 presenter 后 setView，可见/不可见时 onResume/onPause，销毁时 onDestroy
 */
public interface BasePresenter<ViewType extends LoadView> {

    void setView(ViewType view);

    default void onResume() {
    }

    default void onPause() {
    }

    void onDestroy();
}

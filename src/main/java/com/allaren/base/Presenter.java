/*
 * A presenter that also loads and releases its data on request.
 */
package com.allaren.base;

/**
 * 加载与释放数据的 presenter
 */
public interface Presenter<ViewType extends LoadView> extends BasePresenter<ViewType> {

    void loadData();

    void releaseData();
}

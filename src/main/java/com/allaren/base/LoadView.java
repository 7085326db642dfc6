/*
 * Contract for views that show a result message with a success flag and hide loading.
 */
package com.allaren.base;

/**
 * 数据接口展示视图，用于视图显示和隐藏
 */
public interface LoadView<T extends BasePresenter> {

    void showResult(String msg, boolean success);

    void hideLoading();

}

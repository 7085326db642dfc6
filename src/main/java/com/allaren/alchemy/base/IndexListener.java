/*
 * Callback that reports a selected index as an int.
 */
package com.allaren.alchemy.base;

/**
 * Description 索引回调监听器
 */
public interface IndexListener {

    void onIndexSelected(int index);
}

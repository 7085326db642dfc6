/*
 * Supplies the key that BaseActivity compares to finish other instances of the same activity
 * class.
 */
package com.allaren.base.ui;

// 同类界面中uid相同的旧实例会在新实例创建时被关闭
public interface UidProvider {
    /**
     * An empty or null value skips duplicate closing and logs a warning.
     */
    String getUid();


}

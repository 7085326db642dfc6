/*
 * Callback that takes a single int, reported through onSelected.
 */
package com.allaren.alchemy.widget.dialog;

public interface IntCallback {

    void onSelected(int i);
}

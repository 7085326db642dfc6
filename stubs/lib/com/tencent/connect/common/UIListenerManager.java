/*
 * Stand-in for com.tencent.connect.common.UIListenerManager of QQ Connect (see
 * com.tencent.tauth.Tencent). No request ever leaves for the QQ app here, so no activity result
 * belongs to QQ Connect and none is handled.
 */
package com.tencent.connect.common;

import android.content.Intent;

import com.tencent.tauth.IUiListener;

public class UIListenerManager {

    private static final UIListenerManager INSTANCE = new UIListenerManager();

    public static UIListenerManager getInstance() {
        return INSTANCE;
    }

    /** Returns whether the result belonged to a QQ Connect request; here it never does. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}

/*
 * Stand-in for com.tencent.tauth.IUiListener of QQ Connect (see Tencent): the outcome of a request.
 */
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}

/*
 * Adds a loading dialog to the error-handling subscriber when the context is a BaseActivity.
 * onStart shows the dialog at once, or after the delay through a task registered with the
 * activity, and the first of onNext, onError or onCompleted dismisses it and sets finished. The
 * delayed task checks finished and unsubscription first, so a response that arrives before the
 * delay never shows the dialog.
 */
package com.allaren.alchemy.network.subscriber;

import android.content.Context;

import com.allaren.base.util.thread.ThreadUtils;
import com.allaren.base.ui.BaseActivity;

public abstract class LoadingSubscriber<T> extends ErrorHandlingSubscriber<T> {

    private Context context;

    private int delay;
    private boolean finished;

    public LoadingSubscriber(Context context) {
        super(context, true);
        this.context = context;
    }

    public LoadingSubscriber(Context context, int delay) {
        super(context, true);
        this.context = context;
        // A negative delay is clamped to 0, which shows the dialog immediately.
        this.delay = Math.max(0, delay);
    }

    public LoadingSubscriber(Context context, boolean showError) {
        super(context, showError);
        this.context = context;
    }

    private void dismissLoading() {
        finished = true;
        if (context instanceof BaseActivity) {
            ((BaseActivity)context).dismissDialog();
        }
    }

    @Override
    public void onCompleted() {
        super.onCompleted();
        dismissLoading();
    }

    @Override
    public void onError(Throwable error) {
        // Dismissed before super.onError, so the dialog is gone before any toast or update check
        // runs.
        dismissLoading();
        super.onError(error);
    }

    @Override
    public void onNext(T t) {
        dismissLoading();
        super.onNext(t);
    }

    @Override
    public void onStart() {
        super.onStart();
        finished = false;
        if (context instanceof BaseActivity) {
            if (delay > 0) {
                ((BaseActivity)context).addSubscription(ThreadUtils.postDelayed(() -> {
                    if (!isUnsubscribed() && !finished) {
                        if (context instanceof BaseActivity) {
                            ((BaseActivity)context).showDialog(true);
                        }
                    }
                }, delay));
            } else {
                ((BaseActivity)context).showDialog(true);
            }
        }
    }
}

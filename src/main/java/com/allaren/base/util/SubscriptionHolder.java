/*
 * Delegates each call to one final CompositeSubscription; because the holder is itself a
 * Subscription, it can be added to another composite or passed where only Subscription is
 * expected.
 */
package com.allaren.base.util;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * 界面持有的订阅集合：clear 取消并移除全部订阅后仍可继续添加，unsubscribe 后新加入的订阅立即被取消
 */
public class SubscriptionHolder implements Subscription {

    private final CompositeSubscription subscriptions = new CompositeSubscription();

    public void add(Subscription subscription) {
        subscriptions.add(subscription);
    }

    public void clear() {
        subscriptions.clear();
    }

    @Override
    public void unsubscribe() {
        subscriptions.unsubscribe();
    }

    @Override
    public boolean isUnsubscribed() {
        return subscriptions.isUnsubscribed();
    }
}

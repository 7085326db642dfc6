package com.allaren.base.util;

import java.util.concurrent.CopyOnWriteArrayList;

import rx.Observable;
import rx.Subscriber;
import rx.subscriptions.Subscriptions;

/**
 * 进程内事件总线：post 的事件同步发给所有订阅了该类型（含子类）的观察者，在 post 的线程上回调。
 * An observer that throws is reported and skipped for that event; the bus and the other observers
 * go on (a subject would close for everyone once one observer threw).
 */
public final class RxBus {

    private static volatile RxBus instance;

    private final CopyOnWriteArrayList<Subscriber<Object>> observers = new CopyOnWriteArrayList<>();

    private RxBus() {
    }

    public static RxBus getInstance() {
        if (instance == null) {
            synchronized (RxBus.class) {
                if (instance == null) {
                    instance = new RxBus();
                }
            }
        }
        return instance;
    }

    public void post(Object event) {
        for (Subscriber<Object> observer : observers) {
            if (observer.isUnsubscribed()) {
                observers.remove(observer);
                continue;
            }
            try {
                observer.onNext(event);
            } catch (RuntimeException e) {
                com.allaren.base.util.log.ErrorLog.report(e);
            }
        }
    }

    /**
     * 只收到订阅之后 post 的、属于 eventType 的事件
     */
    public <T> Observable<T> toObservable(Class<T> eventType) {
        return Observable.unsafeCreate((Observable.OnSubscribe<Object>) subscriber -> {
            observers.add((Subscriber<Object>) subscriber);
            subscriber.add(Subscriptions.create(() -> observers.remove(subscriber)));
        }).ofType(eventType);
    }
}

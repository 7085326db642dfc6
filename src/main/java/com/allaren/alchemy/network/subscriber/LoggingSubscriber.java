/*
 * Base subscriber that only logs each lifecycle event and passes producers to Subscriber
 * unchanged; subclasses call super to keep the log trail.
 */
package com.allaren.alchemy.network.subscriber;

import com.allaren.base.util.Logger;

import rx.Producer;
import rx.Subscriber;

class LoggingSubscriber<T> extends Subscriber<T> {

    public LoggingSubscriber() {
    }

    @Override
    public void onCompleted() {
        Logger.log("=========== onCompleted");
    }

    @Override
    public void onError(Throwable e) {
        Logger.log("=========== onError");
    }

    @Override
    public void onNext(T t) {
        Logger.log("=========== onNext");
    }

    @Override
    public void onStart() {
        Logger.log("=========== onStart");
    }

    @Override
    public void setProducer(Producer p) {
        super.setProducer(p);
    }
}

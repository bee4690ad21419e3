package com.obrazo.reception.util;

import io.reactivex.ObservableTransformer;
import io.reactivex.Scheduler;

/**
 * Schedulers the presenters and the dispenser manager run their streams on. RxModule provides the
 * app's {@link RxSchedulers}; a test can hand in its own subclass.
 */
public abstract class RxSchedulersAbs {

    public abstract Scheduler getMainThreadScheduler();

    public abstract Scheduler getIOScheduler();

    /**
     * Subscribes and delivers on the main thread.
     */
    public <T> ObservableTransformer<T, T> getMainToMainTransformer() {
        return upstream -> upstream
                .subscribeOn(getMainThreadScheduler())
                .observeOn(getMainThreadScheduler());
    }
}

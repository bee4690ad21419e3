package com.obrazo.reception.util;

import com.obrazo.reception.log.ObrazoLogger;

import io.reactivex.ObservableTransformer;

public final class RxUtils {

    private RxUtils() {
    }

    /**
     * Logs each step of a stream under the given tag: subscribe, every item, error, completion and
     * disposal. Items pass through unchanged.
     */
    public static <T> ObservableTransformer<T, T> debugObservable(final ObrazoLogger LOG, final String tag) {
        return upstream -> upstream
                .doOnSubscribe(d -> LOG.trace(tag + " onSubscribe, thread:" + Thread.currentThread().getName()))
                .doOnNext(item -> LOG.trace(tag + " onNext:" + item + ", thread:" + Thread.currentThread().getName()))
                .doOnError(e -> LOG.trace(tag + " onError", e))
                .doOnComplete(() -> LOG.trace(tag + " onComplete"))
                .doOnDispose(() -> LOG.trace(tag + " onDispose"));
    }
}

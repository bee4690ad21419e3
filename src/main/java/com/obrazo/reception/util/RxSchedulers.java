/*
 * Supplies the production schedulers behind RxSchedulersAbs: Android's main-thread scheduler and
 * RxJava's shared IO pool, so getMainToMainTransformer runs on the real main thread.
 */
package com.obrazo.reception.util;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The app's schedulers: Android's main thread, RxJava's IO pool.
 */
public class RxSchedulers extends RxSchedulersAbs {

    @Override
    public Scheduler getMainThreadScheduler() {
        return AndroidSchedulers.mainThread();
    }

    @Override
    public Scheduler getIOScheduler() {
        return Schedulers.io();
    }
}

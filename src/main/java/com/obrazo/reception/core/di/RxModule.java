package com.obrazo.reception.core.di;

import com.obrazo.reception.util.RxSchedulers;
import com.obrazo.reception.util.RxSchedulersAbs;

import dagger.Module;
import dagger.Provides;

@Module
public class RxModule {

    private final RxSchedulersAbs rxSchedulers = new RxSchedulers();

    /**
     * The schedulers hold no state, so every caller gets this module's one instance.
     */
    @Provides
    public RxSchedulersAbs provideRx() {
        return rxSchedulers;
    }
}

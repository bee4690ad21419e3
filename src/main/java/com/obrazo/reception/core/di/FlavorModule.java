package com.obrazo.reception.core.di;

import com.obrazo.reception.core.AlarmActivityRouter;
import com.obrazo.reception.core.DefaultAlarmActivityRouterImpl;
import com.obrazo.reception.core.DefaultMainActivityRouterImpl;
import com.obrazo.reception.core.DosellDrawerMenuProviderImpl;
import com.obrazo.reception.core.DrawerMenuProvider;
import com.obrazo.reception.core.MainActivityRouter;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

/**
 * The flavour's screens: its main and alarm screen routers and its drawer entries (the default
 * entries plus the dispenser entry).
 */
@Module
public class FlavorModule {

    @Provides
    @Singleton
    public MainActivityRouter provideMainActivityRouter() {
        return new DefaultMainActivityRouterImpl();
    }

    @Provides
    @Singleton
    public AlarmActivityRouter provideAlarmActivityRouter() {
        return new DefaultAlarmActivityRouterImpl();
    }

    @Provides
    public DrawerMenuProvider provideDrawerMenuProvider() {
        return new DosellDrawerMenuProviderImpl();
    }
}

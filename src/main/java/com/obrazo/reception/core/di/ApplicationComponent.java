package com.obrazo.reception.core.di;

import javax.inject.Singleton;

import dagger.Component;

/**
 * The app's root component. Its inject and plus methods are the ones MainComponent declares.
 */
@Singleton
@Component(modules = {ApplicationModule.class, FlavorModule.class, DosellWorkflowModule.class,
        MapperModule.class, RxModule.class})
public interface ApplicationComponent extends MainComponent {
}

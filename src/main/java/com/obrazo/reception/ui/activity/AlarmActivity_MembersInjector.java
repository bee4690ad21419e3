/*
 * Sets the mainActivityRouter field of an AlarmActivity. An instance built by create wraps a
 * Provider and, on each injectMembers call, takes a router from it and passes it to the static
 * injectMainActivityRouter, which writes the field directly. A caller that already holds a router
 * can use the static method alone.
 */
package com.obrazo.reception.ui.activity;

import com.obrazo.reception.core.MainActivityRouter;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills the @Inject fields of {@link AlarmActivity}. DaggerApplicationComponent calls the static inject
 * methods.
 */
public final class AlarmActivity_MembersInjector implements MembersInjector<AlarmActivity> {

  private final Provider<MainActivityRouter> mainActivityRouterProvider;

  public AlarmActivity_MembersInjector(Provider<MainActivityRouter> mainActivityRouterProvider) {
    this.mainActivityRouterProvider = mainActivityRouterProvider;
  }

  public static MembersInjector<AlarmActivity> create(Provider<MainActivityRouter> mainActivityRouterProvider) {
    return new AlarmActivity_MembersInjector(mainActivityRouterProvider);
  }

  @Override
  public void injectMembers(AlarmActivity instance) {
    injectMainActivityRouter(instance, mainActivityRouterProvider.get());
  }

  public static void injectMainActivityRouter(AlarmActivity instance, MainActivityRouter mainActivityRouter) {
    instance.mainActivityRouter = mainActivityRouter;
  }
}

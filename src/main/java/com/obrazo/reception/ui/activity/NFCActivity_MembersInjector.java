/*
 * Gives an NFCActivity, and therefore also NFCForegroundActivity, its mainActivityRouter. create
 * wraps a Provider, and injectMembers draws one router from it per call. The router goes through
 * the static injectMainActivityRouter, the same setter a component can call directly with a router
 * it already has.
 */
package com.obrazo.reception.ui.activity;

import com.obrazo.reception.core.MainActivityRouter;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills the @Inject fields of {@link NFCActivity}. DaggerApplicationComponent calls the static inject
 * methods.
 */
public final class NFCActivity_MembersInjector implements MembersInjector<NFCActivity> {

  private final Provider<MainActivityRouter> mainActivityRouterProvider;

  public NFCActivity_MembersInjector(Provider<MainActivityRouter> mainActivityRouterProvider) {
    this.mainActivityRouterProvider = mainActivityRouterProvider;
  }

  public static MembersInjector<NFCActivity> create(Provider<MainActivityRouter> mainActivityRouterProvider) {
    return new NFCActivity_MembersInjector(mainActivityRouterProvider);
  }

  @Override
  public void injectMembers(NFCActivity instance) {
    injectMainActivityRouter(instance, mainActivityRouterProvider.get());
  }

  public static void injectMainActivityRouter(NFCActivity instance, MainActivityRouter mainActivityRouter) {
    instance.mainActivityRouter = mainActivityRouter;
  }
}

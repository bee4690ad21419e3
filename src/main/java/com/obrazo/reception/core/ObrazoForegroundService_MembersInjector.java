/*
 * Writes the router that ObrazoForegroundService uses to open the main screen into its
 * mainActivityRouter field. The instance path asks its Provider for a router on each injectMembers
 * call, while the static path takes a router the component has already resolved. The field is
 * written from this class, so it cannot be private.
 */
package com.obrazo.reception.core;


import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills the @Inject fields of {@link ObrazoForegroundService}. DaggerApplicationComponent calls the static inject
 * methods.
 */
public final class ObrazoForegroundService_MembersInjector implements MembersInjector<ObrazoForegroundService> {

  private final Provider<MainActivityRouter> mainActivityRouterProvider;

  public ObrazoForegroundService_MembersInjector(Provider<MainActivityRouter> mainActivityRouterProvider) {
    this.mainActivityRouterProvider = mainActivityRouterProvider;
  }

  public static MembersInjector<ObrazoForegroundService> create(Provider<MainActivityRouter> mainActivityRouterProvider) {
    return new ObrazoForegroundService_MembersInjector(mainActivityRouterProvider);
  }

  @Override
  public void injectMembers(ObrazoForegroundService instance) {
    // FlavorModule's router is @Singleton in ApplicationComponent, so every call here gives the
    // same instance.
    injectMainActivityRouter(instance, mainActivityRouterProvider.get());
  }

  public static void injectMainActivityRouter(ObrazoForegroundService instance, MainActivityRouter mainActivityRouter) {
    instance.mainActivityRouter = mainActivityRouter;
  }
}

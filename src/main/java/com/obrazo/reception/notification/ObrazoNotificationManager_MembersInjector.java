/*
 * Sets the router field of ObrazoNotificationManager from a provider. create wraps a provider in
 * an injector. injectMembers takes one router from the provider on each call and passes it to the
 * static setter, which writes the field directly.
 */
package com.obrazo.reception.notification;

import com.obrazo.reception.core.MainActivityRouter;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills the @Inject fields of {@link ObrazoNotificationManager}. DaggerApplicationComponent calls the static inject
 * methods.
 */
public final class ObrazoNotificationManager_MembersInjector implements MembersInjector<ObrazoNotificationManager> {

  private final Provider<MainActivityRouter> mainActivityRouterProvider;

  public ObrazoNotificationManager_MembersInjector(Provider<MainActivityRouter> mainActivityRouterProvider) {
    this.mainActivityRouterProvider = mainActivityRouterProvider;
  }

  public static MembersInjector<ObrazoNotificationManager> create(Provider<MainActivityRouter> mainActivityRouterProvider) {
    return new ObrazoNotificationManager_MembersInjector(mainActivityRouterProvider);
  }

  @Override
  public void injectMembers(ObrazoNotificationManager instance) {
    injectMainActivityRouter(instance, mainActivityRouterProvider.get());
  }

  public static void injectMainActivityRouter(ObrazoNotificationManager instance, MainActivityRouter mainActivityRouter) {
    // This direct write works only because the field is package-private and this class is in the
    // same package; making the field private would break it.
    instance.mainActivityRouter = mainActivityRouter;
  }
}

/*
 * Sets the service's package-private router field from a provider: injectMembers asks the provider
 * for a value on each call and hands it to the static setter, which assigns the field directly.
 */
package com.obrazo.reception.twilio;

import com.obrazo.reception.core.MainActivityRouter;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills the @Inject fields of {@link TwilioNotificationService}. DaggerApplicationComponent calls the static inject
 * methods.
 */
public final class TwilioNotificationService_MembersInjector implements MembersInjector<TwilioNotificationService> {

  /**
   * The provider is asked once per injectMembers call, so each injected service gets whatever it
   * returns at that moment.
   */
  private final Provider<MainActivityRouter> mainActivityRouterProvider;

  public TwilioNotificationService_MembersInjector(Provider<MainActivityRouter> mainActivityRouterProvider) {
    this.mainActivityRouterProvider = mainActivityRouterProvider;
  }

  /**
   * The factory is equivalent to calling the constructor.
   */
  public static MembersInjector<TwilioNotificationService> create(Provider<MainActivityRouter> mainActivityRouterProvider) {
    return new TwilioNotificationService_MembersInjector(mainActivityRouterProvider);
  }

  @Override
  public void injectMembers(TwilioNotificationService instance) {
    injectMainActivityRouter(instance, mainActivityRouterProvider.get());
  }

  public static void injectMainActivityRouter(TwilioNotificationService instance, MainActivityRouter mainActivityRouter) {
    instance.mainActivityRouter = mainActivityRouter;
  }
}

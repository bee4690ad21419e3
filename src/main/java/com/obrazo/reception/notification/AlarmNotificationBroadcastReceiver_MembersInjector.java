/*
 * Members injector for the receiver, holding one Provider per @Inject field. injectMembers asks
 * each Provider for a value and assigns it straight to the matching package-private field. The
 * static inject methods set a single field without building an instance of this class.
 */
package com.obrazo.reception.notification;

import com.obrazo.reception.core.MainActivityRouter;
import com.obrazo.reception.core.AlarmActivityRouter;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills the @Inject fields of {@link AlarmNotificationBroadcastReceiver}. DaggerApplicationComponent calls the static inject
 * methods.
 */
public final class AlarmNotificationBroadcastReceiver_MembersInjector implements MembersInjector<AlarmNotificationBroadcastReceiver> {

  private final Provider<MainActivityRouter> mainActivityRouterProvider;

  private final Provider<AlarmActivityRouter> alarmActivityRouterProvider;

  /**
   * Stores Providers rather than values, so every injectMembers call fetches from them again;
   * whether that yields a fresh or a shared instance depends on each Provider.
   */
  public AlarmNotificationBroadcastReceiver_MembersInjector(Provider<MainActivityRouter> mainActivityRouterProvider, Provider<AlarmActivityRouter> alarmActivityRouterProvider) {
    this.mainActivityRouterProvider = mainActivityRouterProvider;
    this.alarmActivityRouterProvider = alarmActivityRouterProvider;
  }

  public static MembersInjector<AlarmNotificationBroadcastReceiver> create(Provider<MainActivityRouter> mainActivityRouterProvider, Provider<AlarmActivityRouter> alarmActivityRouterProvider) {
    return new AlarmNotificationBroadcastReceiver_MembersInjector(mainActivityRouterProvider, alarmActivityRouterProvider);
  }

  @Override
  public void injectMembers(AlarmNotificationBroadcastReceiver instance) {
    // Fields are filled one after the other. If the first Provider throws, the second field is
    // never set.
    injectMainActivityRouter(instance, mainActivityRouterProvider.get());
    injectAlarmActivityRouter(instance, alarmActivityRouterProvider.get());
  }

  /**
   * Writes the field directly, which works only because the receiver's fields have package access
   * and this class is in the same package.
   */
  public static void injectMainActivityRouter(AlarmNotificationBroadcastReceiver instance, MainActivityRouter mainActivityRouter) {
    instance.mainActivityRouter = mainActivityRouter;
  }

  public static void injectAlarmActivityRouter(AlarmNotificationBroadcastReceiver instance, AlarmActivityRouter alarmActivityRouter) {
    instance.alarmActivityRouter = alarmActivityRouter;
  }
}

/*
 * Supplies DosellManager objects for injection. get pulls a Context, SharedPreferences and
 * RxSchedulersAbs from their providers and hands them, with the module, to the static
 * provideDosellManager, which calls the module method and turns a null result into an exception.
 * The factory keeps no instance, so every get repeats all three lookups and the module call.
 */
package com.obrazo.reception.core.di;

import android.content.Context;
import android.content.SharedPreferences;

import com.obrazo.reception.dosell.repository.bluetooth.DosellManager;
import com.obrazo.reception.util.RxSchedulersAbs;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvideDosellManagerFactory implements Factory<DosellManager> {
  private final ApplicationModule module;

  private final Provider<Context> contextProvider;

  private final Provider<SharedPreferences> sharedPreferencesProvider;

  private final Provider<RxSchedulersAbs> rxSchedulersProvider;

  /**
   * Only stores the module and providers; nothing is resolved until get is called.
   */
  public ApplicationModule_ProvideDosellManagerFactory(ApplicationModule module,
      Provider<Context> contextProvider, Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<RxSchedulersAbs> rxSchedulersProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
    this.rxSchedulersProvider = rxSchedulersProvider;
  }

  @Override
  public DosellManager get() {
    // The three providers are called in argument order: context, preferences, schedulers.
    return provideDosellManager(module, contextProvider.get(), sharedPreferencesProvider.get(), rxSchedulersProvider.get());
  }

  public static ApplicationModule_ProvideDosellManagerFactory create(ApplicationModule module,
      Provider<Context> contextProvider, Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<RxSchedulersAbs> rxSchedulersProvider) {
    return new ApplicationModule_ProvideDosellManagerFactory(module, contextProvider, sharedPreferencesProvider, rxSchedulersProvider);
  }

  public static DosellManager provideDosellManager(ApplicationModule instance, Context context,
      SharedPreferences sharedPreferences, RxSchedulersAbs rxSchedulers) {
    // A null from the module becomes a NullPointerException carrying this message.
    return Preconditions.checkNotNull(instance.provideDosellManager(context, sharedPreferences, rxSchedulers), "Cannot return null from a non-@Nullable @Provides method");
  }
}

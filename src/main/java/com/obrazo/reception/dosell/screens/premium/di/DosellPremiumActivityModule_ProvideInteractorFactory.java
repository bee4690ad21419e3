/*
 * Dagger factory that builds a DosellPremiumInteractor by passing the current UserSettings and
 * Repository from its providers to the module's provideInteractor. get() pulls both dependencies
 * fresh on each call, so whatever scope those providers have decides whether instances are shared.
 * The static provideInteractor performs the same build step from a module instance and plain
 * values, and rejects a null result.
 */
package com.obrazo.reception.dosell.screens.premium.di;

import com.obrazo.reception.dosell.screens.premium.interactor.DosellPremiumInteractor;
import com.obrazo.reception.storage.Repository;
import com.obrazo.reception.storage.UserSettings;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DosellPremiumActivityModule_ProvideInteractorFactory implements Factory<DosellPremiumInteractor> {
  /**
   * The module instance whose provideInteractor method does the actual construction.
   */
  private final DosellPremiumActivityModule module;

  private final Provider<UserSettings> userSettingsProvider;

  private final Provider<Repository> repositoryProvider;

  public DosellPremiumActivityModule_ProvideInteractorFactory(DosellPremiumActivityModule module, Provider<UserSettings> userSettingsProvider, Provider<Repository> repositoryProvider) {
    this.module = module;
    this.userSettingsProvider = userSettingsProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public DosellPremiumInteractor get() {
    // Each get() resolves both providers and builds a new interactor, because the module method is
    // unscoped.
    return provideInteractor(module, userSettingsProvider.get(), repositoryProvider.get());
  }

  /**
   * Wraps the module and the two providers; nothing is resolved until get() is called.
   */
  public static DosellPremiumActivityModule_ProvideInteractorFactory create(DosellPremiumActivityModule module, Provider<UserSettings> userSettingsProvider, Provider<Repository> repositoryProvider) {
    return new DosellPremiumActivityModule_ProvideInteractorFactory(module, userSettingsProvider, repositoryProvider);
  }

  public static DosellPremiumInteractor provideInteractor(DosellPremiumActivityModule instance, UserSettings userSettings, Repository repository) {
    // checkNotNull throws a NullPointerException with this message if the module ever returns
    // null.
    return Preconditions.checkNotNull(instance.provideInteractor(userSettings, repository), "Cannot return null from a non-@Nullable @Provides method");
  }
}

/*
 * Dagger factory for the menu interactor that reads the dispenser manager provider on each request
 * and hands it to the module.
 */
package com.obrazo.reception.dosell.screens.menu.di;

import com.obrazo.reception.dosell.repository.bluetooth.DosellManager;
import com.obrazo.reception.dosell.screens.menu.interactor.DosellMenuInteractor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DosellMenuActivityModule_ProvideInteractorFactory implements Factory<DosellMenuInteractor> {
  private final DosellMenuActivityModule module;

  /**
   * Stored as a provider, so the manager is fetched only when get runs.
   */
  private final Provider<DosellManager> dosellManagerProvider;

  public DosellMenuActivityModule_ProvideInteractorFactory(DosellMenuActivityModule module, Provider<DosellManager> dosellManagerProvider) {
    this.module = module;
    this.dosellManagerProvider = dosellManagerProvider;
  }

  @Override
  public DosellMenuInteractor get() {
    // Fetches the manager and then delegates, so every call builds a new interactor.
    return provideInteractor(module, dosellManagerProvider.get());
  }

  /**
   * Static creation path with the same arguments as the constructor.
   */
  public static DosellMenuActivityModule_ProvideInteractorFactory create(DosellMenuActivityModule module, Provider<DosellManager> dosellManagerProvider) {
    return new DosellMenuActivityModule_ProvideInteractorFactory(module, dosellManagerProvider);
  }

  /**
   * Usable without a factory instance; checkNotNull fails with the given message if the module
   * returns null.
   */
  public static DosellMenuInteractor provideInteractor(DosellMenuActivityModule instance, DosellManager dosellManager) {
    return Preconditions.checkNotNull(instance.provideInteractor(dosellManager), "Cannot return null from a non-@Nullable @Provides method");
  }
}

/*
 * Dagger factory for the configuration interactor. get() takes the current DosellManager from its
 * provider and passes it to the module's provideInteractor, turning a null result into a
 * NullPointerException.
 */
package com.obrazo.reception.dosell.screens.configure_dosell.dosell.di;

import com.obrazo.reception.dosell.repository.bluetooth.DosellManager;
import com.obrazo.reception.dosell.screens.configure_dosell.dosell.interactor.DosellConfigInteractor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DosellConfigFragmentModule_ProvideInteractorFactory implements Factory<DosellConfigInteractor> {
  private final DosellConfigFragmentModule module;

  private final Provider<DosellManager> dosellManagerProvider;

  public DosellConfigFragmentModule_ProvideInteractorFactory(DosellConfigFragmentModule module, Provider<DosellManager> dosellManagerProvider) {
    this.module = module;
    this.dosellManagerProvider = dosellManagerProvider;
  }

  @Override
  public DosellConfigInteractor get() {
    // Each call builds a new interactor through the module.
    return provideInteractor(module, dosellManagerProvider.get());
  }

  /**
   * Only stores the module and provider, and nothing is built until get().
   */
  public static DosellConfigFragmentModule_ProvideInteractorFactory create(DosellConfigFragmentModule module, Provider<DosellManager> dosellManagerProvider) {
    return new DosellConfigFragmentModule_ProvideInteractorFactory(module, dosellManagerProvider);
  }

  public static DosellConfigInteractor provideInteractor(DosellConfigFragmentModule instance, DosellManager dosellManager) {
    // Preconditions.checkNotNull throws NullPointerException with this message when the module
    // method returns null.
    return Preconditions.checkNotNull(instance.provideInteractor(dosellManager), "Cannot return null from a non-@Nullable @Provides method");
  }
}

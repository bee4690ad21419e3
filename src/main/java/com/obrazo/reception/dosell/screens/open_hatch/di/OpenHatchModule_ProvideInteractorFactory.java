/*
 * Dagger factory for OpenHatchModule.provideInteractor: get pulls a DosellManager from its
 * provider at call time and hands it to the module, so each call returns a new interactor.
 */
package com.obrazo.reception.dosell.screens.open_hatch.di;

import com.obrazo.reception.dosell.repository.bluetooth.DosellManager;
import com.obrazo.reception.dosell.screens.open_hatch.interactor.OpenHatchInteractor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class OpenHatchModule_ProvideInteractorFactory implements Factory<OpenHatchInteractor> {
  private final OpenHatchModule module;

  private final Provider<DosellManager> dosellManagerProvider;

  public OpenHatchModule_ProvideInteractorFactory(OpenHatchModule module, Provider<DosellManager> dosellManagerProvider) {
    this.module = module;
    this.dosellManagerProvider = dosellManagerProvider;
  }

  @Override
  public OpenHatchInteractor get() {
    return provideInteractor(module, dosellManagerProvider.get());
  }

  /**
   * Static entry that builds the factory from a module and a provider.
   */
  public static OpenHatchModule_ProvideInteractorFactory create(OpenHatchModule module, Provider<DosellManager> dosellManagerProvider) {
    return new OpenHatchModule_ProvideInteractorFactory(module, dosellManagerProvider);
  }

  public static OpenHatchInteractor provideInteractor(OpenHatchModule instance, DosellManager dosellManager) {
    // Checks the module's result and throws NullPointerException with this message if it is null,
    // since the method is not marked @Nullable.
    return Preconditions.checkNotNull(instance.provideInteractor(dosellManager), "Cannot return null from a non-@Nullable @Provides method");
  }
}

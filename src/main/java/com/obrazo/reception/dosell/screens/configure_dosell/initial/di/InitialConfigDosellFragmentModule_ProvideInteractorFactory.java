/*
 * Supplies the initial configuration screen's interactor to Dagger. Each get() takes a
 * DosellManager from its provider and passes it, with the stored module, to the module's
 * provideInteractor, and a null result is rejected. The static create and provideInteractor
 * methods build the factory or run the same provision without holding a factory instance.
 */
package com.obrazo.reception.dosell.screens.configure_dosell.initial.di;

import com.obrazo.reception.dosell.repository.bluetooth.DosellManager;
import com.obrazo.reception.dosell.screens.configure_dosell.initial.interactor.InitialConfigDosellInteractor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class InitialConfigDosellFragmentModule_ProvideInteractorFactory implements Factory<InitialConfigDosellInteractor> {
  private final InitialConfigDosellFragmentModule module;

  private final Provider<DosellManager> dosellManagerProvider;

  public InitialConfigDosellFragmentModule_ProvideInteractorFactory(
      InitialConfigDosellFragmentModule module, Provider<DosellManager> dosellManagerProvider) {
    this.module = module;
    this.dosellManagerProvider = dosellManagerProvider;
  }

  @Override
  public InitialConfigDosellInteractor get() {
    // A DosellManager is requested from the provider on every call, so whether instances are
    // shared depends on that provider, not on this factory.
    return provideInteractor(module, dosellManagerProvider.get());
  }

  public static InitialConfigDosellFragmentModule_ProvideInteractorFactory create(
      InitialConfigDosellFragmentModule module, Provider<DosellManager> dosellManagerProvider) {
    return new InitialConfigDosellFragmentModule_ProvideInteractorFactory(
        module, dosellManagerProvider);
  }

  public static InitialConfigDosellInteractor provideInteractor(
      InitialConfigDosellFragmentModule instance, DosellManager dosellManager) {
    // If the module returns null, checkNotNull throws a NullPointerException with this message, so
    // no consumer ever receives a null interactor.
    return Preconditions.checkNotNull(
        instance.provideInteractor(dosellManager),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}

/*
 * Wraps FMSelectOperationModule.provideInteractor as a Dagger Factory. get delegates to the static
 * provideInteractor, which calls the module and throws a NullPointerException with the given
 * message if the module returns null. The module is fixed at construction, and create is a static
 * equivalent of the constructor.
 */
package com.obrazo.reception.dosell.screens.fill_medication.select_operation.di;

import com.obrazo.reception.dosell.screens.fill_medication.select_operation.interactor.FMSelectOperationInteractor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class FMSelectOperationModule_ProvideInteractorFactory implements Factory<FMSelectOperationInteractor> {
  private final FMSelectOperationModule module;

  public FMSelectOperationModule_ProvideInteractorFactory(FMSelectOperationModule module) {
    this.module = module;
  }

  @Override
  public FMSelectOperationInteractor get() {
    return provideInteractor(module);
  }

  public static FMSelectOperationModule_ProvideInteractorFactory create(
      FMSelectOperationModule module) {
    return new FMSelectOperationModule_ProvideInteractorFactory(module);
  }

  public static FMSelectOperationInteractor provideInteractor(FMSelectOperationModule instance) {
    return Preconditions.checkNotNull(
        instance.provideInteractor(), "Cannot return null from a non-@Nullable @Provides method");
  }
}

/*
 * Factory for the fill-medication step interactor. It needs no Provider fields because
 * provideInteractor takes no arguments, and get() asks the stored module for a new
 * FillMedicationInteractor each time.
 */
package com.obrazo.reception.dosell.screens.fill_medication.activity.di;

import com.obrazo.reception.dosell.screens.fill_medication.activity.interactor.FillMedicationInteractor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class FillMedicationModule_ProvideInteractorFactory implements Factory<FillMedicationInteractor> {
  private final FillMedicationModule module;

  public FillMedicationModule_ProvideInteractorFactory(FillMedicationModule module) {
    this.module = module;
  }

  @Override
  public FillMedicationInteractor get() {
    return provideInteractor(module);
  }

  /**
   * Static form of the constructor.
   */
  public static FillMedicationModule_ProvideInteractorFactory create(FillMedicationModule module) {
    return new FillMedicationModule_ProvideInteractorFactory(module);
  }

  public static FillMedicationInteractor provideInteractor(FillMedicationModule instance) {
    // checkNotNull throws a NullPointerException with this message if the module returns null.
    return Preconditions.checkNotNull(instance.provideInteractor(), "Cannot return null from a non-@Nullable @Provides method");
  }
}

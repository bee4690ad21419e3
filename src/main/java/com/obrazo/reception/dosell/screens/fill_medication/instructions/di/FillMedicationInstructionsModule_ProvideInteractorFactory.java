/*
 * Wraps the module's provideInteractor as a Factory so the graph can ask for the interactor. get
 * delegates to the static provideInteractor, which calls the module and rejects a null result.
 */
package com.obrazo.reception.dosell.screens.fill_medication.instructions.di;

import com.obrazo.reception.dosell.screens.fill_medication.instructions.interactor.FillMedicationInstructionsInteractor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class FillMedicationInstructionsModule_ProvideInteractorFactory implements Factory<FillMedicationInstructionsInteractor> {
  private final FillMedicationInstructionsModule module;

  public FillMedicationInstructionsModule_ProvideInteractorFactory(FillMedicationInstructionsModule module) {
    this.module = module;
  }

  @Override
  public FillMedicationInstructionsInteractor get() {
    return provideInteractor(module);
  }

  /**
   * Builds a factory bound to one module instance.
   */
  public static FillMedicationInstructionsModule_ProvideInteractorFactory create(FillMedicationInstructionsModule module) {
    return new FillMedicationInstructionsModule_ProvideInteractorFactory(module);
  }

  public static FillMedicationInstructionsInteractor provideInteractor(FillMedicationInstructionsModule instance) {
    // checkNotNull throws NullPointerException with this message if the module method returns
    // null.
    return Preconditions.checkNotNull(instance.provideInteractor(), "Cannot return null from a non-@Nullable @Provides method");
  }
}

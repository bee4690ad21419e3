/*
 * Builds the instructions presenter on demand. The factory holds the module and one Provider per
 * dependency. Each get call pulls a value from every provider and passes them to the module's
 * providePresenter through the static method of the same name. A null result from the module
 * becomes a NullPointerException, so callers never receive null.
 */
package com.obrazo.reception.dosell.screens.fill_medication.instructions.di;

import com.obrazo.reception.dosell.screens.fill_medication.instructions.FillMedicationInstructionsContract;
import com.obrazo.reception.dosell.screens.fill_medication.instructions.FillMedicationInstructionsViewState;
import com.obrazo.reception.dosell.screens.fill_medication.instructions.interactor.FillMedicationInstructionsInteractor;
import com.obrazo.reception.util.RxSchedulersAbs;
import com.strikersoft.mvp_template.MVPResourceManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class FillMedicationInstructionsModule_ProvidePresenterFactory implements Factory<FillMedicationInstructionsContract.Presenter<FillMedicationInstructionsViewState>> {
  private final FillMedicationInstructionsModule module;

  private final Provider<MVPResourceManager> resourceManagerProvider;

  private final Provider<RxSchedulersAbs> rxSchedulersProvider;

  /**
   * Supplies the interactor argument of providePresenter.
   */
  private final Provider<FillMedicationInstructionsInteractor> fillMedicationInstructionsInteractorProvider;

  public FillMedicationInstructionsModule_ProvidePresenterFactory(FillMedicationInstructionsModule module, Provider<MVPResourceManager> resourceManagerProvider, Provider<RxSchedulersAbs> rxSchedulersProvider, Provider<FillMedicationInstructionsInteractor> fillMedicationInstructionsInteractorProvider) {
    this.module = module;
    this.resourceManagerProvider = resourceManagerProvider;
    this.rxSchedulersProvider = rxSchedulersProvider;
    this.fillMedicationInstructionsInteractorProvider = fillMedicationInstructionsInteractorProvider;
  }

  @Override
  public FillMedicationInstructionsContract.Presenter<FillMedicationInstructionsViewState> get() {
    // The providers are read on every call, not once at construction. The order of the get calls
    // matches the order of providePresenter's arguments.
    return providePresenter(module, resourceManagerProvider.get(), rxSchedulersProvider.get(), fillMedicationInstructionsInteractorProvider.get());
  }

  /**
   * Static builder, so wiring code can create the factory without calling the constructor
   * directly.
   */
  public static FillMedicationInstructionsModule_ProvidePresenterFactory create(FillMedicationInstructionsModule module, Provider<MVPResourceManager> resourceManagerProvider, Provider<RxSchedulersAbs> rxSchedulersProvider, Provider<FillMedicationInstructionsInteractor> fillMedicationInstructionsInteractorProvider) {
    return new FillMedicationInstructionsModule_ProvidePresenterFactory(module, resourceManagerProvider, rxSchedulersProvider, fillMedicationInstructionsInteractorProvider);
  }

  /**
   * Works without a factory instance, so the graph can call it with values it already holds.
   */
  public static FillMedicationInstructionsContract.Presenter<FillMedicationInstructionsViewState> providePresenter(FillMedicationInstructionsModule instance, MVPResourceManager resourceManager, RxSchedulersAbs rxSchedulers, FillMedicationInstructionsInteractor fillMedicationInstructionsInteractor) {
    return Preconditions.checkNotNull(instance.providePresenter(resourceManager, rxSchedulers, fillMedicationInstructionsInteractor), "Cannot return null from a non-@Nullable @Provides method");
  }
}

/*
 * Factory for the fill-medication presenter. It stores the module and five Providers: workflow
 * interactor, common interactor, step interactor, schedulers and resource manager. It resolves
 * them only when get() is called. The step interactor comes through its own Provider, which the
 * module makes new on each request. The static providePresenter then calls the module and rejects
 * a null result, so each get() yields a distinct presenter with a fresh view state.
 */
package com.obrazo.reception.dosell.screens.fill_medication.activity.di;

import com.obrazo.reception.dosell.common_interactor.DosellCommonInteractor;
import com.obrazo.reception.dosell.common_interactor.DosellWorkflowInteractor;
import com.obrazo.reception.dosell.screens.fill_medication.activity.FillMedicationContract;
import com.obrazo.reception.dosell.screens.fill_medication.activity.FillMedicationViewState;
import com.obrazo.reception.dosell.screens.fill_medication.activity.interactor.FillMedicationInteractor;
import com.obrazo.reception.util.RxSchedulersAbs;
import com.strikersoft.mvp_template.MVPResourceManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class FillMedicationModule_ProvidePresenterFactory implements Factory<FillMedicationContract.Presenter<FillMedicationViewState>> {
  private final FillMedicationModule module;

  private final Provider<DosellWorkflowInteractor> dosellWorkflowInteractorProvider;

  private final Provider<DosellCommonInteractor> dosellCommonInteractorProvider;

  /**
   * This provider hands out the step interactor whose step lists decide which screens the
   * presenter opens.
   */
  private final Provider<FillMedicationInteractor> fillMedicationInteractorProvider;

  private final Provider<RxSchedulersAbs> rxSchedulersProvider;

  private final Provider<MVPResourceManager> resourceManagerProvider;

  /**
   * Only keeps references; no provider is asked for a value while the factory is built.
   */
  public FillMedicationModule_ProvidePresenterFactory(FillMedicationModule module, Provider<DosellWorkflowInteractor> dosellWorkflowInteractorProvider, Provider<DosellCommonInteractor> dosellCommonInteractorProvider, Provider<FillMedicationInteractor> fillMedicationInteractorProvider, Provider<RxSchedulersAbs> rxSchedulersProvider, Provider<MVPResourceManager> resourceManagerProvider) {
    this.module = module;
    this.dosellWorkflowInteractorProvider = dosellWorkflowInteractorProvider;
    this.dosellCommonInteractorProvider = dosellCommonInteractorProvider;
    this.fillMedicationInteractorProvider = fillMedicationInteractorProvider;
    this.rxSchedulersProvider = rxSchedulersProvider;
    this.resourceManagerProvider = resourceManagerProvider;
  }

  @Override
  public FillMedicationContract.Presenter<FillMedicationViewState> get() {
    // Values are fetched in the module method's parameter order, and the step interactor is
    // fetched anew on each call.
    return providePresenter(module, dosellWorkflowInteractorProvider.get(), dosellCommonInteractorProvider.get(), fillMedicationInteractorProvider.get(), rxSchedulersProvider.get(), resourceManagerProvider.get());
  }

  /**
   * Static shortcut that forwards its arguments unchanged to the constructor.
   */
  public static FillMedicationModule_ProvidePresenterFactory create(FillMedicationModule module, Provider<DosellWorkflowInteractor> dosellWorkflowInteractorProvider, Provider<DosellCommonInteractor> dosellCommonInteractorProvider, Provider<FillMedicationInteractor> fillMedicationInteractorProvider, Provider<RxSchedulersAbs> rxSchedulersProvider, Provider<MVPResourceManager> resourceManagerProvider) {
    return new FillMedicationModule_ProvidePresenterFactory(module, dosellWorkflowInteractorProvider, dosellCommonInteractorProvider, fillMedicationInteractorProvider, rxSchedulersProvider, resourceManagerProvider);
  }

  public static FillMedicationContract.Presenter<FillMedicationViewState> providePresenter(FillMedicationModule instance, DosellWorkflowInteractor dosellWorkflowInteractor, DosellCommonInteractor dosellCommonInteractor, FillMedicationInteractor fillMedicationInteractor, RxSchedulersAbs rxSchedulers, MVPResourceManager resourceManager) {
    // Preconditions.checkNotNull throws a NullPointerException with this message if the module
    // returns null, so the activity never receives a null presenter.
    return Preconditions.checkNotNull(instance.providePresenter(dosellWorkflowInteractor, dosellCommonInteractor, fillMedicationInteractor, rxSchedulers, resourceManager), "Cannot return null from a non-@Nullable @Provides method");
  }
}

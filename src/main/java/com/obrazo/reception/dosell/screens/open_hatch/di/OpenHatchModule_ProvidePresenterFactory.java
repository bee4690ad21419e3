/*
 * Dagger factory for OpenHatchModule.providePresenter. It keeps one provider per dependency and
 * resolves all five only when get is called, then passes them with the module to the static
 * providePresenter, which rejects a null result. Because the module method constructs a presenter
 * each time, every get returns a new presenter with its own view state.
 */
package com.obrazo.reception.dosell.screens.open_hatch.di;

import com.obrazo.reception.dosell.common_interactor.DosellCommonInteractor;
import com.obrazo.reception.dosell.common_interactor.DosellWorkflowInteractor;
import com.obrazo.reception.dosell.screens.open_hatch.OpenHatchContract;
import com.obrazo.reception.dosell.screens.open_hatch.OpenHatchViewState;
import com.obrazo.reception.dosell.screens.open_hatch.interactor.OpenHatchInteractor;
import com.obrazo.reception.util.RxSchedulersAbs;
import com.strikersoft.mvp_template.MVPResourceManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class OpenHatchModule_ProvidePresenterFactory implements Factory<OpenHatchContract.Presenter<OpenHatchViewState>> {
  private final OpenHatchModule module;

  private final Provider<MVPResourceManager> resourceManagerProvider;

  private final Provider<RxSchedulersAbs> rxSchedulersProvider;

  private final Provider<DosellWorkflowInteractor> dosellWorkflowInteractorProvider;

  private final Provider<DosellCommonInteractor> dosellCommonInteractorProvider;

  private final Provider<OpenHatchInteractor> openHatchInteractorProvider;

  /**
   * Only stores the providers; nothing is resolved until get.
   */
  public OpenHatchModule_ProvidePresenterFactory(OpenHatchModule module, Provider<MVPResourceManager> resourceManagerProvider, Provider<RxSchedulersAbs> rxSchedulersProvider, Provider<DosellWorkflowInteractor> dosellWorkflowInteractorProvider, Provider<DosellCommonInteractor> dosellCommonInteractorProvider, Provider<OpenHatchInteractor> openHatchInteractorProvider) {
    this.module = module;
    this.resourceManagerProvider = resourceManagerProvider;
    this.rxSchedulersProvider = rxSchedulersProvider;
    this.dosellWorkflowInteractorProvider = dosellWorkflowInteractorProvider;
    this.dosellCommonInteractorProvider = dosellCommonInteractorProvider;
    this.openHatchInteractorProvider = openHatchInteractorProvider;
  }

  @Override
  public OpenHatchContract.Presenter<OpenHatchViewState> get() {
    // Arguments follow the module method's parameter order: resources, schedulers, workflow
    // interactor, common interactor, hatch interactor.
    return providePresenter(module, resourceManagerProvider.get(), rxSchedulersProvider.get(), dosellWorkflowInteractorProvider.get(), dosellCommonInteractorProvider.get(), openHatchInteractorProvider.get());
  }

  /**
   * Static creation helper equal to calling the constructor.
   */
  public static OpenHatchModule_ProvidePresenterFactory create(OpenHatchModule module, Provider<MVPResourceManager> resourceManagerProvider, Provider<RxSchedulersAbs> rxSchedulersProvider, Provider<DosellWorkflowInteractor> dosellWorkflowInteractorProvider, Provider<DosellCommonInteractor> dosellCommonInteractorProvider, Provider<OpenHatchInteractor> openHatchInteractorProvider) {
    return new OpenHatchModule_ProvidePresenterFactory(module, resourceManagerProvider, rxSchedulersProvider, dosellWorkflowInteractorProvider, dosellCommonInteractorProvider, openHatchInteractorProvider);
  }

  /**
   * Usable without a factory instance, by callers that already hold the dependencies.
   */
  public static OpenHatchContract.Presenter<OpenHatchViewState> providePresenter(OpenHatchModule instance, MVPResourceManager resourceManager, RxSchedulersAbs rxSchedulers, DosellWorkflowInteractor dosellWorkflowInteractor, DosellCommonInteractor dosellCommonInteractor, OpenHatchInteractor openHatchInteractor) {
    // Preconditions.checkNotNull throws NullPointerException with this message when the module
    // returns null.
    return Preconditions.checkNotNull(instance.providePresenter(resourceManager, rxSchedulers, dosellWorkflowInteractor, dosellCommonInteractor, openHatchInteractor), "Cannot return null from a non-@Nullable @Provides method");
  }
}

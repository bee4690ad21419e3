/*
 * Builds the initial configuration screen's presenter for Dagger. Each get() resolves six
 * dependencies from their providers and passes them, in a fixed order, to the module's
 * providePresenter. A null presenter from the module becomes an exception instead of being
 * returned. The static create and providePresenter methods give the same construction without an
 * instance, or with arguments that are already resolved.
 */
package com.obrazo.reception.dosell.screens.configure_dosell.initial.di;

import com.obrazo.reception.dosell.common_interactor.DosellCommonInteractor;
import com.obrazo.reception.dosell.common_interactor.DosellWorkflowInteractor;
import com.obrazo.reception.dosell.mappers.DosellInfoMapper;
import com.obrazo.reception.dosell.screens.configure_dosell.initial.InitialConfigDosellContract;
import com.obrazo.reception.dosell.screens.configure_dosell.initial.InitialConfigDosellViewState;
import com.obrazo.reception.dosell.screens.configure_dosell.initial.interactor.InitialConfigDosellInteractor;
import com.obrazo.reception.util.RxSchedulersAbs;
import com.strikersoft.mvp_template.MVPResourceManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class InitialConfigDosellFragmentModule_ProvidePresenterFactory implements Factory<InitialConfigDosellContract.Presenter<InitialConfigDosellViewState>> {
  private final InitialConfigDosellFragmentModule module;

  private final Provider<DosellInfoMapper> dosellInfoMapperProvider;

  private final Provider<MVPResourceManager> resourceManagerProvider;

  private final Provider<RxSchedulersAbs> rxSchedulersAbsProvider;

  private final Provider<DosellWorkflowInteractor> dosellWorkflowInteractorProvider;

  private final Provider<DosellCommonInteractor> commonInteractorProvider;

  /**
   * Yields the same type that InitialConfigDosellFragmentModule_ProvideInteractorFactory produces,
   * so that factory can be chained in here to give the presenter its screen interactor.
   */
  private final Provider<InitialConfigDosellInteractor> interactorProvider;

  public InitialConfigDosellFragmentModule_ProvidePresenterFactory(
      InitialConfigDosellFragmentModule module, Provider<DosellInfoMapper> dosellInfoMapperProvider,
      Provider<MVPResourceManager> resourceManagerProvider,
      Provider<RxSchedulersAbs> rxSchedulersAbsProvider,
      Provider<DosellWorkflowInteractor> dosellWorkflowInteractorProvider,
      Provider<DosellCommonInteractor> commonInteractorProvider,
      Provider<InitialConfigDosellInteractor> interactorProvider) {
    this.module = module;
    this.dosellInfoMapperProvider = dosellInfoMapperProvider;
    this.resourceManagerProvider = resourceManagerProvider;
    this.rxSchedulersAbsProvider = rxSchedulersAbsProvider;
    this.dosellWorkflowInteractorProvider = dosellWorkflowInteractorProvider;
    this.commonInteractorProvider = commonInteractorProvider;
    this.interactorProvider = interactorProvider;
  }

  @Override
  public InitialConfigDosellContract.Presenter<InitialConfigDosellViewState> get() {
    // Every provider is queried again on each call, in parameter order, and nothing is cached
    // here. Each presenter therefore gets whatever instances those providers hand out at that
    // moment. Note that the workflow interactor comes before the common interactor here, which is
    // the reverse of the connect activity factory.
    return providePresenter(module, dosellInfoMapperProvider.get(), resourceManagerProvider.get(), rxSchedulersAbsProvider.get(), dosellWorkflowInteractorProvider.get(), commonInteractorProvider.get(), interactorProvider.get());
  }

  public static InitialConfigDosellFragmentModule_ProvidePresenterFactory create(
      InitialConfigDosellFragmentModule module,
      Provider<DosellInfoMapper> dosellInfoMapperProvider,
      Provider<MVPResourceManager> resourceManagerProvider,
      Provider<RxSchedulersAbs> rxSchedulersAbsProvider,
      Provider<DosellWorkflowInteractor> dosellWorkflowInteractorProvider,
      Provider<DosellCommonInteractor> commonInteractorProvider,
      Provider<InitialConfigDosellInteractor> interactorProvider) {
    // Creating the factory only stores the providers. None of them is asked for a value until
    // get() runs.
    return new InitialConfigDosellFragmentModule_ProvidePresenterFactory(module, dosellInfoMapperProvider, resourceManagerProvider, rxSchedulersAbsProvider, dosellWorkflowInteractorProvider, commonInteractorProvider, interactorProvider);
  }

  public static InitialConfigDosellContract.Presenter<InitialConfigDosellViewState> providePresenter(
      InitialConfigDosellFragmentModule instance, DosellInfoMapper dosellInfoMapper,
      MVPResourceManager resourceManager, RxSchedulersAbs rxSchedulersAbs,
      DosellWorkflowInteractor dosellWorkflowInteractor, DosellCommonInteractor commonInteractor,
      InitialConfigDosellInteractor interactor) {
    // The arguments follow the module method's parameter types in order. A null result raises
    // NullPointerException with the fixed message, so the screen never holds a null presenter.
    return Preconditions.checkNotNull(
        instance.providePresenter(dosellInfoMapper, resourceManager, rxSchedulersAbs, dosellWorkflowInteractor, commonInteractor, interactor),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}

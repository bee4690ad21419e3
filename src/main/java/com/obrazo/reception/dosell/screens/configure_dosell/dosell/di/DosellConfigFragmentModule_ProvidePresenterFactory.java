/*
 * Dagger factory for the configuration fragment's presenter. It keeps the module and six
 * providers, one for each parameter of the module's providePresenter. Each get() reads all six and
 * calls that method, so every call yields a new presenter with its own view state. A null result
 * becomes a NullPointerException with a fixed message, so callers of get() never see null.
 */
package com.obrazo.reception.dosell.screens.configure_dosell.dosell.di;

import com.obrazo.reception.dosell.common_interactor.DosellCommonInteractor;
import com.obrazo.reception.dosell.common_interactor.DosellWorkflowInteractor;
import com.obrazo.reception.dosell.mappers.DosellInfoMapper;
import com.obrazo.reception.dosell.screens.configure_dosell.dosell.DosellConfigFragmentContract;
import com.obrazo.reception.dosell.screens.configure_dosell.dosell.DosellConfigFragmentViewState;
import com.obrazo.reception.dosell.screens.configure_dosell.dosell.interactor.DosellConfigInteractor;
import com.obrazo.reception.util.RxSchedulersAbs;
import com.strikersoft.mvp_template.MVPResourceManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Implements Factory, so the component can call get() wherever this presenter is needed.
 */
public final class DosellConfigFragmentModule_ProvidePresenterFactory implements Factory<DosellConfigFragmentContract.Presenter<DosellConfigFragmentViewState>> {
  private final DosellConfigFragmentModule module;

  private final Provider<DosellInfoMapper> dosellInfoMapperProvider;

  private final Provider<MVPResourceManager> resourceManagerProvider;

  private final Provider<DosellWorkflowInteractor> dosellWorkflowInteractorProvider;

  private final Provider<DosellCommonInteractor> dosellCommonInteractorProvider;

  private final Provider<RxSchedulersAbs> rxSchedulersProvider;

  /**
   * Supplies the DosellConfigInteractor that the presenter uses to read and write the dispenser
   * configuration.
   */
  private final Provider<DosellConfigInteractor> dosellConfigInteractorProvider;

  /**
   * The fields are assigned in the same order as the module method's parameters, which get()
   * relies on when passing values on.
   */
  public DosellConfigFragmentModule_ProvidePresenterFactory(DosellConfigFragmentModule module, Provider<DosellInfoMapper> dosellInfoMapperProvider, Provider<MVPResourceManager> resourceManagerProvider, Provider<DosellWorkflowInteractor> dosellWorkflowInteractorProvider, Provider<DosellCommonInteractor> dosellCommonInteractorProvider, Provider<RxSchedulersAbs> rxSchedulersProvider, Provider<DosellConfigInteractor> dosellConfigInteractorProvider) {
    this.module = module;
    this.dosellInfoMapperProvider = dosellInfoMapperProvider;
    this.resourceManagerProvider = resourceManagerProvider;
    this.dosellWorkflowInteractorProvider = dosellWorkflowInteractorProvider;
    this.dosellCommonInteractorProvider = dosellCommonInteractorProvider;
    this.rxSchedulersProvider = rxSchedulersProvider;
    this.dosellConfigInteractorProvider = dosellConfigInteractorProvider;
  }

  @Override
  public DosellConfigFragmentContract.Presenter<DosellConfigFragmentViewState> get() {
    // The providers are read in the module method's parameter order: mapper, resources, workflow,
    // common interactor, schedulers, config interactor. Swapping two arguments of the same type
    // would go unnoticed, but here every type differs.
    return providePresenter(module, dosellInfoMapperProvider.get(), resourceManagerProvider.get(), dosellWorkflowInteractorProvider.get(), dosellCommonInteractorProvider.get(), rxSchedulersProvider.get(), dosellConfigInteractorProvider.get());
  }

  /**
   * Only stores its arguments, and no provider is read until get() is called.
   */
  public static DosellConfigFragmentModule_ProvidePresenterFactory create(DosellConfigFragmentModule module, Provider<DosellInfoMapper> dosellInfoMapperProvider, Provider<MVPResourceManager> resourceManagerProvider, Provider<DosellWorkflowInteractor> dosellWorkflowInteractorProvider, Provider<DosellCommonInteractor> dosellCommonInteractorProvider, Provider<RxSchedulersAbs> rxSchedulersProvider, Provider<DosellConfigInteractor> dosellConfigInteractorProvider) {
    return new DosellConfigFragmentModule_ProvidePresenterFactory(module, dosellInfoMapperProvider, resourceManagerProvider, dosellWorkflowInteractorProvider, dosellCommonInteractorProvider, rxSchedulersProvider, dosellConfigInteractorProvider);
  }

  /**
   * Accepts ready values instead of providers. get() delegates here, so both paths share the same
   * null check.
   */
  public static DosellConfigFragmentContract.Presenter<DosellConfigFragmentViewState> providePresenter(DosellConfigFragmentModule instance, DosellInfoMapper dosellInfoMapper, MVPResourceManager resourceManager, DosellWorkflowInteractor dosellWorkflowInteractor, DosellCommonInteractor dosellCommonInteractor, RxSchedulersAbs rxSchedulers, DosellConfigInteractor dosellConfigInteractor) {
    // Preconditions.checkNotNull throws NullPointerException with this message when the module
    // method returns null.
    return Preconditions.checkNotNull(instance.providePresenter(dosellInfoMapper, resourceManager, dosellWorkflowInteractor, dosellCommonInteractor, rxSchedulers, dosellConfigInteractor), "Cannot return null from a non-@Nullable @Provides method");
  }
}

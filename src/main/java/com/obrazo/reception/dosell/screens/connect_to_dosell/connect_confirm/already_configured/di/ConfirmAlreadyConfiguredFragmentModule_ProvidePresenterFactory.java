/*
 * Factory that builds the already-configured confirmation presenter on request. The constructor
 * only stores the module and one Provider per collaborator. Each get() call pulls a current value
 * from every provider and hands them to the static providePresenter, so collaborators are resolved
 * when a presenter is requested, not when the factory is made. That static method also turns a
 * null result from the module into an exception.
 */
package com.obrazo.reception.dosell.screens.connect_to_dosell.connect_confirm.already_configured.di;

import com.obrazo.reception.dosell.common_interactor.DosellCommonInteractor;
import com.obrazo.reception.dosell.mappers.DosellInfoMapper;
import com.obrazo.reception.dosell.screens.connect_to_dosell.connect_confirm.already_configured.ConfirmAlreadyConfiguredContract;
import com.obrazo.reception.dosell.screens.connect_to_dosell.connect_confirm.already_configured.ConfirmAlreadyConfiguredViewState;
import com.obrazo.reception.util.RxSchedulersAbs;
import com.strikersoft.mvp_template.MVPResourceManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ConfirmAlreadyConfiguredFragmentModule_ProvidePresenterFactory implements Factory<ConfirmAlreadyConfiguredContract.Presenter<ConfirmAlreadyConfiguredViewState>> {
  private final ConfirmAlreadyConfiguredFragmentModule module;

  private final Provider<DosellInfoMapper> dosellInfoMapperProvider;

  private final Provider<MVPResourceManager> resourceManagerProvider;

  private final Provider<RxSchedulersAbs> rxSchedulersProvider;

  private final Provider<DosellCommonInteractor> dosellCommonInteractorProvider;

  /**
   * Only keeps references; no provider is called here, so building the factory builds none of the
   * collaborators.
   */
  public ConfirmAlreadyConfiguredFragmentModule_ProvidePresenterFactory(ConfirmAlreadyConfiguredFragmentModule module, Provider<DosellInfoMapper> dosellInfoMapperProvider, Provider<MVPResourceManager> resourceManagerProvider, Provider<RxSchedulersAbs> rxSchedulersProvider, Provider<DosellCommonInteractor> dosellCommonInteractorProvider) {
    this.module = module;
    this.dosellInfoMapperProvider = dosellInfoMapperProvider;
    this.resourceManagerProvider = resourceManagerProvider;
    this.rxSchedulersProvider = rxSchedulersProvider;
    this.dosellCommonInteractorProvider = dosellCommonInteractorProvider;
  }

  @Override
  public ConfirmAlreadyConfiguredContract.Presenter<ConfirmAlreadyConfiguredViewState> get() {
    // Arguments follow the module method's order: mapper, resource manager, schedulers,
    // interactor. Because the module creates a new presenter on each call, two get() calls give
    // two distinct presenters.
    return providePresenter(module, dosellInfoMapperProvider.get(), resourceManagerProvider.get(), rxSchedulersProvider.get(), dosellCommonInteractorProvider.get());
  }

  /**
   * Static helper with the same effect as calling the constructor.
   */
  public static ConfirmAlreadyConfiguredFragmentModule_ProvidePresenterFactory create(ConfirmAlreadyConfiguredFragmentModule module, Provider<DosellInfoMapper> dosellInfoMapperProvider, Provider<MVPResourceManager> resourceManagerProvider, Provider<RxSchedulersAbs> rxSchedulersProvider, Provider<DosellCommonInteractor> dosellCommonInteractorProvider) {
    return new ConfirmAlreadyConfiguredFragmentModule_ProvidePresenterFactory(module, dosellInfoMapperProvider, resourceManagerProvider, rxSchedulersProvider, dosellCommonInteractorProvider);
  }

  public static ConfirmAlreadyConfiguredContract.Presenter<ConfirmAlreadyConfiguredViewState> providePresenter(ConfirmAlreadyConfiguredFragmentModule instance, DosellInfoMapper dosellInfoMapper, MVPResourceManager resourceManager, RxSchedulersAbs rxSchedulers, DosellCommonInteractor dosellCommonInteractor) {
    // If the module returns null, Preconditions.checkNotNull throws a NullPointerException
    // carrying this message, so callers never receive a null presenter.
    return Preconditions.checkNotNull(instance.providePresenter(dosellInfoMapper, resourceManager, rxSchedulers, dosellCommonInteractor), "Cannot return null from a non-@Nullable @Provides method");
  }
}

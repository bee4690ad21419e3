/*
 * Dagger factory for the dispenser menu presenter that keeps one provider per dependency and
 * builds a presenter from all of them on each request.
 */
package com.obrazo.reception.dosell.screens.menu.di;

import com.obrazo.reception.dosell.common_interactor.DosellCommonInteractor;
import com.obrazo.reception.dosell.common_interactor.DosellWorkflowInteractor;
import com.obrazo.reception.dosell.mappers.DosellInfoMapper;
import com.obrazo.reception.dosell.screens.menu.DosellMenuContract;
import com.obrazo.reception.dosell.screens.menu.DosellMenuViewState;
import com.obrazo.reception.dosell.screens.menu.interactor.DosellMenuInteractor;
import com.obrazo.reception.util.RxSchedulersAbs;
import com.strikersoft.mvp_template.MVPResourceManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * The factory caches no instance, so every call to get yields a new presenter with its own view
 * state.
 */
public final class DosellMenuActivityModule_ProvidePresenterFactory implements Factory<DosellMenuContract.Presenter<DosellMenuViewState>> {
  private final DosellMenuActivityModule module;

  /**
   * Each provider is held unread until get runs, so dependencies are fetched only when a presenter
   * is actually built.
   */
  private final Provider<MVPResourceManager> resourceManagerProvider;

  private final Provider<DosellInfoMapper> dosellInfoMapperProvider;

  private final Provider<RxSchedulersAbs> rxSchedulersProvider;

  private final Provider<DosellCommonInteractor> dosellCommonInteractorProvider;

  private final Provider<DosellWorkflowInteractor> dosellWorkflowInteractorProvider;

  /**
   * Its provider builds the interactor through the interactor factory, so one presenter request
   * also builds a new interactor.
   */
  private final Provider<DosellMenuInteractor> dosellMenuInteractorProvider;

  public DosellMenuActivityModule_ProvidePresenterFactory(DosellMenuActivityModule module, Provider<MVPResourceManager> resourceManagerProvider, Provider<DosellInfoMapper> dosellInfoMapperProvider, Provider<RxSchedulersAbs> rxSchedulersProvider, Provider<DosellCommonInteractor> dosellCommonInteractorProvider, Provider<DosellWorkflowInteractor> dosellWorkflowInteractorProvider, Provider<DosellMenuInteractor> dosellMenuInteractorProvider) {
    this.module = module;
    this.resourceManagerProvider = resourceManagerProvider;
    this.dosellInfoMapperProvider = dosellInfoMapperProvider;
    this.rxSchedulersProvider = rxSchedulersProvider;
    this.dosellCommonInteractorProvider = dosellCommonInteractorProvider;
    this.dosellWorkflowInteractorProvider = dosellWorkflowInteractorProvider;
    this.dosellMenuInteractorProvider = dosellMenuInteractorProvider;
  }

  @Override
  public DosellMenuContract.Presenter<DosellMenuViewState> get() {
    // Pulls all six dependencies in the module method's parameter order and delegates; if any
    // provider fails, no presenter is built.
    return providePresenter(module, resourceManagerProvider.get(), dosellInfoMapperProvider.get(), rxSchedulersProvider.get(), dosellCommonInteractorProvider.get(), dosellWorkflowInteractorProvider.get(), dosellMenuInteractorProvider.get());
  }

  /**
   * Static creation path with the same arguments as the constructor, returning a new factory.
   */
  public static DosellMenuActivityModule_ProvidePresenterFactory create(DosellMenuActivityModule module, Provider<MVPResourceManager> resourceManagerProvider, Provider<DosellInfoMapper> dosellInfoMapperProvider, Provider<RxSchedulersAbs> rxSchedulersProvider, Provider<DosellCommonInteractor> dosellCommonInteractorProvider, Provider<DosellWorkflowInteractor> dosellWorkflowInteractorProvider, Provider<DosellMenuInteractor> dosellMenuInteractorProvider) {
    return new DosellMenuActivityModule_ProvidePresenterFactory(module, resourceManagerProvider, dosellInfoMapperProvider, rxSchedulersProvider, dosellCommonInteractorProvider, dosellWorkflowInteractorProvider, dosellMenuInteractorProvider);
  }

  /**
   * Usable without a factory instance; the arguments pass straight to the module, and checkNotNull
   * fails with the given message if the module returns null.
   */
  public static DosellMenuContract.Presenter<DosellMenuViewState> providePresenter(DosellMenuActivityModule instance, MVPResourceManager resourceManager, DosellInfoMapper dosellInfoMapper, RxSchedulersAbs rxSchedulers, DosellCommonInteractor dosellCommonInteractor, DosellWorkflowInteractor dosellWorkflowInteractor, DosellMenuInteractor dosellMenuInteractor) {
    return Preconditions.checkNotNull(instance.providePresenter(resourceManager, dosellInfoMapper, rxSchedulers, dosellCommonInteractor, dosellWorkflowInteractor, dosellMenuInteractor), "Cannot return null from a non-@Nullable @Provides method");
  }
}

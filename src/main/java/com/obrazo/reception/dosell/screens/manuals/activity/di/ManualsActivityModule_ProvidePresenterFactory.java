/*
 * Dagger factory for the manuals presenter that holds one provider per dependency and builds a
 * presenter from them on each request.
 */
package com.obrazo.reception.dosell.screens.manuals.activity.di;

import com.obrazo.reception.dosell.common_interactor.DosellCommonInteractor;
import com.obrazo.reception.dosell.screens.manuals.activity.ManualsContract;
import com.obrazo.reception.dosell.screens.manuals.activity.ManualsViewState;
import com.obrazo.reception.util.RxSchedulersAbs;
import com.strikersoft.mvp_template.MVPResourceManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * No instance is kept between calls, so each request yields a new presenter.
 */
public final class ManualsActivityModule_ProvidePresenterFactory implements Factory<ManualsContract.Presenter<ManualsViewState>> {
  private final ManualsActivityModule module;

  /**
   * Providers rather than instances are stored, so dependencies are fetched only when get runs.
   */
  private final Provider<MVPResourceManager> resourceManagerProvider;

  private final Provider<DosellCommonInteractor> dosellCommonInteractorProvider;

  private final Provider<RxSchedulersAbs> rxSchedulersProvider;

  public ManualsActivityModule_ProvidePresenterFactory(ManualsActivityModule module, Provider<MVPResourceManager> resourceManagerProvider, Provider<DosellCommonInteractor> dosellCommonInteractorProvider, Provider<RxSchedulersAbs> rxSchedulersProvider) {
    this.module = module;
    this.resourceManagerProvider = resourceManagerProvider;
    this.dosellCommonInteractorProvider = dosellCommonInteractorProvider;
    this.rxSchedulersProvider = rxSchedulersProvider;
  }

  @Override
  public ManualsContract.Presenter<ManualsViewState> get() {
    // Pulls each dependency from its provider in the module method's parameter order and then
    // delegates to the static method.
    return providePresenter(module, resourceManagerProvider.get(), dosellCommonInteractorProvider.get(), rxSchedulersProvider.get());
  }

  /**
   * Static creation path that takes the same arguments as the constructor and returns a new
   * factory.
   */
  public static ManualsActivityModule_ProvidePresenterFactory create(ManualsActivityModule module, Provider<MVPResourceManager> resourceManagerProvider, Provider<DosellCommonInteractor> dosellCommonInteractorProvider, Provider<RxSchedulersAbs> rxSchedulersProvider) {
    return new ManualsActivityModule_ProvidePresenterFactory(module, resourceManagerProvider, dosellCommonInteractorProvider, rxSchedulersProvider);
  }

  /**
   * Usable without a factory instance; checkNotNull fails with the given message if the module
   * returns null.
   */
  public static ManualsContract.Presenter<ManualsViewState> providePresenter(ManualsActivityModule instance, MVPResourceManager resourceManager, DosellCommonInteractor dosellCommonInteractor, RxSchedulersAbs rxSchedulers) {
    return Preconditions.checkNotNull(instance.providePresenter(resourceManager, dosellCommonInteractor, rxSchedulers), "Cannot return null from a non-@Nullable @Provides method");
  }
}

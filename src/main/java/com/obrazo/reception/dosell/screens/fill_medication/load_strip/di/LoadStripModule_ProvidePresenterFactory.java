/*
 * Supplies the load-strip screen's presenter to Dagger by resolving six dependencies and passing
 * them to LoadStripModule.providePresenter. The factory keeps the module and providers it was
 * built with. get resolves each provider on every call, in the order the module method takes them,
 * then calls the static providePresenter, which rejects a null presenter. create is a static
 * shortcut for the constructor, so callers can build the factory without calling new.
 */
package com.obrazo.reception.dosell.screens.fill_medication.load_strip.di;

import com.obrazo.reception.dosell.common_interactor.DosellCommonInteractor;
import com.obrazo.reception.dosell.common_interactor.DosellWorkflowInteractor;
import com.obrazo.reception.dosell.mappers.DosellInfoMapper;
import com.obrazo.reception.dosell.screens.fill_medication.load_strip.LoadStripContract;
import com.obrazo.reception.dosell.screens.fill_medication.load_strip.LoadStripViewState;
import com.obrazo.reception.dosell.screens.fill_medication.load_strip.interactor.LoadStripInteractor;
import com.obrazo.reception.util.RxSchedulersAbs;
import com.strikersoft.mvp_template.MVPResourceManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class LoadStripModule_ProvidePresenterFactory implements Factory<LoadStripContract.Presenter<LoadStripViewState>> {
  private final LoadStripModule module;

  /**
   * Each provider is asked for its value only inside get, so no dependency is resolved until a
   * presenter is requested.
   */
  private final Provider<MVPResourceManager> resourceManagerProvider;

  private final Provider<RxSchedulersAbs> rxSchedulersProvider;

  private final Provider<DosellWorkflowInteractor> dosellWorkflowInteractorProvider;

  private final Provider<DosellCommonInteractor> dosellCommonInteractorProvider;

  private final Provider<LoadStripInteractor> interactorProvider;

  private final Provider<DosellInfoMapper> dosellInfoMapperProvider;

  /**
   * Only stores the module and providers without calling them, so building the factory resolves
   * nothing.
   */
  public LoadStripModule_ProvidePresenterFactory(LoadStripModule module,
      Provider<MVPResourceManager> resourceManagerProvider,
      Provider<RxSchedulersAbs> rxSchedulersProvider,
      Provider<DosellWorkflowInteractor> dosellWorkflowInteractorProvider,
      Provider<DosellCommonInteractor> dosellCommonInteractorProvider,
      Provider<LoadStripInteractor> interactorProvider,
      Provider<DosellInfoMapper> dosellInfoMapperProvider) {
    this.module = module;
    this.resourceManagerProvider = resourceManagerProvider;
    this.rxSchedulersProvider = rxSchedulersProvider;
    this.dosellWorkflowInteractorProvider = dosellWorkflowInteractorProvider;
    this.dosellCommonInteractorProvider = dosellCommonInteractorProvider;
    this.interactorProvider = interactorProvider;
    this.dosellInfoMapperProvider = dosellInfoMapperProvider;
  }

  @Override
  public LoadStripContract.Presenter<LoadStripViewState> get() {
    // Arguments follow providePresenter's parameter order: resource manager, schedulers, workflow
    // interactor, common interactor, screen interactor, then mapper. Every provider is queried
    // again on each call, so whether values are shared depends on how each provider is bound.
    return providePresenter(module, resourceManagerProvider.get(), rxSchedulersProvider.get(), dosellWorkflowInteractorProvider.get(), dosellCommonInteractorProvider.get(), interactorProvider.get(), dosellInfoMapperProvider.get());
  }

  public static LoadStripModule_ProvidePresenterFactory create(LoadStripModule module,
      Provider<MVPResourceManager> resourceManagerProvider,
      Provider<RxSchedulersAbs> rxSchedulersProvider,
      Provider<DosellWorkflowInteractor> dosellWorkflowInteractorProvider,
      Provider<DosellCommonInteractor> dosellCommonInteractorProvider,
      Provider<LoadStripInteractor> interactorProvider,
      Provider<DosellInfoMapper> dosellInfoMapperProvider) {
    return new LoadStripModule_ProvidePresenterFactory(module, resourceManagerProvider, rxSchedulersProvider, dosellWorkflowInteractorProvider, dosellCommonInteractorProvider, interactorProvider, dosellInfoMapperProvider);
  }

  /**
   * Static entry point used by get and by any caller holding already-resolved values. A null from
   * the module becomes a NullPointerException with the message below instead of reaching the field
   * being injected.
   */
  public static LoadStripContract.Presenter<LoadStripViewState> providePresenter(LoadStripModule instance,
      MVPResourceManager resourceManager, RxSchedulersAbs rxSchedulers,
      DosellWorkflowInteractor dosellWorkflowInteractor,
      DosellCommonInteractor dosellCommonInteractor, LoadStripInteractor interactor,
      DosellInfoMapper dosellInfoMapper) {
    return Preconditions.checkNotNull(instance.providePresenter(resourceManager, rxSchedulers, dosellWorkflowInteractor, dosellCommonInteractor, interactor, dosellInfoMapper), "Cannot return null from a non-@Nullable @Provides method");
  }
}

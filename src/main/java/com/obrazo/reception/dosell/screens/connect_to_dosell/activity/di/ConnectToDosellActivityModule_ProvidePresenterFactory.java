/*
 * Creates the connect-to-Dosell activity's presenter for Dagger. Each get() resolves the resource
 * manager, the schedulers and two interactors from their providers and forwards them, with the
 * stored module, to the module's providePresenter. A null result fails instead of being returned.
 * create and the static providePresenter mirror the constructor and get() for callers that already
 * hold a module or resolved arguments.
 */
package com.obrazo.reception.dosell.screens.connect_to_dosell.activity.di;

import com.obrazo.reception.dosell.common_interactor.DosellCommonInteractor;
import com.obrazo.reception.dosell.common_interactor.DosellWorkflowInteractor;
import com.obrazo.reception.dosell.screens.connect_to_dosell.activity.ConnectToDosellContract;
import com.obrazo.reception.dosell.screens.connect_to_dosell.activity.ConnectToDosellViewState;
import com.obrazo.reception.util.RxSchedulersAbs;
import com.strikersoft.mvp_template.MVPResourceManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ConnectToDosellActivityModule_ProvidePresenterFactory implements Factory<ConnectToDosellContract.Presenter<ConnectToDosellViewState>> {
  private final ConnectToDosellActivityModule module;

  private final Provider<MVPResourceManager> resourceManagerProvider;

  private final Provider<RxSchedulersAbs> rxSchedulersProvider;

  /**
   * The common and workflow interactor types are the same ones the initial configuration presenter
   * factory consumes.
   */
  private final Provider<DosellCommonInteractor> dosellCommonInteractorProvider;

  private final Provider<DosellWorkflowInteractor> dosellWorkflowInteractorProvider;

  public ConnectToDosellActivityModule_ProvidePresenterFactory(
      ConnectToDosellActivityModule module,
      Provider<MVPResourceManager> resourceManagerProvider,
      Provider<RxSchedulersAbs> rxSchedulersProvider,
      Provider<DosellCommonInteractor> dosellCommonInteractorProvider,
      Provider<DosellWorkflowInteractor> dosellWorkflowInteractorProvider) {
    this.module = module;
    this.resourceManagerProvider = resourceManagerProvider;
    this.rxSchedulersProvider = rxSchedulersProvider;
    this.dosellCommonInteractorProvider = dosellCommonInteractorProvider;
    this.dosellWorkflowInteractorProvider = dosellWorkflowInteractorProvider;
  }

  @Override
  public ConnectToDosellContract.Presenter<ConnectToDosellViewState> get() {
    // The providers are read fresh on every call. Here the common interactor is passed before the
    // workflow interactor, the reverse of the initial configuration presenter factory, so take
    // care if arguments are reordered.
    return providePresenter(module, resourceManagerProvider.get(), rxSchedulersProvider.get(), dosellCommonInteractorProvider.get(), dosellWorkflowInteractorProvider.get());
  }

  public static ConnectToDosellActivityModule_ProvidePresenterFactory create(
      ConnectToDosellActivityModule module,
      Provider<MVPResourceManager> resourceManagerProvider,
      Provider<RxSchedulersAbs> rxSchedulersProvider,
      Provider<DosellCommonInteractor> dosellCommonInteractorProvider,
      Provider<DosellWorkflowInteractor> dosellWorkflowInteractorProvider) {
    // No provider is touched at creation; resolution waits until get() is called.
    return new ConnectToDosellActivityModule_ProvidePresenterFactory(module, resourceManagerProvider, rxSchedulersProvider, dosellCommonInteractorProvider, dosellWorkflowInteractorProvider);
  }

  public static ConnectToDosellContract.Presenter<ConnectToDosellViewState> providePresenter(
      ConnectToDosellActivityModule instance, MVPResourceManager resourceManager,
      RxSchedulersAbs rxSchedulersAbs, DosellCommonInteractor dosellCommonInteractor,
      DosellWorkflowInteractor dosellWorkflowInteractor) {
    // Throws a NullPointerException with this message when the module yields null, so get() never
    // returns null.
    return Preconditions.checkNotNull(
        instance.providePresenter(resourceManager, rxSchedulersAbs, dosellCommonInteractor, dosellWorkflowInteractor),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}

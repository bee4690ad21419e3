/*
 * Supplies the connect screen's presenter to Dagger, with its view-state type fixed to
 * ConnectFragmentViewState. Each get() resolves five dependencies from their providers: the info
 * mapper, the resource manager, the schedulers, the shared Dosell interactor and the connect
 * interactor. It then hands them to ConnectFragmentModule.providePresenter. The interactor
 * provider is typically backed by ConnectFragmentModule_ProvideInteractorFactory, so each
 * presenter request also builds an interactor through that factory's get(). The static helpers
 * mirror the constructor and the get() logic so that a caller can use them without an instance.
 */
package com.obrazo.reception.dosell.screens.connect_to_dosell.connect.di;

import com.obrazo.reception.dosell.common_interactor.DosellCommonInteractor;
import com.obrazo.reception.dosell.mappers.DosellInfoMapper;
import com.obrazo.reception.dosell.screens.connect_to_dosell.connect.ConnectFragmentContract;
import com.obrazo.reception.dosell.screens.connect_to_dosell.connect.ConnectFragmentViewState;
import com.obrazo.reception.dosell.screens.connect_to_dosell.connect.interactor.ConnectToDosellInteractor;
import com.obrazo.reception.util.RxSchedulersAbs;
import com.strikersoft.mvp_template.MVPResourceManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ConnectFragmentModule_ProvidePresenterFactory
      implements Factory<ConnectFragmentContract.Presenter<ConnectFragmentViewState>> {
  private final ConnectFragmentModule module;

  private final Provider<DosellInfoMapper> dosellInfoMapperProvider;

  private final Provider<MVPResourceManager> resourceManagerProvider;

  private final Provider<RxSchedulersAbs> rxSchedulerProvider;

  private final Provider<DosellCommonInteractor> dosellCommonInteractorProvider;

  private final Provider<ConnectToDosellInteractor> interactorProvider;

  public ConnectFragmentModule_ProvidePresenterFactory(ConnectFragmentModule module,
      Provider<DosellInfoMapper> dosellInfoMapperProvider,
      Provider<MVPResourceManager> resourceManagerProvider,
      Provider<RxSchedulersAbs> rxSchedulerProvider,
      Provider<DosellCommonInteractor> dosellCommonInteractorProvider,
      Provider<ConnectToDosellInteractor> interactorProvider) {
    this.module = module;
    this.dosellInfoMapperProvider = dosellInfoMapperProvider;
    this.resourceManagerProvider = resourceManagerProvider;
    this.rxSchedulerProvider = rxSchedulerProvider;
    this.dosellCommonInteractorProvider = dosellCommonInteractorProvider;
    this.interactorProvider = interactorProvider;
  }

  @Override
  public ConnectFragmentContract.Presenter<ConnectFragmentViewState> get() {
    // Provider values are resolved in argument order on every call, so the presenter receives
    // whatever instances the providers return at that moment.
    return providePresenter(module, dosellInfoMapperProvider.get(), resourceManagerProvider.get(), rxSchedulerProvider.get(), dosellCommonInteractorProvider.get(), interactorProvider.get());
  }

  public static ConnectFragmentModule_ProvidePresenterFactory create(ConnectFragmentModule module,
      Provider<DosellInfoMapper> dosellInfoMapperProvider,
      Provider<MVPResourceManager> resourceManagerProvider,
      Provider<RxSchedulersAbs> rxSchedulerProvider,
      Provider<DosellCommonInteractor> dosellCommonInteractorProvider,
      Provider<ConnectToDosellInteractor> interactorProvider) {
    return new ConnectFragmentModule_ProvidePresenterFactory(module, dosellInfoMapperProvider, resourceManagerProvider, rxSchedulerProvider, dosellCommonInteractorProvider, interactorProvider);
  }

  /**
   * The arguments reach the module in this order, which differs from the order of the presenter
   * constructor; the module method is responsible for mapping them.
   */
  public static ConnectFragmentContract.Presenter<ConnectFragmentViewState> providePresenter(
      ConnectFragmentModule instance, DosellInfoMapper dosellInfoMapper,
      MVPResourceManager resourceManager, RxSchedulersAbs rxSchedulers,
      DosellCommonInteractor dosellCommonInteractor, ConnectToDosellInteractor interactor) {
    // A null presenter from the module fails here with a NullPointerException instead of reaching
    // the fragment.
    return Preconditions.checkNotNull(instance.providePresenter(dosellInfoMapper, resourceManager, rxSchedulers, dosellCommonInteractor, interactor), "Cannot return null from a non-@Nullable @Provides method");
  }
}

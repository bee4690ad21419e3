/*
 * Builds the operation-picker presenter for Dagger from FMSelectOperationModule and two providers.
 * The constructor only stores them. Each get call resolves the schedulers and interactor
 * providers, then hands them to the static providePresenter, which calls the module and rejects a
 * null result with a NullPointerException. Because the module method is unscoped and creates its
 * own view state, each get yields a separate presenter with separate state.
 */
package com.obrazo.reception.dosell.screens.fill_medication.select_operation.di;

import com.obrazo.reception.dosell.screens.fill_medication.select_operation.FMSelectOperationContract;
import com.obrazo.reception.dosell.screens.fill_medication.select_operation.FMSelectOperationViewState;
import com.obrazo.reception.dosell.screens.fill_medication.select_operation.interactor.FMSelectOperationInteractor;
import com.obrazo.reception.util.RxSchedulersAbs;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class FMSelectOperationModule_ProvidePresenterFactory implements Factory<FMSelectOperationContract.Presenter<FMSelectOperationViewState>> {
  private final FMSelectOperationModule module;

  private final Provider<RxSchedulersAbs> rxSchedulersProvider;

  private final Provider<FMSelectOperationInteractor> interactorProvider;

  public FMSelectOperationModule_ProvidePresenterFactory(FMSelectOperationModule module,
      Provider<RxSchedulersAbs> rxSchedulersProvider,
      Provider<FMSelectOperationInteractor> interactorProvider) {
    this.module = module;
    this.rxSchedulersProvider = rxSchedulersProvider;
    this.interactorProvider = interactorProvider;
  }

  @Override
  public FMSelectOperationContract.Presenter<FMSelectOperationViewState> get() {
    // Providers are resolved on every call, in the order the module method expects: schedulers
    // first, then the interactor.
    return providePresenter(module, rxSchedulersProvider.get(), interactorProvider.get());
  }

  public static FMSelectOperationModule_ProvidePresenterFactory create(
      FMSelectOperationModule module, Provider<RxSchedulersAbs> rxSchedulersProvider,
      Provider<FMSelectOperationInteractor> interactorProvider) {
    return new FMSelectOperationModule_ProvidePresenterFactory(module, rxSchedulersProvider, interactorProvider);
  }

  /**
   * Static so that callers with already-resolved dependencies can skip the providers. The null
   * check raises a bad binding here, before it reaches the injected field.
   */
  public static FMSelectOperationContract.Presenter<FMSelectOperationViewState> providePresenter(
      FMSelectOperationModule instance, RxSchedulersAbs rxSchedulers,
      FMSelectOperationInteractor interactor) {
    return Preconditions.checkNotNull(instance.providePresenter(rxSchedulers, interactor), "Cannot return null from a non-@Nullable @Provides method");
  }
}

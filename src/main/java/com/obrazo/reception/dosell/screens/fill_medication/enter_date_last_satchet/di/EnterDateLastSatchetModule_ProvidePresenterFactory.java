/*
 * Implements Dagger's Factory for the last-sachet-date presenter. It keeps the module and one
 * Provider for each of the four dependencies, resolves them all on every get, and delegates to the
 * module's providePresenter. The static providePresenter takes values that are already resolved,
 * and both routes reject a null result.
 */
package com.obrazo.reception.dosell.screens.fill_medication.enter_date_last_satchet.di;

import com.obrazo.reception.dosell.mappers.DosellInfoMapper;
import com.obrazo.reception.dosell.screens.fill_medication.enter_date_last_satchet.EnterDateLastSatchetContract;
import com.obrazo.reception.dosell.screens.fill_medication.enter_date_last_satchet.EnterDateLastSatchetViewState;
import com.obrazo.reception.dosell.screens.fill_medication.enter_date_last_satchet.interactor.EnterDateLastSatchetInteractor;
import com.obrazo.reception.util.RxSchedulersAbs;
import com.strikersoft.mvp_template.MVPResourceManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class EnterDateLastSatchetModule_ProvidePresenterFactory implements Factory<EnterDateLastSatchetContract.Presenter<EnterDateLastSatchetViewState>> {
  /**
   * The module whose providePresenter performs the construction.
   */
  private final EnterDateLastSatchetModule module;

  private final Provider<MVPResourceManager> resourceManagerProvider;

  /**
   * Supplies the mapper the presenter uses to format a rejected date.
   */
  private final Provider<DosellInfoMapper> dosellInfoMapperProvider;

  private final Provider<RxSchedulersAbs> rxSchedulersProvider;

  /**
   * Like the other Providers, this is stored unresolved and asked for a value only inside get.
   */
  private final Provider<EnterDateLastSatchetInteractor> enterDateLastSatchetInteractorProvider;

  /**
   * Keeps the arguments as given without invoking any Provider.
   */
  public EnterDateLastSatchetModule_ProvidePresenterFactory(EnterDateLastSatchetModule module, Provider<MVPResourceManager> resourceManagerProvider, Provider<DosellInfoMapper> dosellInfoMapperProvider, Provider<RxSchedulersAbs> rxSchedulersProvider, Provider<EnterDateLastSatchetInteractor> enterDateLastSatchetInteractorProvider) {
    this.module = module;
    this.resourceManagerProvider = resourceManagerProvider;
    this.dosellInfoMapperProvider = dosellInfoMapperProvider;
    this.rxSchedulersProvider = rxSchedulersProvider;
    this.enterDateLastSatchetInteractorProvider = enterDateLastSatchetInteractorProvider;
  }

  @Override
  public EnterDateLastSatchetContract.Presenter<EnterDateLastSatchetViewState> get() {
    // Resolves all four Providers in the module method's parameter order and returns a new
    // presenter each time.
    return providePresenter(module, resourceManagerProvider.get(), dosellInfoMapperProvider.get(), rxSchedulersProvider.get(), enterDateLastSatchetInteractorProvider.get());
  }

  /**
   * Static creation equivalent to calling the constructor.
   */
  public static EnterDateLastSatchetModule_ProvidePresenterFactory create(EnterDateLastSatchetModule module, Provider<MVPResourceManager> resourceManagerProvider, Provider<DosellInfoMapper> dosellInfoMapperProvider, Provider<RxSchedulersAbs> rxSchedulersProvider, Provider<EnterDateLastSatchetInteractor> enterDateLastSatchetInteractorProvider) {
    return new EnterDateLastSatchetModule_ProvidePresenterFactory(module, resourceManagerProvider, dosellInfoMapperProvider, rxSchedulersProvider, enterDateLastSatchetInteractorProvider);
  }

  /**
   * Builds the presenter from ready values without a factory instance.
   */
  public static EnterDateLastSatchetContract.Presenter<EnterDateLastSatchetViewState> providePresenter(EnterDateLastSatchetModule instance, MVPResourceManager resourceManager, DosellInfoMapper dosellInfoMapper, RxSchedulersAbs rxSchedulers, EnterDateLastSatchetInteractor enterDateLastSatchetInteractor) {
    // checkNotNull throws a NullPointerException carrying this message if the module returns null.
    return Preconditions.checkNotNull(instance.providePresenter(resourceManager, dosellInfoMapper, rxSchedulers, enterDateLastSatchetInteractor), "Cannot return null from a non-@Nullable @Provides method");
  }
}

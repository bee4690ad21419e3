/*
 * Dagger factory that builds the premium presenter from seven dependency providers. get() resolves
 * every provider once and hands the values, in the module method's parameter order, to
 * providePresenter, so the LogoutHelper and interactor factories also build new objects for each
 * presenter. create() only stores the module and providers; nothing is resolved until get() runs.
 * The static providePresenter performs the build step from plain values and rejects a null
 * presenter with a NullPointerException.
 */
package com.obrazo.reception.dosell.screens.premium.di;

import com.obrazo.reception.core.Bus;
import com.obrazo.reception.dosell.screens.premium.DosellPremiumContract;
import com.obrazo.reception.dosell.screens.premium.DosellPremiumViewState;
import com.obrazo.reception.dosell.screens.premium.LogoutHelper;
import com.obrazo.reception.dosell.screens.premium.interactor.DosellPremiumInteractor;
import com.obrazo.reception.storage.UserSettings;
import com.obrazo.reception.util.RxSchedulersAbs;
import com.strikersoft.mvp_template.MVPResourceManager;
import commandexecutorservice.ServiceHelper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DosellPremiumActivityModule_ProvidePresenterFactory implements Factory<DosellPremiumContract.Presenter<DosellPremiumViewState>> {
  /**
   * The module whose providePresenter method constructs the presenter and its new view state.
   */
  private final DosellPremiumActivityModule module;

  /**
   * One provider per presenter dependency, in the order of the module method's parameters.
   */
  private final Provider<Bus> busProvider;

  private final Provider<ServiceHelper> serviceHelperProvider;

  private final Provider<UserSettings> userSettingsProvider;

  private final Provider<LogoutHelper> logoutHelperProvider;

  private final Provider<MVPResourceManager> resourceManagerProvider;

  private final Provider<RxSchedulersAbs> rxSchedulersProvider;

  /**
   * Feeds the interactor argument; each get() on the presenter factory asks it for an interactor
   * again.
   */
  private final Provider<DosellPremiumInteractor> dosellPremiumInteractorProvider;

  /**
   * Holds the providers without calling them, so building the factory has no cost and no side
   * effects.
   */
  public DosellPremiumActivityModule_ProvidePresenterFactory(DosellPremiumActivityModule module, Provider<Bus> busProvider, Provider<ServiceHelper> serviceHelperProvider, Provider<UserSettings> userSettingsProvider, Provider<LogoutHelper> logoutHelperProvider, Provider<MVPResourceManager> resourceManagerProvider, Provider<RxSchedulersAbs> rxSchedulersProvider, Provider<DosellPremiumInteractor> dosellPremiumInteractorProvider) {
    this.module = module;
    this.busProvider = busProvider;
    this.serviceHelperProvider = serviceHelperProvider;
    this.userSettingsProvider = userSettingsProvider;
    this.logoutHelperProvider = logoutHelperProvider;
    this.resourceManagerProvider = resourceManagerProvider;
    this.rxSchedulersProvider = rxSchedulersProvider;
    this.dosellPremiumInteractorProvider = dosellPremiumInteractorProvider;
  }

  @Override
  public DosellPremiumContract.Presenter<DosellPremiumViewState> get() {
    // Calling get() on every provider here means each presenter built by this factory gets the
    // dependencies as they are at that moment, not the ones from a previous call.
    return providePresenter(module, busProvider.get(), serviceHelperProvider.get(), userSettingsProvider.get(), logoutHelperProvider.get(), resourceManagerProvider.get(), rxSchedulersProvider.get(), dosellPremiumInteractorProvider.get());
  }

  public static DosellPremiumActivityModule_ProvidePresenterFactory create(DosellPremiumActivityModule module, Provider<Bus> busProvider, Provider<ServiceHelper> serviceHelperProvider, Provider<UserSettings> userSettingsProvider, Provider<LogoutHelper> logoutHelperProvider, Provider<MVPResourceManager> resourceManagerProvider, Provider<RxSchedulersAbs> rxSchedulersProvider, Provider<DosellPremiumInteractor> dosellPremiumInteractorProvider) {
    // Same as the constructor; returns a factory ready to be called through get().
    return new DosellPremiumActivityModule_ProvidePresenterFactory(module, busProvider, serviceHelperProvider, userSettingsProvider, logoutHelperProvider, resourceManagerProvider, rxSchedulersProvider, dosellPremiumInteractorProvider);
  }

  public static DosellPremiumContract.Presenter<DosellPremiumViewState> providePresenter(DosellPremiumActivityModule instance, Bus bus, ServiceHelper serviceHelper, UserSettings userSettings, LogoutHelper logoutHelper, MVPResourceManager resourceManager, RxSchedulersAbs rxSchedulers, DosellPremiumInteractor dosellPremiumInteractor) {
    // Delegates to the module and throws a NullPointerException with this message if it returns
    // null.
    return Preconditions.checkNotNull(instance.providePresenter(bus, serviceHelper, userSettings, logoutHelper, resourceManager, rxSchedulers, dosellPremiumInteractor), "Cannot return null from a non-@Nullable @Provides method");
  }
}

/*
 * Dagger factory that builds the configuration presenter on demand. It holds the module and one
 * provider per dependency. Each get() pulls a value from all four providers and passes them to the
 * module's providePresenter. A null result is rejected with a NullPointerException carrying a
 * fixed message, so callers of get() never receive null.
 */
package com.obrazo.reception.dosell.screens.configure_dosell.activity.di;

import com.obrazo.reception.dosell.common_interactor.DosellCommonInteractor;
import com.obrazo.reception.dosell.common_interactor.DosellWorkflowInteractor;
import com.obrazo.reception.dosell.screens.configure_dosell.activity.ConfigDosellContract;
import com.obrazo.reception.dosell.screens.configure_dosell.activity.ConfigDosellViewState;
import com.obrazo.reception.util.RxSchedulersAbs;
import com.strikersoft.mvp_template.MVPResourceManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Implements Factory, so the component can call get() wherever a presenter is needed.
 */
public final class ConfigDosellActivityModule_ProvidePresenterFactory implements Factory<ConfigDosellContract.Presenter<ConfigDosellViewState>> {
  private final ConfigDosellActivityModule module;

  private final Provider<MVPResourceManager> resourceManagerProvider;

  private final Provider<RxSchedulersAbs> rxSchedulersProvider;

  private final Provider<DosellCommonInteractor> dosellCommonInteractorProvider;

  private final Provider<DosellWorkflowInteractor> dosellWorkflowInteractorProvider;

  public ConfigDosellActivityModule_ProvidePresenterFactory(ConfigDosellActivityModule module, Provider<MVPResourceManager> resourceManagerProvider, Provider<RxSchedulersAbs> rxSchedulersProvider, Provider<DosellCommonInteractor> dosellCommonInteractorProvider, Provider<DosellWorkflowInteractor> dosellWorkflowInteractorProvider) {
    this.module = module;
    this.resourceManagerProvider = resourceManagerProvider;
    this.rxSchedulersProvider = rxSchedulersProvider;
    this.dosellCommonInteractorProvider = dosellCommonInteractorProvider;
    this.dosellWorkflowInteractorProvider = dosellWorkflowInteractorProvider;
  }

  @Override
  public ConfigDosellContract.Presenter<ConfigDosellViewState> get() {
    // Each call reads all four providers afresh and calls the module, and the module builds a new
    // presenter every time. The arguments follow the module method's parameter order.
    return providePresenter(module, resourceManagerProvider.get(), rxSchedulersProvider.get(), dosellCommonInteractorProvider.get(), dosellWorkflowInteractorProvider.get());
  }

  /**
   * Only stores its arguments. No provider is read and no presenter is built until get() is
   * called.
   */
  public static ConfigDosellActivityModule_ProvidePresenterFactory create(ConfigDosellActivityModule module, Provider<MVPResourceManager> resourceManagerProvider, Provider<RxSchedulersAbs> rxSchedulersProvider, Provider<DosellCommonInteractor> dosellCommonInteractorProvider, Provider<DosellWorkflowInteractor> dosellWorkflowInteractorProvider) {
    return new ConfigDosellActivityModule_ProvidePresenterFactory(module, resourceManagerProvider, rxSchedulersProvider, dosellCommonInteractorProvider, dosellWorkflowInteractorProvider);
  }

  /**
   * Accepts ready values instead of providers. get() delegates here, so both paths share the same
   * null check.
   */
  public static ConfigDosellContract.Presenter<ConfigDosellViewState> providePresenter(ConfigDosellActivityModule instance, MVPResourceManager resourceManager, RxSchedulersAbs rxSchedulers, DosellCommonInteractor dosellCommonInteractor, DosellWorkflowInteractor dosellWorkflowInteractor) {
    // Preconditions.checkNotNull throws NullPointerException with this message when the module
    // method returns null.
    return Preconditions.checkNotNull(instance.providePresenter(resourceManager, rxSchedulers, dosellCommonInteractor, dosellWorkflowInteractor), "Cannot return null from a non-@Nullable @Provides method");
  }
}

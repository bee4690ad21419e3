/*
 * Supplies ConnectToDosellInteractor instances to Dagger. Each get() takes a DosellManager, a
 * DosellCommonInteractor and a DosellWorkflowInteractor from its providers and passes them to
 * ConnectFragmentModule.provideInteractor. The static create and provideInteractor methods let a
 * caller build the factory, or call the module method directly, without a constructor call.
 */
package com.obrazo.reception.dosell.screens.connect_to_dosell.connect.di;

import com.obrazo.reception.dosell.common_interactor.DosellCommonInteractor;
import com.obrazo.reception.dosell.common_interactor.DosellWorkflowInteractor;
import com.obrazo.reception.dosell.repository.bluetooth.DosellManager;
import com.obrazo.reception.dosell.screens.connect_to_dosell.connect.interactor.ConnectToDosellInteractor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ConnectFragmentModule_ProvideInteractorFactory
      implements Factory<ConnectToDosellInteractor> {
  private final ConnectFragmentModule module;

  private final Provider<DosellManager> dosellManagerProvider;

  private final Provider<DosellCommonInteractor> dosellCommonInteractorProvider;

  private final Provider<DosellWorkflowInteractor> dosellWorkflowInteractorProvider;

  public ConnectFragmentModule_ProvideInteractorFactory(ConnectFragmentModule module,
      Provider<DosellManager> dosellManagerProvider,
      Provider<DosellCommonInteractor> dosellCommonInteractorProvider,
      Provider<DosellWorkflowInteractor> dosellWorkflowInteractorProvider) {
    this.module = module;
    this.dosellManagerProvider = dosellManagerProvider;
    this.dosellCommonInteractorProvider = dosellCommonInteractorProvider;
    this.dosellWorkflowInteractorProvider = dosellWorkflowInteractorProvider;
  }

  @Override
  public ConnectToDosellInteractor get() {
    // Every get() asks each of the three providers for a value; whether those values are new or
    // shared depends on how the providers are scoped.
    return provideInteractor(module, dosellManagerProvider.get(), dosellCommonInteractorProvider.get(), dosellWorkflowInteractorProvider.get());
  }

  public static ConnectFragmentModule_ProvideInteractorFactory create(
      ConnectFragmentModule module, Provider<DosellManager> dosellManagerProvider,
      Provider<DosellCommonInteractor> dosellCommonInteractorProvider,
      Provider<DosellWorkflowInteractor> dosellWorkflowInteractorProvider) {
    return new ConnectFragmentModule_ProvideInteractorFactory(module, dosellManagerProvider, dosellCommonInteractorProvider, dosellWorkflowInteractorProvider);
  }

  /**
   * checkNotNull turns a null return from the module into a NullPointerException carrying the
   * given message, so callers never receive null.
   */
  public static ConnectToDosellInteractor provideInteractor(ConnectFragmentModule instance,
      DosellManager dosellManager, DosellCommonInteractor dosellCommonInteractor,
      DosellWorkflowInteractor dosellWorkflowInteractor) {
    return Preconditions.checkNotNull(instance.provideInteractor(dosellManager, dosellCommonInteractor, dosellWorkflowInteractor), "Cannot return null from a non-@Nullable @Provides method");
  }
}

/*
 * Supplies DosellWorkflowInteractor objects for injection. get takes a DosellWorkflowState from
 * its provider and passes it, with the module, to the static provideDosellWorkflowInteractor,
 * which calls the module method and rejects null. Nothing is cached, so each get resolves the
 * state and calls the module again.
 */
package com.obrazo.reception.core.di;

import com.obrazo.reception.dosell.common_interactor.DosellWorkflowInteractor;
import com.obrazo.reception.dosell.repository.workflowstate.DosellWorkflowState;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DosellWorkflowModule_ProvideDosellWorkflowInteractorFactory implements Factory<DosellWorkflowInteractor> {
  private final DosellWorkflowModule module;

  private final Provider<DosellWorkflowState> dosellWorkflowStateProvider;

  public DosellWorkflowModule_ProvideDosellWorkflowInteractorFactory(
      DosellWorkflowModule module,
      Provider<DosellWorkflowState> dosellWorkflowStateProvider) {
    this.module = module;
    this.dosellWorkflowStateProvider = dosellWorkflowStateProvider;
  }

  @Override
  public DosellWorkflowInteractor get() {
    // Whether repeated calls share one DosellWorkflowState depends only on the provider passed in.
    return provideDosellWorkflowInteractor(module, dosellWorkflowStateProvider.get());
  }

  public static DosellWorkflowModule_ProvideDosellWorkflowInteractorFactory create(
      DosellWorkflowModule module,
      Provider<DosellWorkflowState> dosellWorkflowStateProvider) {
    return new DosellWorkflowModule_ProvideDosellWorkflowInteractorFactory(module, dosellWorkflowStateProvider);
  }

  public static DosellWorkflowInteractor provideDosellWorkflowInteractor(
      DosellWorkflowModule instance, DosellWorkflowState dosellWorkflowState) {
    // A null from the module throws NullPointerException with this message, so callers never get
    // null.
    return Preconditions.checkNotNull(instance.provideDosellWorkflowInteractor(dosellWorkflowState), "Cannot return null from a non-@Nullable @Provides method");
  }
}

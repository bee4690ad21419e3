/*
 * Supplies DosellWorkflowState objects for injection. get takes UserSettings from its provider and
 * passes it, with the module, to the static provideDosellWorkflowState, which calls the module
 * method and rejects null. Each get resolves the settings and calls the module again.
 */
package com.obrazo.reception.core.di;

import com.obrazo.reception.dosell.repository.workflowstate.DosellWorkflowState;
import com.obrazo.reception.storage.UserSettings;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DosellWorkflowModule_ProvideDosellWorkflowStateFactory implements Factory<DosellWorkflowState> {
  private final DosellWorkflowModule module;

  private final Provider<UserSettings> userSettingsProvider;

  public DosellWorkflowModule_ProvideDosellWorkflowStateFactory(DosellWorkflowModule module,
      Provider<UserSettings> userSettingsProvider) {
    this.module = module;
    this.userSettingsProvider = userSettingsProvider;
  }

  @Override
  public DosellWorkflowState get() {
    // The UserSettings provider is called on every get, not once at construction.
    return provideDosellWorkflowState(module, userSettingsProvider.get());
  }

  public static DosellWorkflowModule_ProvideDosellWorkflowStateFactory create(
      DosellWorkflowModule module, Provider<UserSettings> userSettingsProvider) {
    return new DosellWorkflowModule_ProvideDosellWorkflowStateFactory(module, userSettingsProvider);
  }

  public static DosellWorkflowState provideDosellWorkflowState(DosellWorkflowModule instance,
      UserSettings userSettings) {
    // Null from the module throws NullPointerException with this message.
    return Preconditions.checkNotNull(instance.provideDosellWorkflowState(userSettings), "Cannot return null from a non-@Nullable @Provides method");
  }
}

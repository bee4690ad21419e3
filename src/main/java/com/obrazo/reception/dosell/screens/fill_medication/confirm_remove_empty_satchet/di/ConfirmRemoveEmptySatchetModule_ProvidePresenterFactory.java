/*
 * Implements Dagger's Factory for the remove-empty-sachet presenter. It holds the module and the
 * resource-manager Provider and delegates to the module's providePresenter on each get.
 */
package com.obrazo.reception.dosell.screens.fill_medication.confirm_remove_empty_satchet.di;

import com.obrazo.reception.dosell.screens.fill_medication.confirm_remove_empty_satchet.ConfirmRemoveEmptySatchetContract;
import com.obrazo.reception.dosell.screens.fill_medication.confirm_remove_empty_satchet.ConfirmRemoveEmptySatchetViewState;
import com.strikersoft.mvp_template.MVPResourceManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ConfirmRemoveEmptySatchetModule_ProvidePresenterFactory implements Factory<ConfirmRemoveEmptySatchetContract.Presenter<ConfirmRemoveEmptySatchetViewState>> {
  private final ConfirmRemoveEmptySatchetModule module;

  /**
   * Resolved only in get, never in the constructor.
   */
  private final Provider<MVPResourceManager> resourceManagerProvider;

  public ConfirmRemoveEmptySatchetModule_ProvidePresenterFactory(ConfirmRemoveEmptySatchetModule module, Provider<MVPResourceManager> resourceManagerProvider) {
    this.module = module;
    this.resourceManagerProvider = resourceManagerProvider;
  }

  @Override
  public ConfirmRemoveEmptySatchetContract.Presenter<ConfirmRemoveEmptySatchetViewState> get() {
    // Each get resolves the Provider again and returns a new presenter; nothing is cached.
    return providePresenter(module, resourceManagerProvider.get());
  }

  public static ConfirmRemoveEmptySatchetModule_ProvidePresenterFactory create(ConfirmRemoveEmptySatchetModule module, Provider<MVPResourceManager> resourceManagerProvider) {
    return new ConfirmRemoveEmptySatchetModule_ProvidePresenterFactory(module, resourceManagerProvider);
  }

  /**
   * Lets a caller that already has a resource manager build the presenter without a factory
   * instance.
   */
  public static ConfirmRemoveEmptySatchetContract.Presenter<ConfirmRemoveEmptySatchetViewState> providePresenter(ConfirmRemoveEmptySatchetModule instance, MVPResourceManager resourceManager) {
    // Throws a NullPointerException with this message if the module method returns null.
    return Preconditions.checkNotNull(instance.providePresenter(resourceManager), "Cannot return null from a non-@Nullable @Provides method");
  }
}

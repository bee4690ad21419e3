/*
 * Dagger factory for the manuals list presenter that delegates to the module and rejects null.
 */
package com.obrazo.reception.dosell.screens.manuals.main.di;

import com.obrazo.reception.dosell.screens.manuals.main.ManualsFragmentContract;
import com.obrazo.reception.dosell.screens.manuals.main.ManualsFragmentViewState;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ManualsFragmentModule_ProvidePresenterFactory implements Factory<ManualsFragmentContract.Presenter<ManualsFragmentViewState>> {
  private final ManualsFragmentModule module;

  public ManualsFragmentModule_ProvidePresenterFactory(ManualsFragmentModule module) {
    this.module = module;
  }

  @Override
  public ManualsFragmentContract.Presenter<ManualsFragmentViewState> get() {
    // Each call goes to the module again, so no presenter is shared between calls.
    return providePresenter(module);
  }

  public static ManualsFragmentModule_ProvidePresenterFactory create(ManualsFragmentModule module) {
    return new ManualsFragmentModule_ProvidePresenterFactory(module);
  }

  /**
   * Static path that needs no factory instance; checkNotNull fails with the given message on a
   * null result.
   */
  public static ManualsFragmentContract.Presenter<ManualsFragmentViewState> providePresenter(ManualsFragmentModule instance) {
    return Preconditions.checkNotNull(instance.providePresenter(), "Cannot return null from a non-@Nullable @Provides method");
  }
}

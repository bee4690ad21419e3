/*
 * Adapts LoadStripModule's provideInteractor method to Dagger's Factory interface: get asks the
 * stored module for a LoadStripInteractor, and a null result becomes a NullPointerException with
 * the message below.
 */
package com.obrazo.reception.dosell.screens.fill_medication.load_strip.di;

import com.obrazo.reception.dosell.screens.fill_medication.load_strip.interactor.LoadStripInteractor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class LoadStripModule_ProvideInteractorFactory implements Factory<LoadStripInteractor> {
  private final LoadStripModule module;

  public LoadStripModule_ProvideInteractorFactory(LoadStripModule module) {
    this.module = module;
  }

  @Override
  public LoadStripInteractor get() {
    return provideInteractor(module);
  }

  public static LoadStripModule_ProvideInteractorFactory create(LoadStripModule module) {
    return new LoadStripModule_ProvideInteractorFactory(module);
  }

  /**
   * Static form for callers that already hold the module; the null check stops a null from
   * reaching the injection target.
   */
  public static LoadStripInteractor provideInteractor(LoadStripModule instance) {
    return Preconditions.checkNotNull(
        instance.provideInteractor(), "Cannot return null from a non-@Nullable @Provides method");
  }
}

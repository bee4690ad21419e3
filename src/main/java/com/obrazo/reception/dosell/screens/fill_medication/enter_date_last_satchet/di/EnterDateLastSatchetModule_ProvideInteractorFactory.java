/*
 * Implements Dagger's Factory for the date interactor; it holds only the module and calls its
 * provideInteractor on every get.
 */
package com.obrazo.reception.dosell.screens.fill_medication.enter_date_last_satchet.di;

import com.obrazo.reception.dosell.screens.fill_medication.enter_date_last_satchet.interactor.EnterDateLastSatchetInteractor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class EnterDateLastSatchetModule_ProvideInteractorFactory implements Factory<EnterDateLastSatchetInteractor> {
  private final EnterDateLastSatchetModule module;

  public EnterDateLastSatchetModule_ProvideInteractorFactory(EnterDateLastSatchetModule module) {
    this.module = module;
  }

  @Override
  public EnterDateLastSatchetInteractor get() {
    // Builds a new interactor on each get; nothing is cached.
    return provideInteractor(module);
  }

  /**
   * Static creation that wraps the module in a new factory.
   */
  public static EnterDateLastSatchetModule_ProvideInteractorFactory create(EnterDateLastSatchetModule module) {
    return new EnterDateLastSatchetModule_ProvideInteractorFactory(module);
  }

  public static EnterDateLastSatchetInteractor provideInteractor(EnterDateLastSatchetModule instance) {
    // If the module returns null, this throws a NullPointerException with this message.
    return Preconditions.checkNotNull(instance.provideInteractor(), "Cannot return null from a non-@Nullable @Provides method");
  }
}

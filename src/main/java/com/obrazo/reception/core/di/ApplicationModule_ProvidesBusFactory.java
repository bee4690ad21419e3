/*
 * get hands the stored module to the static providesBus, which calls the module and rejects null,
 * once for each get call.
 */
package com.obrazo.reception.core.di;

import com.obrazo.reception.core.Bus;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * A {@link Factory} for generating {@link Bus} instances.
 */
public final class ApplicationModule_ProvidesBusFactory implements Factory<Bus> {
  private final ApplicationModule module;

  public ApplicationModule_ProvidesBusFactory(ApplicationModule module) {
    this.module = module;
  }

  @Override
  public Bus get() {
    return providesBus(module);
  }

  public static ApplicationModule_ProvidesBusFactory create(ApplicationModule module) {
    return new ApplicationModule_ProvidesBusFactory(module);
  }

  public static Bus providesBus(ApplicationModule instance) {
    // A null from the module becomes a NullPointerException with this message.
    return Preconditions.checkNotNull(instance.providesBus(), "Cannot return null from a non-@Nullable @Provides method");
  }
}

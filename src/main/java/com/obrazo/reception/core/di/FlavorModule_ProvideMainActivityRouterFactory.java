/*
 * Supplies the MainActivityRouter from FlavorModule for injection: get passes the stored module to
 * the static provideMainActivityRouter, which calls it and rejects null. Each get asks again.
 */
package com.obrazo.reception.core.di;

import com.obrazo.reception.core.MainActivityRouter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class FlavorModule_ProvideMainActivityRouterFactory implements Factory<MainActivityRouter> {
  private final FlavorModule module;

  public FlavorModule_ProvideMainActivityRouterFactory(FlavorModule module) {
    this.module = module;
  }

  @Override
  public MainActivityRouter get() {
    return provideMainActivityRouter(module);
  }

  public static FlavorModule_ProvideMainActivityRouterFactory create(FlavorModule module) {
    return new FlavorModule_ProvideMainActivityRouterFactory(module);
  }

  public static MainActivityRouter provideMainActivityRouter(FlavorModule instance) {
    // A null return throws NullPointerException with this message.
    return Preconditions.checkNotNull(instance.provideMainActivityRouter(), "Cannot return null from a non-@Nullable @Provides method");
  }
}

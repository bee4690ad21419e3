/*
 * Supplies the AlarmActivityRouter from FlavorModule for injection: get passes the stored module
 * to the static provideAlarmActivityRouter, which calls it and rejects null. Each get asks the
 * module again.
 */
package com.obrazo.reception.core.di;

import com.obrazo.reception.core.AlarmActivityRouter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class FlavorModule_ProvideAlarmActivityRouterFactory implements Factory<AlarmActivityRouter> {
  private final FlavorModule module;

  public FlavorModule_ProvideAlarmActivityRouterFactory(FlavorModule module) {
    this.module = module;
  }

  @Override
  public AlarmActivityRouter get() {
    return provideAlarmActivityRouter(module);
  }

  public static FlavorModule_ProvideAlarmActivityRouterFactory create(FlavorModule module) {
    return new FlavorModule_ProvideAlarmActivityRouterFactory(module);
  }

  public static AlarmActivityRouter provideAlarmActivityRouter(FlavorModule instance) {
    // A null return throws NullPointerException with this message.
    return Preconditions.checkNotNull(instance.provideAlarmActivityRouter(), "Cannot return null from a non-@Nullable @Provides method");
  }
}

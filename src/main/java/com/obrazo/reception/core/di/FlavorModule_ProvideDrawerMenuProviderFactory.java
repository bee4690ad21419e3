/*
 * Supplies the DrawerMenuProvider from FlavorModule for injection: get passes the stored module to
 * the static provideDrawerMenuProvider, which calls it and rejects null. Each get asks again.
 */
package com.obrazo.reception.core.di;

import com.obrazo.reception.core.DrawerMenuProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class FlavorModule_ProvideDrawerMenuProviderFactory implements Factory<DrawerMenuProvider> {
  private final FlavorModule module;

  public FlavorModule_ProvideDrawerMenuProviderFactory(FlavorModule module) {
    this.module = module;
  }

  @Override
  public DrawerMenuProvider get() {
    return provideDrawerMenuProvider(module);
  }

  public static FlavorModule_ProvideDrawerMenuProviderFactory create(FlavorModule module) {
    return new FlavorModule_ProvideDrawerMenuProviderFactory(module);
  }

  public static DrawerMenuProvider provideDrawerMenuProvider(FlavorModule instance) {
    // A null return throws NullPointerException with this message.
    return Preconditions.checkNotNull(instance.provideDrawerMenuProvider(), "Cannot return null from a non-@Nullable @Provides method");
  }
}

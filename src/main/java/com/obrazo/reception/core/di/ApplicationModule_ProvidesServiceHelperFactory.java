/*
 * Supplies ServiceHelper objects for injection: get hands the stored module to the static
 * providesServiceHelper, which calls the module and rejects null. Nothing is cached, so each get
 * asks the module again.
 */
package com.obrazo.reception.core.di;

import commandexecutorservice.ServiceHelper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * A {@link Factory} for generating {@link ServiceHelper} instances.
 */
public final class ApplicationModule_ProvidesServiceHelperFactory implements Factory<ServiceHelper> {
  private final ApplicationModule module;

  public ApplicationModule_ProvidesServiceHelperFactory(ApplicationModule module) {
    this.module = module;
  }

  @Override
  public ServiceHelper get() {
    return providesServiceHelper(module);
  }

  public static ApplicationModule_ProvidesServiceHelperFactory create(ApplicationModule module) {
    return new ApplicationModule_ProvidesServiceHelperFactory(module);
  }

  public static ServiceHelper providesServiceHelper(ApplicationModule instance) {
    // A null result throws NullPointerException with this message.
    return Preconditions.checkNotNull(instance.providesServiceHelper(), "Cannot return null from a non-@Nullable @Provides method");
  }
}

/*
 * get passes the stored module to the static providesRepository, which returns the module's
 * Repository and throws on null; the factory keeps no copy, so each get asks the module again.
 */
package com.obrazo.reception.core.di;

import com.obrazo.reception.storage.Repository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * A {@link Factory} for generating {@link Repository} instances.
 */
public final class ApplicationModule_ProvidesRepositoryFactory implements Factory<Repository> {
  private final ApplicationModule module;

  public ApplicationModule_ProvidesRepositoryFactory(ApplicationModule module) {
    this.module = module;
  }

  @Override
  public Repository get() {
    return providesRepository(module);
  }

  public static ApplicationModule_ProvidesRepositoryFactory create(ApplicationModule module) {
    return new ApplicationModule_ProvidesRepositoryFactory(module);
  }

  public static Repository providesRepository(ApplicationModule instance) {
    // Null from the module throws NullPointerException with this message.
    return Preconditions.checkNotNull(instance.providesRepository(), "Cannot return null from a non-@Nullable @Provides method");
  }
}

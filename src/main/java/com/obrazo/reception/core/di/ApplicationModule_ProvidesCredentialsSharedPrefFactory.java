/*
 * Supplies the SharedPreferences from the module's providesCredentialsSharedPref method for
 * injection: get hands the stored module to the static method, which calls it and rejects null.
 * Each get asks the module again.
 */
package com.obrazo.reception.core.di;

import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApplicationModule_ProvidesCredentialsSharedPrefFactory implements Factory<SharedPreferences> {
  private final ApplicationModule module;

  public ApplicationModule_ProvidesCredentialsSharedPrefFactory(ApplicationModule module) {
    this.module = module;
  }

  @Override
  public SharedPreferences get() {
    return providesCredentialsSharedPref(module);
  }

  public static ApplicationModule_ProvidesCredentialsSharedPrefFactory create(
      ApplicationModule module) {
    return new ApplicationModule_ProvidesCredentialsSharedPrefFactory(module);
  }

  public static SharedPreferences providesCredentialsSharedPref(ApplicationModule instance) {
    // A null result throws NullPointerException with this message.
    return Preconditions.checkNotNull(instance.providesCredentialsSharedPref(), "Cannot return null from a non-@Nullable @Provides method");
  }
}

/*
 * Supplies UserSettings objects for injection: get hands the stored module to the static
 * providesUserSettings, which asks the module and fails on null. Each get asks again.
 */
package com.obrazo.reception.core.di;

import com.obrazo.reception.storage.UserSettings;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApplicationModule_ProvidesUserSettingsFactory implements Factory<UserSettings> {
  private final ApplicationModule module;

  public ApplicationModule_ProvidesUserSettingsFactory(ApplicationModule module) {
    this.module = module;
  }

  @Override
  public UserSettings get() {
    return providesUserSettings(module);
  }

  public static ApplicationModule_ProvidesUserSettingsFactory create(ApplicationModule module) {
    return new ApplicationModule_ProvidesUserSettingsFactory(module);
  }

  public static UserSettings providesUserSettings(ApplicationModule instance) {
    // Null from the module throws NullPointerException with this message.
    return Preconditions.checkNotNull(instance.providesUserSettings(), "Cannot return null from a non-@Nullable @Provides method");
  }
}

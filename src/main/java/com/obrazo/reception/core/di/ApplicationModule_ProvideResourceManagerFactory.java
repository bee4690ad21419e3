/*
 * Supplies MVPResourceManager objects for injection: get takes a Context from its provider and
 * passes it to the static provideResourceManager, which asks the module and rejects null. Each get
 * does a fresh lookup and module call.
 */
package com.obrazo.reception.core.di;

import android.content.Context;

import com.strikersoft.mvp_template.MVPResourceManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvideResourceManagerFactory implements Factory<MVPResourceManager> {
  private final ApplicationModule module;

  private final Provider<Context> contextProvider;

  public ApplicationModule_ProvideResourceManagerFactory(ApplicationModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public MVPResourceManager get() {
    return provideResourceManager(module, contextProvider.get());
  }

  public static ApplicationModule_ProvideResourceManagerFactory create(ApplicationModule module,
      Provider<Context> contextProvider) {
    return new ApplicationModule_ProvideResourceManagerFactory(module, contextProvider);
  }

  public static MVPResourceManager provideResourceManager(ApplicationModule instance,
      Context context) {
    // A null return from the module throws NullPointerException with this message.
    return Preconditions.checkNotNull(instance.provideResourceManager(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}

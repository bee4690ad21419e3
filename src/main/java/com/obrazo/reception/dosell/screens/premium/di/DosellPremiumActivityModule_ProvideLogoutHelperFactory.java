/*
 * Dagger factory that builds a LogoutHelper by passing the Context from its provider to the
 * module's provideLogoutHelper. Every get() resolves the Context again and returns a new helper.
 * The static provideLogoutHelper performs the same step from a module instance and a plain
 * Context, throwing if the module returns null.
 */
package com.obrazo.reception.dosell.screens.premium.di;

import android.content.Context;
import com.obrazo.reception.dosell.screens.premium.LogoutHelper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DosellPremiumActivityModule_ProvideLogoutHelperFactory implements Factory<LogoutHelper> {
  private final DosellPremiumActivityModule module;

  private final Provider<Context> contextProvider;

  public DosellPremiumActivityModule_ProvideLogoutHelperFactory(DosellPremiumActivityModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public LogoutHelper get() {
    // Resolves the Context at call time, so the helper is tied to whichever Context the provider
    // currently supplies.
    return provideLogoutHelper(module, contextProvider.get());
  }

  public static DosellPremiumActivityModule_ProvideLogoutHelperFactory create(DosellPremiumActivityModule module, Provider<Context> contextProvider) {
    return new DosellPremiumActivityModule_ProvideLogoutHelperFactory(module, contextProvider);
  }

  public static LogoutHelper provideLogoutHelper(DosellPremiumActivityModule instance, Context context) {
    // A null from the module method is turned into a NullPointerException with this message rather
    // than being handed on.
    return Preconditions.checkNotNull(instance.provideLogoutHelper(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}

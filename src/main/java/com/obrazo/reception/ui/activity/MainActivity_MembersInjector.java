/*
 * Supplies a MainActivity with its drawerMenuProvider field. injectMembers fetches one
 * DrawerMenuProvider from the wrapped Provider per call and passes it to the static setter. That
 * setter assigns the field with no checks, so whatever the provider returns is stored as is.
 */
package com.obrazo.reception.ui.activity;

import com.obrazo.reception.core.DrawerMenuProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills the @Inject fields of {@link MainActivity}. DaggerApplicationComponent calls the static inject
 * methods.
 */
public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {

  /**
   * Consulted on each injection; whether it hands out a shared instance is up to the component
   * that supplies it.
   */
  private final Provider<DrawerMenuProvider> drawerMenuProviderProvider;

  public MainActivity_MembersInjector(Provider<DrawerMenuProvider> drawerMenuProviderProvider) {
    this.drawerMenuProviderProvider = drawerMenuProviderProvider;
  }

  public static MembersInjector<MainActivity> create(Provider<DrawerMenuProvider> drawerMenuProviderProvider) {
    return new MainActivity_MembersInjector(drawerMenuProviderProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    injectDrawerMenuProvider(instance, drawerMenuProviderProvider.get());
  }

  public static void injectDrawerMenuProvider(MainActivity instance, DrawerMenuProvider drawerMenuProvider) {
    instance.drawerMenuProvider = drawerMenuProvider;
  }
}

/*
 * Holds a provider of MainActivityRouter. On injectMembers it takes one value from the provider
 * and writes it into the fragment's package-private field. The static create and inject methods
 * let this be done without the caller keeping an injector instance.
 */
package com.obrazo.reception.ui.fragment;

import com.obrazo.reception.core.MainActivityRouter;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills the @Inject fields of {@link SelectRespondentGroupFragment}. DaggerApplicationComponent calls the static inject
 * methods.
 */
public final class SelectRespondentGroupFragment_MembersInjector implements MembersInjector<SelectRespondentGroupFragment> {

  /**
   * The provider is asked anew on every injectMembers call, so each fragment receives whatever it
   * returns at that moment.
   */
  private final Provider<MainActivityRouter> mainActivityRouterProvider;

  public SelectRespondentGroupFragment_MembersInjector(Provider<MainActivityRouter> mainActivityRouterProvider) {
    this.mainActivityRouterProvider = mainActivityRouterProvider;
  }

  public static MembersInjector<SelectRespondentGroupFragment> create(Provider<MainActivityRouter> mainActivityRouterProvider) {
    return new SelectRespondentGroupFragment_MembersInjector(mainActivityRouterProvider);
  }

  @Override
  public void injectMembers(SelectRespondentGroupFragment instance) {
    injectMainActivityRouter(instance, mainActivityRouterProvider.get());
  }

  public static void injectMainActivityRouter(SelectRespondentGroupFragment instance, MainActivityRouter mainActivityRouter) {
    // A plain field write, which works because the field is package-private and this class sits in
    // the same package.
    instance.mainActivityRouter = mainActivityRouter;
  }
}

/*
 * Dagger factory that builds the menu interactor. Each get() call takes a DosellManager and a
 * DosellInfoMapper from their providers and asks the module's provideInteractor for a new result;
 * nothing is cached here. If the module returns null, Preconditions.checkNotNull throws a
 * NullPointerException with the given message, rather than letting null reach the injected class.
 */
package com.obrazo.reception.dosell.screens.menu.main.di;

import com.obrazo.reception.dosell.mappers.DosellInfoMapper;
import com.obrazo.reception.dosell.repository.bluetooth.DosellManager;
import com.obrazo.reception.dosell.screens.menu.main.interactor.DosellMenuFragmentInteractor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DosellMenuFragmentModule_ProvideInteractorFactory
    implements Factory<DosellMenuFragmentInteractor> {
  private final DosellMenuFragmentModule module;

  private final Provider<DosellManager> dosellManagerProvider;

  private final Provider<DosellInfoMapper> dosellInfoMapperProvider;

  public DosellMenuFragmentModule_ProvideInteractorFactory(
      DosellMenuFragmentModule module,
      Provider<DosellManager> dosellManagerProvider,
      Provider<DosellInfoMapper> dosellInfoMapperProvider) {
    this.module = module;
    this.dosellManagerProvider = dosellManagerProvider;
    this.dosellInfoMapperProvider = dosellInfoMapperProvider;
  }

  @Override
  public DosellMenuFragmentInteractor get() {
    return provideInteractor(
        module, dosellManagerProvider.get(), dosellInfoMapperProvider.get());
  }

  /**
   * Static counterpart to the constructor, taking the same three arguments.
   */
  public static DosellMenuFragmentModule_ProvideInteractorFactory create(
      DosellMenuFragmentModule module,
      Provider<DosellManager> dosellManagerProvider,
      Provider<DosellInfoMapper> dosellInfoMapperProvider) {
    return new DosellMenuFragmentModule_ProvideInteractorFactory(
        module, dosellManagerProvider, dosellInfoMapperProvider);
  }

  /**
   * Static, so callers that already hold the resolved dependencies can obtain the interactor
   * without a factory instance.
   */
  public static DosellMenuFragmentInteractor provideInteractor(
      DosellMenuFragmentModule instance,
      DosellManager dosellManager,
      DosellInfoMapper dosellInfoMapper) {
    return Preconditions.checkNotNull(
        instance.provideInteractor(dosellManager, dosellInfoMapper),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}

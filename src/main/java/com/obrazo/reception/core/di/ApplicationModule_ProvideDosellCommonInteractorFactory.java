/*
 * Supplies DosellCommonInteractor objects for injection. get takes a DosellManager and an
 * MVPResourceManager from their providers and passes them, with the module, to the static
 * provideDosellCommonInteractor, which calls the module method and rejects null. Nothing is cached
 * here, so every get resolves both dependencies again and asks the module for a new result.
 */
package com.obrazo.reception.core.di;

import com.obrazo.reception.dosell.common_interactor.DosellCommonInteractor;
import com.obrazo.reception.dosell.repository.bluetooth.DosellManager;
import com.strikersoft.mvp_template.MVPResourceManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvideDosellCommonInteractorFactory implements Factory<DosellCommonInteractor> {
  private final ApplicationModule module;

  private final Provider<DosellManager> dosellManagerProvider;

  private final Provider<MVPResourceManager> resourceManagerProvider;

  public ApplicationModule_ProvideDosellCommonInteractorFactory(ApplicationModule module,
      Provider<DosellManager> dosellManagerProvider,
      Provider<MVPResourceManager> resourceManagerProvider) {
    this.module = module;
    this.dosellManagerProvider = dosellManagerProvider;
    this.resourceManagerProvider = resourceManagerProvider;
  }

  @Override
  public DosellCommonInteractor get() {
    // The dosell manager is fetched before the resource manager; whether either comes back shared
    // is up to its provider.
    return provideDosellCommonInteractor(module, dosellManagerProvider.get(), resourceManagerProvider.get());
  }

  public static ApplicationModule_ProvideDosellCommonInteractorFactory create(ApplicationModule module,
      Provider<DosellManager> dosellManagerProvider,
      Provider<MVPResourceManager> resourceManagerProvider) {
    return new ApplicationModule_ProvideDosellCommonInteractorFactory(module, dosellManagerProvider, resourceManagerProvider);
  }

  public static DosellCommonInteractor provideDosellCommonInteractor(ApplicationModule instance,
      DosellManager dosellManager, MVPResourceManager resourceManager) {
    // checkNotNull throws NullPointerException with this message when the module returns null, so
    // callers never get null.
    return Preconditions.checkNotNull(instance.provideDosellCommonInteractor(dosellManager, resourceManager), "Cannot return null from a non-@Nullable @Provides method");
  }
}

/*
 * Dagger factory that builds the menu presenter, typed to DosellMenuFragmentViewState. It keeps
 * the module and six providers. Each get() resolves every provider once, in a fixed order, and
 * hands the values to the module's providePresenter, which returns the presenter. Because the
 * providers are stored rather than their values, each get() sees whatever the providers' bindings
 * give at that moment, either new or shared instances. A null from the module is turned into a
 * NullPointerException with a message instead of being injected.
 */
package com.obrazo.reception.dosell.screens.menu.main.di;

import com.obrazo.reception.dosell.common_interactor.DosellCommonInteractor;
import com.obrazo.reception.dosell.common_interactor.DosellWorkflowInteractor;
import com.obrazo.reception.dosell.mappers.DosellInfoMapper;
import com.obrazo.reception.dosell.screens.menu.main.DosellMenuFragmentContract;
import com.obrazo.reception.dosell.screens.menu.main.DosellMenuFragmentViewState;
import com.obrazo.reception.dosell.screens.menu.main.interactor.DosellMenuFragmentInteractor;
import com.obrazo.reception.util.RxSchedulersAbs;
import com.strikersoft.mvp_template.MVPResourceManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DosellMenuFragmentModule_ProvidePresenterFactory
        implements Factory<DosellMenuFragmentContract.Presenter<DosellMenuFragmentViewState>> {
    /**
     * The module instance whose providePresenter method builds the result.
     */
    private final DosellMenuFragmentModule module;

    /**
     * Kept as a Provider and resolved only inside get(), like the five providers below.
     */
    private final Provider<DosellCommonInteractor> commonInteractorProvider;

    private final Provider<MVPResourceManager> resourceManagerProvider;

    private final Provider<RxSchedulersAbs> rxSchedulersAbsProvider;

    private final Provider<DosellMenuFragmentInteractor> interactorProvider;

    private final Provider<DosellWorkflowInteractor> dosellWorkflowInteractorProvider;

    private final Provider<DosellInfoMapper> dosellInfoMapperProvider;

    public DosellMenuFragmentModule_ProvidePresenterFactory(
            DosellMenuFragmentModule module,
            Provider<DosellCommonInteractor> commonInteractorProvider,
            Provider<MVPResourceManager> resourceManagerProvider,
            Provider<RxSchedulersAbs> rxSchedulersAbsProvider,
            Provider<DosellMenuFragmentInteractor> interactorProvider,
            Provider<DosellWorkflowInteractor> dosellWorkflowInteractorProvider,
            Provider<DosellInfoMapper> dosellInfoMapperProvider) {
        this.module = module;
        this.commonInteractorProvider = commonInteractorProvider;
        this.resourceManagerProvider = resourceManagerProvider;
        this.rxSchedulersAbsProvider = rxSchedulersAbsProvider;
        this.interactorProvider = interactorProvider;
        this.dosellWorkflowInteractorProvider = dosellWorkflowInteractorProvider;
        this.dosellInfoMapperProvider = dosellInfoMapperProvider;
    }

    /**
     * Builds a fresh presenter on every call. No instance is kept in this factory, so reuse
     * depends on how the factory itself is bound.
     */
    @Override
    public DosellMenuFragmentContract.Presenter<DosellMenuFragmentViewState> get() {
        return providePresenter(
                module,
                commonInteractorProvider.get(),
                resourceManagerProvider.get(),
                rxSchedulersAbsProvider.get(),
                interactorProvider.get(),
                dosellWorkflowInteractorProvider.get(),
                dosellInfoMapperProvider.get());
    }

    /**
     * Static counterpart to the constructor, taking the module and all six providers in the same
     * order.
     */
    public static DosellMenuFragmentModule_ProvidePresenterFactory create(
            DosellMenuFragmentModule module,
            Provider<DosellCommonInteractor> commonInteractorProvider,
            Provider<MVPResourceManager> resourceManagerProvider,
            Provider<RxSchedulersAbs> rxSchedulersAbsProvider,
            Provider<DosellMenuFragmentInteractor> interactorProvider,
            Provider<DosellWorkflowInteractor> dosellWorkflowInteractorProvider,
            Provider<DosellInfoMapper> dosellInfoMapperProvider) {
        return new DosellMenuFragmentModule_ProvidePresenterFactory(
                module,
                commonInteractorProvider,
                resourceManagerProvider,
                rxSchedulersAbsProvider,
                interactorProvider,
                dosellWorkflowInteractorProvider,
                dosellInfoMapperProvider);
    }

    /**
     * Static, so it can be called with already resolved dependencies. The argument order here is
     * the order the module's providePresenter takes, which differs from the presenter
     * constructor's order.
     */
    public static DosellMenuFragmentContract.Presenter<DosellMenuFragmentViewState> providePresenter(
            DosellMenuFragmentModule instance,
            DosellCommonInteractor commonInteractor,
            MVPResourceManager resourceManager,
            RxSchedulersAbs rxSchedulers,
            DosellMenuFragmentInteractor interactor,
            DosellWorkflowInteractor dosellWorkflowInteractor,
            DosellInfoMapper dosellInfoMapper) {
        // Throws a NullPointerException with this message if the module returns null.
        return Preconditions.checkNotNull(
                instance.providePresenter(
                        commonInteractor,
                        resourceManager,
                        rxSchedulers,
                        interactor,
                        dosellWorkflowInteractor,
                        dosellInfoMapper),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}

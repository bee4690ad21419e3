/*
 * Tells Dagger how to build the configuration fragment's presenter and the interactor it uses to
 * read and write the dispenser. Neither method is scoped, so each injection builds a new
 * interactor and a new presenter with a fresh view state.
 */
package com.obrazo.reception.dosell.screens.configure_dosell.dosell.di;

import com.obrazo.reception.dosell.common_interactor.DosellCommonInteractor;
import com.obrazo.reception.dosell.common_interactor.DosellWorkflowInteractor;
import com.obrazo.reception.dosell.mappers.DosellInfoMapper;
import com.obrazo.reception.dosell.repository.bluetooth.DosellManager;
import com.obrazo.reception.dosell.screens.configure_dosell.dosell.DosellConfigFragmentContract;
import com.obrazo.reception.dosell.screens.configure_dosell.dosell.DosellConfigFragmentPresenter;
import com.obrazo.reception.dosell.screens.configure_dosell.dosell.DosellConfigFragmentViewState;
import com.obrazo.reception.dosell.screens.configure_dosell.dosell.interactor.DosellConfigInteractor;
import com.obrazo.reception.util.RxSchedulersAbs;
import com.strikersoft.mvp_template.MVPResourceManager;

import dagger.Module;
import dagger.Provides;

@Module
public class DosellConfigFragmentModule {
    @Provides
    public DosellConfigInteractor provideInteractor(DosellManager dosellManager) {
        // Wraps the DosellManager that the parent graph supplies, since this module does not build
        // one.
        return new DosellConfigInteractor(dosellManager);
    }

    @Provides
    public DosellConfigFragmentContract.Presenter<DosellConfigFragmentViewState> providePresenter(
            DosellInfoMapper dosellInfoMapper,
            MVPResourceManager resourceManager,
            DosellWorkflowInteractor dosellWorkflowInteractor,
            DosellCommonInteractor dosellCommonInteractor,
            RxSchedulersAbs rxSchedulers,
            DosellConfigInteractor interactor) {
        // The interactor parameter is bound by provideInteractor above, so the presenter gets an
        // interactor built by this module. The view state is created here, so no two presenters
        // share one.
        return new DosellConfigFragmentPresenter<>(new DosellConfigFragmentViewState(), dosellInfoMapper, resourceManager,
                dosellWorkflowInteractor, dosellCommonInteractor, rxSchedulers, interactor);
    }
}

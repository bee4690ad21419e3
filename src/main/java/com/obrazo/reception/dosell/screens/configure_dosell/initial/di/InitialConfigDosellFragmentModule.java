/*
 * Supplies the initial-configuration screen's interactor and presenter to its subcomponent.
 * DosellManager, the mapper, resource manager, schedulers and the two common interactors are not
 * provided here, so the parent component must bind them. Neither method is scoped, so each
 * injection builds new instances.
 */
package com.obrazo.reception.dosell.screens.configure_dosell.initial.di;

import com.obrazo.reception.dosell.common_interactor.DosellCommonInteractor;
import com.obrazo.reception.dosell.common_interactor.DosellWorkflowInteractor;
import com.obrazo.reception.dosell.mappers.DosellInfoMapper;
import com.obrazo.reception.dosell.repository.bluetooth.DosellManager;
import com.obrazo.reception.dosell.screens.configure_dosell.initial.InitialConfigDosellContract;
import com.obrazo.reception.dosell.screens.configure_dosell.initial.InitialConfigDosellPresenter;
import com.obrazo.reception.dosell.screens.configure_dosell.initial.InitialConfigDosellViewState;
import com.obrazo.reception.dosell.screens.configure_dosell.initial.interactor.InitialConfigDosellInteractor;
import com.obrazo.reception.util.RxSchedulersAbs;
import com.strikersoft.mvp_template.MVPResourceManager;

import dagger.Module;
import dagger.Provides;

@Module
public class InitialConfigDosellFragmentModule {
    @Provides
    public InitialConfigDosellInteractor provideInteractor(DosellManager dosellManager) {
        // The interactor wraps whatever DosellManager the parent component supplies.
        return new InitialConfigDosellInteractor(dosellManager);
    }

    @Provides
    public InitialConfigDosellContract.Presenter<InitialConfigDosellViewState> providePresenter(
            DosellInfoMapper dosellInfoMapper,
            MVPResourceManager resourceManager,
            RxSchedulersAbs rxSchedulers,
            DosellWorkflowInteractor dosellWorkflowInteractor,
            DosellCommonInteractor dosellCommonInteractor,
            InitialConfigDosellInteractor interactor) {
        // Each presenter gets its own new InitialConfigDosellViewState, so no view state is shared
        // between fragment instances through this module.
        return new InitialConfigDosellPresenter<>(new InitialConfigDosellViewState(), dosellInfoMapper, resourceManager,
                rxSchedulers, dosellWorkflowInteractor, dosellCommonInteractor, interactor);
    }
}

/*
 * Dagger bindings for the hatch screen: the interactor wraps the Bluetooth manager, and the
 * presenter gets it along with the shared workflow and common interactors. No scope is declared,
 * so each request builds new objects, and each presenter has its own view state and hatchOpened
 * flag.
 */
package com.obrazo.reception.dosell.screens.open_hatch.di;

import com.obrazo.reception.dosell.common_interactor.DosellCommonInteractor;
import com.obrazo.reception.dosell.common_interactor.DosellWorkflowInteractor;
import com.obrazo.reception.dosell.repository.bluetooth.DosellManager;
import com.obrazo.reception.dosell.screens.open_hatch.OpenHatchContract;
import com.obrazo.reception.dosell.screens.open_hatch.OpenHatchPresenter;
import com.obrazo.reception.dosell.screens.open_hatch.OpenHatchViewState;
import com.obrazo.reception.dosell.screens.open_hatch.interactor.OpenHatchInteractor;
import com.obrazo.reception.util.RxSchedulersAbs;
import com.strikersoft.mvp_template.MVPResourceManager;

import dagger.Module;
import dagger.Provides;

@Module
public class OpenHatchModule {
    @Provides
    public OpenHatchInteractor provideInteractor(DosellManager dosellManager) {
        return new OpenHatchInteractor(dosellManager);
    }

    @Provides
    public OpenHatchContract.Presenter<OpenHatchViewState> providePresenter(
            MVPResourceManager resourceManager,
            RxSchedulersAbs rxSchedulers,
            DosellWorkflowInteractor dosellWorkflowInteractor,
            DosellCommonInteractor dosellCommonInteractor,
            OpenHatchInteractor interactor) {
        // The view state is made here, one per presenter.
        return new OpenHatchPresenter<>(new OpenHatchViewState(), resourceManager, rxSchedulers,
                dosellWorkflowInteractor, dosellCommonInteractor, interactor);
    }
}

/*
 * Supplies the load-strip screen's interactor and presenter. The presenter takes this module's
 * interactor together with the resource manager, schedulers, workflow and common dispenser
 * interactors and the date mapper from the application graph.
 */
package com.obrazo.reception.dosell.screens.fill_medication.load_strip.di;

import com.obrazo.reception.dosell.common_interactor.DosellCommonInteractor;
import com.obrazo.reception.dosell.common_interactor.DosellWorkflowInteractor;
import com.obrazo.reception.dosell.mappers.DosellInfoMapper;
import com.obrazo.reception.dosell.screens.fill_medication.load_strip.LoadStripContract;
import com.obrazo.reception.dosell.screens.fill_medication.load_strip.LoadStripPresenter;
import com.obrazo.reception.dosell.screens.fill_medication.load_strip.LoadStripViewState;
import com.obrazo.reception.dosell.screens.fill_medication.load_strip.interactor.LoadStripInteractor;
import com.obrazo.reception.util.RxSchedulersAbs;
import com.strikersoft.mvp_template.MVPResourceManager;

import dagger.Module;
import dagger.Provides;

@Module
public class LoadStripModule {
    @Provides
    public LoadStripInteractor provideInteractor() {
        // The method has no scope annotation, so each request builds a fresh, empty interactor.
        return new LoadStripInteractor();
    }

    @Provides
    public LoadStripContract.Presenter<LoadStripViewState> providePresenter(
            MVPResourceManager resourceManager,
            RxSchedulersAbs rxSchedulers,
            DosellWorkflowInteractor dosellWorkflowInteractor,
            DosellCommonInteractor dosellCommonInteractor,
            LoadStripInteractor interactor,
            DosellInfoMapper dosellInfoMapper) {
        // Each presenter is built with a new view state. The arguments follow the order of the
        // LoadStripPresenter constructor, which stores them all.
        return new LoadStripPresenter<>(new LoadStripViewState(), resourceManager, rxSchedulers,
                dosellWorkflowInteractor, dosellCommonInteractor, interactor, dosellInfoMapper);
    }
}

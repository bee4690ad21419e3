/*
 * Tells Dagger how to build the configuration screen's presenter from dependencies supplied by the
 * parent graph. The method has no scope annotation, so each injection gets a new presenter with
 * its own view state.
 */
package com.obrazo.reception.dosell.screens.configure_dosell.activity.di;

import com.obrazo.reception.dosell.common_interactor.DosellCommonInteractor;
import com.obrazo.reception.dosell.common_interactor.DosellWorkflowInteractor;
import com.obrazo.reception.dosell.screens.configure_dosell.activity.ConfigDosellContract;
import com.obrazo.reception.dosell.screens.configure_dosell.activity.ConfigDosellPresenter;
import com.obrazo.reception.dosell.screens.configure_dosell.activity.ConfigDosellViewState;
import com.obrazo.reception.util.RxSchedulersAbs;
import com.strikersoft.mvp_template.MVPResourceManager;

import dagger.Module;
import dagger.Provides;

@Module
public class ConfigDosellActivityModule {
    @Provides
    public ConfigDosellContract.Presenter<ConfigDosellViewState> providePresenter(
            MVPResourceManager resourceManager,
            RxSchedulersAbs rxSchedulers,
            DosellCommonInteractor dosellCommonInteractor,
            DosellWorkflowInteractor dosellWorkflowInteractor) {
        // The view state is created here rather than injected, so no two presenters share one. The
        // diamond infers ConfigDosellViewState from the return type.
        return new ConfigDosellPresenter<>(new ConfigDosellViewState(), resourceManager, rxSchedulers,
                dosellCommonInteractor, dosellWorkflowInteractor);
    }
}

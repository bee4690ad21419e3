/*
 * Provides the connection activity's presenter from bindings the parent component must supply. The
 * method is unscoped, so each injection builds a new presenter with its own fresh view state.
 */
package com.obrazo.reception.dosell.screens.connect_to_dosell.activity.di;

import com.obrazo.reception.dosell.common_interactor.DosellCommonInteractor;
import com.obrazo.reception.dosell.common_interactor.DosellWorkflowInteractor;
import com.obrazo.reception.dosell.screens.connect_to_dosell.activity.ConnectToDosellContract;
import com.obrazo.reception.dosell.screens.connect_to_dosell.activity.ConnectToDosellPresenter;
import com.obrazo.reception.dosell.screens.connect_to_dosell.activity.ConnectToDosellViewState;
import com.obrazo.reception.util.RxSchedulersAbs;
import com.strikersoft.mvp_template.MVPResourceManager;

import dagger.Module;
import dagger.Provides;

@Module
public class ConnectToDosellActivityModule {
    @Provides
    public ConnectToDosellContract.Presenter<ConnectToDosellViewState> providePresenter(
            MVPResourceManager resourceManager,
            RxSchedulersAbs rxSchedulers,
            DosellCommonInteractor dosellCommonInteractor,
            DosellWorkflowInteractor dosellWorkflowInteractor) {
        // The two interactors are passed in the order the presenter's constructor expects: common
        // before workflow.
        return new ConnectToDosellPresenter<>(new ConnectToDosellViewState(), resourceManager, rxSchedulers,
                dosellCommonInteractor, dosellWorkflowInteractor);
    }
}

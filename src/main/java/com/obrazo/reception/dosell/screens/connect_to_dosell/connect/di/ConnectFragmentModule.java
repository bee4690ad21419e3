/*
 * Wires the connect screen: it builds the connection interactor from DosellManager and the two
 * common interactors, then a presenter around it. Both provider methods are unscoped, so every
 * injection creates a new interactor and presenter, and the presenter's interactor comes from
 * provideInteractor within the same injection.
 */
package com.obrazo.reception.dosell.screens.connect_to_dosell.connect.di;

import com.obrazo.reception.dosell.common_interactor.DosellCommonInteractor;
import com.obrazo.reception.dosell.common_interactor.DosellWorkflowInteractor;
import com.obrazo.reception.dosell.mappers.DosellInfoMapper;
import com.obrazo.reception.dosell.repository.bluetooth.DosellManager;
import com.obrazo.reception.dosell.screens.connect_to_dosell.connect.ConnectFragmentContract;
import com.obrazo.reception.dosell.screens.connect_to_dosell.connect.ConnectFragmentPresenter;
import com.obrazo.reception.dosell.screens.connect_to_dosell.connect.ConnectFragmentViewState;
import com.obrazo.reception.dosell.screens.connect_to_dosell.connect.interactor.ConnectToDosellInteractor;
import com.obrazo.reception.util.RxSchedulersAbs;
import com.strikersoft.mvp_template.MVPResourceManager;

import dagger.Module;
import dagger.Provides;

@Module
public class ConnectFragmentModule {
    @Provides
    public ConnectToDosellInteractor provideInteractor(DosellManager dosellManager,
                                                       DosellCommonInteractor dosellCommonInteractor,
                                                       DosellWorkflowInteractor dosellWorkflowInteractor) {
        // All three dependencies come from the parent component, since this module provides none
        // of them.
        return new ConnectToDosellInteractor(dosellManager, dosellCommonInteractor, dosellWorkflowInteractor);
    }

    @Provides
    public ConnectFragmentContract.Presenter<ConnectFragmentViewState> providePresenter(
            DosellInfoMapper dosellInfoMapper,
            MVPResourceManager resourceManager,
            RxSchedulersAbs rxSchedulers,
            DosellCommonInteractor dosellCommonInteractor,
            ConnectToDosellInteractor interactor) {
        // Argument order differs from this method's parameters: the connection interactor goes
        // before DosellCommonInteractor, matching the presenter's constructor.
        return new ConnectFragmentPresenter<>(new ConnectFragmentViewState(), dosellInfoMapper, resourceManager,
                rxSchedulers, interactor, dosellCommonInteractor);
    }
}

/*
 * Tracks the workflow-finish flag shared through DosellWorkflowInteractor: creation clears it and
 * every view attach reads it. Screens further on set it, for example when the initial
 * configuration's error dialog is confirmed, so returning here closes the activity at once instead
 * of showing the connect screen.
 */
package com.obrazo.reception.dosell.screens.connect_to_dosell.activity;

import com.obrazo.reception.dosell.common_interactor.DosellCommonInteractor;
import com.obrazo.reception.dosell.common_interactor.DosellWorkflowInteractor;
import com.obrazo.reception.util.RxSchedulersAbs;
import com.strikersoft.mvp_template.MVPBasePresenter;
import com.strikersoft.mvp_template.MVPResourceManager;

/**
 * The entry of the dispenser workflow. A new screen starts a new workflow; when a later screen
 * ends the workflow, this one closes as soon as it shows again. Leaving it disconnects.
 */
public class ConnectToDosellPresenter<S extends ConnectToDosellContract.ViewState>
        extends MVPBasePresenter<ConnectToDosellContract.View, S, ConnectToDosellContract.Router>
        implements ConnectToDosellContract.Presenter<S> {

    private MVPResourceManager resourceManager;
    private RxSchedulersAbs rxSchedulers;
    private DosellCommonInteractor dosellCommonInteractor;
    private DosellWorkflowInteractor dosellWorkflowInteractor;

    public ConnectToDosellPresenter(S viewState, MVPResourceManager resourceManager, RxSchedulersAbs rxSchedulers,
                                    DosellCommonInteractor dosellCommonInteractor,
                                    DosellWorkflowInteractor dosellWorkflowInteractor) {
        super(viewState);
        this.resourceManager = resourceManager;
        this.rxSchedulers = rxSchedulers;
        this.dosellCommonInteractor = dosellCommonInteractor;
        this.dosellWorkflowInteractor = dosellWorkflowInteractor;
    }

    @Override
    public void onPresenterCreated() {
        super.onPresenterCreated();
        // Clearing the flag on creation keeps a value left by an earlier workflow from closing a
        // fresh one.
        dosellWorkflowInteractor.needFinishDosellWorkflowNow(false);
    }

    @Override
    public void attachView(ConnectToDosellContract.View view) {
        super.attachView(view);
        // The check runs on each attach, so a flag raised while this view was detached takes
        // effect when it returns.
        if (dosellWorkflowInteractor.isNeedFinishDosellWorkflowNow() && isRouterAttached()) {
            getRouter().finish();
        }
    }

    @Override
    public void backPressed() {
        // Disconnects on every back press, even one that only pops a screen inside the activity.
        dosellCommonInteractor.disconnect();
        if (isRouterAttached()) {
            getRouter().back();
        }
    }
}

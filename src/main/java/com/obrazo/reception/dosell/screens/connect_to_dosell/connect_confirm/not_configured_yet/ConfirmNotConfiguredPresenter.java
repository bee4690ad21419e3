/*
 * Presenter that turns the two choices on the confirmation screen into router calls and
 * disconnects through the common interactor on cancel. It keeps no screen state beyond the view
 * state it is given.
 */
package com.obrazo.reception.dosell.screens.connect_to_dosell.connect_confirm.not_configured_yet;

import com.obrazo.reception.dosell.common_interactor.DosellCommonInteractor;
import com.obrazo.reception.dosell.mappers.DosellInfoMapper;
import com.obrazo.reception.util.RxSchedulersAbs;
import com.strikersoft.mvp_template.MVPBasePresenter;
import com.strikersoft.mvp_template.MVPResourceManager;

/**
 * A connected dispenser holds no patient yet: the user confirms before configuring it, or cancels,
 * which disconnects.
 */
public class ConfirmNotConfiguredPresenter<S extends ConfirmNotConfiguredContract.ViewState>
        extends MVPBasePresenter<ConfirmNotConfiguredContract.View, S, ConfirmNotConfiguredContract.Router>
        implements ConfirmNotConfiguredContract.Presenter<S> {

    private DosellInfoMapper dosellInfoMapper;
    private MVPResourceManager resourceManager;
    private RxSchedulersAbs rxSchedulers;
    private DosellCommonInteractor dosellCommonInteractor;

    /**
     * The view state goes to the base presenter, which holds it.
     */
    public ConfirmNotConfiguredPresenter(S viewState, DosellInfoMapper dosellInfoMapper, MVPResourceManager resourceManager,
                                         RxSchedulersAbs rxSchedulers, DosellCommonInteractor dosellCommonInteractor) {
        super(viewState);
        this.dosellInfoMapper = dosellInfoMapper;
        this.resourceManager = resourceManager;
        this.rxSchedulers = rxSchedulers;
        this.dosellCommonInteractor = dosellCommonInteractor;
    }

    @Override
    public void confirm() {
        // Without an attached router the tap is dropped and no screen opens.
        if (isRouterAttached()) {
            getRouter().openConfiguration();
        }
    }

    @Override
    public void cancel() {
        // The disconnect sits inside the router check, so a cancel with no router attached neither
        // disconnects nor navigates. With a router, the link is dropped before the screen pops.
        if (isRouterAttached()) {
            dosellCommonInteractor.disconnect();
            getRouter().back();
        }
    }
}

/*
 * Closes the menu right away on attach when the shared workflow flag already asks for it, and
 * otherwise watches the interactor's link-lost stream to show an error. Back at the root and
 * confirming the error both run finishWorkflow, which disconnects, raises that flag and finishes
 * through the router. The flag is shared through the workflow interactor, so other screens can see
 * it as well.
 */
package com.obrazo.reception.dosell.screens.menu;

import com.obrazo.reception.R;
import com.obrazo.reception.dosell.common_interactor.DosellCommonInteractor;
import com.obrazo.reception.dosell.common_interactor.DosellWorkflowInteractor;
import com.obrazo.reception.dosell.mappers.DosellInfoMapper;
import com.obrazo.reception.dosell.screens.menu.interactor.DosellMenuInteractor;
import com.obrazo.reception.util.RxSchedulersAbs;
import com.strikersoft.mvp_template.MVPBasePresenter;
import com.strikersoft.mvp_template.MVPResourceManager;

/**
 * Closes the menu when the workflow ends, and ends the workflow when the link to the dispenser is
 * lost or the user leaves the menu, which disconnects.
 */
public class DosellMenuPresenter<S extends DosellMenuContract.ViewState>
        extends MVPBasePresenter<DosellMenuContract.View, S, DosellMenuContract.Router>
        implements DosellMenuContract.Presenter<S> {

    private MVPResourceManager resourceManager;
    private DosellInfoMapper dosellInfoMapper;
    private RxSchedulersAbs rxSchedulers;
    private DosellCommonInteractor dosellCommonInteractor;
    private DosellWorkflowInteractor dosellWorkflowInteractor;
    private DosellMenuInteractor interactor;

    public DosellMenuPresenter(S viewState, MVPResourceManager resourceManager, DosellInfoMapper dosellInfoMapper,
                               RxSchedulersAbs rxSchedulers, DosellCommonInteractor dosellCommonInteractor,
                               DosellWorkflowInteractor dosellWorkflowInteractor, DosellMenuInteractor interactor) {
        super(viewState);
        this.resourceManager = resourceManager;
        this.dosellInfoMapper = dosellInfoMapper;
        this.rxSchedulers = rxSchedulers;
        this.dosellCommonInteractor = dosellCommonInteractor;
        this.dosellWorkflowInteractor = dosellWorkflowInteractor;
        this.interactor = interactor;
    }

    @Override
    public void attachView(DosellMenuContract.View view) {
        super.attachView(view);
        // When the flag is already set, the menu finishes at once and returns without subscribing,
        // so no error can appear while it closes.
        if (dosellWorkflowInteractor.isNeedFinishDosellWorkflowNow()) {
            if (isRouterAttached()) {
                getRouter().finish();
            }
            return;
        }
        // Each emission from the link-lost stream shows the message, so repeated losses show it
        // again.
        viewLiveCompositeDisposable.add(interactor.observeLinkLost()
                .compose(rxSchedulers.getMainToMainTransformer())
                .subscribe(state -> {
                    // Skips emissions that arrive after the view has detached.
                    if (isViewAttached()) {
                        getView().showError(resourceManager.getString(R.string.dosell_connection_lost));
                    }
                }));
    }

    @Override
    public void openPremium() {
        if (isRouterAttached()) {
            // Does nothing while no router is attached.
            getRouter().openPremium();
        }
    }

    @Override
    public void backPressed() {
        finishWorkflow();
    }

    @Override
    public void confirmConnectionLost() {
        finishWorkflow();
    }

    /**
     * Disconnect comes first, then the flag is raised so that this menu on its next attach and any
     * other screen reading the flag close too; finishing comes last and needs an attached router.
     */
    private void finishWorkflow() {
        dosellCommonInteractor.disconnect();
        // Only true is set here, and nothing in this presenter clears the flag.
        dosellWorkflowInteractor.needFinishDosellWorkflowNow(true);
        if (isRouterAttached()) {
            getRouter().finish();
        }
    }
}

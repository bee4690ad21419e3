/*
 * Runs one open command through the interactor and shows progress while it is pending. On success
 * it records hatchOpened, so the opened state is shown again whenever a view attaches. Errors hide
 * progress and show a generic dialog, except for a Bluetooth disconnect, and that dialog's
 * positive button ends the whole workflow.
 */
package com.obrazo.reception.dosell.screens.open_hatch;

import com.obrazo.reception.R;
import com.obrazo.reception.dosell.common_interactor.DosellCommonInteractor;
import com.obrazo.reception.dosell.common_interactor.DosellWorkflowInteractor;
import com.obrazo.reception.dosell.screens.open_hatch.interactor.OpenHatchInteractor;
import com.obrazo.reception.util.RxSchedulersAbs;
import com.polidea.rxandroidble2.exceptions.BleDisconnectedException;
import com.strikersoft.mvp_template.MVPBasePresenter;
import com.strikersoft.mvp_template.MVPResourceManager;

/**
 * Opens the dispenser's hatch, to take the strip out (from the menu) or to load one (in a fill).
 */
public class OpenHatchPresenter<S extends OpenHatchContract.ViewState>
        extends MVPBasePresenter<OpenHatchContract.View, S, OpenHatchContract.Router>
        implements OpenHatchContract.Presenter<S> {

    private MVPResourceManager resourceManager;
    private RxSchedulersAbs rxSchedulers;
    private DosellWorkflowInteractor dosellWorkflowInteractor;
    private DosellCommonInteractor dosellCommonInteractor;
    private OpenHatchInteractor interactor;
    /**
     * Set only after a successful open and never reset, so it outlives view detachment but lasts
     * only as long as this presenter.
     */
    private boolean hatchOpened;

    public OpenHatchPresenter(S viewState, MVPResourceManager resourceManager, RxSchedulersAbs rxSchedulers,
                              DosellWorkflowInteractor dosellWorkflowInteractor, DosellCommonInteractor dosellCommonInteractor,
                              OpenHatchInteractor interactor) {
        super(viewState);
        this.resourceManager = resourceManager;
        this.rxSchedulers = rxSchedulers;
        this.dosellWorkflowInteractor = dosellWorkflowInteractor;
        this.dosellCommonInteractor = dosellCommonInteractor;
        this.interactor = interactor;
    }

    @Override
    public void attachView(OpenHatchContract.View view) {
        super.attachView(view);
        // Restores the opened layout for a view recreated after the hatch was opened.
        if (hatchOpened) {
            view.showHatchOpened();
        }
    }

    @Override
    public void openHatch() {
        // Without a view there is nowhere to show progress, so the command is not sent.
        if (!isViewAttached()) {
            return;
        }
        getView().showProgress(resourceManager.getString(R.string.loading_progress));
        // Results are moved to the main thread before they touch the view.
        viewLiveCompositeDisposable.add(interactor.openHatch()
                .observeOn(rxSchedulers.getMainThreadScheduler())
                .subscribe(() -> {
                    // Recorded before the view check, so a result that arrives while the view is
                    // detached still shows on the next attach.
                    hatchOpened = true;
                    if (isViewAttached()) {
                        getView().hideProgress();
                        getView().showHatchOpened();
                    }
                }, error -> {
                    if (isViewAttached()) {
                        getView().hideProgress();
                        // A lost link is reported by the activity.
                        if (!(error instanceof BleDisconnectedException)) {
                            getView().showError(resourceManager.getString(R.string.dialog_message_dosell_unexpected_error));
                        }
                    }
                }));
    }

    @Override
    public void done() {
        // With no router attached the tap does nothing.
        if (isRouterAttached()) {
            getRouter().forward();
        }
    }

    @Override
    public void pressedErrorDialogPositiveButton() {
        if (isRouterAttached()) {
            // Order: drop the link, flag the workflow to end at once, then close this activity;
            // all three are skipped when no router is attached.
            dosellCommonInteractor.disconnect();
            dosellWorkflowInteractor.needFinishDosellWorkflowNow(true);
            getRouter().finish();
        }
    }
}

/*
 * Runs the load-strip screen from two fields. lastSatchetDate, set by the fragment before attach,
 * decides both the extra line in the message and whether a date write comes before the status
 * read. systemErrorShown records which kind of error dialog is open, so its positive button either
 * just closes it or ends the workflow. stripLoaded sets the flag, and the dialog callback reads
 * it.
 */
package com.obrazo.reception.dosell.screens.fill_medication.load_strip;

import com.obrazo.reception.R;
import com.obrazo.reception.dosell.common_interactor.DosellCommonInteractor;
import com.obrazo.reception.dosell.common_interactor.DosellWorkflowInteractor;
import com.obrazo.reception.dosell.mappers.DosellInfoMapper;
import com.obrazo.reception.dosell.screens.fill_medication.load_strip.interactor.LoadStripInteractor;
import com.obrazo.reception.util.RxSchedulersAbs;
import com.polidea.rxandroidble2.exceptions.BleDisconnectedException;
import com.strikersoft.mvp_template.MVPBasePresenter;
import com.strikersoft.mvp_template.MVPResourceManager;

import io.reactivex.Completable;

/**
 * The last step of a fill: the user loads the strip and closes the hatch; the date of the last
 * sachet, when one was entered, is written to the dispenser, and its status is read to see that it
 * works before the fill ends. A system error is shown and the user may try again.
 */
public class LoadStripPresenter<S extends LoadStripContract.ViewState>
        extends MVPBasePresenter<LoadStripContract.View, S, LoadStripContract.Router>
        implements LoadStripContract.Presenter<S> {

    private MVPResourceManager resourceManager;
    private RxSchedulersAbs rxSchedulers;
    private DosellWorkflowInteractor dosellWorkflowInteractor;
    private DosellCommonInteractor dosellCommonInteractor;
    private LoadStripInteractor interactor;
    private DosellInfoMapper dosellInfoMapper;
    /**
     * Epoch millis of the last sachet's day; only values above 0 count as a date.
     */
    private long lastSatchetDate;
    /**
     * True while the open error dialog shows a system error from the dispenser, false for the
     * unexpected-error dialog.
     */
    private boolean systemErrorShown;

    public LoadStripPresenter(S viewState, MVPResourceManager resourceManager, RxSchedulersAbs rxSchedulers,
                              DosellWorkflowInteractor dosellWorkflowInteractor, DosellCommonInteractor dosellCommonInteractor,
                              LoadStripInteractor interactor, DosellInfoMapper dosellInfoMapper) {
        super(viewState);
        this.resourceManager = resourceManager;
        this.rxSchedulers = rxSchedulers;
        this.dosellWorkflowInteractor = dosellWorkflowInteractor;
        this.dosellCommonInteractor = dosellCommonInteractor;
        this.interactor = interactor;
        this.dosellInfoMapper = dosellInfoMapper;
    }

    @Override
    public void setLastSatchetDate(long lastSatchetDate) {
        this.lastSatchetDate = lastSatchetDate;
    }

    @Override
    public void attachView(LoadStripContract.View view) {
        super.attachView(view);
        String message = resourceManager.getString(R.string.dosell_load_strip_message);
        // With lastSatchetDate 0, the view gets only the base message. With a date, a blank line
        // and the mapped date are added after it.
        if (lastSatchetDate > 0) {
            message += "\n\n" + resourceManager.getString(R.string.dosell_load_strip_last_satchet,
                    dosellInfoMapper.getLastDispensingDate(lastSatchetDate));
        }
        view.showMessage(message);
    }

    @Override
    public void stripLoaded() {
        // Without a view there is nowhere to show progress, so the tap is dropped.
        if (!isViewAttached()) {
            return;
        }
        getView().showProgress(resourceManager.getString(R.string.loading_progress));
        // andThen starts the status read only after the write completes, and a failed write goes
        // straight to the error handler. Each status is mapped to its system-error text, with ""
        // standing for none, so a status without an error still yields a value.
        viewLiveCompositeDisposable.add((lastSatchetDate > 0 ? dosellCommonInteractor.writeLastDispensingDate(lastSatchetDate) : Completable.complete())
                .andThen(dosellCommonInteractor.getDosellStatusObservable())
                .concatMap(status -> dosellCommonInteractor.getOnSystemError(status).defaultIfEmpty(""))
                .compose(rxSchedulers.getMainToMainTransformer())
                .subscribe(systemError -> {
                    if (isViewAttached()) {
                        getView().hideProgress();
                    }
                    // An empty string means no system error, so the step is done and the flow
                    // moves on. Otherwise the flag is set, so the dialog's button will leave the
                    // user on this screen.
                    if (!systemError.isEmpty()) {
                        systemErrorShown = true;
                        if (isViewAttached()) {
                            getView().showError(systemError);
                        }
                    } else if (isRouterAttached()) {
                        getRouter().forward();
                    }
                }, error -> {
                    if (isViewAttached()) {
                        getView().hideProgress();
                        // A lost link is reported by the activity.
                        if (!(error instanceof BleDisconnectedException)) {
                            // Marks the open dialog as the unexpected-error one, so its positive
                            // button ends the workflow.
                            systemErrorShown = false;
                            getView().showError(resourceManager.getString(R.string.dialog_message_dosell_unexpected_error));
                        }
                    }
                }));
    }

    @Override
    public void pressedErrorDialogPositiveButton() {
        // After a system error the button only clears the flag, and confirm can be pressed again.
        // Otherwise the link is closed, the workflow is flagged to finish and the activity is
        // closed, in that order.
        if (systemErrorShown) {
            systemErrorShown = false;
        } else if (isRouterAttached()) {
            dosellCommonInteractor.disconnect();
            dosellWorkflowInteractor.needFinishDosellWorkflowNow(true);
            getRouter().cancel();
        }
    }
}

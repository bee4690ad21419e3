/*
 * Loads the patient from DosellCommonInteractor when the view attaches, maps it to view data and
 * shows the full name, with a progress indicator while it loads. After that the user's answer only
 * routes: a match moves to the next fill step and a mismatch leaves the operation. A failed load
 * shows an error dialog unless the link was lost. That dialog's positive press disconnects, flags
 * the workflow to finish and then leaves.
 */
package com.obrazo.reception.dosell.screens.fill_medication.confirm_name;

import com.obrazo.reception.R;
import com.obrazo.reception.dosell.common_interactor.DosellCommonInteractor;
import com.obrazo.reception.dosell.common_interactor.DosellWorkflowInteractor;
import com.obrazo.reception.dosell.mappers.DosellInfoMapper;
import com.obrazo.reception.util.RxSchedulersAbs;
import com.polidea.rxandroidble2.exceptions.BleDisconnectedException;
import com.strikersoft.mvp_template.MVPBasePresenter;
import com.strikersoft.mvp_template.MVPResourceManager;

/**
 * Shows the dispenser's patient; the user confirms that the new strip is for that patient, or the
 * fill operation stops.
 */
public class FillMedicationConfirmNamePresenter<S extends FillMedicationConfirmNameContract.ViewState>
        extends MVPBasePresenter<FillMedicationConfirmNameContract.View, S, FillMedicationConfirmNameContract.Router>
        implements FillMedicationConfirmNameContract.Presenter<S> {

    private DosellInfoMapper dosellInfoMapper;
    private MVPResourceManager resourceManager;
    private RxSchedulersAbs rxSchedulers;
    private DosellCommonInteractor dosellCommonInteractor;
    private DosellWorkflowInteractor dosellWorkflowInteractor;

    public FillMedicationConfirmNamePresenter(S viewState, DosellInfoMapper dosellInfoMapper, MVPResourceManager resourceManager,
                                              RxSchedulersAbs rxSchedulers, DosellCommonInteractor dosellCommonInteractor,
                                              DosellWorkflowInteractor dosellWorkflowInteractor) {
        super(viewState);
        this.dosellInfoMapper = dosellInfoMapper;
        this.resourceManager = resourceManager;
        this.rxSchedulers = rxSchedulers;
        this.dosellCommonInteractor = dosellCommonInteractor;
        this.dosellWorkflowInteractor = dosellWorkflowInteractor;
    }

    @Override
    public void attachView(FillMedicationConfirmNameContract.View view) {
        super.attachView(view);
        // The subscription is held in viewLiveCompositeDisposable from the base presenter, and
        // every attachView call starts a fresh load.
        viewLiveCompositeDisposable.add(dosellCommonInteractor.getPatientObservable()
                .map(patientData -> dosellInfoMapper.getPatientViewData(patientData))
                .compose(rxSchedulers.getMainToMainTransformer())
                .doOnSubscribe(disposable -> {
                    // Progress is shown at subscription time, before any patient data arrives; the
                    // check skips it when no view is attached.
                    if (isViewAttached()) {
                        getView().showProgress(resourceManager.getString(R.string.loading_progress));
                    }
                })
                .subscribe(patientViewData -> {
                    if (isViewAttached()) {
                        getView().hideProgress();
                        getView().showPatientName(patientViewData.getFullName());
                    }
                }, error -> {
                    // Progress is hidden on both the success path and the error path, so a
                    // finished load does not leave the indicator showing while the view is
                    // attached.
                    if (isViewAttached()) {
                        getView().hideProgress();
                        // A lost link is reported by the activity.
                        if (!(error instanceof BleDisconnectedException)) {
                            getView().showError(resourceManager.getString(R.string.dialog_message_dosell_unexpected_error));
                        }
                    }
                }));
    }

    /**
     * This only routes; nothing is sent to the dispenser, and a press with no router attached is
     * dropped.
     */
    @Override
    public void confirm() {
        if (isRouterAttached()) {
            getRouter().forward();
        }
    }

    @Override
    public void nameDoesNotMatch() {
        if (isRouterAttached()) {
            getRouter().cancel();
        }
    }

    /**
     * Unlike nameDoesNotMatch, leaving after an error also disconnects and sets
     * needFinishDosellWorkflowNow(true) before the activity is finished. A plain mismatch does
     * neither.
     */
    @Override
    public void pressedErrorDialogPositiveButton() {
        if (isRouterAttached()) {
            dosellCommonInteractor.disconnect();
            dosellWorkflowInteractor.needFinishDosellWorkflowNow(true);
            getRouter().cancel();
        }
    }
}

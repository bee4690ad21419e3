/*
 * Validates the entered names, writes them to the dispenser, then asks DosellCommonInteractor for
 * the patient and opens DosellConfigFragment only if that read yields a non-empty name. Progress
 * covers both the write and the read, and every callback rechecks that the view or router is still
 * attached, since the Bluetooth work can outlive them. Confirming the error dialog disconnects,
 * raises the workflow-finish flag that ConnectToDosellPresenter checks on its next attach, and
 * closes the current activity.
 */
package com.obrazo.reception.dosell.screens.configure_dosell.initial;

import com.obrazo.reception.R;
import com.obrazo.reception.dosell.common_interactor.DosellCommonInteractor;
import com.obrazo.reception.dosell.common_interactor.DosellWorkflowInteractor;
import com.obrazo.reception.dosell.mappers.DosellInfoMapper;
import com.obrazo.reception.dosell.repository.dto.PatientData;
import com.obrazo.reception.dosell.screens.configure_dosell.initial.interactor.InitialConfigDosellInteractor;
import com.obrazo.reception.util.RxSchedulersAbs;
import com.polidea.rxandroidble2.exceptions.BleDisconnectedException;
import com.strikersoft.mvp_template.MVPBasePresenter;
import com.strikersoft.mvp_template.MVPResourceManager;

/**
 * Writes the patient to a dispenser that has none, reads it back, and goes on to the dispenser's
 * settings once the dispenser holds it.
 */
public class InitialConfigDosellPresenter<S extends InitialConfigDosellContract.ViewState>
        extends MVPBasePresenter<InitialConfigDosellContract.View, S, InitialConfigDosellContract.Router>
        implements InitialConfigDosellContract.Presenter<S> {

    private DosellInfoMapper dosellInfoMapper;
    private MVPResourceManager resourceManager;
    private RxSchedulersAbs rxSchedulers;
    private DosellWorkflowInteractor dosellWorkflowInteractor;
    private DosellCommonInteractor dosellCommonInteractor;
    private InitialConfigDosellInteractor interactor;

    public InitialConfigDosellPresenter(S viewState, DosellInfoMapper dosellInfoMapper, MVPResourceManager resourceManager,
                                        RxSchedulersAbs rxSchedulers, DosellWorkflowInteractor dosellWorkflowInteractor,
                                        DosellCommonInteractor dosellCommonInteractor, InitialConfigDosellInteractor interactor) {
        super(viewState);
        this.dosellInfoMapper = dosellInfoMapper;
        this.resourceManager = resourceManager;
        this.rxSchedulers = rxSchedulers;
        this.dosellWorkflowInteractor = dosellWorkflowInteractor;
        this.dosellCommonInteractor = dosellCommonInteractor;
        this.interactor = interactor;
    }

    @Override
    public void save(String firstName, String lastName) {
        // Without a view there is nowhere to show a name error or progress, so the click is
        // dropped.
        if (!isViewAttached()) {
            return;
        }
        // Names are trimmed before both the check and the write, so surrounding spaces never reach
        // the dispenser; the mapper decides what counts as empty.
        PatientData patientData = new PatientData(firstName.trim(), lastName.trim());
        if (dosellInfoMapper.getPatientViewData(patientData).isEmpty()) {
            getView().showPatientNameError(resourceManager.getString(R.string.dosell_patient_name_required));
            return;
        }
        getView().showProgress(resourceManager.getString(R.string.loading_progress));
        // The subscription joins the base presenter's viewLiveCompositeDisposable; andThen
        // subscribes to the read only after the write completes, so a failed write skips the read
        // and lands in the error branch.
        viewLiveCompositeDisposable.add(interactor.writePatientData(patientData)
                .andThen(dosellCommonInteractor.getPatientObservable())
                .map(written -> dosellInfoMapper.getPatientViewData(written))
                .compose(rxSchedulers.getMainToMainTransformer())
                .subscribe(written -> {
                    if (isViewAttached()) {
                        getView().hideProgress();
                    }
                    // An empty read-back means the dispenser does not hold a name after the write,
                    // so it is reported as an unexpected error instead of moving on.
                    if (written.isEmpty()) {
                        if (isViewAttached()) {
                            getView().showError(resourceManager.getString(R.string.dialog_message_dosell_unexpected_error));
                        }
                    } else if (isRouterAttached()) {
                        getRouter().openDosellConfig();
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
    public void pressedErrorDialogPositiveButton() {
        // Without a router nothing happens: the link stays up and the flag is left unchanged.
        if (isRouterAttached()) {
            dosellCommonInteractor.disconnect();
            dosellWorkflowInteractor.needFinishDosellWorkflowNow(true);
            getRouter().finish();
        }
    }
}

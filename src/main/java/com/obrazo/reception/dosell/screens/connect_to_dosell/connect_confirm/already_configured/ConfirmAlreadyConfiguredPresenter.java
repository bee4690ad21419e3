/*
 * Reads the patient each time a view attaches, showing progress while it runs, then either fills
 * in the full name or shows the unexpected-error dialog. Confirm only navigates; cancel and the
 * error dialog's positive answer share one path that disconnects before going back.
 */
package com.obrazo.reception.dosell.screens.connect_to_dosell.connect_confirm.already_configured;

import com.obrazo.reception.R;
import com.obrazo.reception.dosell.common_interactor.DosellCommonInteractor;
import com.obrazo.reception.dosell.mappers.DosellInfoMapper;
import com.obrazo.reception.util.RxSchedulersAbs;
import com.strikersoft.mvp_template.MVPBasePresenter;
import com.strikersoft.mvp_template.MVPResourceManager;

/**
 * A connected dispenser already holds a patient: it shows whose dispenser it is, and the user goes
 * on to the menu or cancels, which disconnects.
 */
public class ConfirmAlreadyConfiguredPresenter<S extends ConfirmAlreadyConfiguredContract.ViewState>
        extends MVPBasePresenter<ConfirmAlreadyConfiguredContract.View, S, ConfirmAlreadyConfiguredContract.Router>
        implements ConfirmAlreadyConfiguredContract.Presenter<S> {

    private DosellInfoMapper dosellInfoMapper;
    private MVPResourceManager resourceManager;
    private RxSchedulersAbs rxSchedulers;
    private DosellCommonInteractor dosellCommonInteractor;

    public ConfirmAlreadyConfiguredPresenter(S viewState, DosellInfoMapper dosellInfoMapper, MVPResourceManager resourceManager,
                                             RxSchedulersAbs rxSchedulers, DosellCommonInteractor dosellCommonInteractor) {
        super(viewState);
        this.dosellInfoMapper = dosellInfoMapper;
        this.resourceManager = resourceManager;
        this.rxSchedulers = rxSchedulers;
        this.dosellCommonInteractor = dosellCommonInteractor;
    }

    @Override
    public void attachView(ConfirmAlreadyConfiguredContract.View view) {
        super.attachView(view);
        // The subscription joins the base presenter's viewLiveCompositeDisposable, and a new read
        // starts on every attach, so a view that detaches and attaches again triggers a second
        // read.
        viewLiveCompositeDisposable.add(dosellCommonInteractor.getPatientObservable()
                .map(patientData -> dosellInfoMapper.getPatientViewData(patientData))
                .compose(rxSchedulers.getMainToMainTransformer())
                .doOnSubscribe(disposable -> {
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
                    if (isViewAttached()) {
                        getView().hideProgress();
                        // Any failure, a lost link included, opens the error dialog, whose
                        // positive answer runs cancel.
                        getView().showError(resourceManager.getString(R.string.dialog_message_dosell_unexpected_error));
                    }
                }));
    }

    @Override
    public void confirm() {
        // Confirm leaves the link open; only cancel disconnects.
        if (isRouterAttached()) {
            getRouter().openDosellMenu();
        }
    }

    @Override
    public void cancel() {
        // Without a router, cancel does nothing, so the link also stays up.
        if (isRouterAttached()) {
            dosellCommonInteractor.disconnect();
            getRouter().back();
        }
    }

    @Override
    public void pressedErrorDialogPositiveButton() {
        // Confirming the error dialog disconnects and goes back just as Cancel does.
        cancel();
    }
}

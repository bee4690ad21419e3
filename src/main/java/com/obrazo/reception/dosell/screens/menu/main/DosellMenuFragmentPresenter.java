/*
 * Drives the dispenser menu screen. When a view attaches, it merges patient data, battery status,
 * next and last dispensing times and a device-time check into one DosellMenuData, and renders each
 * merged value on the view. The device-time check first runs as a query, and runs again as an
 * update each time the user confirms the time warning through warningAboutCurrentTimeSubj. Button
 * handlers either show dialogs on the view or navigate through the router. The three exit handlers
 * all disconnect, tell the workflow to finish, then leave the screen.
 */
package com.obrazo.reception.dosell.screens.menu.main;

import androidx.core.util.Pair;

import com.polidea.rxandroidble2.exceptions.BleDisconnectedException;
import com.obrazo.reception.R;
import com.obrazo.reception.dosell.common_interactor.DosellCommonInteractor;
import com.obrazo.reception.dosell.common_interactor.DosellWorkflowInteractor;
import com.obrazo.reception.dosell.dto.PatientViewData;
import com.obrazo.reception.dosell.exception.IllegalTimeZoneException;
import com.obrazo.reception.dosell.mappers.DosellInfoMapper;
import com.obrazo.reception.dosell.screens.menu.main.interactor.DosellMenuFragmentInteractor;
import com.obrazo.reception.log.ObrazoLogger;
import com.obrazo.reception.util.RxSchedulersAbs;
import com.obrazo.reception.util.RxUtils;
import com.strikersoft.mvp_template.MVPBasePresenter;
import com.strikersoft.mvp_template.MVPResourceManager;

import io.reactivex.Observable;
import io.reactivex.exceptions.CompositeException;
import io.reactivex.subjects.PublishSubject;

public class DosellMenuFragmentPresenter<S extends DosellMenuFragmentContract.ViewState> extends MVPBasePresenter<DosellMenuFragmentContract.View, S, DosellMenuFragmentContract.Router>
        implements DosellMenuFragmentContract.Presenter<S> {

    /**
     * The logger is built from getClass(), so a subclass logs under its own runtime class name.
     */
    private ObrazoLogger LOG = ObrazoLogger.getLogger(getClass());

    private MVPResourceManager resourceManager;
    private RxSchedulersAbs rxSchedulers;

    private DosellCommonInteractor commonInteractor;
    private DosellMenuFragmentInteractor interactor;


    private DosellInfoMapper dosellInfoMapper;

    /**
     * Carries true when the user confirms the time warning. Being a PublishSubject, it drops
     * values sent before attachView subscribes, and each attach starts again from the
     * startWith(false) query.
     */
    private PublishSubject<Boolean> warningAboutCurrentTimeSubj = PublishSubject.create();

    /**
     * The workflow interactor is stored into a field declared below the constructor, which Java
     * allows. The state goes to the base presenter.
     */
    public DosellMenuFragmentPresenter(S state, MVPResourceManager resourceManager, RxSchedulersAbs rxSchedulers, DosellCommonInteractor commonInteractor, DosellMenuFragmentInteractor interactor, DosellWorkflowInteractor dosellWorkflowInteractor, DosellInfoMapper dosellInfoMapper) {
        super(state);
        this.resourceManager = resourceManager;
        this.rxSchedulers = rxSchedulers;
        this.commonInteractor = commonInteractor;
        this.interactor = interactor;
        this.dosellWorkflowInteractor = dosellWorkflowInteractor;
        this.dosellInfoMapper = dosellInfoMapper;
    }

    /**
     * Read only by the three exit handlers, to flag that the workflow must finish now.
     */
    private DosellWorkflowInteractor dosellWorkflowInteractor;


    @Override
    public void attachView(DosellMenuFragmentContract.View view) {
        super.attachView(view);

        // true: user confirmed syncing the device time; false: only check whether syncing is needed
        Observable<Pair<Boolean, Pair<Long, Byte>>> currentTimeStatusObservable =
                warningAboutCurrentTimeSubj
                        .startWith(false)
                        .doOnNext(syncConfirmed -> {
                            // The progress indicator is shown only for a confirmed sync. The
                            // initial false query is already covered by the progress shown in
                            // doOnSubscribe.
                            if (syncConfirmed && isViewAttached()) {
                                getView().showProgress(resourceManager.getString(R.string.loading_progress));
                            }
                        })
                        .flatMap(needSyncTime -> {
                            // Both branches yield a Pair of a needs-sync flag and the device time
                            // with its zone byte. flatMap merges each run's results into the
                            // stream, so the newest result becomes the latest time status seen by
                            // combineLatest.
                            if (needSyncTime) {
                                return interactor.updateDosellCurrentTime();
                            } else {
                                return interactor.isNeededUpdateDosellCurrentTime();
                            }
                        })
                ;

        // combineLatest emits nothing until all five sources have emitted once. For example, if
        // patient, battery and both dates arrive but the time check is still pending, the progress
        // stays up. After that, a new value from any source re-emits with the latest values of the
        // others. Battery merges the current status with its change stream, and both label and
        // level come from the same battery value.
        viewLiveCompositeDisposable.add(Observable
                .combineLatest(
                        commonInteractor.getPatientObservable()
                                .map(data -> dosellInfoMapper.getPatientViewData(data)),
                        Observable.merge(
                                commonInteractor.subscribeOnChangesDosellStatusObservable(),
                                commonInteractor.getDosellStatusObservable()
                        )
                                .map(dosellStatus -> new Pair<>(dosellInfoMapper.getBatteryLevelLabel(dosellStatus.getBatteryLevel()), dosellInfoMapper.getBatteryLevel(dosellStatus.getBatteryLevel()))),
                        commonInteractor.getNextDispensingTimeObservable()
                                .map(nextDispensingTime -> dosellInfoMapper.getNextDispensingTime(nextDispensingTime)),
                        commonInteractor.getLastDispensingDateObservable()
                                .map(lastDispensingDate -> dosellInfoMapper.getLastDispensingDate(lastDispensingDate)),
                        currentTimeStatusObservable,
                        (patientData, batteryPair, nextDispensingTime, lastDispensingDate, currentTimeStatus) ->
                                new DosellMenuData(
                                        patientData,
                                        batteryPair.first,
                                        batteryPair.second,
                                        nextDispensingTime,
                                        lastDispensingDate,
                                        currentTimeStatus
                                )
                )
                .compose(rxSchedulers.getMainToMainTransformer())
                .compose(RxUtils.debugObservable(LOG, "vLCDCombineLatest"))
                .doOnSubscribe(subscription -> {
                    // This runs when the chain is subscribed, which is before any data arrives.
                    // hideProgress in onNext or onError then removes the indicator.
                    if (isViewAttached()) {
                        getView().showProgress(resourceManager.getString(R.string.loading_progress));
                    }
                })
                .subscribe(
                        data -> {
                            // Each emission re-renders every field, so a change in any one source
                            // refreshes the whole screen.
                            if (isViewAttached()) {
                                getView().hideProgress();
                                getView().showPatientInfo(data.patientViewData);

                                getView().showBatteryLevel(data.batteryLevelLabel, data.batteryLevel);
                                getView().showNextDispensingTime(data.nextDispensingTime);
                                getView().showLastDispensingDate(data.lastDispensingDate);

                                // A true flag means the device time needs syncing and the user is
                                // asked to confirm. Confirming routes back through
                                // pressedWarningCurrentTimeDialogPositiveButton.
                                if (data.currentTimeStatus.first) {
                                    // The first value is the device time passed as millis, and
                                    // the second is its zone byte.
                                    String dosellCurrentTime =  dosellInfoMapper.getCurrentTimeString(
                                            data.currentTimeStatus.second.first,
                                            data.currentTimeStatus.second.second);
                                    // The phone's time is formatted by the same mapper with the
                                    // phone's zone, so both strings in the warning share one
                                    // format.
                                    String systemCurrentTime =  dosellInfoMapper.getCurrentTimeString(
                                            System.currentTimeMillis(),
                                            dosellInfoMapper.getCurrentTimeZone());
                                    // The format string takes two arguments: the device time
                                    // first, then the phone time.
                                    String message = resourceManager.getString(R.string.warning_about_current_time, dosellCurrentTime, systemCurrentTime);
                                    getView().showWarningDialogAboutCurrentTime(message);
                                }
                            }
                        },
                        error -> {
                            // An error ends the combined stream, so the screen gets no more
                            // updates, and no further time confirmations are processed, until a
                            // new attach subscribes again.
                            LOG.trace("error:", error);
                            if (isViewAttached()) {
                                getView().hideProgress();
                                // Both a bare IllegalTimeZoneException and a CompositeException
                                // that holds one lead to the time zone dialog.
                                boolean illegalTimeZone = error instanceof IllegalTimeZoneException;
                                // One IllegalTimeZoneException among the inner exceptions is
                                // enough to pick the time zone dialog.
                                if (error instanceof CompositeException) {
                                    for (Throwable e : ((CompositeException) error).getExceptions()) {
                                        illegalTimeZone |= e instanceof IllegalTimeZoneException;
                                    }
                                }
                                if (illegalTimeZone) {
                                    // The dialog is given the phone's current zone id from the
                                    // mapper.
                                    getView().showErrorDialogAboutIllegalTimeZone(
                                            dosellInfoMapper.getCurrentTimeZoneId());
                                } else if (!(error instanceof BleDisconnectedException)) {
                                    // A BleDisconnectedException falls through both branches, so
                                    // it only hides the progress and shows no dialog.
                                    getView().showError(resourceManager.getString(R.string.dialog_message_dosell_unexpected_error));
                                }
                            }
                        }
                ));
    }


    @Override
    public void detachView() {
        super.detachView();
    }

    @Override
    public void disconnectPressed() {
        // This only asks for confirmation. The actual disconnect happens in confirmDisconnect.
        if (isViewAttached()) {
            getView().showDisconnectConfirmationDialog();
        }
    }

    @Override
    public void openFillMedication() {
        if (isRouterAttached()) {
            getRouter().openFillMedication();
        }
    }

    @Override
    public void unloadStrip() {
        if (isRouterAttached()) {
            // Unloading the strip is handled by the router's hatch screen.
            getRouter().openHatch();
        }
    }

    @Override
    public void openConfiguration() {
        if (isRouterAttached()) {
            getRouter().openConfiguration();
        }
    }

    @Override
    public void openManuals() {
        if (isRouterAttached()) {
            getRouter().openManuals();
        }
    }

    @Override
    public void confirmDisconnect() {
        // Without an attached router nothing happens at all, not even the disconnect. The order is
        // disconnect, then flag the workflow, then navigate back.
        if (isRouterAttached()) {
            disconnect();
            dosellWorkflowInteractor.needFinishDosellWorkflowNow(true);
            getRouter().back();
        }
    }

    @Override
    public void pressedErrorDialogPositiveButton() {
        // Same sequence as confirmDisconnect: disconnect, flag the workflow, go back.
        if (isRouterAttached()) {
            disconnect();
            dosellWorkflowInteractor.needFinishDosellWorkflowNow(true);
            getRouter().back();
        }
    }

    @Override
    public void pressedWarningCurrentTimeDialogPositiveButton() {
        // Feeds true into the subject, which shows progress in doOnNext and runs
        // updateDosellCurrentTime through flatMap. This has no effect after an error has ended the
        // combined stream.
        warningAboutCurrentTimeSubj.onNext(true);
    }

    @Override
    public void pressedErrorDialogAboutIllegalTimeZoneButton() {
        // Same as the other exits, except the router's finish() is called instead of back().
        if (isRouterAttached()) {
            disconnect();
            dosellWorkflowInteractor.needFinishDosellWorkflowNow(true);
            getRouter().finish();
        }
    }

    private void disconnect() {
        LOG.trace("disconnect");
        commonInteractor.disconnect();
    }

    /**
     * Holds one merged snapshot for onNext, whose fields are read directly. As a non-static inner
     * class, each instance also refers to its presenter.
     */
    class DosellMenuData {
        PatientViewData patientViewData;
        String batteryLevelLabel;
        int batteryLevel;
        String nextDispensingTime;
        String lastDispensingDate;
        /**
         * first decides whether the time warning is shown. second holds the device time in millis
         * and its zone byte.
         */
        Pair<Boolean, Pair<Long, Byte>> currentTimeStatus;

        DosellMenuData(PatientViewData patientViewData, String batteryLevelLabel, int batteryLevel, String nextDispensingTime, String lastDispensingDate,
                                Pair<Boolean, Pair<Long, Byte>> currentTimeStatus) {
            this.patientViewData = patientViewData;
            this.batteryLevelLabel = batteryLevelLabel;
            this.batteryLevel = batteryLevel;
            this.nextDispensingTime = nextDispensingTime;
            this.lastDispensingDate = lastDispensingDate;
            this.currentTimeStatus = currentTimeStatus;
        }
    }
}

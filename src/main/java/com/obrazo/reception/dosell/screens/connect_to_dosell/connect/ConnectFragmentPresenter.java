/*
 * Runs the screen that connects to a Dosell device: it checks location permission and location
 * services, starts a connection attempt, and then routes either to device configuration or to the
 * device menu, depending on the patient data read back. attachView calls initSequences, which
 * combines the shared device state stream with the interactor's connection stream; connectToDosell
 * triggers an attempt by pushing true into connectSubject. Failure states show an error and call
 * disconnect, which clears the chain, disconnects the device and builds a new chain so another
 * attempt can start. The last result is kept in dosellInfoContainer so that dialog confirmations
 * can resume navigation later.
 */
package com.obrazo.reception.dosell.screens.connect_to_dosell.connect;

import android.Manifest;
import android.util.Log;

import com.obrazo.reception.R;
import com.obrazo.reception.dosell.common_interactor.DosellCommonInteractor;
import com.obrazo.reception.dosell.dto.PatientViewData;
import com.obrazo.reception.dosell.mappers.DosellInfoMapper;
import com.obrazo.reception.dosell.repository.bluetooth.DosellState;
import com.obrazo.reception.dosell.repository.bluetooth.devices.Dosell;
import com.obrazo.reception.dosell.repository.dto.PatientData;
import com.obrazo.reception.dosell.screens.connect_to_dosell.connect.interactor.ConnectToDosellInteractor;
import com.obrazo.reception.log.ObrazoLogger;
import com.obrazo.reception.util.RxSchedulersAbs;
import com.strikersoft.mvp_template.MVPBasePresenter;
import com.strikersoft.mvp_template.MVPResourceManager;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import static com.obrazo.reception.dosell.repository.bluetooth.DosellState.DOSELL_BLUETOOTH_OFF;
import static com.obrazo.reception.dosell.repository.bluetooth.DosellState.DOSELL_CONNECTED;
import static com.obrazo.reception.dosell.repository.bluetooth.DosellState.DOSELL_DISCONNECTED;
import static com.obrazo.reception.dosell.repository.bluetooth.DosellState.DOSELL_LOCATION_PERMISSION_NOT_GRANTED;
import static com.obrazo.reception.dosell.repository.bluetooth.DosellState.DOSELL_LOCATION_SERVICES_NOT_ENABLED;
import static com.obrazo.reception.dosell.repository.bluetooth.DosellState.DOSELL_NOT_AUTHORIZED;
import static com.obrazo.reception.dosell.repository.bluetooth.DosellState.DOSELL_NOT_USED;
import static com.obrazo.reception.dosell.repository.bluetooth.DosellState.DOSELL_SCAN_NOT_FOUND;
import static com.obrazo.reception.dosell.repository.bluetooth.DosellState.DOSELL_SCAN_UNEXPECTED_ERROR;
import static com.obrazo.reception.dosell.repository.bluetooth.DosellState.DOSELL_SEARCHING_AND_CONNECTING;

public class ConnectFragmentPresenter<S extends ConnectFragmentContract.ViewState>
        extends MVPBasePresenter<ConnectFragmentContract.View, S, ConnectFragmentContract.Router>
        implements ConnectFragmentContract.Presenter<S> {
    /**
     * Named after the runtime class, so a subclass logs under its own simple name.
     */
    private final ObrazoLogger LOG = ObrazoLogger.getLogger(getClass().getSimpleName());
    private DosellInfoMapper dosellInfoMapper;
    private MVPResourceManager resourceManager;
    private RxSchedulersAbs rxSchedulers;
    private ConnectToDosellInteractor interactor;
    /**
     * Replaced by every initSequences call and null until the first attachView, so
     * realConnectToDosell needs a view to have been attached before it runs.
     */
    private PublishSubject<Boolean> connectSubject;
    private DosellCommonInteractor dosellCommonInteractor;
    /**
     * Latest patient-and-status pair from the connection chain, read again by confirmSystemError;
     * it stays null until the chain delivers its first result.
     */
    private DosellInfoContainer dosellInfoContainer;

    /**
     * Pairs the mapped patient data with one device status emission; the flatMap result selector
     * in initSequences builds one for every status emitted.
     */
    private static class DosellInfoContainer {
        PatientViewData patientViewData;
        Dosell.DosellStatus dosellStatus;

        DosellInfoContainer(PatientViewData patientViewData, Dosell.DosellStatus dosellStatus) {
            this.patientViewData = patientViewData;
            this.dosellStatus = dosellStatus;
        }
    }

    /**
     * One combineLatest pairing of the current device state with the latest connection result,
     * which is PatientData.INITIAL until real data arrives.
     */
    private static class ConnectDosellInfoContainer {
        DosellState dosellState;
        PatientData patientData;

        ConnectDosellInfoContainer(DosellState dosellState, PatientData patientData) {
            this.dosellState = dosellState;
            this.patientData = patientData;
        }
    }

    public ConnectFragmentPresenter(S viewState, DosellInfoMapper dosellInfoMapper, MVPResourceManager resourceManager, RxSchedulersAbs rxSchedulers, ConnectToDosellInteractor interactor, DosellCommonInteractor dosellCommonInteractor) {
        super(viewState);
        this.dosellInfoMapper = dosellInfoMapper;
        this.resourceManager = resourceManager;
        this.rxSchedulers = rxSchedulers;
        this.interactor = interactor;
        this.dosellCommonInteractor = dosellCommonInteractor;
    }

    @Override
    public void openInstructions() {
        if (isRouterAttached()) {
            getRouter().openInstructions();
        }
    }

    @Override
    public void onPresenterCreated() {
        super.onPresenterCreated();
        // Drops any existing device connection so the screen always starts from a disconnected
        // device.
        dosellCommonInteractor.disconnect();
    }

    @Override
    public void handlePermissionSuccess(int requestCode) {
        if (isViewAttached()) {
            // Only the location permission request made by this presenter continues the connect
            // flow; other codes are ignored.
            if (requestCode == ConnectFragmentContract.REQUEST_CODE_LOCATION_PERMISSION) {
                if (getView().isLocationEnablingNeeded()) {
                    getView().showLocationEnablingWarning();
                } else {
                    realConnectToDosell();
                }
            }
        }
    }

    @Override
    public void handlePermissionFail(int requestCode, boolean neverAskAgain) {
        if (isViewAttached()) {
            // The request code and the never-ask-again flag go to the view, which picks the
            // message and what its positive button offers.
            getView().showPermissionError(requestCode, neverAskAgain);
        }
    }

    @Override
    public void handlePositiveButtonClickOfWarningLocationPermissionDialog(boolean neverAskAgain) {
        if (neverAskAgain) {
            if (isRouterAttached()) {
                // With never-ask-again set, a new request would not show the system dialog, so
                // only the app settings screen can grant the permission.
                getRouter().openApplicationSettings();
            }
        } else {
            // Asks again for both location permissions under the same code, so a grant comes back
            // through handlePermissionSuccess.
            getView().checkPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, ConnectFragmentContract.REQUEST_CODE_LOCATION_PERMISSION);
        }
    }

    @Override
    public void handlePositiveButtonClickOnLocationEnablingDialog() {
        if (isRouterAttached()) {
            getRouter().openLocationSettings();
        }
    }


    @Override
    public void cancelLoading() {
        disconnect();
    }

    @Override
    public void confirmAuthErrorDialog() {
        if (isRouterAttached()) {
            getRouter().back();
        }
    }

    @Override
    public void confirmBatteryErrorDialog() {
        disconnect();
    }

    @Override
    public void confirmSystemError() {
        // Runs the battery and patient-data navigation on the stored result; the chain does this
        // itself only when the system status is 0.
        proceedDosellInfoStatus(dosellInfoContainer);
    }

    @Override
    public void connectToDosell() {
        if (isViewAttached()) {
            // Continues only when checkPermissions returns true; a false result ends this call
            // without starting a connection.
            if (getView().checkPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, ConnectFragmentContract.REQUEST_CODE_LOCATION_PERMISSION)) {
                if (getView().isLocationEnablingNeeded()) {
                    getView().showLocationEnablingWarning();
                } else {
                    realConnectToDosell();
                }
            }
        }
    }

    private void realConnectToDosell() {
        // The doOnNext in initSequences turns this true into a progress dialog, and the interactor
        // receives it as a request to connect.
        connectSubject.onNext(true);
    }

    @Override
    public void attachView(ConnectFragmentContract.View view) {
        super.attachView(view);
        // Each attach builds a new subject and a new chain, because detach and disconnect leave
        // the previous ones unusable.
        initSequences();
    }

    @Override
    public void detachView() {
        Log.d("ConnectFragmentPres", "detachView");
        // Connecting stops and progress is hidden before super.detachView, while getView still
        // returns the view.
        interactor.stopConnecting();
        getView().hideProgress();
        super.detachView();
    }

    private void disconnect() {
        // Clearing first disposes the old chain, whose handler itself calls disconnect on most
        // failure states, so it no longer sees the states this disconnect produces.
        viewLiveCompositeDisposable.clear();
        dosellCommonInteractor.disconnect();
        // Rebuilding gives connectToDosell a new subject and chain, so the user can retry after a
        // failure.
        initSequences();
    }

    private void initSequences() {
        connectSubject = PublishSubject.create();
        // startWith(false) gives the interactor an initial value without showing progress, and
        // startWith(PatientData.INITIAL) lets combineLatest emit as soon as the device state
        // emits, since it needs one value from each source.
        Observable<PatientData> connectToDosellObservable = interactor.connectToDosell(connectSubject
                .startWith(false)
                .doOnNext(startProgress -> {
                    if (startProgress && isViewAttached()) {
                        getView().showProgress(resourceManager.getString(R.string.loading_progress), true);
                    }
                })).startWith(PatientData.INITIAL);

        //connection sequence
        viewLiveCompositeDisposable.add(Observable.combineLatest(
                dosellCommonInteractor.getDosellStateObservable(), connectToDosellObservable, (state, data) -> new ConnectDosellInfoContainer(state, data))
                .compose(rxSchedulers.getMainToMainTransformer())
                .doOnNext(container -> {
                    LOG.trace("presenter dosellState:" + container.dosellState);
                    if (isViewAttached()) {
                        DosellState state = container.dosellState;
                        // Any state other than searching or connected ends the attempt; for
                        // example, DOSELL_SCAN_NOT_FOUND hides progress, shows the cannot-find
                        // message and then calls disconnect.
                        if (state != DOSELL_SEARCHING_AND_CONNECTING && state != DOSELL_CONNECTED) {
                            getView().hideProgress();
                            if (state == DOSELL_BLUETOOTH_OFF) {
                                getView().showError(resourceManager.getString(R.string.dialog_message_connecting_dosell_failed_bluetooth_off));
                            } else if (state == DOSELL_LOCATION_PERMISSION_NOT_GRANTED) {
                                getView().showPermissionError(ConnectFragmentContract.REQUEST_CODE_LOCATION_PERMISSION, false);
                            } else if (state == DOSELL_LOCATION_SERVICES_NOT_ENABLED) {
                                getView().showLocationEnablingWarning();
                            } else if (state == DOSELL_SCAN_NOT_FOUND) {
                                getView().showError(resourceManager.getString(R.string.dialog_message_connecting_dosell_failed_can_not_find_any));
                            } else if (state == DOSELL_SCAN_UNEXPECTED_ERROR) {
                                getView().showError(resourceManager.getString(R.string.dialog_message_connecting_dosell_failed_can_not_find_any));
                            } else if (state == DOSELL_DISCONNECTED) {
                                getView().showError(resourceManager.getString(R.string.dialog_message_connecting_to_dosell_failed));
                            } else if (state == DOSELL_NOT_AUTHORIZED) {
                                getView().showAuthError();
                            }
                            // DOSELL_NOT_USED only hides progress, with no error shown and no
                            // disconnect.
                            if (state != DOSELL_NOT_USED) {
                                disconnect();
                            }
                        } else {
                            // Searching and connected states show progress again for every
                            // combined emission, including ones that still carry INITIAL data.
                            getView().showProgress(resourceManager.getString(R.string.loading_progress), true);
                        }
                    }
                })
                .filter(container -> !container.patientData.isInitial())
                .map(container -> dosellInfoMapper.getPatientViewData(container.patientData))
                .flatMap(patientViewData -> dosellCommonInteractor.getDosellStatusObservable(), DosellInfoContainer::new)
                .subscribe(dosellInfoContainer -> {
                    this.dosellInfoContainer = dosellInfoContainer;
                    if (isViewAttached()) {
                        getView().hideProgress();
                    }
                    // take(1) shows at most one system error for the status this container holds.
                    dosellCommonInteractor.getOnSystemError(dosellInfoContainer.dosellStatus)
                            .take(1)
                            .subscribe(systemError -> {
                                if (isViewAttached()) {
                                    getView().showSystemError(systemError);
                                }
                            });
                    // A status of 0 navigates at once; for any other value, navigation waits for
                    // confirmSystemError to be called.
                    if(dosellInfoContainer.dosellStatus.getSystemStatus() == 0) {
                        proceedDosellInfoStatus(dosellInfoContainer);
                    }

                }, throwable -> {
                    // After an error the chain has ended, so disconnect is needed to rebuild it as
                    // well as to drop the device.
                    LOG.trace("throwable:", throwable);
                    if (isViewAttached()) {
                        getView().hideProgress();
                        getView().showError(resourceManager.getString(R.string.dialog_message_connecting_to_dosell_failed));
                    }
                    disconnect();
                }));
    }

    private void proceedDosellInfoStatus(DosellInfoContainer dosellInfoContainer) {
        // A depleted battery stops navigation; confirmBatteryErrorDialog then disconnects, which
        // resets the chain for another attempt.
        if (dosellInfoContainer.dosellStatus.getBatteryLevel() == Dosell.BatteryLevel.Depleted) {
            if (isViewAttached()) {
                getView().showBatteryDepletedError(resourceManager.getString(R.string.batteries_are_depleted_error));
            }
        } else {
            if (isRouterAttached()) {
                // Empty patient data leads to configuration, and any other patient data leads to
                // the device menu.
                if (dosellInfoContainer.patientViewData.isEmpty()) {
                    getRouter().openConfigurationDosell();
                } else {
                    getRouter().openDosellMenu();
                }
            }
        }
    }

}

/*
 * Loads the dispenser's patient names and dispensing times together on the first successful
 * attach, shows them as editable text, and on save validates the input and writes it back before
 * handing control to the router. Dispensing times travel as minutes after midnight. formatTimes
 * turns them into zero-padded HH:mm text for the view, and parseTimes turns the user's text back,
 * rejecting the whole list if any entry is not a valid time. A failure hides the progress and,
 * unless it is a BLE disconnect, shows a generic error. Confirming that error disconnects, flags
 * the workflow to end and closes the screen.
 */
package com.obrazo.reception.dosell.screens.configure_dosell.dosell;

import com.obrazo.reception.R;
import com.obrazo.reception.dosell.common_interactor.DosellCommonInteractor;
import com.obrazo.reception.dosell.common_interactor.DosellWorkflowInteractor;
import com.obrazo.reception.dosell.dto.PatientViewData;
import com.obrazo.reception.dosell.mappers.DosellInfoMapper;
import com.obrazo.reception.dosell.repository.dto.PatientData;
import com.obrazo.reception.dosell.screens.configure_dosell.dosell.interactor.DosellConfigInteractor;
import com.obrazo.reception.util.RxSchedulersAbs;
import com.polidea.rxandroidble2.exceptions.BleDisconnectedException;
import com.strikersoft.mvp_template.MVPBasePresenter;
import com.strikersoft.mvp_template.MVPResourceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.reactivex.Observable;

/**
 * Reads the dispenser's configuration (patient and dispensing times) once, and writes what the
 * user saves.
 */
public class DosellConfigFragmentPresenter<S extends DosellConfigFragmentContract.ViewState>
        extends MVPBasePresenter<DosellConfigFragmentContract.View, S, DosellConfigFragmentContract.Router>
        implements DosellConfigFragmentContract.Presenter<S> {

    /**
     * Matches one- or two-digit hours and exactly two-digit minutes, so 7:05 and 07:05 pass but
     * 7:5 does not. The pattern still allows 99:99, so parseTimes checks the ranges.
     */
    private static final Pattern TIME_OF_DAY = Pattern.compile("(\\d{1,2}):(\\d{2})");

    private DosellInfoMapper dosellInfoMapper;
    private MVPResourceManager resourceManager;
    private DosellWorkflowInteractor dosellWorkflowInteractor;
    private DosellCommonInteractor dosellCommonInteractor;
    private RxSchedulersAbs rxSchedulers;
    private DosellConfigInteractor interactor;
    /**
     * Set only when the load emits its result, so a read that fails, or is disposed before
     * completing, runs again on the next attach.
     */
    private boolean configurationShown;

    public DosellConfigFragmentPresenter(S viewState, DosellInfoMapper dosellInfoMapper, MVPResourceManager resourceManager,
                                         DosellWorkflowInteractor dosellWorkflowInteractor,
                                         DosellCommonInteractor dosellCommonInteractor, RxSchedulersAbs rxSchedulers,
                                         DosellConfigInteractor interactor) {
        super(viewState);
        this.dosellInfoMapper = dosellInfoMapper;
        this.resourceManager = resourceManager;
        this.dosellWorkflowInteractor = dosellWorkflowInteractor;
        this.dosellCommonInteractor = dosellCommonInteractor;
        this.rxSchedulers = rxSchedulers;
        this.interactor = interactor;
    }

    @Override
    public void attachView(DosellConfigFragmentContract.View view) {
        super.attachView(view);
        // Read once, so edits survive the screen being stopped and started again.
        if (configurationShown) {
            return;
        }
        // zip waits until both the patient value and the times list have arrived and pairs them,
        // so the view is filled only with both. An error from either read goes to onError.
        viewLiveCompositeDisposable.add(Observable.zip(
                dosellCommonInteractor.getPatientObservable().map(data -> dosellInfoMapper.getPatientViewData(data)),
                interactor.readDispensingTimes(),
                (patient, times) -> new Object[]{patient, times})
                .compose(rxSchedulers.getMainToMainTransformer())
                .doOnSubscribe(disposable -> {
                    if (isViewAttached()) {
                        getView().showProgress(resourceManager.getString(R.string.loading_progress));
                    }
                })
                .subscribe(result -> {
                    configurationShown = true;
                    if (isViewAttached()) {
                        // Index 0 holds the patient and index 1 the times, following the
                        // combiner's order.
                        PatientViewData patient = (PatientViewData) result[0];
                        @SuppressWarnings("unchecked")
                        List<Integer> times = (List<Integer>) result[1];
                        getView().hideProgress();
                        getView().showConfiguration(patient.getFirstName(), patient.getLastName(), formatTimes(times));
                    }
                }, this::onError));
    }

    @Override
    public void save(String firstName, String lastName, String dispensingTimes) {
        if (!isViewAttached()) {
            return;
        }
        // Names are trimmed before both the check and the write, so spaces around them never reach
        // the dispenser.
        PatientData patientData = new PatientData(firstName.trim(), lastName.trim());
        // Whether the name counts as missing is decided by the mapper's view data, not here.
        if (dosellInfoMapper.getPatientViewData(patientData).isEmpty()) {
            getView().showPatientNameError(resourceManager.getString(R.string.dosell_patient_name_required));
            return;
        }
        // null means at least one entry was not a time. A blank field yields an empty list, which
        // passes and is written.
        List<Integer> times = parseTimes(dispensingTimes);
        if (times == null) {
            getView().showDispensingTimesError(resourceManager.getString(R.string.dosell_dispensing_times_invalid));
            return;
        }
        // Progress is shown before the write starts, and both the success path and onError hide
        // it.
        getView().showProgress(resourceManager.getString(R.string.loading_progress));
        viewLiveCompositeDisposable.add(interactor.writeConfiguration(patientData, times)
                .observeOn(rxSchedulers.getMainThreadScheduler())
                .subscribe(() -> {
                    if (isViewAttached()) {
                        getView().hideProgress();
                    }
                    if (isRouterAttached()) {
                        // done() chooses between the menu and going back, and finishes the
                        // activity in both cases.
                        getRouter().done();
                    }
                }, this::onError));
    }

    @Override
    public void pressedErrorDialogPositiveButton() {
        // Without a router nothing happens, not even the disconnect, so the workflow flag is set
        // only when the screen can also close.
        if (isRouterAttached()) {
            dosellCommonInteractor.disconnect();
            dosellWorkflowInteractor.needFinishDosellWorkflowNow(true);
            getRouter().finish();
        }
    }

    private void onError(Throwable error) {
        if (isViewAttached()) {
            getView().hideProgress();
            // A lost link is reported by the activity.
            if (!(error instanceof BleDisconnectedException)) {
                getView().showError(resourceManager.getString(R.string.dialog_message_dosell_unexpected_error));
            }
        }
    }

    /**
     * Example: [450, 1230] becomes "07:30, 20:30", which parseTimes reads back as the same list.
     */
    private static String formatTimes(List<Integer> minutesOfDay) {
        StringBuilder text = new StringBuilder();
        for (int minutes : minutesOfDay) {
            if (text.length() > 0) {
                text.append(", ");
            }
            // Locale.US keeps ASCII digits whatever the device locale, and TIME_OF_DAY's \d
            // matches only those.
            text.append(String.format(Locale.US, "%02d:%02d", minutes / 60, minutes % 60));
        }
        return text.toString();
    }

    /**
     * Minutes after midnight of each time, or null when one isn't a time of day.
     */
    private static List<Integer> parseTimes(String text) {
        List<Integer> times = new ArrayList<>();
        // Outer blanks are trimmed first. The split then treats any run of commas and whitespace
        // as one separator.
        for (String part : text.trim().split("[,\\s]+")) {
            // An empty part comes from blank input or from a leading comma: ",7:30" splits into ""
            // and "7:30".
            if (part.isEmpty()) {
                continue;
            }
            Matcher matcher = TIME_OF_DAY.matcher(part);
            if (!matcher.matches()) {
                return null;
            }
            int hours = Integer.parseInt(matcher.group(1));
            int minutes = Integer.parseInt(matcher.group(2));
            // Example: "23:59" gives 1439, while "24:00" or "7:60" returns null for the whole
            // list.
            if (hours > 23 || minutes > 59) {
                return null;
            }
            // Order and duplicates are kept as typed, and nothing sorts or removes repeats.
            times.add(hours * 60 + minutes);
        }
        return times;
    }
}

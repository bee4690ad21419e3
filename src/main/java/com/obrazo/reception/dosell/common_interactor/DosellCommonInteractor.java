package com.obrazo.reception.dosell.common_interactor;

import com.obrazo.reception.R;
import com.obrazo.reception.dosell.repository.bluetooth.DosellManager;
import com.obrazo.reception.dosell.repository.bluetooth.DosellState;
import com.obrazo.reception.dosell.repository.bluetooth.devices.Dosell;
import com.obrazo.reception.dosell.repository.dto.PatientData;
import com.strikersoft.mvp_template.MVPResourceManager;

import io.reactivex.Completable;
import io.reactivex.Observable;

/**
 * What every dispenser screen asks of the dispenser: the link's state, its status, the patient,
 * the dispensing times, the last sachet's date, and disconnecting.
 */
public class DosellCommonInteractor {

    private final DosellManager dosellManager;
    private final MVPResourceManager resourceManager;

    public DosellCommonInteractor(DosellManager dosellManager, MVPResourceManager resourceManager) {
        this.dosellManager = dosellManager;
        this.resourceManager = resourceManager;
    }

    /**
     * The state is DOSELL_NOT_USED when this returns.
     */
    public void disconnect() {
        dosellManager.disconnect();
    }

    /**
     * Gives the current state first, then each change.
     */
    public Observable<DosellState> getDosellStateObservable() {
        return dosellManager.getStateObservable();
    }

    /**
     * Reads the status once.
     */
    public Observable<Dosell.DosellStatus> getDosellStatusObservable() {
        return dosellManager.readStatus();
    }

    /**
     * The status each time the dispenser reports a change.
     */
    public Observable<Dosell.DosellStatus> subscribeOnChangesDosellStatusObservable() {
        return dosellManager.observeStatus();
    }

    /**
     * The text for a system status other than 0; nothing when the dispenser works.
     */
    public Observable<String> getOnSystemError(Dosell.DosellStatus dosellStatus) {
        if (dosellStatus.getSystemStatus() == 0) {
            return Observable.empty();
        }
        return Observable.just(resourceManager.getString(R.string.dosell_system_error, dosellStatus.getSystemStatus()));
    }

    public Observable<PatientData> getPatientObservable() {
        return dosellManager.readPatientData();
    }

    /**
     * Epoch millis by the dispenser's clock, 0 when no dispensing time is set.
     */
    public Observable<Long> getNextDispensingTimeObservable() {
        return dosellManager.readNextDispensingTime();
    }

    /**
     * Epoch millis of the day of the last sachet, 0 when unknown.
     */
    public Observable<Long> getLastDispensingDateObservable() {
        return dosellManager.readLastDispensingDate();
    }

    public Completable writeLastDispensingDate(long millis) {
        return dosellManager.writeLastDispensingDate(millis);
    }
}

/*
 * Turns a stream of connect requests into a stream of patients read from the dispenser, and
 * forwards stop requests to DosellManager.stopConnecting.
 */
package com.obrazo.reception.dosell.screens.connect_to_dosell.connect.interactor;

import com.obrazo.reception.dosell.common_interactor.DosellCommonInteractor;
import com.obrazo.reception.dosell.common_interactor.DosellWorkflowInteractor;
import com.obrazo.reception.dosell.repository.bluetooth.DosellManager;
import com.obrazo.reception.dosell.repository.dto.PatientData;

import io.reactivex.Observable;

/**
 * Finds, connects and authorises the dispenser on each true of the trigger, then reads its
 * patient. A failure shows only in the link's state.
 */
public class ConnectToDosellInteractor {

    private final DosellManager dosellManager;
    private final DosellCommonInteractor dosellCommonInteractor;
    private final DosellWorkflowInteractor dosellWorkflowInteractor;

    public ConnectToDosellInteractor(DosellManager dosellManager, DosellCommonInteractor dosellCommonInteractor,
                                     DosellWorkflowInteractor dosellWorkflowInteractor) {
        this.dosellManager = dosellManager;
        this.dosellCommonInteractor = dosellCommonInteractor;
        this.dosellWorkflowInteractor = dosellWorkflowInteractor;
    }

    public Observable<PatientData> connectToDosell(Observable<Boolean> trigger) {
        // The connection's emitted value is ignored; concatMap runs the patient reads one at a
        // time in emission order, so a later connection's read starts only after the previous read
        // completes.
        return dosellManager.connect(trigger)
                .concatMap(connected -> dosellCommonInteractor.getPatientObservable());
    }

    public void stopConnecting() {
        dosellManager.stopConnecting();
    }
}

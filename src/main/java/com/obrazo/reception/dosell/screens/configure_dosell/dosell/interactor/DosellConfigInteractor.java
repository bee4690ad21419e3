/*
 * Reads dispensing times and writes a whole configuration through DosellManager, as one
 * Completable that sends the patient before the times.
 */
package com.obrazo.reception.dosell.screens.configure_dosell.dosell.interactor;

import com.obrazo.reception.dosell.repository.bluetooth.DosellManager;
import com.obrazo.reception.dosell.repository.dto.PatientData;

import java.util.List;

import io.reactivex.Completable;
import io.reactivex.Observable;

/**
 * The dispenser's configuration: its patient and its dispensing times (minutes after midnight).
 */
public class DosellConfigInteractor {

    private final DosellManager dosellManager;

    public DosellConfigInteractor(DosellManager dosellManager) {
        this.dosellManager = dosellManager;
    }

    public Observable<List<Integer>> readDispensingTimes() {
        return dosellManager.readDispensingTimes();
    }

    /**
     * andThen subscribes to the times write only after the patient write completes, so a failed
     * patient write skips the times and fails the whole Completable.
     */
    public Completable writeConfiguration(PatientData patientData, List<Integer> dispensingTimes) {
        return dosellManager.writePatientData(patientData)
                .andThen(dosellManager.writeDispensingTimes(dispensingTimes));
    }
}

/*
 * Sends the patient to the dispenser by passing it unchanged to DosellManager and returning its
 * Completable as is.
 */
package com.obrazo.reception.dosell.screens.configure_dosell.initial.interactor;

import com.obrazo.reception.dosell.repository.bluetooth.DosellManager;
import com.obrazo.reception.dosell.repository.dto.PatientData;

import io.reactivex.Completable;

/**
 * The first write to a dispenser: its patient.
 */
public class InitialConfigDosellInteractor {

    private final DosellManager dosellManager;

    public InitialConfigDosellInteractor(DosellManager dosellManager) {
        this.dosellManager = dosellManager;
    }

    public Completable writePatientData(PatientData patientData) {
        // Trimming and validation happen in the caller; this layer adds none.
        return dosellManager.writePatientData(patientData);
    }
}

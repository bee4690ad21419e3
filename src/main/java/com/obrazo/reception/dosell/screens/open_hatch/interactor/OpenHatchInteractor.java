/*
 * Gives the hatch screen a single operation, handing the open command to DosellManager as a
 * Completable.
 */
package com.obrazo.reception.dosell.screens.open_hatch.interactor;

import com.obrazo.reception.dosell.repository.bluetooth.DosellManager;

import io.reactivex.Completable;

public class OpenHatchInteractor {

    private final DosellManager dosellManager;

    public OpenHatchInteractor(DosellManager dosellManager) {
        this.dosellManager = dosellManager;
    }

    public Completable openHatch() {
        return dosellManager.openHatch();
    }
}

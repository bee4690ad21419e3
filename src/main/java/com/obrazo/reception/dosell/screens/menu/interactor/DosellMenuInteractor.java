package com.obrazo.reception.dosell.screens.menu.interactor;

import com.obrazo.reception.dosell.repository.bluetooth.DosellManager;
import com.obrazo.reception.dosell.repository.bluetooth.DosellState;

import io.reactivex.Observable;

public class DosellMenuInteractor {

    private final DosellManager dosellManager;

    public DosellMenuInteractor(DosellManager dosellManager) {
        this.dosellManager = dosellManager;
    }

    /**
     * Emits when the link to the dispenser is lost; also at once while it is lost.
     */
    public Observable<DosellState> observeLinkLost() {
        return dosellManager.getStateObservable()
                .filter(state -> state == DosellState.DOSELL_DISCONNECTED);
    }
}

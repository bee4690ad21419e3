package com.obrazo.reception.dosell.screens.menu.main.interactor;

import androidx.core.util.Pair;

import com.obrazo.reception.dosell.mappers.DosellInfoMapper;
import com.obrazo.reception.dosell.repository.bluetooth.DosellManager;

import io.reactivex.Observable;

/**
 * Checks and sets the dispenser's clock. Each result is (needs a sync, (dispenser millis, zone)).
 * The zone is the phone's as the dispenser stores it; a zone the dispenser can't store fails with
 * IllegalTimeZoneException.
 */
public class DosellMenuFragmentInteractor {

    /**
     * How far the dispenser's clock may be off before it needs a sync.
     */
    private static final long MAX_CLOCK_DIFFERENCE_MILLIS = 60 * 1000L;

    private final DosellManager dosellManager;
    private final DosellInfoMapper dosellInfoMapper;

    public DosellMenuFragmentInteractor(DosellManager dosellManager, DosellInfoMapper dosellInfoMapper) {
        this.dosellManager = dosellManager;
        this.dosellInfoMapper = dosellInfoMapper;
    }

    public Observable<Pair<Boolean, Pair<Long, Byte>>> isNeededUpdateDosellCurrentTime() {
        return dosellManager.readCurrentTime().map(this::toTimeStatus);
    }

    /**
     * Sets the dispenser's clock to the phone's time and zone, then checks it again.
     */
    public Observable<Pair<Boolean, Pair<Long, Byte>>> updateDosellCurrentTime() {
        return Observable.defer(() -> dosellManager
                .writeCurrentTime(System.currentTimeMillis(), dosellInfoMapper.getCurrentTimeZone())
                .andThen(isNeededUpdateDosellCurrentTime()));
    }

    private Pair<Boolean, Pair<Long, Byte>> toTimeStatus(Pair<Long, Byte> dosellTime) {
        boolean needSync = Math.abs(dosellTime.first - System.currentTimeMillis()) > MAX_CLOCK_DIFFERENCE_MILLIS
                || dosellTime.second != dosellInfoMapper.getCurrentTimeZone();
        return new Pair<>(needSync, dosellTime);
    }
}

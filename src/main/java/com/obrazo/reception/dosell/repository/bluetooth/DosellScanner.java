package com.obrazo.reception.dosell.repository.bluetooth;

import com.obrazo.reception.dosell.repository.bluetooth.devices.DosellDevice;

import java.util.List;

/**
 * Finds the dispensers in reach over Bluetooth LE.
 */
public interface DosellScanner {
    /**
     * Blocks for at most timeoutMillis.
     *
     * @return the dispensers found, nearest first; empty when none answers.
     */
    List<DosellDevice> scan(long timeoutMillis);
}

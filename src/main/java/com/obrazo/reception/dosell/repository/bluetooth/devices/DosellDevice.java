package com.obrazo.reception.dosell.repository.bluetooth.devices;

import com.obrazo.reception.dosell.repository.dto.PatientData;

import java.util.List;

/**
 * One dispenser as DosellManager talks to it over Bluetooth LE. Every call blocks until the
 * dispenser answers. A call while the link is down throws
 * com.polidea.rxandroidble2.exceptions.BleDisconnectedException; any other failure throws a
 * com.polidea.rxandroidble2.exceptions.BleException. Reads and writes need an authorised link.
 */
public interface DosellDevice {

    /**
     * Told of what the dispenser sends on its own while connected.
     */
    interface Listener {
        void onStatusChanged(Dosell.DosellStatus status);

        /** The link was lost; not called for {@link #disconnect()}. */
        void onDisconnected();
    }

    String getName();

    String getAddress();

    void connect(Listener listener);

    /**
     * @return false when the dispenser refuses the password; the link stays open.
     */
    boolean authorize(String password);

    void disconnect();

    Dosell.DosellStatus readStatus();

    PatientData readPatientData();

    void writePatientData(PatientData patientData);

    /** Minutes after the dispenser's local midnight, ascending. */
    List<Integer> readDispensingTimes();

    void writeDispensingTimes(List<Integer> minutesOfDay);

    /** Epoch millis of the next dispensing by the dispenser's clock, 0 when none is set. */
    long readNextDispensingTime();

    /** Epoch millis of the day of the last sachet loaded, 0 when unknown. */
    long readLastDispensingDate();

    void writeLastDispensingDate(long millis);

    /** The dispenser's clock in epoch millis. */
    long readCurrentTime();

    /** The dispenser's time zone as its offset from UTC in quarter hours. */
    byte readTimeZone();

    void writeCurrentTime(long millis, byte timeZone);

    void openHatch();
}

package com.obrazo.reception.dosell.repository.bluetooth;

/**
 * The life-cycle of the link to the dispenser, as DosellManager reports it.
 */
public enum DosellState {
    /** No link and no attempt; the state at start and after a disconnect. */
    DOSELL_NOT_USED,
    DOSELL_SEARCHING_AND_CONNECTING,
    /** Connected and authorised. */
    DOSELL_CONNECTED,
    /** The link could not be opened, or it was lost. */
    DOSELL_DISCONNECTED,
    DOSELL_BLUETOOTH_OFF,
    DOSELL_LOCATION_PERMISSION_NOT_GRANTED,
    DOSELL_LOCATION_SERVICES_NOT_ENABLED,
    DOSELL_SCAN_NOT_FOUND,
    DOSELL_SCAN_UNEXPECTED_ERROR,
    /** The dispenser refused the credential. */
    DOSELL_NOT_AUTHORIZED
}

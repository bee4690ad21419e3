package com.obrazo.reception.model;

/**
 * How a locked screen may be unlocked (server setting EDITUNLOCK): freely, not at all, or with
 * the shared PIN.
 */
public class UnlockSetting {

    public enum UnlockMode {
        None,
        NotAllowed,
        SharedKey
    }

    private final UnlockMode mode;
    private final String pin;

    public UnlockSetting(UnlockMode mode, String pin) {
        this.mode = mode;
        this.pin = pin;
    }

    public UnlockMode getMode() {
        return mode;
    }

    public String getPin() {
        return pin;
    }
}

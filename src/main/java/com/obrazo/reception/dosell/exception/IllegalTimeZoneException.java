package com.obrazo.reception.dosell.exception;

/**
 * The phone's time zone can't be given to the dispenser, whose clock takes an offset from UTC in
 * whole quarter hours between -12:00 and +14:00.
 */
public class IllegalTimeZoneException extends RuntimeException {
    public IllegalTimeZoneException(String timeZoneId) {
        super("Time zone not supported by the dispenser: " + timeZoneId);
    }
}

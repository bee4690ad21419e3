package com.obrazo.reception.command.exception;

/**
 * No auth token is stored, so a call that needs one is not sent.
 */
public class EmptyAuthTokenException extends Exception {

    public EmptyAuthTokenException() {
        super();
    }
}

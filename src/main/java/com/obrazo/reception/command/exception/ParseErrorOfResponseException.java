package com.obrazo.reception.command.exception;

/**
 * The server's reply could not be read, or its result was not the expected one.
 */
public class ParseErrorOfResponseException extends Exception {

    public ParseErrorOfResponseException() {
        super();
    }
}

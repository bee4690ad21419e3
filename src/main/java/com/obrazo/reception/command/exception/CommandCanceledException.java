package com.obrazo.reception.command.exception;

/**
 * The command was cancelled before it finished.
 */
public class CommandCanceledException extends Exception {

    public CommandCanceledException() {
        super();
    }
}

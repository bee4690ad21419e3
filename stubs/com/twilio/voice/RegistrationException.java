/*
 * Stand-in for Twilio Voice's com.twilio.voice.RegistrationException (voice-android): why a push
 * registration failed, with Twilio's error code.
 */
package com.twilio.voice;

public class RegistrationException extends Exception {

    private final int errorCode;

    public RegistrationException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    @Override
    public String toString() {
        return "RegistrationException{errorCode=" + errorCode + ", message=" + getMessage() + "}";
    }
}

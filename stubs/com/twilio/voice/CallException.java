/*
 * Stand-in for Twilio Voice's com.twilio.voice.CallException (voice-android): why a call failed
 * or ended, with Twilio's error code.
 */
package com.twilio.voice;

public class CallException extends Exception {

    public static final int EXCEPTION_INVALID_ACCESS_TOKEN = 20101;
    public static final int EXCEPTION_CALL_CANCELLED = 31008;

    private final int errorCode;
    private final String explanation;

    public CallException(int errorCode, String message, String explanation) {
        super(message);
        this.errorCode = errorCode;
        this.explanation = explanation;
    }

    @Override
    public String toString() {
        return "CallException{errorCode=" + errorCode + ", message=" + getMessage() + ", explanation=" + explanation + "}";
    }
}

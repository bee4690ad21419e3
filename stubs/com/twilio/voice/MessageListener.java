/*
 * Stand-in for Twilio Voice's com.twilio.voice.MessageListener (voice-android).
 */
package com.twilio.voice;

public interface MessageListener {
    void onCallInvite(CallInvite callInvite);

    void onCancelledCallInvite(CancelledCallInvite cancelledCallInvite, CallException callException);
}

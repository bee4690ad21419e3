/*
 * Stand-in for Twilio Voice's com.twilio.voice.RegistrationListener (voice-android).
 */
package com.twilio.voice;

public interface RegistrationListener {
    void onRegistered(String accessToken, String fcmToken);

    void onError(RegistrationException registrationException, String accessToken, String fcmToken);
}

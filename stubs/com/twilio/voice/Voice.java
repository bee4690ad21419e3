/*
 * Stand-in for Twilio Voice's com.twilio.voice.Voice (voice-android), a VoIP service whose SDK is
 * native Android code that can't load on a JVM. handleMessage reads a call invite or its
 * cancellation from push data (Twilio's "twi_*" keys) and keeps the invites not yet answered;
 * connect starts an outgoing Call (see Call); register accepts the VoIP push registration of a
 * non-empty access token and push token (there is no Twilio server to tell).
 */
package com.twilio.voice;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public abstract class Voice {

    public enum RegistrationChannel {
        FCM
    }

    private static final String KEY_MESSAGE_TYPE = "twi_message_type";
    private static final String KEY_CALL_SID = "twi_call_sid";
    private static final String KEY_FROM = "twi_from";
    private static final String KEY_TO = "twi_to";
    private static final String TYPE_CALL = "twilio.voice.call";
    private static final String TYPE_CANCEL = "twilio.voice.cancel";

    /** Invites read from pushes and not yet accepted, rejected or cancelled, by call sid. */
    private static final Map<String, CallInvite> PENDING_INVITES = new HashMap<>();

    /**
     * Returns false when the data is not a Twilio call message. Otherwise the listener hears of the
     * invite or its cancellation on this thread, and true is returned.
     */
    public static boolean handleMessage(Context context, Map<String, String> data, MessageListener listener) {
        String type = data.get(KEY_MESSAGE_TYPE);
        String sid = data.get(KEY_CALL_SID);
        if (sid == null || sid.isEmpty()) {
            return false;
        }
        if (TYPE_CALL.equals(type)) {
            CallInvite invite = new CallInvite(sid, data.get(KEY_FROM), data.get(KEY_TO));
            synchronized (PENDING_INVITES) {
                PENDING_INVITES.put(sid, invite);
            }
            listener.onCallInvite(invite);
            return true;
        }
        if (TYPE_CANCEL.equals(type)) {
            synchronized (PENDING_INVITES) {
                PENDING_INVITES.remove(sid);
            }
            listener.onCancelledCallInvite(new CancelledCallInvite(sid, data.get(KEY_FROM), data.get(KEY_TO)), null);
            return true;
        }
        return false;
    }

    /** An invite is accepted or rejected: returns whether it was still pending, and ends that. */
    static boolean answered(String callSid) {
        synchronized (PENDING_INVITES) {
            return PENDING_INVITES.remove(callSid) != null;
        }
    }

    public static Call connect(Context context, ConnectOptions options, Call.Listener listener) {
        Call call = new Call(null, null, listener);
        call.startOutgoing(options.getAccessToken());
        return call;
    }

    public static void register(String accessToken, RegistrationChannel channel, String registrationToken,
                                RegistrationListener listener) {
        Looper looper = Looper.myLooper();
        new Handler(looper != null ? looper : Looper.getMainLooper()).post(() -> {
            if (accessToken == null || accessToken.isEmpty()) {
                listener.onError(new RegistrationException(CallException.EXCEPTION_INVALID_ACCESS_TOKEN,
                    "Invalid Access Token"), accessToken, registrationToken);
            } else if (registrationToken == null || registrationToken.isEmpty()) {
                listener.onError(new RegistrationException(31301, "Registration failed: empty push token"),
                    accessToken, registrationToken);
            } else {
                listener.onRegistered(accessToken, registrationToken);
            }
        });
    }
}

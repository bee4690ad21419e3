/*
 * Stand-in for Twilio Voice's com.twilio.voice.Call (voice-android). The SDK's media and
 * signalling are native Android code that can't load on a JVM, so no audio flows: a call keeps its
 * state and walks through it as the SDK does by default (an outgoing call rings, then connects;
 * an accepted invite connects), reporting each step to its listener on the Looper of the thread
 * that made it (else the main one).
 */
package com.twilio.voice;

import android.os.Handler;
import android.os.Looper;

import java.util.Locale;
import java.util.UUID;

public class Call {

    public enum State {
        CONNECTING, RINGING, CONNECTED, RECONNECTING, DISCONNECTED
    }

    public interface Listener {
        void onConnectFailure(Call call, CallException callException);

        void onRinging(Call call);

        void onConnected(Call call);

        void onReconnecting(Call call, CallException callException);

        void onReconnected(Call call);

        void onDisconnected(Call call, CallException callException);
    }

    private final Handler handler;
    private final Listener listener;
    private final String from;
    private volatile String sid;
    private volatile State state = State.CONNECTING;

    Call(String sid, String from, Listener listener) {
        Looper looper = Looper.myLooper();
        this.handler = new Handler(looper != null ? looper : Looper.getMainLooper());
        this.sid = sid;
        this.from = from;
        this.listener = listener;
    }

    /** An outgoing call: fails without an access token, else rings and connects. */
    void startOutgoing(String accessToken) {
        handler.post(() -> {
            if (state != State.CONNECTING) {
                return;
            }
            if (accessToken == null || accessToken.isEmpty()) {
                state = State.DISCONNECTED;
                listener.onConnectFailure(this, new CallException(CallException.EXCEPTION_INVALID_ACCESS_TOKEN,
                    "Invalid Access Token", "The access token is empty"));
                return;
            }
            sid = newSid();
            state = State.RINGING;
            listener.onRinging(this);
            connected();
        });
    }

    /** An accepted invite: connects while the invite is still pending, else fails. */
    void startIncoming(boolean pending) {
        handler.post(() -> {
            if (pending) {
                connected();
            } else if (state == State.CONNECTING) {
                state = State.DISCONNECTED;
                listener.onConnectFailure(this, new CallException(CallException.EXCEPTION_CALL_CANCELLED,
                    "Call Cancelled", "The invite was cancelled or already answered"));
            }
        });
    }

    private void connected() {
        if (state == State.CONNECTING || state == State.RINGING) {
            state = State.CONNECTED;
            listener.onConnected(this);
        }
    }

    static String newSid() {
        return "CA" + UUID.randomUUID().toString().replace("-", "").toLowerCase(Locale.ROOT);
    }

    public String getSid() {
        return sid;
    }

    public String getFrom() {
        return from;
    }

    public State getState() {
        return state;
    }

    /** Ends the call; the listener hears onDisconnected with no exception. */
    public void disconnect() {
        if (state == State.DISCONNECTED) {
            return;
        }
        state = State.DISCONNECTED;
        handler.post(() -> listener.onDisconnected(this, null));
    }

    /** DTMF tones; with no media here they go nowhere. */
    public void sendDigits(String digits) {
    }

}

/*
 * Holds at most one Twilio Voice call and the state around it: the active call, the
 * incoming-ringing flag, pending DTMF digits and the last access token registered for call
 * invites. Outgoing calls start in makeCall and incoming ones in acceptCallInvite, and both attach
 * the shared callListener. On connect, that listener sets the speakerphone, sends pending digits
 * and starts the periodic tone loop on the main handler. On failure or disconnect, it clears the
 * active call and notifies listeners. Settings are read from the app settings on every use, so
 * changes apply at the next read.
 */
package com.obrazo.reception.twilio;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessaging;
import com.obrazo.reception.core.ObrazoCore;
import com.obrazo.reception.log.ObrazoLogger;
import com.obrazo.reception.model.response.AppSetting;
import com.obrazo.reception.storage.UserSettings;
import com.twilio.voice.Call;
import com.twilio.voice.CallException;
import com.twilio.voice.CallInvite;
import com.twilio.voice.ConnectOptions;
import com.twilio.voice.RegistrationException;
import com.twilio.voice.RegistrationListener;
import com.twilio.voice.Voice;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * The app's one VoIP call at a time, over Twilio Voice with the access token the server hands out
 * as the app setting TWILIO_TOKEN. Without a token, makeCall returns false and callers dial
 * through the phone instead.
 */
public class TwilioController {

    public interface OnTwilioControllerListener {
        /**
         * Called for both a failed connect and a disconnect, with the call that ended.
         */
        void onCallFinished(Call call, CallException callException);
    }

    /**
     * Keys of the parameters passed in the connect options.
     */
    private static final String PARAM_TO = "To";
    private static final String PARAM_ALARM_ID = "AlarmId";
    private static final String PARAM_LABEL = "Label";

    private final ObrazoLogger LOG = ObrazoLogger.getLogger(getClass());
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write lets callFinished iterate while listeners add or remove themselves, even from
     * inside onCallFinished.
     */
    private final CopyOnWriteArrayList<OnTwilioControllerListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * activeCall, incomingCallRinging and dtmfCommands are read and written under this object's
     * monitor.
     */
    private Call activeCall;
    private boolean incomingCallRinging;
    /**
     * Digits waiting for the call to connect. They are cleared once sent, when a call finishes,
     * and when a new call starts.
     */
    private String dtmfCommands;
    /**
     * Set only in onRegistered; a failed registration leaves it unchanged, so the next
     * registerForCallInvites tries again.
     */
    private String registeredToken;

    /**
     * Sends the tone and reschedules itself while the call is connected and both settings are
     * valid. The first failed check ends the loop, and callFinished also removes it. Example: an
     * interval setting of 30 sends the tone every 30000 ms.
     */
    private final Runnable periodicDtmf = new Runnable() {
        @Override
        public void run() {
            String tone = getSetting(UserSettings.KEY_PERIODIC_DTMF_TONE);
            long interval = getPeriodicDtmfIntervalMs();
            Call call = getActiveCall();
            if (call != null && call.getState() == Call.State.CONNECTED && !TextUtils.isEmpty(tone) && interval > 0) {
                call.sendDigits(tone);
                handler.postDelayed(this, interval);
            }
        }
    };

    /**
     * Shared by outgoing and accepted calls, so both get the same connect and finish handling.
     */
    private final Call.Listener callListener = new Call.Listener() {
        @Override
        public void onConnectFailure(Call call, CallException callException) {
            LOG.trace("call connect failure:" + callException);
            // A failed connect ends the call just as a disconnect does, freeing the controller for
            // a new call.
            callFinished(call, callException);
        }

        @Override
        public void onRinging(Call call) {
            LOG.trace("call ringing, sid:" + call.getSid());
        }

        @Override
        public void onConnected(Call call) {
            LOG.trace("call connected, sid:" + call.getSid());
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                // The speakerphone follows the user setting at the moment of connecting.
                audioManager.setSpeakerphoneOn(ObrazoCore.getInstance().getUserSettings().isSpeakerOn());
            }
            // Sends digits that were set before the call connected.
            sendDtmfCommands();
            long interval = getPeriodicDtmfIntervalMs();
            if (interval > 0) {
                // The first periodic tone comes one interval after connecting, not at the moment
                // of connecting.
                handler.postDelayed(periodicDtmf, interval);
            }
        }

        @Override
        public void onReconnecting(Call call, CallException callException) {
            LOG.trace("call reconnecting:" + callException);
        }

        @Override
        public void onReconnected(Call call) {
            LOG.trace("call reconnected");
        }

        @Override
        public void onDisconnected(Call call, CallException callException) {
            LOG.trace("call disconnected:" + callException);
            callFinished(call, callException);
        }
    };

    public TwilioController(Context context) {
        this.context = context.getApplicationContext();
        // Registers at once; with no token yet it does nothing, and a later call registers once a
        // token is available.
        registerForCallInvites();
    }

    /**
     * The access token from the app settings, or null when the server gives none.
     */
    public String getTwilioToken() {
        return getSetting(UserSettings.KEY_TWILIO_TOKEN);
    }

    /**
     * Registers this device's push token with Twilio for incoming calls, once per access token.
     */
    public void registerForCallInvites() {
        final String accessToken = getTwilioToken();
        // An unchanged token is not registered twice; a new token from the server registers again.
        if (TextUtils.isEmpty(accessToken) || TextUtils.equals(accessToken, registeredToken)) {
            return;
        }
        // Fetching the push token is asynchronous, so registration happens after this method
        // returns.
        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(fcmToken ->
                Voice.register(accessToken, Voice.RegistrationChannel.FCM, fcmToken, new RegistrationListener() {
                    @Override
                    public void onRegistered(String accessToken, String fcmToken) {
                        LOG.trace("registered for call invites");
                        registeredToken = accessToken;
                    }

                    @Override
                    public void onError(RegistrationException registrationException, String accessToken, String fcmToken) {
                        LOG.trace("registration for call invites failed", registrationException);
                    }
                }));
    }

    /**
     * True while a call is ringing in or is active.
     */
    public synchronized boolean isBusy() {
        return activeCall != null || incomingCallRinging;
    }

    /**
     * Calls a phone number or a Twilio client identity. Returns false when there is no access
     * token, no number or a call already going on; the call is not made then.
     */
    public boolean makeCall(String label, String toNumberOrIdentity, String alarmId, Context context) {
        String accessToken = getTwilioToken();
        // Any of the three checks failing returns false before anything is set up.
        if (TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(toNumberOrIdentity) || isBusy()) {
            LOG.trace("makeCall not possible, token empty:" + TextUtils.isEmpty(accessToken) + ", busy:" + isBusy());
            return false;
        }
        Map<String, String> params = new HashMap<>();
        params.put(PARAM_TO, toNumberOrIdentity);
        // A null alarm id or label is left out of the parameters rather than sent empty.
        if (alarmId != null) {
            params.put(PARAM_ALARM_ID, alarmId);
        }
        if (label != null) {
            params.put(PARAM_LABEL, label);
        }
        LOG.trace("makeCall to:" + toNumberOrIdentity + ", alarmId:" + alarmId);
        synchronized (this) {
            // Clears digits left from an earlier call before the new call exists.
            dtmfCommands = null;
            activeCall = Voice.connect(context, new ConnectOptions.Builder(accessToken).params(params).build(), callListener);
        }
        return true;
    }

    /**
     * An incoming call rings (TwilioNotificationService); the controller counts as busy meanwhile.
     */
    public synchronized void setIncomingCallRinging(boolean ringing) {
        incomingCallRinging = ringing;
    }

    public Call acceptCallInvite(CallInvite callInvite, Context context) {
        synchronized (this) {
            // The invite stops ringing, but the controller stays busy through activeCall.
            incomingCallRinging = false;
            dtmfCommands = null;
            activeCall = callInvite.accept(context, callListener);
            return activeCall;
        }
    }

    /**
     * Only asks Twilio to hang up; the active call is cleared later, when onDisconnected reaches
     * callFinished.
     */
    public void disconnect() {
        Call call = getActiveCall();
        if (call != null) {
            call.disconnect();
        }
    }

    /**
     * Tones the server wants played in the active call (take call); sent at once when connected,
     * else when the call connects.
     */
    public void setDtmfCommands(String dtmfCommands) {
        synchronized (this) {
            // If no call is connected, the digits wait for onConnected. makeCall and
            // acceptCallInvite clear them, so digits set with no call are dropped when the next
            // call starts.
            this.dtmfCommands = dtmfCommands;
        }
        Call call = getActiveCall();
        if (call != null && call.getState() == Call.State.CONNECTED) {
            sendDtmfCommands();
        }
    }

    public synchronized Call getActiveCall() {
        return activeCall;
    }

    public void addListener(OnTwilioControllerListener listener) {
        listeners.addIfAbsent(listener);
    }

    public void removeListener(OnTwilioControllerListener listener) {
        listeners.remove(listener);
    }

    private void sendDtmfCommands() {
        String digits;
        Call call;
        // Takes and clears the digits in one locked step, so they are sent at most once even if
        // setDtmfCommands and onConnected overlap.
        synchronized (this) {
            digits = dtmfCommands;
            dtmfCommands = null;
            call = activeCall;
        }
        if (call != null && !TextUtils.isEmpty(digits)) {
            LOG.trace("sending dtmf commands");
            call.sendDigits(digits);
        }
    }

    private void callFinished(Call call, CallException callException) {
        synchronized (this) {
            // Clears only when the ending call is the current one, so a late callback from an
            // older call cannot wipe a newer call. Listeners are notified either way.
            if (activeCall == call) {
                activeCall = null;
                dtmfCommands = null;
            }
        }
        // Stops the periodic tone loop for any finished call.
        handler.removeCallbacks(periodicDtmf);
        for (OnTwilioControllerListener listener : listeners) {
            listener.onCallFinished(call, callException);
        }
    }

    /**
     * PERIODIC_DTMF_INTERVAL is in seconds; 0 or missing turns the periodic tone off.
     */
    private long getPeriodicDtmfIntervalMs() {
        // Examples: 15 gives 15000 ms, a padded 20 is trimmed to 20000 ms, and text that is not a
        // number gives 0. A negative value gives a negative result, which callers treat as off
        // because they require more than 0.
        String value = getSetting(UserSettings.KEY_PERIODIC_DTMF_INTERVAL);
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        try {
            return TimeUnit.SECONDS.toMillis(Long.parseLong(value.trim()));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private String getSetting(String key) {
        AppSetting appSetting = ObrazoCore.getInstance().getUserSettings().getAppSetting(key);
        // Null when the server sent no such setting.
        return appSetting != null ? appSetting.getDefaultValue() : null;
    }
}

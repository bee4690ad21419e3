/*
 * Drives one incoming VoIP call through a started foreground service. Static helpers send it
 * commands as intents, onStartCommand dispatches on each intent's action, and the notification's
 * buttons send accept, decline and hang-up intents back to the same service. State lives in two
 * fields, the ringing invite and the answered call, and the code never leaves both set after a
 * command; buildNotification reads them to choose the incoming or ongoing layout. The service
 * registers with the shared TwilioController in onCreate, learns of the call's end through
 * onCallFinished, and stops itself through stopIfIdle once neither field is set.
 */
package com.obrazo.reception.twilio;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.obrazo.reception.R;
import com.obrazo.reception.business.BusinessLogicRules;
import com.obrazo.reception.core.MainActivityRouter;
import com.obrazo.reception.core.ObrazoCore;
import com.obrazo.reception.log.ObrazoLogger;
import com.obrazo.reception.notification.ObrazoNotificationManager;
import com.obrazo.reception.storage.database.greeendao.Respondent;
import com.twilio.voice.Call;
import com.twilio.voice.CallException;
import com.twilio.voice.CallInvite;
import com.twilio.voice.CancelledCallInvite;

import javax.inject.Inject;

/**
 * Foreground service of an incoming VoIP call: rings and shows the call with answer and decline
 * buttons, answers by itself when asked to, then shows the call with a hang-up button until it
 * ends. A tap on the notification opens the main screen.
 */
public class TwilioNotificationService extends Service implements TwilioController.OnTwilioControllerListener {

    /**
     * These action strings route each intent in onStartCommand; the two sent by the static helpers
     * carry their invite in the matching extra.
     */
    private static final String ACTION_INCOMING_CALL = "com.obrazo.reception.twilio.action.INCOMING_CALL";
    private static final String ACTION_CANCEL_CALL = "com.obrazo.reception.twilio.action.CANCEL_CALL";
    private static final String ACTION_ACCEPT = "com.obrazo.reception.twilio.action.ACCEPT";
    private static final String ACTION_REJECT = "com.obrazo.reception.twilio.action.REJECT";
    private static final String ACTION_HANG_UP = "com.obrazo.reception.twilio.action.HANG_UP";
    private static final String EXTRA_CALL_INVITE = "com.obrazo.reception.twilio.extra.CALL_INVITE";
    private static final String EXTRA_CANCELLED_CALL_INVITE = "com.obrazo.reception.twilio.extra.CANCELLED_CALL_INVITE";
    private static final String EXTRA_AUTO_ANSWER = "com.obrazo.reception.twilio.extra.AUTO_ANSWER";
    /**
     * The channel id is used both when creating the channel on Android O and later and when
     * building each notification.
     */
    private static final String CHANNEL_CALLS = "calls";
    /**
     * Every startForeground call uses this one id, so each rebuild replaces the same notification
     * instead of adding another.
     */
    private static final int NOTIFICATION_ID = 778;
    private static final String CLIENT_PREFIX = "client:";

    private final ObrazoLogger LOG = ObrazoLogger.getLogger(getClass());

    @Inject
    MainActivityRouter mainActivityRouter;

    /**
     * This is the invite that is ringing and not yet answered or declined; it is set only while
     * call is null.
     */
    private CallInvite callInvite;
    /**
     * This holds the call returned by acceptCallInvite; it is cleared in onCallFinished when that
     * same call ends.
     */
    private Call call;

    public static void startIncomingCall(Context context, CallInvite callInvite) {
        startIncomingCall(context, callInvite, false);
    }

    /**
     * The service is started with startForegroundService, so every ACTION_INCOMING_CALL branch in
     * onStartCommand must reach startForeground, even when it rejects the invite and stops at
     * once.
     */
    public static void startIncomingCall(Context context, CallInvite callInvite, boolean autoAnswer) {
        Intent intent = new Intent(context, TwilioNotificationService.class);
        intent.setAction(ACTION_INCOMING_CALL);
        intent.putExtra(EXTRA_CALL_INVITE, callInvite);
        intent.putExtra(EXTRA_AUTO_ANSWER, autoAnswer);
        ContextCompat.startForegroundService(context, intent);
    }

    /**
     * This is also started as a foreground service, which is why the cancel branch calls
     * startForeground before it may stop.
     */
    public static void stopIncomingCall(Context context, CancelledCallInvite cancelledCallInvite) {
        Intent intent = new Intent(context, TwilioNotificationService.class);
        intent.setAction(ACTION_CANCEL_CALL);
        intent.putExtra(EXTRA_CANCELLED_CALL_INVITE, cancelledCallInvite);
        ContextCompat.startForegroundService(context, intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ObrazoCore.getInstance().getApplicationComponent().inject(this);
        // Registering here lets onCallFinished see the accepted call end; onDestroy removes the
        // listener again.
        ObrazoCore.getInstance().getTwilioController().addListener(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel(CHANNEL_CALLS,
                    getString(R.string.notification_channel_calls), NotificationManager.IMPORTANCE_HIGH);
            // The ringtone is played by SoundPoolManager.
            channel.setSound(null, null);
            notificationManager.createNotificationChannel(channel);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent gives a null action, which falls to the last branch and stops the service
        // if it is idle.
        String action = intent != null ? intent.getAction() : null;
        LOG.trace("onStartCommand action:" + action);
        TwilioController twilioController = ObrazoCore.getInstance().getTwilioController();

        if (ACTION_INCOMING_CALL.equals(action)) {
            CallInvite invite = intent.getParcelableExtra(EXTRA_CALL_INVITE);
            // Busy means a ringing invite or an accepted call already exists; a missing invite in
            // the intent takes the same path.
            if (invite == null || callInvite != null || call != null) {
                // Only one call at a time: a second invite is declined.
                startForeground(NOTIFICATION_ID, buildNotification());
                if (invite != null) {
                    invite.reject(this);
                }
                // With an existing call the service keeps running and the notification just
                // rebuilt still shows that call; with nothing in progress it stops here.
                stopIfIdle();
                return START_NOT_STICKY;
            }
            callInvite = invite;
            // This tells the controller a call is ringing; only endRinging sets it back to false.
            twilioController.setIncomingCallRinging(true);
            // With auto-answer the ringtone never starts: accept answers at once and clears
            // callInvite, so the notification built below already shows the ongoing call.
            if (intent.getBooleanExtra(EXTRA_AUTO_ANSWER, false)) {
                accept();
            } else {
                SoundPoolManager.getInstance(this).playRinging();
            }
            // This runs after the state change so the notification matches it, e.g. the incoming
            // layout with two buttons while ringing, or the hang-up layout after auto-answer.
            startForeground(NOTIFICATION_ID, buildNotification());
        } else if (ACTION_ACCEPT.equals(action)) {
            // When no invite is ringing, accept does nothing, and if there is no call either,
            // stopIfIdle ends the service.
            accept();
            startForeground(NOTIFICATION_ID, buildNotification());
            stopIfIdle();
        } else if (ACTION_REJECT.equals(action)) {
            // The invite may already be gone if a cancel or accept came first, so it is rejected
            // only when present.
            if (callInvite != null) {
                callInvite.reject(this);
            }
            endRinging();
            // A call already in progress keeps the service alive.
            stopIfIdle();
        } else if (ACTION_CANCEL_CALL.equals(action)) {
            CancelledCallInvite cancelled = intent.getParcelableExtra(EXTRA_CANCELLED_CALL_INVITE);
            // This must come first because the intent came through startForegroundService, even if
            // the service then stops at once.
            startForeground(NOTIFICATION_ID, buildNotification());
            // Ringing ends only for the matching invite, compared by call SID: a cancel for SID A
            // leaves an invite with SID B ringing, while a cancel without an invite ends any
            // ringing invite.
            if (callInvite != null && (cancelled == null || TextUtils.equals(cancelled.getCallSid(), callInvite.getCallSid()))) {
                endRinging();
            }
            stopIfIdle();
        } else if (ACTION_HANG_UP.equals(action)) {
            // The service does not stop here; it stops when the controller reports the end through
            // onCallFinished.
            twilioController.disconnect();
        } else {
            stopIfIdle();
        }
        // Not sticky, so the system does not restart the service after its process is killed.
        return START_NOT_STICKY;
    }

    /**
     * Stops the ringtone before answering, keeps the returned call and clears the invite, which
     * switches the notification to the ongoing layout.
     */
    private void accept() {
        if (callInvite == null) {
            return;
        }
        SoundPoolManager.getInstance(this).stopRinging();
        call = ObrazoCore.getInstance().getTwilioController().acceptCallInvite(callInvite, this);
        callInvite = null;
    }

    /**
     * Clears the ringing state on decline or cancel without touching an accepted call.
     */
    private void endRinging() {
        SoundPoolManager.getInstance(this).stopRinging();
        callInvite = null;
        ObrazoCore.getInstance().getTwilioController().setIncomingCallRinging(false);
    }

    /**
     * Stops only once nothing is ringing and no call is active; stopForeground(true) also removes
     * the notification.
     */
    private void stopIfIdle() {
        if (callInvite == null && call == null) {
            stopForeground(true);
            stopSelf();
        }
    }

    @Override
    public void onCallFinished(Call finishedCall, CallException callException) {
        // The identity check means the end of any other call reported by the shared controller
        // leaves this service's call in place.
        if (finishedCall == call) {
            call = null;
            stopIfIdle();
        }
    }

    private android.app.Notification buildNotification() {
        // NEW_TASK is needed because a service has no task of its own; SINGLE_TOP reuses a main
        // screen that is already on top.
        PendingIntent openApp = PendingIntent.getActivity(this, 0,
                mainActivityRouter.prepareStartIntent(this).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP),
                ObrazoNotificationManager.pendingIntentFlags());
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_CALLS)
                .setSmallIcon(R.drawable.notification_icon)
                .setColor(ContextCompat.getColor(this, R.color.primary))
                .setCategory(NotificationCompat.CATEGORY_CALL)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setOngoing(true)
                .setContentIntent(openApp);
        // A ringing invite gives the caller, a full-screen intent, and accept and decline buttons;
        // otherwise the active call is shown with a hang-up button.
        if (callInvite != null) {
            builder.setContentTitle(getString(R.string.incoming_call_title))
                    .setContentText(getCallerName(callInvite.getFrom()))
                    .setFullScreenIntent(openApp, true)
                    .addAction(0, getString(R.string.call_accept), actionIntent(ACTION_ACCEPT, 1))
                    .addAction(0, getString(R.string.call_reject), actionIntent(ACTION_REJECT, 2));
        } else {
            // Shows the raw caller of the active call, or empty text when there is no call or it
            // has no caller.
            builder.setContentTitle(getString(R.string.ongoing_call_title))
                    .setContentText(call != null && call.getFrom() != null ? call.getFrom() : "")
                    .addAction(0, getString(R.string.call_hang_up), actionIntent(ACTION_HANG_UP, 3));
        }
        return builder.build();
    }

    /**
     * The respondent's name when the caller's Twilio identity ("client:<id>") is a known
     * respondent, else the caller as Twilio gives it.
     */
    private String getCallerName(String from) {
        // A null or empty caller gives empty text without a lookup.
        if (TextUtils.isEmpty(from)) {
            return "";
        }
        // The prefix is stripped before the lookup, e.g. "client:42" is looked up as "42"; a
        // caller without the prefix is looked up as it is.
        Respondent respondent = ObrazoCore.getInstance().getRepository()
                .getRespondentByTwilioClientId(from.startsWith(CLIENT_PREFIX) ? from.substring(CLIENT_PREFIX.length()) : from);
        // For an unknown caller the full original string, e.g. "client:42", is shown.
        return respondent != null ? BusinessLogicRules.getRespondentDisplayName(respondent) : from;
    }

    /**
     * Each button has its own action and request code (1 accept, 2 decline, 3 hang-up), so tapping
     * one delivers that action to onStartCommand.
     */
    private PendingIntent actionIntent(String action, int requestCode) {
        Intent intent = new Intent(this, TwilioNotificationService.class).setAction(action);
        return PendingIntent.getService(this, requestCode, intent, ObrazoNotificationManager.pendingIntentFlags());
    }

    @Override
    public void onDestroy() {
        ObrazoCore.getInstance().getTwilioController().removeListener(this);
        // This keeps the ringtone from outliving the service if the service is destroyed while
        // ringing.
        SoundPoolManager.getInstance(this).stopRinging();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service cannot be bound; it is driven only by start intents.
        return null;
    }
}

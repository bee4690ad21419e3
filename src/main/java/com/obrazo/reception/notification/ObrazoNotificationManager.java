/*
 * Creates the app's fixed notification channels when constructed and hands out the shared pieces
 * other code uses to build and post notifications. The constructor keeps the application context,
 * has the application component fill in the router, looks up the system NotificationManager and
 * then creates the messages and warnings channels. getAlarmChannel derives an alarm channel id
 * from the alarm level and the sound flag and creates that channel, and its id is then passed to
 * prepareBuilder. prepareMainActivityPendingIntent uses the injected router, so it only works once
 * the constructor's inject call has run. notify and cancel forward to the system manager and do
 * nothing when it is null.
 */
package com.obrazo.reception.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.obrazo.reception.R;
import com.obrazo.reception.core.MainActivityRouter;
import com.obrazo.reception.core.ObrazoCore;
import com.obrazo.reception.notification.alarmlevel.AlarmLevel;

import javax.inject.Inject;

/**
 * The app's notification channels and the common parts of its notifications: icon, colour and a
 * tap that opens the main screen. ObrazoCore makes the one instance after the component is built.
 */
public class ObrazoNotificationManager {

    /**
     * Channel ids are public so callers can pass them to prepareBuilder; once created, a channel's
     * sound and vibration are kept by the platform, so changing the settings here does not change
     * an existing channel.
     */
    public static final String CHANNEL_MESSAGES = "messages";
    public static final String CHANNEL_WARNINGS = "warnings";
    /**
     * Android vibration pattern in milliseconds: wait 0, vibrate 800, pause 400, vibrate 800. Both
     * the channels and the pre-Android 8 builders use it.
     */
    private static final long[] VIBRATION_PATTERN = {0, 800, 400, 800};

    /**
     * Package-private so the members injector in this package can set it; null until the
     * constructor's inject call returns.
     */
    @Inject
    MainActivityRouter mainActivityRouter;

    private final Context context;
    private final NotificationManager notificationManager;

    public ObrazoNotificationManager(Context context) {
        // The application context is kept, so this long-lived instance holds no Activity; it also
        // serves the string and colour lookups below.
        this.context = context.getApplicationContext();
        // Must come before any use of mainActivityRouter, which this call fills in.
        ObrazoCore.getInstance().getApplicationComponent().inject(this);
        notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        createChannel(CHANNEL_MESSAGES, R.string.notification_channel_messages, NotificationManager.IMPORTANCE_DEFAULT,
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), AudioAttributes.USAGE_NOTIFICATION, true);
        createChannel(CHANNEL_WARNINGS, R.string.notification_channel_warnings, NotificationManager.IMPORTANCE_HIGH,
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), AudioAttributes.USAGE_NOTIFICATION, true);
    }

    /**
     * Sound and vibration are fixed per channel from Android 8 on, so each combination of priority,
     * vibration and sound has its own channel, made when first needed.
     */
    public String getAlarmChannel(AlarmLevel alarmLevel, boolean sound) {
        // Example: high priority with vibration and sound gives alarms_high_vibrate; low priority,
        // no vibration and no sound gives alarms_low_silent. The three flags give eight possible
        // ids, one channel each.
        String channelId = "alarms_" + (alarmLevel.isHighPriority() ? "high" : "low")
                + (alarmLevel.isVibration() ? "_vibrate" : "") + (sound ? "" : "_silent");
        // Both levels use IMPORTANCE_HIGH and differ in sound and audio usage. High priority plays
        // the alarm sound with alarm usage, so the alarm volume applies; a silent channel gets a
        // null sound.
        createChannel(channelId,
                alarmLevel.isHighPriority() ? R.string.notification_channel_alarms_high : R.string.notification_channel_alarms_low,
                NotificationManager.IMPORTANCE_HIGH,
                sound ? getAlarmSound(alarmLevel) : null,
                alarmLevel.isHighPriority() ? AudioAttributes.USAGE_ALARM : AudioAttributes.USAGE_NOTIFICATION,
                alarmLevel.isVibration());
        return channelId;
    }

    public Uri getAlarmSound(AlarmLevel alarmLevel) {
        // Picks the same sound as the alarm channel, so pre-Android 8 builders given this Uri
        // match the channel.
        return RingtoneManager.getDefaultUri(alarmLevel.isHighPriority() ? RingtoneManager.TYPE_ALARM : RingtoneManager.TYPE_NOTIFICATION);
    }

    private void createChannel(String id, int nameRes, int importance, Uri sound, int usage, boolean vibration) {
        // Channels exist only from API 26. Below that, this does nothing, and sound, vibration and
        // priority come from prepareBuilder instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager != null) {
            NotificationChannel channel = new NotificationChannel(id, context.getString(nameRes), importance);
            // A null sound with null attributes makes the channel silent. Otherwise the usage
            // decides which volume stream applies.
            channel.setSound(sound, sound == null ? null : new AudioAttributes.Builder()
                    .setUsage(usage)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build());
            // Vibration is switched off explicitly when false, so the channel does not fall back
            // to a default vibration.
            channel.enableVibration(vibration);
            if (vibration) {
                channel.setVibrationPattern(VIBRATION_PATTERN);
            }
            channel.setLightColor(ContextCompat.getColor(context, R.color.primary));
            channel.enableLights(true);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Before Android 8 the sound, vibration and priority are set on the notification itself.
     */
    public NotificationCompat.Builder prepareBuilder(String channelId, String title, String text,
                                                     Uri sound, boolean vibration, boolean high) {
        // Priority, sound and vibrate only take effect on devices below Android 8; a null sound or
        // a null pattern leaves that out. Auto-cancel removes the notification when it is tapped,
        // and BigTextStyle lets long text expand.
        return new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.notification_icon)
                .setColor(ContextCompat.getColor(context, R.color.primary))
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setAutoCancel(true)
                .setPriority(high ? NotificationCompat.PRIORITY_HIGH : NotificationCompat.PRIORITY_DEFAULT)
                .setSound(sound)
                .setVibrate(vibration ? VIBRATION_PATTERN : null);
    }

    /**
     * Opens the main screen, with the extras of the given intent when there is one.
     */
    public PendingIntent prepareMainActivityPendingIntent(int requestCode, Intent extras) {
        // Relies on the injected router, so it fails if the constructor's inject step did not run.
        Intent intent = mainActivityRouter.prepareStartIntent(context);
        // Only the extras bundle is copied; the action and data of the given intent are ignored.
        if (extras != null && extras.getExtras() != null) {
            intent.putExtras(extras.getExtras());
        }
        // NEW_TASK is needed because the activity is started from outside an Activity. CLEAR_TOP
        // with SINGLE_TOP reuses a running main screen and hands it the new intent instead of
        // stacking another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // With FLAG_UPDATE_CURRENT, a second PendingIntent with the same request code and an equal
        // intent replaces the extras of the first, so distinct notifications need distinct request
        // codes.
        return PendingIntent.getActivity(context, requestCode, intent, pendingIntentFlags());
    }

    /**
     * FLAG_IMMUTABLE exists from API 23, and from API 31 a PendingIntent must state its
     * mutability. This method is static so other classes can build their PendingIntents the same
     * way.
     */
    public static int pendingIntentFlags() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntent.FLAG_UPDATE_CURRENT;
    }

    /**
     * A null system manager means the notification is silently not posted.
     */
    public void notify(int id, Notification notification) {
        if (notificationManager != null) {
            notificationManager.notify(id, notification);
        }
    }

    public void cancel(int id) {
        if (notificationManager != null) {
            notificationManager.cancel(id);
        }
    }

    /**
     * May return null if the system service was unavailable.
     */
    public NotificationManager getNotificationManager() {
        return notificationManager;
    }
}

/*
 * updateAlarmNotifications is the main path. It reads AlarmNotification records and alarms from
 * the Repository, cancels and deletes stale records, and creates records for new alarms. It then
 * posts one notification per new alarm and calls announce once for all the alarms that sounded.
 * Each alarm notification carries open and dismiss PendingIntents aimed at
 * AlarmNotificationBroadcastReceiver, using the notification id as request code. The message,
 * sign-in error and warning methods post through the same ObrazoNotificationManager with a
 * time-based, a fixed and a hash-based id; cancelHighWarningNotification depends on that same
 * hash.
 */
package com.obrazo.reception.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.obrazo.reception.R;
import com.obrazo.reception.business.BusinessLogicRules;
import com.obrazo.reception.core.ObrazoCore;
import com.obrazo.reception.log.ObrazoLogger;
import com.obrazo.reception.model.AlarmCategory;
import com.obrazo.reception.notification.alarmlevel.AlarmLevel;
import com.obrazo.reception.notification.alarmlevel.AlarmLevelFactory;
import com.obrazo.reception.storage.Repository;
import com.obrazo.reception.storage.UserSettings;
import com.obrazo.reception.storage.database.greeendao.Alarm;
import com.obrazo.reception.storage.database.greeendao.AlarmNotification;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Keeps the Android notifications in step with the alarm table, and shows the app's message,
 * sign-in error and connection warning notifications. Runs on the caller's thread.
 */
public final class AlarmNotificationService {

    /**
     * Extra of the main screen's intent: the local id (long) of the alarm to open.
     */
    public static final String ALARM_ID = "com.obrazo.reception.notification.ALARM_ID";

    /**
     * A fixed id, so a second sign-in error replaces the first notification instead of adding
     * another.
     */
    private static final int AUTH_ERROR_NOTIFICATION_ID = 1002;
    /**
     * How long the torch stays on before the posted handler turns it off again.
     */
    private static final long CAMERA_FLASH_MS = 1000;
    private static final ObrazoLogger LOG = ObrazoLogger.getLogger("AlarmNotificationService");

    private AlarmNotificationService() {
    }

    /**
     * Cancels the notifications of alarms that are gone or no longer new, and shows one for each
     * new alarm that has none yet (except level 0 alarms). A notification the user has opened or
     * swiped away keeps its record, so it is not shown again until the alarm is reminded.
     */
    public static synchronized void updateAlarmNotifications(Context context) {
        // The method is static synchronized, so concurrent calls run one at a time on the class
        // lock. Without it, two calls could both find the same alarm without a record and post it
        // twice.
        Repository repository = ObrazoCore.getInstance().getRepository();
        ObrazoNotificationManager notificationManager = ObrazoCore.getInstance().getObrazoNotificationManager();

        // Copies the first list into a new ArrayList before addAll, so the list the repository
        // returned is not modified. Records of deleted alarms and records of alarms that are no
        // longer new are handled alike.
        List<AlarmNotification> outdated = new ArrayList<>(repository.getAlarmNotificationForDeletedAlarms());
        outdated.addAll(repository.getAlarmNotificationForNotNewAlarms());
        // Cancels the Android notification before deleting the record, because the id comes from
        // the record.
        for (AlarmNotification alarmNotification : outdated) {
            notificationManager.cancel(alarmNotification.getAndroidNotificationId());
        }
        // Skips the repository call when there is nothing stale.
        if (!outdated.isEmpty()) {
            repository.removeAlarmNotifications(outdated);
        }

        // If every category counts as not-new, the array is empty and no notification is created.
        AlarmCategory[] newCategories = getNewAlarmCategories();
        if (newCategories.length > 0) {
            List<Alarm> alarms = repository.getAlarmsWithTypesWithoutNotifications(newCategories);
            if (!alarms.isEmpty()) {
                // The loop below pairs records.get(i) with alarms.get(i), so this call must return
                // one record per alarm in the same order.
                List<AlarmNotification> records = repository.createNotificationRecordsForAlarms(alarms);
                AlarmLevelFactory alarmLevelFactory = new AlarmLevelFactory(context);
                // ONLYVIBRATE_DURINGCALL: no alarm sound while a VoIP call is going on.
                boolean onlyVibrate = ObrazoCore.getInstance().getTwilioController().isBusy()
                        && alarmLevelFactory.isOn(UserSettings.KEY_ONLYVIBRATE_DURINGCALL);
                // Only the levels of alarms that sounded reach announce. Silenced alarms therefore
                // never turn Do Not Disturb off, play in silent mode or flash the torch.
                List<AlarmLevel> shownLevels = new ArrayList<>();
                for (int i = 0; i < alarms.size(); i++) {
                    Alarm alarm = alarms.get(i);
                    AlarmLevel alarmLevel = alarmLevelFactory.getAlarmLevel(alarm.getLevel());
                    // During a call with ONLYVIBRATE_DURINGCALL on, onlyVibrate is true and every
                    // alarm is posted silent. Otherwise an alarm with useSound "no" is silent and
                    // one with an empty useSound sounds.
                    boolean sound = !onlyVibrate && isSoundOn(alarm.getUseSound());
                    showAlarmNotification(context, notificationManager, alarm,
                            records.get(i).getAndroidNotificationId(), alarmLevel, sound);
                    if (sound) {
                        shownLevels.add(alarmLevel);
                    }
                    LOG.trace("alarm notification shown, alarm:" + alarm.getServerId() + ", " + alarmLevel);
                }
                // Called once after the loop, even with an empty list; with no levels every flag
                // stays false and nothing happens.
                announce(context, notificationManager, shownLevels);
            }
        }
        LOG.trace("updateAlarmNotifications, removed:" + outdated.size()
                + ", not canceled:" + repository.getCountAllNotCanceledAlarmNotifications());
    }

    /**
     * The categories that are not among BusinessLogicRules.getNotNewAlarmsCategories().
     */
    private static AlarmCategory[] getNewAlarmCategories() {
        // Arrays.asList gives a fixed-size view that is used only for contains.
        List<AlarmCategory> notNew = Arrays.asList(BusinessLogicRules.getNotNewAlarmsCategories());
        List<AlarmCategory> result = new ArrayList<>();
        // Walks the categories in enum declaration order. For example, with four categories of
        // which one is not-new, the other three come back in enum order.
        for (AlarmCategory category : AlarmCategory.values()) {
            if (!notNew.contains(category)) {
                result.add(category);
            }
        }
        // Passing an empty array lets toArray allocate an array of exactly the right size.
        return result.toArray(new AlarmCategory[0]);
    }

    /**
     * An alarm's useSound of "false", "no", "0" or "none" silences it; anything else sounds.
     */
    private static boolean isSoundOn(String useSound) {
        // A null or empty value counts as sound on, so alarms without the field are not silenced.
        if (TextUtils.isEmpty(useSound)) {
            return true;
        }
        // The value is trimmed first, so " No " also silences. "0" must match exactly after
        // trimming, while "yes" or "1" leave the sound on.
        String value = useSound.trim();
        return !("false".equalsIgnoreCase(value) || "no".equalsIgnoreCase(value)
                || "0".equals(value) || "none".equalsIgnoreCase(value));
    }

    private static void showAlarmNotification(Context context, ObrazoNotificationManager notificationManager, Alarm alarm,
                                              int notificationId, AlarmLevel alarmLevel, boolean sound) {
        // When the alarm has no text or no last location, the title and the body each fall back to
        // the generic new-alarm string.
        String title = TextUtils.isEmpty(alarm.getAlarmText()) ? context.getString(R.string.notification_new_alarm) : alarm.getAlarmText();
        String text = TextUtils.isEmpty(alarm.getLastlocation()) ? context.getString(R.string.notification_new_alarm) : alarm.getLastlocation();
        // The channel is chosen from both the level and the sound flag. On Android 8 and later a
        // channel's sound cannot be changed after creation, so silent and sounding alarms need
        // different channels.
        String channelId = notificationManager.getAlarmChannel(alarmLevel, sound);
        // A silent alarm passes a null sound URI. Both the tap and the swipe go to the receiver,
        // which flags the record canceled.
        NotificationCompat.Builder builder = notificationManager.prepareBuilder(channelId, title, text,
                sound ? notificationManager.getAlarmSound(alarmLevel) : null, alarmLevel.isVibration(), true)
                .setCategory(NotificationCompat.CATEGORY_ALARM)
                .setContentIntent(prepareReceiverIntent(context, AlarmNotificationBroadcastReceiver.ACTION_OPEN, alarm.getId(), notificationId))
                .setDeleteIntent(prepareReceiverIntent(context, AlarmNotificationBroadcastReceiver.ACTION_DISMISS, alarm.getId(), notificationId));
        // Without a server time, the notification keeps the builder's default timestamp.
        if (alarm.getServerAlarmTime() != null) {
            builder.setWhen(alarm.getServerAlarmTime().getTime()).setShowWhen(true);
        }
        // Posting with the record's id means a later cancel with that same id removes exactly this
        // notification.
        notificationManager.notify(notificationId, builder.build());
    }

    private static PendingIntent prepareReceiverIntent(Context context, String action, long alarmId, int requestCode) {
        // An explicit component intent, so only AlarmNotificationBroadcastReceiver receives it.
        Intent intent = new Intent(context, AlarmNotificationBroadcastReceiver.class);
        // Intent.filterEquals compares actions, so the open and dismiss PendingIntents of one
        // notification stay distinct even though they share a request code.
        intent.setAction(action);
        intent.putExtra(ALARM_ID, alarmId);
        // Using the notification id as request code keeps the intents of different alarms from
        // collapsing into one PendingIntent.
        return PendingIntent.getBroadcast(context, requestCode, intent, ObrazoNotificationManager.pendingIntentFlags());
    }

    /**
     * Applies the levels' extras once per update: Do Not Disturb off (when the app may change it),
     * the sound through the alarm stream while the ringer is silent, and a flash of the torch.
     */
    private static void announce(Context context, ObrazoNotificationManager notificationManager, List<AlarmLevel> levels) {
        // Each extra is turned on if any shown level asks for it.
        boolean turnOffDnd = false;
        boolean playInSilentMode = false;
        boolean cameraFlash = false;
        AlarmLevel loudest = null;
        for (AlarmLevel level : levels) {
            turnOffDnd |= level.isTurnOffDndInCaseOfAlarm();
            playInSilentMode |= level.isTryToPlayInSilentMode();
            cameraFlash |= level.isCameraFlash();
            // loudest takes the first level, then each later high-priority level replaces it. For
            // example, levels [low, high1, high2] give high2, and [low1, low2] give low1.
            if (loudest == null || level.isHighPriority()) {
                loudest = level;
            }
        }
        // The platform manager may be null, which the next check guards against.
        NotificationManager systemManager = notificationManager.getNotificationManager();
        // setInterruptionFilter needs API 23 and notification policy access; without access it
        // throws SecurityException, so it is skipped. It is also skipped when the filter is
        // already ALL.
        if (turnOffDnd && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && systemManager != null
                && systemManager.isNotificationPolicyAccessGranted()
                && systemManager.getCurrentInterruptionFilter() != NotificationManager.INTERRUPTION_FILTER_ALL) {
            LOG.trace("turning Do Not Disturb off for an alarm");
            systemManager.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_ALL);
        }
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Runs only when the ringer is silent or on vibrate; in normal mode the notification
        // itself plays the sound.
        if (playInSilentMode && audioManager != null && audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            // loudest cannot be null here, because playInSilentMode can only be true after at
            // least one level was seen.
            playThroughAlarmStream(context, notificationManager.getAlarmSound(loudest));
        }
        if (cameraFlash) {
            flashCamera(context);
        }
    }

    private static void playThroughAlarmStream(Context context, Uri sound) {
        // getRingtone returns null when the URI cannot be resolved, and then nothing plays.
        Ringtone ringtone = RingtoneManager.getRingtone(context, sound);
        if (ringtone == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // USAGE_ALARM routes playback through the alarm stream, which the ringer mode does not
            // mute. Before API 21 the ringtone's default stream is used.
            ringtone.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_ALARM)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build());
        }
        // No reference to the Ringtone is kept, so this code never stops it.
        ringtone.play();
    }

    private static void flashCamera(Context context) {
        // setTorchMode exists only from API 23.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        if (cameraManager == null) {
            return;
        }
        try {
            // Turns on only the first camera that reports a flash unit, then returns.
            for (String cameraId : cameraManager.getCameraIdList()) {
                Boolean hasFlash = cameraManager.getCameraCharacteristics(cameraId).get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                if (Boolean.TRUE.equals(hasFlash)) {
                    cameraManager.setTorchMode(cameraId, true);
                    // The turn-off is posted to the main looper, so it runs after CAMERA_FLASH_MS
                    // even when this method was called from another thread. A failure there is
                    // only logged.
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        try {
                            cameraManager.setTorchMode(cameraId, false);
                        } catch (CameraAccessException | IllegalArgumentException e) {
                            LOG.trace("torch off failed", e);
                        }
                    }, CAMERA_FLASH_MS);
                    return;
                }
            }
        } catch (CameraAccessException | IllegalArgumentException e) {
            // Camera errors, for example a camera already in use, end the flash attempt without
            // touching the notifications already posted.
            LOG.trace("camera flash failed", e);
        }
    }

    /**
     * A message from the server while the app is in the background. Each message gets its own
     * notification; a tap opens the main screen.
     */
    public static void showMessage(Context context, String message) {
        ObrazoNotificationManager notificationManager = ObrazoCore.getInstance().getObrazoNotificationManager();
        // Masking with 0x7fffffff keeps the low 31 bits of the clock, so the id is never negative.
        // Two messages in the same millisecond get the same id, and the second replaces the first.
        int id = (int) (System.currentTimeMillis() & 0x7fffffff);
        // A null message becomes an empty body. The id also serves as the request code of the tap
        // intent.
        notificationManager.notify(id, notificationManager.prepareBuilder(ObrazoNotificationManager.CHANNEL_MESSAGES,
                context.getString(R.string.notification_title_message), message != null ? message : "", null, false, false)
                .setContentIntent(notificationManager.prepareMainActivityPendingIntent(id, null))
                .build());
    }

    /**
     * The user was signed out by the server; a tap opens the app, which asks for a new sign-in.
     */
    public static void showAuthErrorMessage(Context context, String message) {
        ObrazoNotificationManager notificationManager = ObrazoCore.getInstance().getObrazoNotificationManager();
        // The same id is the PendingIntent request code, so a replacement keeps a single tap
        // intent.
        notificationManager.notify(AUTH_ERROR_NOTIFICATION_ID, notificationManager.prepareBuilder(ObrazoNotificationManager.CHANNEL_WARNINGS,
                context.getString(R.string.notification_title_auth_error), message, null, false, true)
                .setContentIntent(notificationManager.prepareMainActivityPendingIntent(AUTH_ERROR_NOTIFICATION_ID, null))
                .build());
    }

    /**
     * A warning that stays until cancelHighWarningNotification with the same message removes it.
     */
    public static void showHighWarningMessage(Context context, String message) {
        ObrazoNotificationManager notificationManager = ObrazoCore.getInstance().getObrazoNotificationManager();
        // The id is the message's hashCode, so the same text always maps to the same notification
        // and repeated calls update it rather than adding more. Two texts with equal hash codes
        // share one notification, and a null message throws NullPointerException here.
        int id = message.hashCode();
        // setOngoing keeps the notification from being swiped away, and setAutoCancel(false) keeps
        // it after a tap.
        notificationManager.notify(id, notificationManager.prepareBuilder(ObrazoNotificationManager.CHANNEL_WARNINGS,
                context.getString(R.string.notification_title_warning), message, null, false, true)
                .setOngoing(true)
                .setAutoCancel(false)
                .setContentIntent(notificationManager.prepareMainActivityPendingIntent(id, null))
                .build());
    }

    public static void cancelHighWarningNotification(Context context, String message) {
        // Needs the exact text that was shown, because only its hashCode identifies the
        // notification; a message that differs by one character cancels nothing.
        ObrazoCore.getInstance().getObrazoNotificationManager().cancel(message.hashCode());
    }
}

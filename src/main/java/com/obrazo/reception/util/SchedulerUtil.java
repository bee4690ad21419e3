/*
 * Sets and cancels one-shot wake-up alarms that send an explicit broadcast to a given receiver
 * class. schedule and unSchedule build their PendingIntent the same way, so one request code and
 * receiver pair names one alarm. Scheduling that pair again replaces the pending alarm, and
 * FLAG_UPDATE_CURRENT swaps in the new extras.
 */
package com.obrazo.reception.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;

import com.obrazo.reception.log.ObrazoLogger;

/**
 * One-shot AlarmManager alarms that send an explicit broadcast to a receiver of the app. The
 * request code tells the alarms apart; the same code and receiver replace or cancel the alarm.
 */
public final class SchedulerUtil {

    private SchedulerUtil() {
    }

    /**
     * Fires once after delayMs (0 or less fires at once), also while the device dozes.
     */
    public static void schedule(Context context, long delayMs, int requestCode, Bundle extras,
                                ObrazoLogger LOG, Class<? extends BroadcastReceiver> receiver) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            LOG.trace("schedule, no alarm manager");
            return;
        }
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode,
                prepareIntent(context, extras, receiver), pendingIntentFlags());
        // The elapsed-realtime clock ignores wall-clock changes. A delay of -500 is clamped to 0,
        // so the alarm is due at once, while the log below still shows -500.
        long triggerAt = SystemClock.elapsedRealtime() + Math.max(0, delayMs);
        LOG.trace("schedule " + receiver.getSimpleName() + ", requestCode:" + requestCode + ", delay(ms):" + delayMs);
        // setAndAllowWhileIdle lets the alarm fire during Doze from API 23. Older releases have no
        // Doze, so plain set is enough there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAt, pendingIntent);
        } else {
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAt, pendingIntent);
        }
    }

    public static void unSchedule(Context context, Bundle extras, int requestCode, ObrazoLogger LOG,
                                  Class<? extends BroadcastReceiver> receiver) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        LOG.trace("unSchedule " + receiver.getSimpleName() + ", requestCode:" + requestCode);
        // Intent matching ignores extras, so the extras given here need not equal the scheduled
        // ones; only the request code and receiver class must match.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode,
                prepareIntent(context, extras, receiver), pendingIntentFlags());
        if (alarmManager != null) {
            alarmManager.cancel(pendingIntent);
        }
        // Cancelling the alarm alone would leave the PendingIntent registered with the system.
        // Cancelling it too removes it, even when no alarm manager was found.
        pendingIntent.cancel();
    }

    private static Intent prepareIntent(Context context, Bundle extras, Class<? extends BroadcastReceiver> receiver) {
        Intent intent = new Intent(context, receiver);
        if (extras != null) {
            intent.putExtras(extras);
        }
        return intent;
    }

    /**
     * FLAG_IMMUTABLE exists only from API 23, hence the version check. The alarm never needs to
     * fill in the intent, so it can be immutable.
     */
    private static int pendingIntentFlags() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntent.FLAG_UPDATE_CURRENT;
    }
}

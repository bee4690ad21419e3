/*
 * Handles the two broadcast actions that AlarmNotificationService attaches to each alarm
 * notification. Every broadcast first fills the injected fields, then reads the alarm's local id.
 * It flags that alarm's AlarmNotification record canceled and removes the Android notification.
 * Only the open action then starts the main screen, passing the same id on.
 */
package com.obrazo.reception.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.obrazo.reception.core.AlarmActivityRouter;
import com.obrazo.reception.core.MainActivityRouter;
import com.obrazo.reception.core.ObrazoCore;
import com.obrazo.reception.log.ObrazoLogger;
import com.obrazo.reception.storage.Repository;
import com.obrazo.reception.storage.database.greeendao.AlarmNotification;

import javax.inject.Inject;

/**
 * Receives the taps and swipes of alarm notifications. Either marks the alarm's notification
 * record canceled, so the notification is not shown again; a tap also opens the alarm through the
 * main screen, which applies the unlock rules first.
 */
public class AlarmNotificationBroadcastReceiver extends BroadcastReceiver {

    /**
     * These strings must match the actions that AlarmNotificationService sets on its
     * PendingIntents. onReceive compares them with TextUtils.equals, which also accepts a null
     * action without throwing.
     */
    public static final String ACTION_OPEN = "com.obrazo.reception.notification.action.OPEN_ALARM";
    public static final String ACTION_DISMISS = "com.obrazo.reception.notification.action.DISMISS_ALARM";

    private final ObrazoLogger LOG = ObrazoLogger.getLogger(getClass());

    @Inject
    MainActivityRouter mainActivityRouter;

    @Inject
    AlarmActivityRouter alarmActivityRouter;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The system creates receivers through the no-argument constructor, so the @Inject fields
        // are empty until this call fills them on each broadcast.
        ObrazoCore.getInstance().getApplicationComponent().inject(this);
        // -1 is the default when the extra is missing; such a broadcast is logged and then
        // ignored.
        long alarmId = intent.getLongExtra(AlarmNotificationService.ALARM_ID, -1);
        LOG.trace("onReceive action:" + intent.getAction() + ", alarmId:" + alarmId);
        if (alarmId == -1) {
            return;
        }

        Repository repository = ObrazoCore.getInstance().getRepository();
        AlarmNotification alarmNotification = repository.getAlarmNotificationByAlarmId(alarmId);
        // A missing record leaves nothing to cancel, but an open action still goes on to start the
        // main screen.
        if (alarmNotification != null) {
            // The record is only flagged and saved, not deleted, so the alarm still has a
            // notification record after the user opens or swipes it.
            alarmNotification.setCanceled(true);
            repository.updateAlarmNotification(alarmNotification);
            ObrazoCore.getInstance().getObrazoNotificationManager().cancel(alarmNotification.getAndroidNotificationId());
        }

        if (TextUtils.equals(ACTION_OPEN, intent.getAction())) {
            Intent mainIntent = mainActivityRouter.prepareStartIntent(context);
            mainIntent.putExtra(AlarmNotificationService.ALARM_ID, alarmId);
            // NEW_TASK is required to start an activity from a receiver's context. CLEAR_TOP with
            // SINGLE_TOP reuses a running main screen, which receives this intent through
            // onNewIntent instead of a new instance being created.
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(mainIntent);
        }
    }
}

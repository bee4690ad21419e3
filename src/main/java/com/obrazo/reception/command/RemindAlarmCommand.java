package com.obrazo.reception.command;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obrazo.reception.core.ObrazoCore;
import com.obrazo.reception.notification.AlarmNotificationService;
import com.obrazo.reception.storage.Repository;

import commandexecutorservice.Command;

/**
 * Applies a reminder push: the alarm gets the new level and sound, its notification records are
 * dropped, and the notifications are rebuilt so the alarm notifies again.
 */
public class RemindAlarmCommand extends Command {

    public static final String EXTRA_VALUE_ALARM_ID = RemindAlarmCommand.class.getPackage().getName() + ".REMIND_ALARM_ID";
    public static final String EXTRA_VALUE_LEVEL = RemindAlarmCommand.class.getPackage().getName() + ".REMIND_LEVEL";
    public static final String EXTRA_VALUE_USE_SOUND = RemindAlarmCommand.class.getPackage().getName() + ".REMIND_USE_SOUND";

    private final Repository repository;

    private final String alarmId;
    private final Integer level;
    private final String useSound;

    public RemindAlarmCommand(Context context, Intent intent) {
        super(context, intent);
        alarmId = intent.getStringExtra(EXTRA_VALUE_ALARM_ID);
        // absent when the push carried no level
        level = intent.hasExtra(EXTRA_VALUE_LEVEL) ? intent.getIntExtra(EXTRA_VALUE_LEVEL, 0) : null;
        useSound = intent.getStringExtra(EXTRA_VALUE_USE_SOUND);
        repository = ObrazoCore.getInstance().getRepository();
    }

    public static Bundle prepareParameters(String alarmId, Integer level, String useSound) {
        Bundle params = Command.prepareParameters();
        params.putString(EXTRA_VALUE_ALARM_ID, alarmId);
        if (level != null) {
            params.putInt(EXTRA_VALUE_LEVEL, level);
        }
        params.putString(EXTRA_VALUE_USE_SOUND, useSound);
        return params;
    }

    @Override
    public void doWork() {
        synchronized (GetAlarmsCommand.LOCK) {
            // An unknown alarm changes nothing, so there is nothing to renotify.
            if (repository.remindAlarm(alarmId, level, useSound)) {
                AlarmNotificationService.updateAlarmNotifications(getContext());
            }
            postResult(0, new Bundle());
        }
    }
}

package com.obrazo.reception.command;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obrazo.reception.core.ObrazoCore;
import com.obrazo.reception.notification.AlarmNotificationService;
import com.obrazo.reception.storage.Repository;

import commandexecutorservice.Command;

/**
 * Removes one alarm (a "removealarm" push) from local storage, then refreshes the alarm
 * notifications.
 */
public class RemoveAlarmCommand extends Command {

    public static final String EXTRA_VALUE_ALARM_ID = RemoveAlarmCommand.class.getPackage().getName() + ".REMOVE_ALARM_ID";

    private final Repository repository;

    private final String alarmId;

    public RemoveAlarmCommand(Context context, Intent intent) {
        super(context, intent);
        alarmId = intent.getStringExtra(EXTRA_VALUE_ALARM_ID);
        repository = ObrazoCore.getInstance().getRepository();
    }

    public static Bundle prepareParameters(String alarmId) {
        Bundle params = Command.prepareParameters();
        params.putString(EXTRA_VALUE_ALARM_ID, alarmId);
        return params;
    }

    /**
     * Same as the single-argument form, plus a command to run after this one succeeds.
     */
    public static Bundle prepareParameters(String alarmId, String nestedCommandClassName, Bundle nestedCommandExtras,
                                           boolean cancelTheSameReq) {
        Bundle params = prepareParameters(alarmId);
        params.putString(Command.EXTRA_NESTED_COMMAND_CLASS, nestedCommandClassName);
        params.putParcelable(Command.EXTRA_NESTED_COMMAND_EXTRAS, nestedCommandExtras);
        params.putBoolean(Command.EXTRA_NESTED_COMMAND_CANCEL_THE_SAME_REQUEST, cancelTheSameReq);
        return params;
    }

    @Override
    public void doWork() {
        // Same lock as the alarm list refresh and the push update, so they never interleave.
        synchronized (GetAlarmsCommand.LOCK) {
            repository.removeAlarm(alarmId);
            AlarmNotificationService.updateAlarmNotifications(getContext());
            postResult(0, new Bundle());
        }
    }
}

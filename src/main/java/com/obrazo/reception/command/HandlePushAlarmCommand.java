/*
 * Applies an alarm push to the local store and then decides what follow-up work is needed.
 * prepareParameters puts the push parcel in the extras, and the constructor reads it back. doWork
 * looks up the stored alarm by the push argument and records its category and assigned user name.
 * It then upserts the alarm from the push and asks the service helper to send a delivery
 * confirmation for assigned alarms. Alarm notifications are refreshed only when something visible
 * changed.
 */
package com.obrazo.reception.command;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.obrazo.reception.core.ObrazoCore;
import com.obrazo.reception.model.AlarmCategory;
import com.obrazo.reception.model.Push;
import com.obrazo.reception.notification.AlarmNotificationService;
import com.obrazo.reception.storage.Repository;
import com.obrazo.reception.storage.database.greeendao.Alarm;

import commandexecutorservice.Command;

public class HandlePushAlarmCommand extends Command {

    private Repository repository;

    public static final String EXTRA_VALUE_PUSH_ALARM = HandlePushAlarmCommand.class.getPackage().getName() + "EXTRA_VALUE_PUSH_ALARM";

    private Push push;

    public HandlePushAlarmCommand(Context context, Intent intent) {
        super(context, intent);

        push = intent.getParcelableExtra(EXTRA_VALUE_PUSH_ALARM);
        repository = ObrazoCore.getInstance().getRepository();
    }

    public static Bundle prepareParameters(Push push) {
        Bundle extras = Command.prepareParameters();
        extras.putParcelable(EXTRA_VALUE_PUSH_ALARM, push);
        return extras;
    }

    /**
     * Same extras as the single-argument overload, plus the nested-command class name, its extras
     * and the cancel-same-request flag under the command executor's nested-command keys.
     */
    public static Bundle prepareParameters(Push push, String nestedCommandName, Bundle nestedCommandExtras, boolean nestedCommandCancelRequest) {
        Bundle extras = prepareParameters(push);
        extras.putString("com.strikersoft.commandexecutorservice.extra.NESTED_COMMAND_CLASS", nestedCommandName);
        extras.putParcelable("com.strikersoft.commandexecutorservice.extra.NESTED_COMMAND_EXTRAS", nestedCommandExtras);
        extras.putBoolean("com.strikersoft.commandexecutorservice.extra.NESTED_COMMAND_CANCEL_THE_SAME_REQUEST", nestedCommandCancelRequest);
        return extras;
    }

    @Override
    public void doWork() {
        // Synchronizes on GetAlarmsCommand.LOCK, so this read, update and compare sequence does
        // not interleave with other code holding that same monitor.
        synchronized (GetAlarmsCommand.LOCK) {
            Alarm oldAlarm = repository.getAlarmByServerId(push.getArgument());
            // Category and user name are copied before the upsert, so the comparison below uses
            // the values from before the push was applied.
            Integer oldCategory = null;
            String oldAssignedUserName = null;
            if (oldAlarm != null) {
                oldCategory = oldAlarm.getCategory();
                oldAssignedUserName = oldAlarm.getUser() != null ? oldAlarm.getUser().getName() : null;
            }

            Alarm alarm = repository.updateOrInsertAlarmByPush(push);
            if (alarm != null) {
                AlarmCategory alarmCategory = AlarmCategory.fromInteger(alarm.getCategory());
                if (alarmCategory == AlarmCategory.AlarmAssigned) {
                    ObrazoCore.getInstance().getServiceHelper().getRequest(SendAssignedAlarmDeliveryConfirmationCommand.class.getName(),
                            SendAssignedAlarmDeliveryConfirmationCommand.prepareParameters(alarm.getServerId()), false, false);
                }
            }
            // Notifications are refreshed unless both the old and new alarm exist with the same
            // category and the same assigned user name; TextUtils.equals treats two null names as
            // equal. For example, a push for an alarm not yet stored always refreshes, and so does
            // an update that only reassigns the user.
            boolean needUpdateNotifications = true;
            if (oldAlarm != null && alarm != null) {
                String newAssignedUserName = alarm.getUser() != null ? alarm.getUser().getName() : null;
                if (alarm.getCategory().compareTo(oldCategory) == 0 && TextUtils.equals(oldAssignedUserName, newAssignedUserName)) {
                    needUpdateNotifications = false;
                }
            }
            if (needUpdateNotifications) {
                AlarmNotificationService.updateAlarmNotifications(getContext());
            }
            // Posts code 0 whether or not anything changed.
            postResult(0, null);
        }
    }
}

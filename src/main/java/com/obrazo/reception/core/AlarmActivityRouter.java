package com.obrazo.reception.core;

/**
 * The flavour's route to the screen of one alarm. FlavorModule provides the instance and injects
 * it into AlarmNotificationBroadcastReceiver. No member is called today: a tapped alarm
 * notification goes through MainActivity with AlarmNotificationService.ALARM_ID, which applies the
 * unlock rules before it opens the alarm.
 */
public interface AlarmActivityRouter {
}

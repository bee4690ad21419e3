/*
 * Turns a reminder push into a RemindAlarmCommand request carrying the argument, level and sound
 * flag, then confirms delivery.
 */
package com.obrazo.reception.push.consumer.skyresponse

import android.text.TextUtils

import com.obrazo.reception.command.RemindAlarmCommand
import com.obrazo.reception.log.ObrazoLogger
import com.obrazo.reception.model.Push
import com.obrazo.reception.push.consumer.skyresponse.base.SkyresponsePushConsumerInterface

import commandexecutorservice.ServiceHelper

class ReminderPushConsumer(val serviceHelper: ServiceHelper, val LOG: ObrazoLogger)
    : SkyresponsePushConsumerInterface {

    override fun consume(push: Push) {
        // A null or empty argument skips the command, yet the confirmation below is still sent
        // with that same argument.
        if (!TextUtils.isEmpty(push.argument)) {
            serviceHelper.getRequest(RemindAlarmCommand::class.java.name, RemindAlarmCommand.prepareParameters(
                push.argument, push.level, push.useSound))
        }
        sendPushDeliveryConfirmation(serviceHelper, push, push.argument, LOG)
    }
}

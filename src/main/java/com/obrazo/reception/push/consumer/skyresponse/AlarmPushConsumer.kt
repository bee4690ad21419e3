/*
 * Handles an alarm push whose argument identifies the alarm. It queues a HandlePushAlarmCommand
 * through the service helper and posts a PushEvent with that argument to the bus on the handler's
 * thread. A delivery confirmation carrying the argument is sent afterwards.
 */
package com.obrazo.reception.push.consumer.skyresponse

import android.os.Handler
import android.text.TextUtils

import com.obrazo.reception.business.BusinessLogicRules
import com.obrazo.reception.command.GetAlarmsCommand
import com.obrazo.reception.command.HandlePushAlarmCommand
import com.obrazo.reception.core.ObrazoCore
import com.obrazo.reception.log.ObrazoLogger
import com.obrazo.reception.model.Push
import com.obrazo.reception.push.consumer.skyresponse.base.SkyresponsePushConsumerInterface
import com.obrazo.reception.ui.events.PushEvent

import commandexecutorservice.ServiceHelper

class AlarmPushConsumer(val serviceHelper: ServiceHelper
                        , val handler: Handler
                        , val LOG: ObrazoLogger) : SkyresponsePushConsumerInterface {

    override fun consume(push: Push) {
        // A null or empty argument skips both the command and the event, but the confirmation
        // below is still sent.
        if (!TextUtils.isEmpty(push.argument)) {

            LOG.trace("AlarmPushConsumer needUpdateAlarmListOnPush:" + BusinessLogicRules.needUpdateAlarmListOnPush())
            // When this rule holds, the command's parameters also carry GetAlarmsCommand's name
            // and parameters with a true flag. Otherwise only the push is passed.
            if (BusinessLogicRules.needUpdateAlarmListOnPush()) {
                serviceHelper.getRequest(HandlePushAlarmCommand::class.java.name
                        , HandlePushAlarmCommand.prepareParameters(push, GetAlarmsCommand::class.java.name,GetAlarmsCommand.prepareParameters(),true)
                        , false, false)
            } else {
                serviceHelper.getRequest(HandlePushAlarmCommand::class.java.name
                        , HandlePushAlarmCommand.prepareParameters(push)
                        , false, false)
            }

            handler.post {
                LOG.trace("send push event, with id:" + push.argument)
                ObrazoCore.getInstance().bus.post(PushEvent(push.argument))
            }
        }

        // This runs whether or not the argument was empty, so the same argument is echoed back.
        sendPushDeliveryConfirmation(serviceHelper, push, push.argument, LOG)
    }
}

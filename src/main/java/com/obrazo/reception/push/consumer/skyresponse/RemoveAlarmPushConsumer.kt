/*
 * Handles an alarm-removal push whose argument is the alarm id. For a non-empty id it requests
 * RemoveAlarmCommand and posts a REMOVE PushEvent with the id and silent flag on the handler's
 * thread. When the alarm list must be refreshed, the removal request also names GetAlarmsCommand.
 * The confirmation is sent for every push, empty id included.
 */
package com.obrazo.reception.push.consumer.skyresponse

import android.os.Handler
import android.text.TextUtils

import com.obrazo.reception.business.BusinessLogicRules
import com.obrazo.reception.command.GetAlarmsCommand
import com.obrazo.reception.command.RemoveAlarmCommand
import com.obrazo.reception.core.ObrazoCore
import com.obrazo.reception.log.ObrazoLogger
import com.obrazo.reception.model.Push
import com.obrazo.reception.push.consumer.skyresponse.base.SkyresponsePushConsumerInterface
import com.obrazo.reception.ui.events.PushEvent

import commandexecutorservice.ServiceHelper

class RemoveAlarmPushConsumer(val serviceHelper: ServiceHelper, val handler: Handler, val LOG: ObrazoLogger)
    : SkyresponsePushConsumerInterface {

    override fun consume(push: Push) {

        if (!TextUtils.isEmpty(push.argument)) {
            // When needUpdateAlarmListOnPush is true, the removal parameters also carry
            // GetAlarmsCommand's name, its parameters and a true flag; otherwise only the id is
            // passed.
            if (BusinessLogicRules.needUpdateAlarmListOnPush()) {
                serviceHelper.getRequest(RemoveAlarmCommand::class.java.name, RemoveAlarmCommand.prepareParameters(
                    push.argument, GetAlarmsCommand::class.java.name,
                    GetAlarmsCommand.prepareParameters(), true), false, false)
            } else {
                serviceHelper.getRequest(RemoveAlarmCommand::class.java.name, RemoveAlarmCommand.prepareParameters(
                    push.argument), false, false)
            }

            handler.post(object : Runnable {
                override fun run() {
                    LOG.trace("send remove alarm push event, with id:${push.argument}")
                    ObrazoCore.getInstance().bus.post(PushEvent(
                        push.argument, PushEvent.Action.REMOVE, push.isSilent))
                }
            })
        }

        sendPushDeliveryConfirmation(serviceHelper, push, push.argument, LOG)
    }
}
